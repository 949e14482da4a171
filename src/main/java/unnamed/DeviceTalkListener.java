package unnamed;

/** What the talk popup tells its owner (a window menu) and asks of it. */
public interface DeviceTalkListener {
    /** A channel talk of server's channel started (true) or was ended by the device (false). */
    void setTalkState(ServerBase server, int channel, boolean talking);

    /** The height of the talk panel under the windows (portrait). */
    int getHeight();

    void onPopupShown();

    void onTalkEnded();
}
