/*
 * Shows the clarity choices as a single-choice dialog and reports the pick through
 * CaptureCallback. Picking the entry whose label equals the Custom string instead opens two list
 * dialogs in turn, frame rate then bitrate, and reports both values together. prepare closes a
 * dialog still open before show replaces the dialog field, and release also drops the callback.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import com.beldevo.configure.ComboBaseItem;
import com.comelitgroup.tvtappandroid.R;

import java.util.ArrayList;

/**
 * The clarity menu of the selected window: the clarities it can play (the checked one is current)
 * and "Custom", which asks for a frame rate and a bitrate.
 */
public class CaptureController {
    private final Context context;
    private CaptureCallback callback;
    private CustomRateConfig customRate;
    /**
     * Never null: setRateList turns a null list into an empty one, and show then does nothing.
     */
    private ArrayList<ClarityItem> items = new ArrayList<>();
    /**
     * Holds whichever dialog was shown last; each step of the custom choice overwrites it, so
     * dismiss closes only the latest one.
     */
    private AlertDialog dialog;

    public CaptureController(Context context) {
        this.context = context;
    }

    public void setCallback(CaptureCallback callback) {
        this.callback = callback;
    }

    /** The frame rates and bitrates offered for a custom clarity. */
    public CaptureController setCurrentRate(CustomRateConfig customRate) {
        this.customRate = customRate;
        return this;
    }

    public CaptureController setRateList(ArrayList<ClarityItem> items) {
        this.items = items == null ? new ArrayList<>() : items;
        return this;
    }

    /** Closes a menu still open before a new one is shown. */
    public CaptureController prepare() {
        dismiss();
        return this;
    }

    public void show(View anchor, int height) {
        if (items.isEmpty()) {
            return;
        }
        String[] labels = new String[items.size()];
        // Stays -1 when no item is checked, so no choice is marked; when several are checked, the
        // last one wins.
        int checked = -1;
        for (int index = 0; index < items.size(); index++) {
            labels[index] = items.get(index).m_strServerName;
            if (items.get(index).m_bCheckState) {
                checked = index;
            }
        }
        String custom = context.getString(R.string.LiveView_Clarity_Custom);
        dialog = new AlertDialog.Builder(context).setTitle(R.string.live_clarity).setSingleChoiceItems(labels, checked, (d, which) -> {
            d.dismiss();
            if (callback == null) {
                return;
            }
            // Custom is recognised by its label, so the entry whose name equals the Custom string
            // opens the rate lists instead of reporting a clarity.
            if (custom.equals(labels[which])) {
                chooseCustomRate();
            } else {
                // which is an index into labels, and so also into items, since both are built in
                // the same order.
                callback.onResolutionChanged(which, labels[which]);
            }
        }).show();
    }

    private void chooseCustomRate() {
        CustomRateConfig config = customRate;
        // With no custom rates set, or an empty rate list, choosing Custom closes the menu and
        // reports nothing.
        if (config == null || config.frameRates.isEmpty() || config.bitrates.isEmpty()) {
            return;
        }
        // The frame-rate index chosen in the first list is held in the lambda and paired with the
        // bitrate index from the second; each index is turned into its entry's iItemValue.
        dialog = new AlertDialog.Builder(context).setTitle(R.string.live_frame_rate).setItems(names(config.frameRates), (d, rate) ->
                dialog = new AlertDialog.Builder(context).setTitle(R.string.live_bitrate).setItems(names(config.bitrates), (d2, bitrate) ->
                        callback.onRateChanged(config.frameRates.get(rate).iItemValue, config.bitrates.get(bitrate).iItemValue)).show()).show();
    }

    private static String[] names(ArrayList<ComboBaseItem> items) {
        String[] names = new String[items.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = items.get(i).iItemString;
        }
        return names;
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Cleared even when the dialog was no longer showing, so a later dismiss does nothing.
        dialog = null;
    }

    public void release() {
        dismiss();
        // With the callback cleared, a later pick in a dialog still open returns early and reports
        // nothing.
        callback = null;
    }
}
