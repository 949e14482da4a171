package unnamed;

import java.util.List;

/**
 * Hears a device session's media and replies: stream formats and frames, notices, settings
 * replies, search results and audio alarm results. Every method does nothing unless overridden.
 */
public interface NotifyCallback {
    /** The lowest decoder version that renders fish-eye corrections. */
    class Version {
        public static final int MIN = 1;
    }

    /** The lowest decoder ability level that renders fish-eye corrections. */
    class Ability {
        public static final int BASE_LEVEL = 1;
    }

    /** A device's login ended: result 0 logged in, else the device's error. */
    default void onLoginResult(ServerBase server, DeviceInfo2 device, int result) {
    }

    /** A notice: 2 alarm state changed, 12295 snapshots supported, 12300 backup failed... */
    default void onNotify(ServerBase server, int type) {
    }

    default void onDeviceStatus(String serverAddress, int state) {
    }

    default void onDisconnect(String serverAddress, int errorCode) {
    }

    default void onVideoFormat(int channel, int width, int height, ServerBase server, int msVideo, int frameRate, int slot) {
    }

    /**
     * A video frame: flagged is true for key frames and the frames that end a piece; timestamp is
     * in milliseconds since 1970.
     */
    default void onVideoData(int channel, byte[] data, int length, long timestamp, boolean flagged, int width, int height,
            long timestampExt, ServerBase server, int frameRate, int slot, int recordFlag, int timeBase, int timeBase2,
            List<ServerMessage.FrameInfo> frameInfos) {
    }

    /** The codec (0 none, 2, 3 G.711, 7, 9 AAC) and sample rate of the sound that follows. */
    default void onAudioFormat(int channel, int codecType, int sampleRate) {
    }

    default void onAudioData(int channel, byte[] data, int length, long timestamp, int timestampExt) {
    }

    default void onPlaybackEnd(String serverAddress, int channel, int slot) {
    }

    default void onOverlayData(byte[] data, int length, int type, ServerBase server) {
    }

    /** count recordings as RecordFileInfo records (16 bytes each) from offset. */
    default void onRecordInfo(ServerBase server, byte[] records, int offset, int count) {
    }

    default void onData(ServerBase server, int command, byte[] data, int length) {
    }

    default void onColorState(String serverAddress, int channel, int color, int colorOffset, boolean isDefault) {
    }

    default void onConfigResult(ServerMessage.ResponseMessage message) {
    }

    /** The text reply (UTF-8 XML) of a device information request: 4134 network, 8226/8227 P2P access... */
    default void onConfigData(int command, byte[] data, int length) {
    }

    /** The reply of a request sent by cgi name (sendRequest): result 200 or the device's error code. */
    default void onDoorbellResponse(String replyKey, int result, String xml) {
    }

    /** The XML reply of a diagnosis (debug) mode request: 12290 query, 12291 set. */
    default void onXmlResponse(int type, String xml) {
    }

    default void onMotionConfig(boolean enabled) {
    }

    default void onPirConfig(boolean enabled) {
    }

    default void onTripwireConfig(boolean enabled) {
    }

    default void onPerimeterConfig(boolean enabled) {
    }

    default void onPowerConfig(String powerMode) {
    }

    default void onSetMotion(boolean success, int errorCode) {
    }

    default void onSetPir(boolean success, int errorCode) {
    }

    default void onSetTripwire(boolean success, int errorCode) {
    }

    default void onSetPerimeter(boolean success, int errorCode) {
    }

    default void onSetPowerMode(boolean success, int errorCode) {
    }

    default void onUnlockByAdmin(boolean success, int errorCode) {
    }

    default void onSdCardStatus(String status, long capacity) {
    }

    /** null with a non-zero result when the device has no sound list. */
    default void onAudioAlarmList(ServerMessage.AudioAlarmList list, int result) {
    }

    /** messageRes is the string resource for the device's error, 0 when there is none. */
    default void onSetResult(boolean success, int messageRes) {
    }

    default void onAddResult(boolean success, int messageRes) {
    }

    default void onDeleteResult(boolean success, int messageRes) {
    }

    default void onAuditionResult(boolean success, int messageRes) {
    }

    default void onSearchResult(String serverAddress, int result, ServerMessage.SearchData data) {
    }

    default void onAddFaceResult(String serverAddress, int result) {
    }

    default void onPlateSearchStatus(String serverAddress, String status, int errorCode) {
    }

    default void onFaceGroups(String serverAddress, int result, ServerMessage.FaceListGroups groups) {
    }

    /** A page of the names of the face library. */
    default void onNameList(String serverAddress, int result, ServerMessage.NameList list) {
    }

    /** A page of persons of the face library. */
    default void onPersonnelInfo(String serverAddress, int page, ServerMessage.PersonnelInfoResult result) {
    }

    /** The picture of a person asked for with requestPersonnelInfoImage, and its request's channel. */
    default void onPersonImage(byte[] image, Channel channel) {
    }

    /** The encodings a channel offers: an EncodeInfoHeader and VideoEncodeInfo records. */
    default void onEncodeInfo(byte[] data, int length, int channel, ServerBase server) {
    }

    /** Data a device sent for a request (replyIndex: the fish-eye mode of the selected channel). */
    default void onDeviceData(int replyIndex, byte[] data, int length) {
    }

    /** A channel's PTZ position report on stream streamId. */
    default void onPositionInfo(String serverAddress, int channel, String position, int streamId) {
    }

    /** A picture the device sent (JPEG). */
    default void onPicture(int width, byte[] data, int length, long sequence1, long sequence2) {
    }

    /** The arm state of a device as read (result 0, or 536870953 without the authority). */
    default void onDisarmInfo(ServerBase server, int result, DisarmInfo info) {
    }

    /** The result of arming or disarming a device. */
    default void onDisarmSet(ServerBase server, int result) {
    }

    /** An error the device reported for a request ("No_Enough_Resource", "UnLockingByAdmin"...). */
    default void onDeviceError(String errorType, int errorCode, String data) {
    }

    /** The online state of a device's channels changed. */
    default void onChannelState(String serverAddress) {
    }

    /** The device at serverAddress now has the data id dataId. */
    default void onDeviceIdChanged(String serverAddress, String dataId) {
    }
}
