/*
 * Reads one fixed 76-byte group entry. It holds three 4-byte integers (group id, item count, item
 * offset), then a 64-byte name field kept as raw bytes (12 + 64 = 76).
 */
package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;

/** A group entry of a configuration reply; its itemCount video records start at itemOffset. */
public class ChannelRecord {
    public int groupId;
    public int itemCount;
    public int itemOffset;
    public byte[] nameBytes;

    public static int size() {
        return 76;
    }

    public static ChannelRecord parse(byte[] data, int offset) throws IOException {
        // The reader is sized to 76 bytes, so offset must leave that many bytes in data.
        ByteBuffer buffer = ByteConverter.reader(data, offset, size());
        ChannelRecord record = new ChannelRecord();
        record.groupId = buffer.getInt();
        record.itemCount = buffer.getInt();
        record.itemOffset = buffer.getInt();
        record.nameBytes = ByteConverter.bytes(buffer, 64);
        return record;
    }
}
