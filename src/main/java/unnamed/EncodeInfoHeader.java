package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * The header of a channel's encode-info reply or request: the channel (0-based on most devices)
 * and the size of the VideoEncodeInfo records that follow. Integers are little-endian.
 */
public class EncodeInfoHeader {
    public int channel;
    public int recordSize;

    /** The header size in bytes. */
    public static int size() {
        return 8;
    }

    public static EncodeInfoHeader parse(byte[] data, int offset) throws IOException {
        ByteBuffer buffer = ByteConverter.reader(data, offset, size());
        EncodeInfoHeader header = new EncodeInfoHeader();
        header.channel = buffer.getInt();
        header.recordSize = buffer.getInt();
        return header;
    }

    public byte[] toBytes() throws IOException {
        return ByteConverter.writer(size()).putInt(channel).putInt(recordSize).array();
    }
}
