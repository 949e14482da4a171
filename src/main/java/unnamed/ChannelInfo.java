package unnamed;

/**
 * A channel of the default channel list kept in GlobalUnit, and a channel a window plays: the
 * device (address, name, data id), the channel (1-based) and the window position.
 */
public class ChannelInfo {
    public String dataId = "";
    public String m_strServerAddress = "";
    public String m_strServerName = "";
    public int m_iChannel = -1;
    public int m_iPosition = 0;
    public boolean m_bPlayStatus = false;

    @Override
    public String toString() {
        return m_strServerName + "(" + m_strServerAddress + ") channel " + m_iChannel + " at " + m_iPosition;
    }
}
