package com.beldevo.live.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.beldevo.video.VideoManagerLayout;
import com.comelitgroup.tvtappandroid.R;

import java.util.List;

import unnamed.ChannelInfo;

/**
 * The bar under the video windows: the sound button (a) and the layout buttons for 1, 4, 9 and 16
 * windows (b); the button of the layout shown is selected.
 */
public class LiveOperateBarView extends LinearLayout {
    private static final int[] SPLIT_IDS = {R.id.tv_split_1, R.id.tv_split_4, R.id.tv_split_9, R.id.tv_split_16};
    private static final int[] SPLIT_MODES = {1, 4, 9, 16};

    private VideoManagerLayout videoManager;
    private OperateCallback callback;
    private final View audioButton;

    public interface OperateCallback {
        /** The sound button was tapped. */
        void onAudioClick();

        /** A layout of mode windows was chosen. */
        void onModeSelected(int mode);

        /** A list of channels is to be played. */
        void playChannels(List<ChannelInfo> channels);

        /** The height of the device bar below. */
        int getDeviceBarHeight();
    }

    public LiveOperateBarView(Context context) {
        this(context, null);
    }

    public LiveOperateBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.view_live_operate_bar, this, true);
        audioButton = findViewById(R.id.tv_operate_audio);
        audioButton.setOnClickListener(v -> {
            if (callback != null) {
                callback.onAudioClick();
            }
        });
        for (int i = 0; i < SPLIT_IDS.length; i++) {
            int mode = SPLIT_MODES[i];
            findViewById(SPLIT_IDS[i]).setOnClickListener(v -> {
                if (callback != null) {
                    callback.onModeSelected(mode);
                }
                showSelectedMode();
            });
        }
    }

    public void setVideoManager(VideoManagerLayout videoManager) {
        this.videoManager = videoManager;
        showSelectedMode();
    }

    public void setOperateCallback(OperateCallback callback) {
        this.callback = callback;
    }

    public void setAudioSelect(boolean selected) {
        audioButton.setSelected(selected);
    }

    /** Clears the pressed states (the screen turned or the view was reset). */
    public void clearPressed() {
        audioButton.setPressed(false);
        for (int id : SPLIT_IDS) {
            findViewById(id).setPressed(false);
        }
    }

    /** Marks the button of the layout shown. */
    public void showSelectedMode() {
        int mode = videoManager == null ? 1 : videoManager.getSplitCount();
        for (int i = 0; i < SPLIT_IDS.length; i++) {
            findViewById(SPLIT_IDS[i]).setSelected(SPLIT_MODES[i] == mode);
        }
    }
}
