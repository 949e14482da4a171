package unnamed;

/** A channel of a favorite group. */
public class FavoriteChannel {
    public String m_strServerAddress = "";
    public String m_strServerName = "";
    public int m_iChannel;
    public boolean m_bPlayStatus = true;
}
