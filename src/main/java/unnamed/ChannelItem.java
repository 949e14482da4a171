package unnamed;

/**
 * A channel of a device: its number (1-based) and name.
 */
public class ChannelItem {
    public int m_iChannel;
    public String m_strChannelName = "";
}
