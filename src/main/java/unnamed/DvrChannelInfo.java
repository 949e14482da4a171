package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;

/** A channel record of a DVR's channel reply (393219): channel number and name. */
public class DvrChannelInfo {
    public int channel;
    public byte[] name;

    public static int size() {
        return 60;
    }

    public static DvrChannelInfo parse(byte[] data, int offset) throws IOException {
        ByteBuffer buffer = ByteConverter.reader(data, offset, size());
        DvrChannelInfo info = new DvrChannelInfo();
        info.channel = buffer.getInt();
        info.name = ByteConverter.bytes(buffer, 56);
        return info;
    }
}
