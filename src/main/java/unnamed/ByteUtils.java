package unnamed;

public class ByteUtils {

    /**
     * Copies src from srcOffset into the start of dst, as much as both have room for; src and dst
     * may be the same array (the data then moves to the front).
     */
    public static void copyFrom(byte[] src, byte[] dst, int srcOffset) {
        int length = Math.min(dst.length, src.length - srcOffset);
        if (length > 0) {
            System.arraycopy(src, srcOffset, dst, 0, length);
        }
    }
}
