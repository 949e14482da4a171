package unnamed;

/**
 * A channel of the default channel list kept in GlobalUnit.
 */
public class ChannelInfo {
    public String m_strServerAddress = "";
    public int m_iChannel = -1;
}
