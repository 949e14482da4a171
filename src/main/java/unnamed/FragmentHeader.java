package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Follows a packet header whose length is -1: one piece of a packet too large for one send. The
 * pieces, numbered from 1 to fragmentCount, join into totalLength bytes (command header + data).
 */
public class FragmentHeader {
    public int fragmentLength;
    public int fragmentIndex;
    public int fragmentCount;
    public int totalLength;

    public static int headerSize() {
        return 16;
    }

    public static FragmentHeader parse(byte[] data, int offset) throws IOException {
        ByteBuffer buffer = ByteConverter.reader(data, offset, headerSize());
        FragmentHeader header = new FragmentHeader();
        header.fragmentLength = buffer.getInt();
        header.fragmentIndex = buffer.getInt();
        header.fragmentCount = buffer.getInt();
        header.totalLength = buffer.getInt();
        return header;
    }
}
