package unnamed;

import java.io.IOException;

/**
 * Starts (command 513) or stops (514) live streams: the stream id, the stream type and the mask of
 * the channels to send (bit channel - 1); a 513 names every channel wanted from then on.
 */
public class StreamControlPacket {
    public byte channelId;
    public byte streamType;
    public int channelMask;

    public static int headerSize() {
        return 8;
    }

    public byte[] toBytes() throws IOException {
        return ByteConverter.writer(headerSize()).put(channelId).put(streamType).putShort((short) 0).putInt(channelMask).array();
    }
}
