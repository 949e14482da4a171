package unnamed;

import com.beldevo.video.VideoView;

/**
 * What the video windows (VideoManagerLayout) tell the live view: a window was selected, a
 * snapshot was saved or opened, a recording ended, a window was swiped to another channel, the
 * layout changed, and the other requests a window can make of the screen around it.
 */
public interface LiveViewCallback {
    /** The audio, record, stream and talk settings a window asks the activity to apply. */
    void applyPlayState(boolean isAudio, boolean isRecord, int streamType, boolean isInterphone);

    /** Releases the live view's resources before another screen opens. */
    void releaseResources();

    /** A frame of a window's channel, with its channel and time. */
    void onFrame(VideoView view, int channel, long timestamp);

    /** A window closed its channel. */
    void onChannelClosed(VideoView view, ServerBase server, int channel);

    /** Checks whether a running talk still has its channel on screen. */
    void checkTalkChannel();

    /** A window became the selected one. */
    void showSelectedWindowState(VideoView view);

    /** The layout of the windows changed. */
    void onLayoutChanged(VideoView selected);

    /** Swaps the channels of the first two windows. */
    void swapFirstWindows();

    /** A channel's stream state changed. */
    void onStreamStateChanged(ServerBase server, int channel);

    /** The snapshot preview was tapped: opens the image. */
    void onSnapshotPreviewClick(String imageName, String imagePath, String content);

    /** A window's statistics (type 1: the cost of its first picture, as JSON). */
    void onStatInfo(VideoView view, int statType, String statInfo);

    /** The windows cannot keep up with the stream: lower the quality. */
    void onDecodeOverload();

    /** True when the selected window has no picture. */
    boolean isSelectedWindowEmpty();

    /** A recording ended: the file written, "" when nothing was written. */
    void onRecordEnd(String result);

    /** A snapshot of a window was saved: the camera name and the device's data id. */
    void onSnapshotSaved(String cameraName, String dataId);

    /** A gesture on a window: event 1 swipes to the next (or previous) channel. */
    boolean onGesture(VideoView view, int eventCode, boolean isNext);

    /** The id of the view above the windows for focus moves. */
    int getParentFocusViewId();

    /** Pages the channels of the selected device. */
    void pageChannels(boolean isNext);

    /** The render mode of the selected window changed. */
    void onRenderModeChanged(int curMode, int oldSelectMode, int curSelectMode);

    /** Opens the device list. */
    void openDeviceList();

    /** A window's record state changed. */
    void onRecordStateChanged(VideoView view);

    /** A window asks to open its channel again. */
    void reopenChannel(VideoView view, ServerBase server, int channel, boolean isSelected);

    /** The windows' channels changed: refresh the channel list. */
    void onChannelsChanged();

    /** Raises the controls above the windows. */
    void raiseControls();

    /** A window was selected (delayed: by a later layout pass). */
    void onWindowSelected(VideoView view, boolean delayed);
}
