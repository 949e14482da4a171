package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Little-endian conversions for the device protocol's binary structures.
 */
public class ByteConverter {

    public int bytesToInt(byte[] bytes) {
        return (bytes[0] & 0xff) | (bytes[1] & 0xff) << 8 | (bytes[2] & 0xff) << 16 | (bytes[3] & 0xff) << 24;
    }

    /** A little-endian buffer of the given size to write a structure into. */
    public static ByteBuffer writer(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    /** A little-endian view of size bytes at offset; fails when the data is shorter. */
    public static ByteBuffer reader(byte[] data, int offset, int size) throws IOException {
        if (data == null || offset < 0 || size < 0 || offset + size > data.length) {
            throw new IOException("short data: need " + size + " bytes at " + offset);
        }
        return ByteBuffer.wrap(data, offset, size).order(ByteOrder.LITTLE_ENDIAN);
    }

    /** Reads a zero-padded byte field of the given length. */
    public static byte[] bytes(ByteBuffer buffer, int length) {
        byte[] out = new byte[length];
        buffer.get(out);
        return out;
    }

    /** Writes the field padded (or cut) to the given length. */
    public static void putBytes(ByteBuffer buffer, byte[] field, int length) {
        byte[] out = new byte[length];
        if (field != null) {
            System.arraycopy(field, 0, out, 0, Math.min(field.length, length));
        }
        buffer.put(out);
    }
}
