/*
 * Binds two switches to the mirror and flip fields of a shared CameraColorInfo. refresh copies the
 * fields into the switches. A user's toggle writes its field back, passes both values to the
 * listener's setFocusParams, and then sends an XML command holding only the switch that changed.
 * With no listener set, a toggle changes neither colorInfo nor the device.
 */
package com.beldevo.live.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CompoundButton;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.comelitgroup.tvtappandroid.R;

import unnamed.CameraColorInfo;
import unnamed.DeviceConfigInterface;
import unnamed.GlobalUnit;

/** Mirror and flip of an NVR channel's picture, each a switch sent as the channel's setting. */
public class DevImageFlipConfigView extends ConstraintLayout {
    private static final int MODE_MIRROR = 1;
    private static final int MODE_FLIP = 2;

    private DeviceConfigInterface listener;
    private CameraColorInfo colorInfo;
    private CompoundButton mirror;
    private CompoundButton flip;
    private boolean inflated;
    /**
     * True only while refresh sets the switches; onSwitch ignores changes during that time, or
     * every value shown would be sent straight back to the device.
     */
    private boolean filling;

    public DevImageFlipConfigView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public int getMODE_MIRROR() {
        return MODE_MIRROR;
    }

    public int getMODE_FLIP() {
        return MODE_FLIP;
    }

    public DevImageFlipConfigView initView() {
        if (inflated) {
            return this;
        }
        inflated = true;
        LayoutInflater.from(getContext()).inflate(R.layout.view_dev_image_flip_config, this, true);
        mirror = findViewById(R.id.cb_lens_mirror);
        flip = findViewById(R.id.cb_lens_flip);
        mirror.setOnCheckedChangeListener((button, checked) -> onSwitch(MODE_MIRROR, checked));
        flip.setOnCheckedChangeListener((button, checked) -> onSwitch(MODE_FLIP, checked));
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
        // -1 marks a field the channel does not report, so its switch is disabled and shown off; 1
        // shows on, and any other value shows off.
        mirror.setEnabled(colorInfo.mirror != -1);
        mirror.setChecked(colorInfo.mirror == 1);
        flip.setEnabled(colorInfo.flip != -1);
        flip.setChecked(colorInfo.flip == 1);
        filling = false;
    }

    private void onSwitch(int mode, boolean checked) {
        if (filling || colorInfo == null || listener == null) {
            return;
        }
        if (mode == MODE_MIRROR) {
            colorInfo.mirror = checked ? 1 : 0;
        } else {
            colorInfo.flip = checked ? 1 : 0;
        }
        // Both values go to setFocusParams whichever switch moved, so the listener always gets the
        // full pair.
        listener.setFocusParams(colorInfo.flip, colorInfo.mirror);
        StringBuffer xml = listener.buildXmlHeader();
        appendCommand(xml, colorInfo, mode);
        // The command is the listener's header, one switch element, then its footer; mirror 1
        // gives <mirrorSwitch>true</mirrorSwitch>.
        listener.sendItemCommand(listener.appendXmlFooter(xml).toString());
    }

    public StringBuffer appendCommand(StringBuffer buffer, CameraColorInfo info, int mode) {
        if (mode == MODE_MIRROR) {
            buffer.append(GlobalUnit.formatString("<mirrorSwitch>%s</mirrorSwitch>", info.mirror == 1 ? "true" : "false"));
        } else if (mode == MODE_FLIP) {
            buffer.append(GlobalUnit.formatString("<flipSwitch>%s</flipSwitch>", info.flip == 1 ? "true" : "false"));
        }
        return buffer;
    }
}
