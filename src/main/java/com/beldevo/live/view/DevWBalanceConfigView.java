/*
 * Edits the white balance fields of a shared CameraColorInfo. refresh rebuilds one radio button
 * per listed mode, checks the one matching whiteBalance, and enables the red and blue sliders only
 * in manual mode. A checked mode or a released slider writes into colorInfo. send then redraws,
 * passes the mode and both gains to setBalanceInfo, and posts one XML command carrying all three.
 */
package com.beldevo.live.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.comelitgroup.tvtappandroid.R;

import unnamed.CameraColorInfo;
import unnamed.DeviceConfigInterface;
import unnamed.GlobalUnit;

/**
 * White balance of an NVR channel: one of the modes the device lists, and in "manual" the red
 * and blue gains. Each change is sent as the channel's setting.
 */
public class DevWBalanceConfigView extends ConstraintLayout {
    private static final int MODE_BALANCE = 1;
    private static final String MANUAL = "manual";

    private DeviceConfigInterface listener;
    private CameraColorInfo colorInfo;
    private RadioGroup modes;
    private SeekBar red;
    private SeekBar blue;
    private boolean inflated;
    /**
     * True only while refresh rebuilds the radio buttons; the group listener returns early
     * meanwhile, or checking the current mode would send it straight back.
     */
    private boolean filling;

    public DevWBalanceConfigView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public int getMODE_BALANCE() {
        return MODE_BALANCE;
    }

    public DevWBalanceConfigView initView() {
        if (inflated) {
            return this;
        }
        inflated = true;
        LayoutInflater.from(getContext()).inflate(R.layout.view_dev_wbalance_config, this, true);
        modes = findViewById(R.id.rg_lens_balance_mode);
        red = findViewById(R.id.sb_lens_balance_red);
        blue = findViewById(R.id.sb_lens_balance_blue);
        modes.setOnCheckedChangeListener((group, checkedId) -> {
            RadioButton button = group.findViewById(checkedId);
            if (filling || colorInfo == null || button == null) {
                return;
            }
            // The tag, set in refresh, holds the mode string exactly as the device listed it.
            colorInfo.whiteBalance = (String) button.getTag();
            send();
        });
        SeekBar.OnSeekBarChangeListener gains = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Both gains are read when either slider is released, so each command carries the
                // current pair.
                if (colorInfo != null) {
                    colorInfo.balanceRed = red.getProgress();
                    colorInfo.balanceBlue = blue.getProgress();
                    send();
                }
            }
        };
        red.setOnSeekBarChangeListener(gains);
        blue.setOnSeekBarChangeListener(gains);
        return this;
    }

    public void setDeviceConfigInterface(DeviceConfigInterface listener) {
        this.listener = listener;
    }

    public void setColorInfo(CameraColorInfo info) {
        colorInfo = info;
        refresh();
    }

    public void refresh() {
        if (!inflated || colorInfo == null) {
            return;
        }
        filling = true;
        // Buttons are rebuilt on every refresh with freshly generated ids, so an id from before a
        // refresh never matches a current button.
        modes.removeAllViews();
        if (colorInfo.whiteBalanceModeList != null) {
            for (String mode : colorInfo.whiteBalanceModeList) {
                RadioButton button = new RadioButton(getContext());
                button.setId(generateViewId());
                button.setTag(mode);
                button.setText(mode);
                modes.addView(button);
                // A whiteBalance that is null or not in the list leaves no button checked.
                if (mode.equals(colorInfo.whiteBalance)) {
                    modes.check(button.getId());
                }
            }
        }
        filling = false;
        // Only the exact string manual enables the gain sliders; a negative gain is shown as 0.
        boolean manual = MANUAL.equals(colorInfo.whiteBalance);
        red.setEnabled(manual);
        blue.setEnabled(manual);
        // Setting the progress here sends nothing, because the gain listener acts only when a
        // touch ends.
        red.setProgress(Math.max(colorInfo.balanceRed, 0));
        blue.setProgress(Math.max(colorInfo.balanceBlue, 0));
    }

    private void send() {
        // Redrawing first updates which sliders are enabled for a newly chosen mode; colorInfo has
        // already been changed even when no listener is set.
        refresh();
        if (listener == null) {
            return;
        }
        listener.setBalanceInfo(colorInfo.whiteBalance, colorInfo.balanceRed, colorInfo.balanceBlue);
        StringBuffer xml = listener.buildXmlHeader();
        appendCommand(xml, colorInfo, MODE_BALANCE);
        listener.sendItemCommand(listener.appendXmlFooter(xml).toString());
    }

    public StringBuffer appendCommand(StringBuffer buffer, CameraColorInfo info, int mode) {
        if (mode == MODE_BALANCE) {
            // The mode and both gains always go together: mode manual with red 10 and blue 20
            // appends
            // <whiteBalance><mode>manual</mode><red>10</red><blue>20</blue></whiteBalance>.
            buffer.append(GlobalUnit.formatString("<whiteBalance><mode>%s</mode><red>%d</red><blue>%d</blue></whiteBalance>",
                    info.whiteBalance, info.balanceRed, info.balanceBlue));
        }
        return buffer;
    }
}
