package unnamed;

import java.util.ArrayList;

/**
 * What the live options (LiveOptionsPopup) ask of the live view: snapshot (F), record (x), close
 * all (t), clarity (s lists it, m chooses one, u and k the custom rate), layout (b), render mode
 * and cruise (h), fish-eye (j), audio (q), and the selected window's device (c), channel (d),
 * picture size (r) and window count (g).
 */
public interface MenuListener {
    void F();

    void a(String title);

    void b(int mode);

    DeviceInfo2 c();

    int d();

    void e(String serverAddress, int channel, int windowIndex);

    ArrayList<ChannelInfo> f(String serverAddress);

    int g();

    void h(int renderModel, boolean cruise);

    int i();

    void j();

    void k(int frameRate, int bitrate);

    void l();

    void m(int index, String label);

    void n(ArrayList<ChannelInfo> channels, int mode, String serverAddress);

    void o();

    void p(ServerBase server, int windowIndex, boolean state);

    void q();

    VideoSizeInfo r();

    ArrayList<ClarityItem> s();

    void t();

    CustomRateConfig u();

    void v(boolean isNext);

    void x();
}
