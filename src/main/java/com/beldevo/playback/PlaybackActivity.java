/*
 * Hosts a PlaybackViewLayout built from the intent extras and forwards the activity lifecycle to
 * it. onCreate builds the layout and gives it a close callback that finishes with RESULT_OK. The
 * paused flag links onPause, onResume and onDestroy: onDestroy calls resumePlayback only when no
 * onPause has done so since the last resume. onDestroy also detaches the layout from DeviceManager
 * and from every device session whose notify callback is still the layout, then releases it.
 */
package com.beldevo.playback;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;

import com.beldevo.network.BaseActivity;
import com.beldevo.playback.view.PlaybackViewLayout;

import java.util.ArrayList;

import unnamed.DeviceInfo2;
import unnamed.DeviceManager;
import unnamed.PlaybackEventListener;

/**
 * Plays the recordings of a device's channels. Callers put the device's address
 * (playback_address), the 0-based channels (playback_channel_list), the time to start at in
 * milliseconds since 1970 (playback_start_time, 0: today) and playback_direction (1: opened from
 * the landscape live view, which keeps the screen landscape).
 */
public class PlaybackActivity extends BaseActivity {
    public static final String EXTRA_ADDRESS = "playback_address";
    public static final String EXTRA_CHANNELS = "playback_channel_list";
    public static final String EXTRA_START_TIME = "playback_start_time";
    public static final String EXTRA_DIRECTION = "playback_direction";

    private PlaybackViewLayout playbackView;
    private boolean paused;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getIntExtra(EXTRA_DIRECTION, 0) == 1) {
            // Only direction 1 locks the screen to landscape (either way, by sensor); any other
            // value leaves the orientation as declared.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        // Null when the extra is missing; it is passed to the layout as is.
        ArrayList<Integer> channels = getIntent().getIntegerArrayListExtra(EXTRA_CHANNELS);
        playbackView = new PlaybackViewLayout(this, getIntent().getStringExtra(EXTRA_ADDRESS), channels,
                getIntent().getLongExtra(EXTRA_START_TIME, 0L));
        playbackView.setPlaybackViewCallback(new PlaybackEventListener() {
            @Override
            public void onClose() {
                setResult(RESULT_OK);
                finish();
            }
        });
        setContentView(playbackView);
        // Called after setContentView, once the layout is in this activity's window.
        playbackView.attachActivity();
    }

    public PlaybackViewLayout getPlaybackView() {
        return playbackView;
    }

    /** The layout starts its windows itself; after a pause they play on where they were. */
    @Override
    public void onResume() {
        super.onResume();
        // True only after an onPause that was not finishing; the first resume after creation takes
        // the else branch.
        if (paused) {
            playbackView.stopPlaybackSession();
        } else {
            playbackView.videoManager.resumeRender();
        }
        paused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // When finishing, paused stays false, so onDestroy makes this call instead.
        if (!isFinishing()) {
            paused = true;
            playbackView.resumePlayback();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        playbackView.handleConfigChange(newConfig);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back closes the activity only if the layout ends it, for example
        // through onClose.
        playbackView.checkStopState();
    }

    @Override
    public void onDestroy() {
        DeviceManager.INSTANCE.removeListener(playbackView);
        if (!paused) {
            playbackView.resumePlayback();
        }
        playbackView.releaseResources2();
        for (DeviceInfo2 device : DeviceManager.INSTANCE.getDeviceList()) {
            // Only callbacks that are still this layout are cleared, so one another screen set in
            // the meantime stays.
            if (device.getSession() != null && device.getSession().notifyCallback == playbackView) {
                device.getSession().setNotifyCallback(null);
            }
        }
        // super.onDestroy runs last, after the layout has let go of the device sessions.
        super.onDestroy();
    }
}
