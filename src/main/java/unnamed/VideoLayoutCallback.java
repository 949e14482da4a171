/*
 * Lists the events a video manager sends to the screen that owns it. Every method has a default
 * body, so an owner overrides only the ones it cares about, and a call to any other has no effect.
 * The three methods that return a value answer false, false and 0 unless overridden. Some events
 * name a server by its address string, while others pass the ServerBase object itself.
 */
package unnamed;

import com.beldevo.video.VideoView;

/**
 * What a video manager (the windows of VideoManagerLayout) tells the screen that owns it: taps,
 * play positions, stops, captures, channel changes and session states. Every method does nothing
 * unless overridden.
 */
public interface VideoLayoutCallback {
    /**
     * isSmart and isNormal arrive as two separate flags beside the layout id, so an owner gets no
     * promise that exactly one of them is true.
     */
    default void onLayoutModeChanged(boolean isSmart, boolean isNormal, int layoutId, boolean autoSelectDevice) {
    }

    /** lPlayTime is the window's play position in microseconds since 1970. */
    default void onPlayTimeChanged(VideoView videoView, int channel, long lPlayTime) {
    }

    /**
     * The server here is named only by its address text, so an owner keyed by ServerBase must
     * match on that address.
     */
    default void onPlayerEvent(String strServerIP, int iChannel, int iActionNo) {
    }

    /** The user closed the window's channel. */
    default void onPlayerStop(VideoView videoview, ServerBase serverBase, int channel) {
    }

    default void onRecordFileInfo(String strServerIP, int channel, String monthInfo, int flag) {
    }

    default void onSelectedViewChanged(VideoView videoView) {
    }

    /**
     * Delivers a chunk of recorded data for a device index with two separate times, a timestamp
     * and a presentation time, passed side by side.
     */
    default void onRecordData(int iDeviceIndex, byte[] data, int len, long iTimestamp, long nPtsTime) {
    }

    default void onViewLayoutChanged(VideoView currentVideoView) {
    }

    default void onDiskStatus(String status, String method) {
    }

    /**
     * Carries a PTZ command for one channel of client together with its stop flag and speed; type
     * and card are handed on as they come.
     */
    default void onPtzCommand(int command, int stop, int speed, ServerBase client, int channel, int type, int card) {
    }

    /** A tap on a saved snapshot (action is its path). */
    default void onRemoteAction(String id, String action, String tokenValue) {
    }

    default void onRefreshThrottle() {
    }

    /** A snapshot was written to path (empty when it failed). */
    default void onCaptureResult(String path, String info) {
    }

    /**
     * The return value is the owner's answer to a slide on videoView; an owner that does not
     * override it always answers false.
     */
    default boolean onSlideChannel(VideoView videoView, int state, boolean forward) {
        return false;
    }

    default void onCameraStatus(int channel, int status, int value) {
    }

    default void onStateChanged() {
    }

    default void onPlayChannelChanged(VideoView videoView, ServerBase serverClient, int playerIndex, boolean moveDirection) {
    }

    default void onRefresh() {
    }

    default void onResponse(String cmd, int errCode, String xmlMsg) {
    }

    default void onVideoViewEvent(VideoView videoView, int event, String text) {
    }

    /**
     * Talk data names its ServerBase, while onAudioData below names only a channel.
     */
    default void onTalkData(byte[] data, int length, int type, ServerBase serverBase) {
    }

    default void onAudioData(int channel, byte[] data, int length) {
    }

    default void onDisconnected() {
    }

    default void onServerLogin(ServerBase serverBase, int result) {
    }

    default void onServerStatus(ServerBase serverBase, int status) {
    }

    default void onError(int code, String text) {
    }

    default void onClarityChanged(boolean high, int channel) {
    }

    default void onAudioStateChanged(boolean on) {
    }

    default void onStorageStreamChanged(boolean on, int channel) {
    }

    default void onDecoderChanged(boolean hardware, int channel) {
    }

    default void onColorSetting(boolean on) {
    }

    default void onServerConnected(String serverAddress) {
    }

    default void onLiveChanged(boolean live, int channel) {
    }

    default void onZoomChanged(boolean zoomed) {
    }

    default void onPtzControl(boolean on, int channel) {
    }

    /**
     * Pairs the numeric code with the nested ServerMessage.StatusInfo, so an owner can read both
     * from one event.
     */
    default void onServerResponse(ServerBase serverBase, int code, ServerMessage.StatusInfo statusInfo) {
    }

    default void onPtzStateChanged(boolean on) {
    }

    default void onServerDisconnected(String serverAddress) {
    }

    default void onServerRemoved(String serverAddress) {
    }

    default void onLayoutChanged() {
    }

    default void onTalkStateChanged(boolean on) {
    }

    default void onChannelStateChanged(ServerBase serverBase, int state) {
    }

    default void onSingleTap(VideoView videoView, boolean selected) {
    }

    default void onDoubleTap(VideoView videoView) {
    }

    /** The user tapped a window, which is selected then. */
    default void onWindowTapped(VideoView videoView) {
    }

    /**
     * Here the manager asks instead of telling; an owner that does not override it always reports
     * false.
     */
    default boolean isPlaybackMode() {
        return false;
    }

    default void bringTitleBarToFront() {
    }

    /**
     * Without an override the owner reports view id 0.
     */
    default int getParentFocusViewId() {
        return 0;
    }

    default void attachActivity() {
    }
}
