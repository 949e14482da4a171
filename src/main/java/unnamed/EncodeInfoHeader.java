package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * The header of a channel's encode-info reply or request: the channel (0-based on most devices)
 * and the size of the VideoEncodeInfo records that follow. Integers are little-endian.
 */
public class EncodeInfoHeader {
    public int a;
    public int b;

    /** The header size in bytes. */
    public static int a() {
        return 8;
    }

    public static EncodeInfoHeader b(byte[] data, int offset) throws IOException {
        ByteBuffer buffer = ByteConverter.reader(data, offset, a());
        EncodeInfoHeader header = new EncodeInfoHeader();
        header.a = buffer.getInt();
        header.b = buffer.getInt();
        return header;
    }

    public byte[] c() throws IOException {
        return ByteConverter.writer(a()).putInt(a).putInt(b).array();
    }
}
