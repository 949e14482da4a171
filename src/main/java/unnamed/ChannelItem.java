package unnamed;

/**
 * A channel of a device as the channel pages list it: number (1-based), name, the device's
 * address, the channel's id on the device, and whether it plays (in any window, or in the
 * selected one).
 */
public class ChannelItem extends ChannelInfo {
    public int m_iChannel;
    public String m_strChannelName = "";
    public String m_strServerAddress = "";
    public Channel m_iChannelGUID;
    public boolean m_bPlayStatus;
    public boolean isCurrChannelPlay;
}
