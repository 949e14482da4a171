package unnamed;

import java.io.IOException;

/** Starts (command 513) or stops (514) a live stream: the stream id and the stream type. */
public class StreamControlPacket {
    public byte channelId;
    public byte streamType;

    public static int headerSize() {
        return 4;
    }

    public byte[] toBytes() throws IOException {
        return ByteConverter.writer(headerSize()).put(channelId).put(streamType).putShort((short) 0).array();
    }
}
