package unnamed;

import java.io.IOException;

/** One entry of a colour operation: the item id, channel, value count and value length. */
public class ColorChannelEntry {
    public int itemId;
    public int channel;
    public int count;
    public int length;

    public byte[] toBytes() throws IOException {
        return ByteConverter.writer(16).putInt(itemId).putInt(channel).putInt(count).putInt(length).array();
    }
}
