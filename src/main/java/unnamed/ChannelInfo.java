package unnamed;

/**
 * A channel of the default channel list kept in GlobalUnit.
 */
public class ChannelInfo {
    public Channel guid;
    public String name = "";
    /** A channel the user hid from the lists. */
    public boolean hidden;
    public String m_strServerAddress = "";
    public int m_iChannel = -1;
}
