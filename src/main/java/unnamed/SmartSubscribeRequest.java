package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Subscribes to (command 4098) or ends a subscription to (4100) smart events: the receiving server
 * address, the mode and up to 16 event items.
 */
public class SmartSubscribeRequest {
    public byte[] serverAddress = new byte[64];
    public int mode;
    public int reserved;
    public int count;
    public SmartEventItem[] items = new SmartEventItem[16];

    public static int headerSize() {
        return 64 + 12 + 16 * 8;
    }

    public byte[] toBytes() throws IOException {
        ByteBuffer buffer = ByteConverter.writer(headerSize());
        ByteConverter.putBytes(buffer, serverAddress, 64);
        buffer.putInt(mode).putInt(reserved).putInt(count);
        for (SmartEventItem item : items) {
            buffer.putInt(item == null ? 0 : item.smartType).putInt(item == null ? 0 : item.eventMask);
        }
        return buffer.array();
    }
}
