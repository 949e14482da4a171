package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Precedes one media frame. streamKind is 0 for video and 1 for audio; frameFlag is 1 for a key
 * frame, 2 for the last frame of a played-back piece and 3 when a backup is complete; timestamp
 * is in milliseconds since 1970 and dataLength is the size of the frame data that follows; channel is
 * the number of the device's channel the frame belongs to.
 */
public class MediaHeader {
    public byte streamKind;
    public byte codec;
    public byte frameFlag;
    public byte channel;
    public int width;
    public int height;
    public int frameRate;
    public long timestamp;
    public int timestampExt;
    public int dataLength;

    public static int headerSize() {
        return 32;
    }

    public static MediaHeader parse(byte[] data, int offset) throws IOException {
        ByteBuffer buffer = ByteConverter.reader(data, offset, headerSize());
        MediaHeader header = new MediaHeader();
        header.streamKind = buffer.get();
        header.codec = buffer.get();
        header.frameFlag = buffer.get();
        header.channel = buffer.get();
        header.width = buffer.getInt();
        header.height = buffer.getInt();
        header.frameRate = buffer.getInt();
        header.timestamp = buffer.getLong();
        header.timestampExt = buffer.getInt();
        header.dataLength = buffer.getInt();
        return header;
    }

    public byte[] toBytes() throws IOException {
        return ByteConverter.writer(headerSize()).put(streamKind).put(codec).put(frameFlag).put(channel)
                .putInt(width).putInt(height).putInt(frameRate).putLong(timestamp).putInt(timestampExt)
                .putInt(dataLength).array();
    }
}
