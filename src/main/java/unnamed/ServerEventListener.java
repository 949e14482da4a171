package unnamed;

/** Hears a session's transfer events: replies to settings requests, and the device's information changing. */
public interface ServerEventListener {
    default void onResponse(ServerMessage.ResponseMessage responseMessage) {
    }

    /** The device sent its information again (its capabilities may have changed). */
    default void onDeviceChanged(DeviceInfo deviceInfo, int channelIndex) {
    }
}
