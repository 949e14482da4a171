package unnamed;

/**
 * The fixed part of an overlay block: its size, the frame width and height and the item count;
 * a block smaller than this carries nothing.
 */
public class FrameLimits {

    public static int headerSize() {
        return 16;
    }
}
