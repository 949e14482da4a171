package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;

/** A channel entry of a configuration reply: state, channel number (from 1) and name. */
public class StreamItemRecord {
    public int state;
    public int channel;
    public byte[] nameBytes;

    public static int size() {
        return 72;
    }

    public static StreamItemRecord parse(byte[] data, int offset) throws IOException {
        ByteBuffer buffer = ByteConverter.reader(data, offset, size());
        StreamItemRecord record = new StreamItemRecord();
        record.state = buffer.getInt();
        record.channel = buffer.getInt();
        record.nameBytes = ByteConverter.bytes(buffer, 64);
        return record;
    }
}
