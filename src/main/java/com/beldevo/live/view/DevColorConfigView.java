package com.beldevo.live.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.comelitgroup.tvtappandroid.R;

import unnamed.CameraColorInfo;
import unnamed.DeviceConfigInterface;
import unnamed.DeviceInfo2;
import unnamed.DeviceManager;
import unnamed.GlobalUnit;
import unnamed.ImageConfigData;
import unnamed.ServerBase;

/**
 * Brightness, contrast, saturation and hue of a channel, one slider each. An IP camera (type 7)
 * reports them through its session's colour values and takes a moved slider at once (it shows
 * it live); Save keeps the values, closing without saving puts the first ones back. An NVR's
 * channel (types 10, 11) reports them in its image configuration and gets each change as a
 * setting.
 */
public class DevColorConfigView extends ConstraintLayout {
    private static final int MODE_BRIGHTNESS = 1;
    private static final int MODE_CONTRAST = 2;
    private static final int MODE_HUE = 3;
    private static final int MODE_SATURATION = 4;

    private DeviceConfigInterface listener;
    private CameraColorInfo colorInfo;
    private final SeekBar[] bars = new SeekBar[4];
    private final TextView[] texts = new TextView[4];
    // by mode - 1: the values shown, the values the popup opened with, the highest values
    private final int[] values = {-1, -1, -1, -1};
    private final int[] originals = {-1, -1, -1, -1};
    private final int[] maxes = {0, 0, 0, 0};
    // the highest values that came from the camera's web service, which its session's do not replace
    private final boolean[] webMaxes = new boolean[4];
    private boolean inflated;

    public DevColorConfigView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public int getMODE_BRIGHTNESS() {
        return MODE_BRIGHTNESS;
    }

    public int getMODE_CONTRAST() {
        return MODE_CONTRAST;
    }

    public int getMODE_HUE() {
        return MODE_HUE;
    }

    public int getMODE_SATURATION() {
        return MODE_SATURATION;
    }

