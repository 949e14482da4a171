/*
 * Reads one face record starting at offset as two consecutive blocks. The fixed 36-byte part holds
 * eight ints and four single bytes, read in field order. The 12-byte picture header follows
 * directly and is parsed by VFDFaceBlockHeader.
 */
package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * One detected face: ids, its box, confidence, temperature (hundredths of a degree), sex, mask,
 * temperature status and unit, then the header of the face picture that follows.
 */
public class VFDHeader {
    public int snapId;
    public int targetId;
    public int left;
    public int top;
    public int right;
    public int bottom;
    public int confidence;
    public int temperature;
    public byte sex;
    public byte mask;
    public byte temperatureStatus;
    public byte tempUnitsType;
    public VFDFaceBlockHeader faceImage;

    public static int headerSize() {
        // 36 is eight 4-byte ints (32) plus four bytes; with the 12-byte picture header that makes
        // 48 bytes from offset to the picture data.
        return 36 + VFDFaceBlockHeader.headerSize();
    }

    public static VFDHeader parse(byte[] data, int offset) throws IOException {
        // Only the fixed 36 bytes are taken here, so the reader never runs into the picture
        // header.
        ByteBuffer buffer = ByteConverter.reader(data, offset, 36);
        VFDHeader header = new VFDHeader();
        header.snapId = buffer.getInt();
        header.targetId = buffer.getInt();
        header.left = buffer.getInt();
        header.top = buffer.getInt();
        header.right = buffer.getInt();
        header.bottom = buffer.getInt();
        header.confidence = buffer.getInt();
        header.temperature = buffer.getInt();
        header.sex = buffer.get();
        header.mask = buffer.get();
        header.temperatureStatus = buffer.get();
        header.tempUnitsType = buffer.get();
        header.faceImage = VFDFaceBlockHeader.parse(data, offset + 36);
        return header;
    }
}
