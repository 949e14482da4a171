/*
 * One implementation, the playback screen, serves as the panels' callback and as the
 * ContentViewCallback and operation callback it extends. PlaybackMenuView reads isPaused and
 * getPlaySpeed. It also sends onPauseStateChanged, onPlayAction and onOperation, which come from
 * the extended interfaces.
 */
package unnamed;

import android.view.View;

import com.beldevo.playback.view.PlaybackOperationView;

import java.util.Date;

/**
 * Everything the playback panels (control bar, operation bar, landscape menu and fish-eye panel)
 * ask of the playback screen.
 */
public interface PlaybackControlCallback extends ContentViewCallback, PlaybackOperationView.OperationCallback {
    void onControlAction();

    void onTimeBarReset();

    /**
     * PlaybackMenuView treats 1 as normal speed: at 1 it offers double speed, at any other value
     * normal speed.
     */
    int getPlaySpeed();

    void hideOverlay();

    void showTimePopup(View view, int type);

    void updateTimeBar(float scale, int start, int end, int position);

    void setTimeBarMode(int mode);

    boolean isPlaying();

    Date getCurDate();

    void showOverlay();

    float getScale();

    float getProgress();

    Date getStartDate();

    int getPlaybackState();

    void onChannelChanged(int channel, boolean selected);

    void onRefreshPlayback();

    void resetVideoView();

    boolean isPaused();

    void onOptionChanged(boolean enabled);

    void onPlaybackSwitch();

    void onPlaybackTimeChanged(long time);
}
