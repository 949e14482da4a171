package unnamed;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicLong;

/** Fast play from startTime (microseconds since 1970) to endTime (seconds since 1970). */
public class SpeedPlayRequest {
    public final AtomicLong startTime = new AtomicLong();
    public int endTime;

    public byte[] toBytes() throws IOException {
        return ByteConverter.writer(12).putLong(startTime.get()).putInt(endTime).array();
    }
}
