package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;

/** Asks for recorded media between two times (seconds since 1970) of one stream. */
public class FaceFilesStruct {
    public int startTime;
    public int endTime;
    public int channelCount;
    public int streamIndex;
    public int fileMask;
    public byte[] reserved = new byte[12];

    public static int headerSize() {
        return 32;
    }

    public byte[] toBytes() throws IOException {
        ByteBuffer buffer = ByteConverter.writer(headerSize()).putInt(startTime).putInt(endTime).putInt(channelCount)
                .putInt(streamIndex).putInt(fileMask);
        ByteConverter.putBytes(buffer, reserved, 12);
        return buffer.array();
    }
}
