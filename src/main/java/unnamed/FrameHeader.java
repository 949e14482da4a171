package unnamed;

import java.io.IOException;

/** Heads an overlay data block (command 16778252): the size of the block. */
public class FrameHeader {
    public int blockSize;

    public static FrameHeader parse(byte[] data, int offset) throws IOException {
        FrameHeader header = new FrameHeader();
        header.blockSize = ByteConverter.reader(data, offset, 4).getInt();
        return header;
    }
}
