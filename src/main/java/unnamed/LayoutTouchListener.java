package unnamed;

/** The gestures LayoutTouchHelper reads over a video window. */
public interface LayoutTouchListener {
    /** The finger left the window: the zoom or focus move stops. */
    void onLayoutTouchActionUp();

    /** A pinch: outwards zooms in; isFocus for a double tap (one-time focus). */
    void onLayoutZoomInOrOut(boolean isZoomIn, boolean isFocus);
}
