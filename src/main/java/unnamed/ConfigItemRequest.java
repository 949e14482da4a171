package unnamed;

import java.io.IOException;

/** One item asked for in a configuration request (commands 1025 and 1031). */
public class ConfigItemRequest {
    public short itemId;
    public short index;
    public int channel;
    public int length;

    public static int headerSize() {
        return 12;
    }

    public byte[] toBytes() throws IOException {
        return ByteConverter.writer(headerSize()).putShort(itemId).putShort(index).putInt(channel).putInt(length).array();
    }
}
