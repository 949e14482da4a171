package unnamed;

import java.util.List;

/**
 * Hears what a device session reports: login and connection events, replies to keyed requests,
 * sound levels, alarm state, image settings and detection results. Every method does nothing
 * unless overridden, so a listener takes only what it needs.
 */
public interface DeviceStatusListener {

    /** A login result for a session: state 0 logged in, 1 refused (info.getErrType() says why). */
    default void onDeviceStatus(ServerBase server, DeviceInfo2 info, int state, String serverName) {
    }

    /**
     * A session event for every listener added with addStreamListener: 0 logged in, 1 login
     * refused, 3/12296/12297/12322 disconnected.
     */
    default void onServerEvent(ServerBase server, DeviceInfo2 info, int event) {
    }

    /** A change of a device's data: 12288 channel list, 12289 push support, 12298 upgrade... */
    default void onStreamEvent(DeviceInfo2 device, int event) {
    }

    /** The reply text to a request sent with a key. */
    default void onReply(String key, String reply) {
    }

    /** A keyed request that failed. */
    default void onFailed(String key, String message) {
    }

    /** Keyed requests that will get no reply because the connection closed. */
    default void onRepliesCancelled(List<String> keys) {
    }

    /** The sound level in dB of what is played (true) or captured (false). */
    default void onLevel(double decibels, boolean played) {
    }

    default void onAlarmState(boolean on, String serverAddress, int channel) {
    }

    default void onImageConfig(DeviceInfo config, int errorCode) {
    }

    default void onImageConfigResult(ServerMessage.ResponseMessage message) {
    }

    /** A detection result: 4096 the faces of a frame, 4097 a face snapshot, 4098 a match. */
    default void onFrameResult(int type, FrameResult result, ServerBase server, int channel) {
    }
}
