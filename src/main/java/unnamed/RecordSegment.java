package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * A recording of a channel on the timeline: start and end (seconds; since 1970 as the device
 * reports them, or from a day's start once placed on a timeline), the 0-based channel and the
 * record type mask (type and eventType hold the same mask).
 */
public class RecordSegment {
    public int channel;
    public int startTime;
    public int endTime;
    public int type;
    public int eventType;

    public RecordSegment() {
    }

    public RecordSegment(int startTime, int endTime, int eventType) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.type = eventType;
        this.eventType = eventType;
    }

    /** Reads one recording as the device session reports it (RecordFileInfo's 16 bytes). */
    public static RecordSegment parse(byte[] data, int offset) throws IOException {
        ByteBuffer buffer = ByteConverter.reader(data, offset, size());
        RecordSegment segment = new RecordSegment();
        segment.startTime = buffer.getInt();
        segment.endTime = buffer.getInt();
        segment.channel = buffer.getInt();
        segment.type = segment.eventType = buffer.getInt();
        return segment;
    }

    public static int size() {
        return 16;
    }
}
