package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;

/** Precedes a picture in a face detection report: its data length and size in pixels. */
public class VFDFaceBlockHeader {
    public int dataLength;
    public int width;
    public int height;

    public static int headerSize() {
        return 12;
    }

    public static VFDFaceBlockHeader parse(byte[] data, int offset) throws IOException {
        ByteBuffer buffer = ByteConverter.reader(data, offset, headerSize());
        VFDFaceBlockHeader header = new VFDFaceBlockHeader();
        header.dataLength = buffer.getInt();
        header.width = buffer.getInt();
        header.height = buffer.getInt();
        return header;
    }
}
