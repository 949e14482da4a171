package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Starts every packet on the device link: the magic 0x31313131 ("1111"), the length of what
 * follows the header (-1 for a fragment) and, in a configuration reply, the number of entries.
 */
public class PacketHeader {
    public int magic;
    public int length;
    public int entryCount;

    public static int headerSize() {
        return 12;
    }

    public static int size() {
        return headerSize();
    }

    public static PacketHeader parse(byte[] data, int offset) throws IOException {
        ByteBuffer buffer = ByteConverter.reader(data, offset, headerSize());
        PacketHeader header = new PacketHeader();
        header.magic = buffer.getInt();
        header.length = buffer.getInt();
        header.entryCount = buffer.getInt();
        return header;
    }

    public byte[] toBytes() throws IOException {
        return ByteConverter.writer(headerSize()).putInt(magic).putInt(length).putInt(entryCount).array();
    }
}
