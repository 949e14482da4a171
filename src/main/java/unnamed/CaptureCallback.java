package unnamed;

/** The choices of the clarity menu (CaptureController). */
public interface CaptureCallback {
    /** A custom rate: the frame rate and the bitrate chosen. */
    void onRateChanged(int frameRate, int bitrate);

    /** A clarity of the list: its index and label. */
    void onResolutionChanged(int index, String label);
}