    public DevColorConfigView initView() {
        if (inflated) {
            return this;
        }
        inflated = true;
        LayoutInflater.from(getContext()).inflate(R.layout.view_dev_color_config, this, true);
        int[] barIds = {R.id.sb_lens_brightness, R.id.sb_lens_contrast, R.id.sb_lens_hue, R.id.sb_lens_saturation};
        int[] textIds = {R.id.tv_lens_brightness, R.id.tv_lens_contrast, R.id.tv_lens_hue, R.id.tv_lens_saturation};
        for (int i = 0; i < 4; i++) {
            final int mode = i + 1;
            bars[i] = findViewById(barIds[i]);
            texts[i] = findViewById(textIds[i]);
            bars[i].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    texts[mode - 1].setText(String.valueOf(progress));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    onValueChosen(mode, seekBar.getProgress());
                }
            });
        }
        return this;
    }

    public void setDeviceConfigInterface(DeviceConfigInterface listener) {
        this.listener = listener;
    }

    private boolean isCamera() {
        return listener != null && listener.getDeviceType() == 7;
    }

    /** An NVR channel's values from its image configuration (an IP camera's come from updateColorValue). */
    public void setColorInfo(CameraColorInfo info) {
        colorInfo = info;
        if (isCamera() || info == null) {
            return;
        }
        int[] shown = {info.brightness, info.contrast, info.hue, info.saturation};
        int[] highest = {info.brightnessMax, info.contrastMax, info.hueMax, info.saturationMax};
        for (int i = 0; i < 4; i++) {
            values[i] = shown[i];
            maxes[i] = shown[i] == -1 ? 0 : highest[i];
        }
        refresh();
    }

    /**
     * An IP camera's colour values (hue, saturation, contrast, brightness from the high byte) and
     * highest values (brightness, contrast, saturation, hue from the high byte; -1: unchanged).
     * The first values after the popup opened are those closing without saving puts back.
     */
    public void updateColorValue(int color, int max) {
        values[0] = color & 0xff;
        values[1] = (color >> 8) & 0xff;
        values[2] = (color >>> 24) & 0xff;
        values[3] = (color >> 16) & 0xff;
        if (max != -1) {
            int[] highest = {(max >>> 24) & 0xff, (max >> 16) & 0xff, max & 0xff, (max >> 8) & 0xff};
            for (int i = 0; i < 4; i++) {
                maxes[i] = webMaxes[i] ? maxes[i] : highest[i];
            }
        }
        if (originals[0] == -1) {
            System.arraycopy(values, 0, originals, 0, 4);
        }
        refresh();
    }

    /** The ranges an IP camera's web service reports replace those of its session. */
    public void setImageConfig(ImageConfigData config) {
        if (config == null) {
            return;
        }
        int[] highest = {config.maxBrightness, config.maxContrast, config.maxHue, config.maxSaturation};
        for (int i = 0; i < 4; i++) {
            if (highest[i] > 0) {
                maxes[i] = highest[i];
                webMaxes[i] = true;
            }
        }
        refresh();
    }

    public void refresh() {
        if (!inflated) {
            return;
        }
        for (int i = 0; i < 4; i++) {
            boolean known = values[i] >= 0 && maxes[i] > 0;
            bars[i].setEnabled(known);
            bars[i].setMax(Math.max(maxes[i], 0));
            bars[i].setProgress(Math.max(values[i], 0));
            texts[i].setText(known ? String.valueOf(values[i]) : "");
        }
    }

    private void onValueChosen(int mode, int value) {
        values[mode - 1] = value;
        if (listener == null) {
            return;
        }
        if (isCamera()) {
            ServerBase session = session();
            if (session != null) {
                session.applyColorOp(listener.getChannel() - 1, packed(values), 1);
            }
            return;
        }
        if (colorInfo == null) {
            return;
        }
        listener.setLensPosition(values[0], values[3], values[2], values[1]);
        StringBuffer xml = listener.buildXmlHeader();
        appendCommand(xml, colorInfo, mode);
        listener.sendItemCommand(listener.appendXmlFooter(xml).toString());
    }

    /** Save on an IP camera: the device keeps the values shown. */
    public void saveChanges() {
        ServerBase session = session();
        if (session != null && values[0] != -1) {
            session.applyColorOp(listener.getChannel() - 1, packed(values), 3);
            System.arraycopy(values, 0, originals, 0, 4);
        }
        originals[0] = -1;
    }

    /** Closing an IP camera's popup without saving: the values it opened with go back to the device. */
    public void restoreChanges() {
        ServerBase session = session();
        if (session != null && originals[0] != -1 && !java.util.Arrays.equals(values, originals)) {
            session.applyColorOp(listener.getChannel() - 1, packed(originals), 1);
        }
        originals[0] = -1;
    }

    /** An IP camera goes back to its default colours (it reports them back). */
    public void resetToDefault(CameraColorInfo info) {
        ServerBase session = session();
        if (session != null) {
            session.applyColorOp(listener.getChannel() - 1, 0, 2);
        }
    }

    /** The XML of one colour value of an NVR channel's setting. */
    public StringBuffer appendCommand(StringBuffer buffer, CameraColorInfo info, int mode) {
        if (mode == MODE_BRIGHTNESS && info.brightness != -1) {
            buffer.append(GlobalUnit.formatString("<bright>%d</bright>", info.brightness));
        } else if (mode == MODE_CONTRAST && info.contrast != -1) {
            buffer.append(GlobalUnit.formatString("<contrast>%d</contrast>", info.contrast));
        } else if (mode == MODE_HUE && info.hue != -1) {
            buffer.append(GlobalUnit.formatString("<hue>%d</hue>", info.hue));
        } else if (mode == MODE_SATURATION && info.saturation != -1) {
            buffer.append(GlobalUnit.formatString("<saturation>%d</saturation>", info.saturation));
        }
        return buffer;
    }

    private ServerBase session() {
        if (listener == null) {
            return null;
        }
        DeviceInfo2 device = DeviceManager.INSTANCE.getDevice(listener.getDataId(), false);
        return device == null ? null : device.getSession();
    }

    /** hue, saturation, contrast, brightness from the high byte, as the session sends them. */
    private static int packed(int[] v) {
        return (v[2] & 0xff) << 24 | (v[3] & 0xff) << 16 | (v[1] & 0xff) << 8 | (v[0] & 0xff);
    }
}
