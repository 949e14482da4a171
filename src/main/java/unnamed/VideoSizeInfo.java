package unnamed;

/** The selected window's picture size (width, height) and its size on screen. */
public class VideoSizeInfo {
    public int videoWidth;
    public int videoHeight;
    public int viewWidth;
    public int viewHeight;

    public void f(int width) {
        videoWidth = width;
    }

    public void e(int height) {
        videoHeight = height;
    }

    public void h(int width) {
        viewWidth = width;
    }

    public void g(int height) {
        viewHeight = height;
    }
}
