/*
 * Reads one stream record from a 12-byte slice of data at offset: three ints, taken in the order
 * stream type, resolution, channel.
 */
package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;

/** A stream of a channel group: stream type, resolution and channel. */
public class VideoRecord {
    public int streamType;
    public int resolution;
    public int channel;

    /**
     * Three 4-byte ints, hence 12 bytes.
     */
    public static int size() {
        return 12;
    }

    public static VideoRecord parse(byte[] data, int offset) throws IOException {
        ByteBuffer buffer = ByteConverter.reader(data, offset, size());
        VideoRecord record = new VideoRecord();
        record.streamType = buffer.getInt();
        record.resolution = buffer.getInt();
        record.channel = buffer.getInt();
        return record;
    }
}
