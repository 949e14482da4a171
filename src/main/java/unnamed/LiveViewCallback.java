package unnamed;

import com.beldevo.video.VideoView;

/**
 * What the video windows (VideoManagerLayout) tell the live view: a window was selected, a
 * snapshot was saved or opened, a recording ended, a window was swiped to another channel, the
 * layout changed, and the other requests a window can make of the screen around it.
 */
public interface LiveViewCallback {
    /** The audio, record, stream and talk settings a window asks the activity to apply. */
    void A(boolean isAudio, boolean isRecord, int streamType, boolean isInterphone);

    /** Releases the live view's resources before another screen opens. */
    void D();

    /** A frame of a window's channel, with its channel and time. */
    void G(VideoView view, int channel, long timestamp);

    /** A window closed its channel. */
    void H(VideoView view, ServerBase server, int channel);

    /** Checks whether a running talk still has its channel on screen. */
    void I();

    /** A window became the selected one. */
    void J(VideoView view);

    /** The layout of the windows changed. */
    void K(VideoView selected);

    /** Swaps the channels of the first two windows. */
    void L();

    /** A channel's stream state changed. */
    void S(ServerBase server, int channel);

    /** The snapshot preview was tapped: opens the image. */
    void T(String imageName, String imagePath, String content);

    /** A window's statistics (type 1: the cost of its first picture, as JSON). */
    void U(VideoView view, int statType, String statInfo);

    /** The windows cannot keep up with the stream: lower the quality. */
    void V();

    /** True when the selected window has no picture. */
    boolean W();

    /** A recording ended: the file written, "" when nothing was written. */
    void b(String result);

    /** A snapshot of a window was saved: the camera name and the device's data id. */
    void c(String cameraName, String dataId);

    /** A gesture on a window: event 1 swipes to the next (or previous) channel. */
    boolean g(VideoView view, int eventCode, boolean isNext);

    /** The id of the view above the windows for focus moves. */
    int getParentFocusViewId();

    /** Pages the channels of the selected device. */
    void i(boolean isNext);

    /** The render mode of the selected window changed. */
    void i0(int curMode, int oldSelectMode, int curSelectMode);

    /** Opens the device list. */
    void l();

    /** A window's record state changed. */
    void m(VideoView view);

    /** A window asks to open its channel again. */
    void n(VideoView view, ServerBase server, int channel, boolean isSelected);

    /** The windows' channels changed: refresh the channel list. */
    void p();

    /** Raises the controls above the windows. */
    void t();

    /** A window was selected (delayed: by a later layout pass). */
    void y(VideoView view, boolean delayed);
}
