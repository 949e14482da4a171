package unnamed;

import android.graphics.Rect;

/**
 * Where the QR-code scanner looks: the framing rectangle, a square of 5/8 of the screen's shorter
 * side in the middle of the screen (GlobalUnit.screenWidth x screenHeight).
 */
public class CameraHelper {
    private static final CameraHelper INSTANCE = new CameraHelper();

    public static CameraHelper getInstance() {
        return INSTANCE;
    }

    /** The framing rectangle in screen pixels, or null while the screen size is not known. */
    public Rect getFramingRect() {
        int width = GlobalUnit.screenWidth;
        int height = GlobalUnit.screenHeight;
        if (width <= 0 || height <= 0) {
            return null;
        }
        int side = Math.min(width, height) * 5 / 8;
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        return new Rect(left, top, left + side, top + side);
    }
}
