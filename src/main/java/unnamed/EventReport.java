package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;

/** An alarm or motion event report: the channel (from 0) and its state (1 on, 0 off). */
public class EventReport {
    public int channel;
    public int state;

    public static EventReport parse(byte[] data, int offset) throws IOException {
        ByteBuffer buffer = ByteConverter.reader(data, offset, 8);
        EventReport report = new EventReport();
        report.channel = buffer.getInt();
        report.state = buffer.getInt();
        return report;
    }
}
