package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;

/** A record schedule of a DVR (reply 114): channel, record type and the hour mask of each weekday. */
public class ScheduleInfo {
    public int channel;
    public int recordType;
    public int[] dayMasks = new int[10];

    public static int size() {
        return 48;
    }

    public static ScheduleInfo parse(byte[] data, int offset) throws IOException {
        ByteBuffer buffer = ByteConverter.reader(data, offset, size());
        ScheduleInfo info = new ScheduleInfo();
        info.channel = buffer.getInt();
        info.recordType = buffer.getInt();
        for (int i = 0; i < info.dayMasks.length; i++) {
            info.dayMasks[i] = buffer.getInt();
        }
        return info;
    }
}
