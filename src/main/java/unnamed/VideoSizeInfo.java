package unnamed;

/** The selected window's picture size (width, height) and its size on screen. */
public class VideoSizeInfo {
    public int videoWidth;
    public int videoHeight;
    public int viewWidth;
    public int viewHeight;

    public void setVideoWidth(int width) {
        videoWidth = width;
    }

    public void setVideoHeight(int height) {
        videoHeight = height;
    }

    public void setViewWidth(int width) {
        viewWidth = width;
    }

    public void setViewHeight(int height) {
        viewHeight = height;
    }
}
