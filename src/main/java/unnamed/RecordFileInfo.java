package unnamed;

import java.io.IOException;

/** One recording: start and end (seconds since 1970), channel and record type mask. */
public class RecordFileInfo {
    public int startTime;
    public int endTime;
    public int channel;
    public int recordType;

    public byte[] toBytes() throws IOException {
        return ByteConverter.writer(16).putInt(startTime).putInt(endTime).putInt(channel).putInt(recordType).array();
    }
}
