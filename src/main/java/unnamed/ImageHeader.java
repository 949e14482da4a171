package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;

/** Precedes a picture in a match report: its data length and size in pixels. */
public class ImageHeader {
    public int dataLength;
    public int width;
    public int height;

    public static int headerSize() {
        return 12;
    }

    public static ImageHeader parse(byte[] data, int offset) throws IOException {
        ByteBuffer buffer = ByteConverter.reader(data, offset, headerSize());
        ImageHeader header = new ImageHeader();
        header.dataLength = buffer.getInt();
        header.width = buffer.getInt();
        header.height = buffer.getInt();
        return header;
    }
}
