package unnamed;

import java.io.IOException;

/** Asks a device that numbers channels by bit mask for the recordings of a time span. */
public class RecordQueryMessage {
    public int type;
    public int sequence;
    public int channelMask;
    public int reserved;
    public int startTime;
    public int endTime;
    public int option;
    public int maxCount;
    public int mode;

    public byte[] toBytes() throws IOException {
        return ByteConverter.writer(36).putInt(type).putInt(sequence).putInt(channelMask).putInt(reserved)
                .putInt(startTime).putInt(endTime).putInt(option).putInt(maxCount).putInt(mode).array();
    }
}
