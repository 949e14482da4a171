/*
 * Extends ChannelPopup with four 0–255 seek bars. When built, the panel installs a play listener
 * on the session and then calls applyColorOp with 0. It calls applyColorOp with 1 on each user
 * drag and with 2 for the Default button, always passing channel - 1 and the four bars packed into
 * one int. Replies come back through onColorState, which moves the bars on the UI thread and shows
 * a tip when the reply is flagged default.
 */
package unnamed;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.comelitgroup.tvtappandroid.R;

/**
 * The colour settings of a device's picture (brightness, contrast, saturation, hue, 0 to 255): read
 * from the device when shown, each change set on the device at once, "Default" puts back its own.
 */
public class ColorMenu extends ChannelPopup {
    /**
     * The order fixes the bar indexes (0 brightness, 1 contrast, 2 saturation, 3 hue), which
     * packed and showColor rely on.
     */
    private static final int[] LABELS = {R.string.color_brightness, R.string.color_contrast, R.string.color_saturation, R.string.color_hue};
    private PopupListener listener;
    private final SeekBar[] bars = new SeekBar[4];

    public ColorMenu(Context context) {
        super(context);
    }

    public void setListener(PopupListener listener) {
        this.listener = listener;
    }

    /** Closes a panel still open before a new one is shown. */
    public ColorMenu prepare() {
        dismiss();
        return this;
    }

    @Override
    protected void build(LinearLayout panel) {
        for (int i = 0; i < bars.length; i++) {
            TextView label = new TextView(context);
            label.setText(LABELS[i]);
            panel.addView(label);
            bars[i] = new SeekBar(context);
            bars[i].setMax(255);
            bars[i].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only user moves are sent; without this check, setProgress in showColor would
                    // send the device's own values back.
                    if (fromUser) {
                        session.applyColorOp(channel - 1, packed(), 1);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            panel.addView(bars[i]);
        }
        addButton(panel, context.getString(R.string.color_default), v -> session.applyColorOp(channel - 1, packed(), 2));
        // Replaces the session's play listener so colour replies reach this panel; each UI change
        // is posted to the UI thread.
        session.setPlayListener(new NotifyCallback() {
            @Override
            public void onColorState(String serverAddress, int ch, int color, int colorOffset, boolean isDefault) {
                ThreadUtils.runOnUiThread(() -> showColor(color));
                if (isDefault && listener != null) {
                    ThreadUtils.runOnUiThread(() -> listener.showTip(context.getString(R.string.color_default_done)));
                }
            }
        });
        // Sent after the listener is in place so the reply to this request is heard.
        session.applyColorOp(channel - 1, 0, 0);
    }

    /** hue, saturation, contrast and brightness in one number, a byte each from the top. */
    private int packed() {
        // For example, hue 10, saturation 20, contrast 30 and brightness 40 pack to 0x0A141E28.
        return bars[3].getProgress() << 24 | bars[2].getProgress() << 16 | bars[1].getProgress() << 8 | bars[0].getProgress();
    }

    private void showColor(int color) {
        bars[0].setProgress(color & 0xff);
        bars[1].setProgress(color >> 8 & 0xff);
        bars[2].setProgress(color >> 16 & 0xff);
        // The unsigned shift keeps a hue above 127 from turning negative.
        bars[3].setProgress(color >>> 24);
    }

    @Override
    protected void onDismiss() {
        if (listener != null) {
            listener.onDismiss();
        }
    }
}
