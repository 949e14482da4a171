package unnamed;

import java.io.IOException;

/** A preset index (commands 2817/2818) or a parameter and its value (command 796). */
public class IndexPayload {
    public int index;
    public int param;
    public int value;

    public static int headerSize() {
        return 12;
    }

    public byte[] toBytes() throws IOException {
        return ByteConverter.writer(headerSize()).putInt(index).putInt(param).putInt(value).array();
    }
}
