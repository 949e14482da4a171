/*
 * Reads a little-endian int from a byte array.
 */
package unnamed;

public class PacketUtil {

    /** The little-endian int at offset. */
    public static int readInt(byte[] data, int offset) {
        // Masking with 0xff stops negative bytes from filling the high bits; bytes 01 02 00 00
        // give 513.
        return (data[offset] & 0xff) | (data[offset + 1] & 0xff) << 8 | (data[offset + 2] & 0xff) << 16
                | (data[offset + 3] & 0xff) << 24;
    }
}
