package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * An entry of a configuration reply's table: the item (command), the length of its body and the
 * number of records in it. The bodies follow the table in the same order.
 */
public class PacketEntry {
    public int length;
    public short command;
    public int count;

    public static int size() {
        return 12;
    }

    public static PacketEntry parse(byte[] data, int offset) throws IOException {
        ByteBuffer buffer = ByteConverter.reader(data, offset, size());
        PacketEntry entry = new PacketEntry();
        entry.length = buffer.getInt();
        entry.command = buffer.getShort();
        buffer.getShort();
        entry.count = buffer.getInt();
        return entry;
    }
}
