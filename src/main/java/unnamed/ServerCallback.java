package unnamed;

/** Hears a session's replies for a popup that talks to the device (the talk popup): data replies by code. */
public interface ServerCallback {
    void onResponse(ServerMessage.ResponseMessage response);

    /** A reply: error is its code (4170 the talk settings, 4187 the result of changing them). */
    void onData(String cookie, int error, String url, byte[] data, int len);

    void onStreamData(ServerBase client, int channel, byte[] data, int len);

    void onServerEvent(ServerMessage.ServerEvent type, int param);

    void onServerError(String cookie, int error, int requestType, int channel, boolean isTransfer);
}
