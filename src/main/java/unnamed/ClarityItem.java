package unnamed;

/** An entry of the clarity menu: its label, whether it is the current one, and its picture size. */
public class ClarityItem {
    public String m_strServerName = "";
    public boolean m_bCheckState;
    public int m_iVideoWidth;
    public int m_iVideoHeight;
}
