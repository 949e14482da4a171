package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;

/** Asks for recorded media between two times (seconds since 1970) of one stream, of channel (1-based). */
public class FaceFilesStruct {
    public int startTime;
    public int endTime;
    public int channelCount;
    public int streamIndex;
    public int fileMask;
    public byte[] reserved = new byte[12];
    public int channel;

    public static int headerSize() {
        return 36;
    }

    public byte[] toBytes() throws IOException {
        ByteBuffer buffer = ByteConverter.writer(headerSize()).putInt(startTime).putInt(endTime).putInt(channelCount)
                .putInt(streamIndex).putInt(fileMask);
        ByteConverter.putBytes(buffer, reserved, 12);
        buffer.putInt(channel);
        return buffer.array();
    }
}
