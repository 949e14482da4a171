package unnamed;

import java.util.ArrayList;

/** What the playback control bar asks of the playback screen. */
public interface ContentViewCallback {
    void onPauseStateChanged(boolean pause);

    void onMenuAction();

    void exitFullScreen();

    void enterFullScreen();

    DeviceInfo2 getCurDeviceItem();

    /** The channel of the selected window, -1 when none plays. */
    int getCurPlayIndex();

    int getContentHeight();

    ArrayList<PlaybackTimeInfo> getPlaybackTimeInfoList();

    /** action: 0 pause, 1 resume, 2 speed x2, 3 normal speed, 4 snapshot, 5 back up, 6 audio. */
    void onPlayAction(int action);

    void onVideoAction();

    void onContinuePlayback();
}
