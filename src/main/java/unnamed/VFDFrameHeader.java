package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;

/** Heads a face detection report: the number of faces and the frame time. */
public class VFDFrameHeader {
    public int faceCount;
    public long frameTime;

    public static int headerSize() {
        return 12;
    }

    public static VFDFrameHeader parse(byte[] data, int offset) throws IOException {
        ByteBuffer buffer = ByteConverter.reader(data, offset, headerSize());
        VFDFrameHeader header = new VFDFrameHeader();
        header.faceCount = buffer.getInt();
        header.frameTime = buffer.getLong();
        return header;
    }
}
