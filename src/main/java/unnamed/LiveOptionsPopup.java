package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.beldevo.configure.ComboBaseItem;
import com.beldevo.video.VideoManagerLayout;
import com.comelitgroup.tvtappandroid.R;

import java.util.ArrayList;

/**
 * The options of the selected window, shown when a window is selected: snapshot, record, sound,
 * clarity and close all. It keeps the selected window's render model and cruise, and passes each
 * choice to the live view (MenuListener).
 */
public class LiveOptionsPopup {
    private final Context context;
    private final PopupWindow popupWindow;
    private final View snapshotButton;
    private final View recordButton;
    private final View audioButton;
    private MenuListener listener;
    private VideoManagerLayout videoManager;
    private int renderModel;
    private boolean cruise;
    private int fishEyeMode;

    public LiveOptionsPopup(Context context) {
        this.context = context;
        View content = LayoutInflater.from(context).inflate(R.layout.popup_live_options, null);
        snapshotButton = content.findViewById(R.id.tv_live_snapshot);
        recordButton = content.findViewById(R.id.tv_live_record);
        audioButton = content.findViewById(R.id.tv_live_audio);
        snapshotButton.setOnClickListener(v -> snapshot());
        recordButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.x();
            }
        });
        audioButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.q();
            }
        });
        content.findViewById(R.id.tv_live_clarity).setOnClickListener(v -> chooseClarity());
        content.findViewById(R.id.tv_live_close_all).setOnClickListener(v -> {
            if (listener != null) {
                listener.t();
            }
        });
        popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
    }

    public void k(MenuListener listener) {
        this.listener = listener;
    }

    /** Shows the options over the bottom of the windows (landscape). */
    public void l(VideoManagerLayout videoManager) {
        this.videoManager = videoManager;
        n();
        if (!popupWindow.isShowing() && videoManager.getWindowToken() != null) {
            popupWindow.showAtLocation(videoManager, Gravity.BOTTOM, 0, 0);
        }
    }

    /** Shows the options under anchor, over the top of the windows (portrait). */
    public void m(View anchor, VideoManagerLayout videoManager) {
        this.videoManager = videoManager;
        n();
        if (!popupWindow.isShowing() && anchor != null && anchor.getWindowToken() != null) {
            popupWindow.showAsDropDown(anchor);
        }
    }

    public void d() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public boolean e() {
        return popupWindow.isShowing();
    }

    /** Shows the record and sound state of the selected window. */
    public void n() {
        if (videoManager != null && videoManager.Y0() != null) {
            recordButton.setSelected(videoManager.Y0().getRecordState());
            audioButton.setSelected(videoManager.Y0().getAudioState());
        }
    }

    public void i(boolean recording) {
        recordButton.setSelected(recording);
    }

    /** True while the record button is on, so a recording follows the window to its next channel. */
    public boolean c() {
        return recordButton.isSelected();
    }

    public void h(boolean audio) {
        audioButton.setSelected(audio);
    }

    public void g(int renderModel) {
        this.renderModel = renderModel;
    }

    public int b() {
        return renderModel;
    }

    public void f(boolean cruise) {
        this.cruise = cruise;
    }

    public boolean a() {
        return cruise;
    }

    public void j(int fishEyeMode) {
        this.fishEyeMode = fishEyeMode;
    }

    public View getContentView() {
        return popupWindow.getContentView();
    }

    /** Saves the pictures of the windows (all of them, or the selected one) after the live view prepared the batch. */
    private void snapshot() {
        if (listener == null || videoManager == null) {
            return;
        }
        listener.F();
        videoManager.capture(GlobalUnit.captureAllWindows);
    }

    private void chooseClarity() {
        if (listener == null || videoManager == null || videoManager.Y0() == null) {
            return;
        }
        ArrayList<ClarityItem> items = listener.s();
        String[] labels = new String[items.size()];
        int checked = -1;
        for (int index = 0; index < items.size(); index++) {
            labels[index] = items.get(index).m_strServerName;
            if (items.get(index).m_bCheckState) {
                checked = index;
            }
        }
        String custom = context.getString(R.string.LiveView_Clarity_Custom);
        new AlertDialog.Builder(context).setTitle(R.string.live_clarity).setSingleChoiceItems(labels, checked, (dialog, which) -> {
            dialog.dismiss();
            if (custom.equals(labels[which])) {
                chooseCustomRate(listener.u());
            } else {
                listener.m(which, labels[which]);
            }
        }).show();
    }

    private void chooseCustomRate(CustomRateConfig config) {
        if (config.frameRates.isEmpty() || config.bitrates.isEmpty()) {
            return;
        }
        new AlertDialog.Builder(context).setTitle(R.string.live_frame_rate).setItems(names(config.frameRates), (dialog, rate) ->
                new AlertDialog.Builder(context).setTitle(R.string.live_bitrate).setItems(names(config.bitrates), (dialog2, bitrate) ->
                        listener.k(config.frameRates.get(rate).iItemValue, config.bitrates.get(bitrate).iItemValue)).show()).show();
    }

    private static String[] names(ArrayList<ComboBaseItem> items) {
        String[] names = new String[items.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = items.get(i).iItemString;
        }
        return names;
    }
}
