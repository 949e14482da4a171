package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;

/** A disk of a configuration reply (item 1795): its index, state and sizes in MB. */
public class DiskStatus {
    public int index;
    public int state;
    public int totalSize;
    public int freeSize;

    public static int size() {
        return 16;
    }

    public static DiskStatus parse(byte[] data, int offset) throws IOException {
        ByteBuffer buffer = ByteConverter.reader(data, offset, size());
        DiskStatus disk = new DiskStatus();
        disk.index = buffer.getInt();
        disk.state = buffer.getInt();
        disk.totalSize = buffer.getInt();
        disk.freeSize = buffer.getInt();
        return disk;
    }
}
