/*
 * Builds a focusable side popup whose rows setData rebuilds on each call: a "whole device"
 * checkbox, one row per active device, the chosen device's channels, then refresh and close rows.
 * Every row only forwards its click to the PresetListener, which supplies the channels, the screen
 * count and what happens on a pick; with no listener set, clicks do nothing and channels are not
 * listed. show needs an attached anchor, and release dismisses the popup and drops the listener so
 * later clicks reach nobody.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.comelitgroup.tvtappandroid.R;

import java.util.ArrayList;

/**
 * The device picker of the landscape live view: the connected devices and, for the chosen one, its
 * channels; a channel plays in the selected window. With "whole device" on, a device plays all its
 * channels at once. The switch is kept in the app's settings.
 */
public class PresetPopup {
    /** The setting that keeps the "whole device" switch (the live view writes it). */
    public static final String PRESET_MODE = "livePresetMode";
    private final Context context;
    private final LinearLayout content;
    private final PopupWindow window;
    private PresetListener listener;

    public PresetPopup(Context context) {
        this.context = context;
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(context);
        scroll.addView(content);
        // Full screen height, with the width from LayoutUtils; the last argument makes the popup
        // focusable.
        window = new PopupWindow(scroll, LayoutUtils.getWidth(context), ViewGroup.LayoutParams.MATCH_PARENT, true);
    }

    public PresetPopup setListener(PresetListener listener) {
        this.listener = listener;
        return this;
    }

    /** Lists the devices, and the channels of device (the one of channel marked). */
    public PresetPopup setData(DeviceInfo2 device, int channel, boolean refresh) {
        // Clearing first lets setData be called again, for example after a refresh, without
        // stacking a second set of rows.
        content.removeAllViews();
        CheckBox whole = new CheckBox(context);
        whole.setText(R.string.preset_whole_device);
        // The checkbox starts from the saved setting, which defaults to off.
        whole.setChecked(PrefsReader.getBoolean(PRESET_MODE, false));
        whole.setOnCheckedChangeListener((button, on) -> {
            if (listener == null) {
                return;
            }
            if (on) {
                listener.onPresetModeOn();
            } else {
                listener.onPresetModeOff();
            }
        });
        content.addView(whole);
        // Channel rows are listed only under the device whose data id matches the given device,
        // and only while the checkbox is off and a listener can supply them.
        for (DeviceInfo2 item : DeviceManager.INSTANCE.getDevices(false)) {
            if (!item.isActive()) {
                continue;
            }
            addRow(item.getServerName(), device != null && item.getDataId().equals(device.getDataId()), v -> pickDevice(item));
            if (device != null && item.getDataId().equals(device.getDataId()) && !whole.isChecked() && listener != null) {
                ArrayList<ChannelInfo> channels = listener.getChannels(item.getServerAddress());
                // A null channel list is treated as empty, so the device row then stands alone.
                for (ChannelInfo info : channels == null ? new ArrayList<ChannelInfo>() : channels) {
                    // Indented by two spaces; a row is marked selected when its channel number
                    // equals the given channel, so passing 3 marks the row whose m_iChannel is 3.
                    addRow("  " + info.name, info.m_iChannel == channel,
                            v -> listener.onDomainSelected(item.getServerAddress(), info.m_iChannel, -1));
                }
            }
        }
        addRow(context.getString(R.string.preset_refresh), false, v -> {
            if (listener != null) {
                listener.onRefresh();
            }
        });
        addRow(context.getString(R.string.talk_close), false, v -> {
            if (listener != null) {
                listener.onClose();
            }
        });
        return this;
    }

    private void pickDevice(DeviceInfo2 device) {
        if (listener == null) {
            return;
        }
        // Reads the saved setting rather than the checkbox, so a toggle changes what a device pick
        // does only once the setting has been stored.
        if (PrefsReader.getBoolean(PRESET_MODE, false)) {
            // In whole-device mode, all of the device's channels go to the listener together with
            // its screen count and address; otherwise only the device's data id is sent.
            listener.onChannelsSelected(listener.getChannels(device.getServerAddress()), listener.getScreenCount(), device.getServerAddress());
        } else {
            listener.onDeviceSelected(device.getDataId());
        }
    }

    private void addRow(String text, boolean selected, View.OnClickListener click) {
        TextView row = new TextView(context);
        row.setText(text);
        row.setSelected(selected);
        // Padding is given in pixels, not dp.
        row.setPadding(24, 16, 24, 16);
        row.setOnClickListener(click);
        content.addView(row);
    }

    public PresetPopup show(View anchor) {
        // Skipped when already showing or when the anchor has no window token (not yet attached),
        // so an early or repeated call does nothing.
        if (!window.isShowing() && anchor != null && anchor.getWindowToken() != null) {
            window.showAtLocation(anchor, Gravity.END, 0, 0);
        }
        return this;
    }

    public boolean isShowing() {
        return window.isShowing();
    }

    public void dismiss() {
        if (window.isShowing()) {
            window.dismiss();
        }
    }

    public void release() {
        dismiss();
        listener = null;
    }
}
