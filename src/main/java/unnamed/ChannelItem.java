package unnamed;

/**
 * A channel of a device as a channel list shows it: number (1-based), name, device address.
 */
public class ChannelItem extends ChannelInfo {
    public int m_iChannel;
    public String m_strChannelName = "";
    public String m_strServerAddress = "";
    public boolean m_bPlayStatus;
}
