/*
 * Reads a channel's smart event states from a reply: an 8-byte header holding the channel and the
 * count, then count 8-byte entries of enabled flag and type.
 */
package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;

/** The smart event types of a channel and whether each is enabled. */
public class SmartSubscriptionInfo {
    public int channel;
    public int count;
    public SmartState[] states = new SmartState[0];

    public static SmartSubscriptionInfo parse(byte[] data, int offset) throws IOException {
        ByteBuffer buffer = ByteConverter.reader(data, offset, 8);
        SmartSubscriptionInfo info = new SmartSubscriptionInfo();
        info.channel = buffer.getInt();
        info.count = buffer.getInt();
        // A count outside 0 to 64 throws before anything is allocated, so at most 512 entry bytes
        // are read.
        if (info.count < 0 || info.count > 64) {
            throw new IOException("bad smart state count " + info.count);
        }
        ByteBuffer items = ByteConverter.reader(data, offset + 8, info.count * 8);
        info.states = new SmartState[info.count];
        for (int i = 0; i < info.count; i++) {
            SmartState state = new SmartState();
            state.enabled = items.getInt() != 0;
            state.smartType = items.getInt();
            info.states[i] = state;
        }
        return info;
    }
}
