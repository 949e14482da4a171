package unnamed;

import java.io.IOException;

/** One recording: start and end (seconds since 1970), channel and record type mask. */
public class RecordFileInfo {
    public int startTime;
    public int endTime;
    public int channel;
    public int recordType;

    /** Devices that name channels by GUID report the channel as such a node. */
    public static class ChannelNode {
        public Channel channelId;
        public Channel channel;
    }

    public ChannelNode channelInfo = new ChannelNode();
    public ChannelNode channelNode = channelInfo;
    /** The channel as an index, for devices that number their channels. */
    public int channelIndex;
    public int type;

    /** The size of one recording: start, end and type, then a 16-byte channel GUID or a channel index. */
    public static int size(boolean withGuid) {
        return withGuid ? 28 : 16;
    }

    public static RecordFileInfo parse(byte[] data, int offset, boolean withGuid) throws IOException {
        java.nio.ByteBuffer buffer = ByteConverter.reader(data, offset, size(withGuid));
        RecordFileInfo info = new RecordFileInfo();
        info.startTime = buffer.getInt();
        info.endTime = buffer.getInt();
        info.type = info.recordType = buffer.getInt();
        if (withGuid) {
            java.nio.ByteBuffer guid = java.nio.ByteBuffer.wrap(ByteConverter.bytes(buffer, 16));
            Channel channel = Channel.from(new java.util.UUID(guid.getLong(), guid.getLong()).toString());
            info.channelInfo.channelId = channel;
            info.channelInfo.channel = channel;
        } else {
            info.channelIndex = info.channel = buffer.getInt();
        }
        return info;
    }

    public byte[] toBytes() throws IOException {
        return ByteConverter.writer(16).putInt(startTime).putInt(endTime).putInt(channel).putInt(recordType).array();
    }

    /** As parse reads it with withGuid: the channel (0-based) as its GUID, {0000000n-0000-...} for channel n. */
    public byte[] toBytes(boolean withGuid) throws IOException {
        if (!withGuid) {
            return toBytes();
        }
        byte[] guid = java.nio.ByteBuffer.allocate(16).putLong((long) (channel + 1) << 32).putLong(0L).array();
        return ByteConverter.writer(size(true)).putInt(startTime).putInt(endTime).putInt(recordType).put(guid).array();
    }
}
