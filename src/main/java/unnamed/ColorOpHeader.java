package unnamed;

import java.io.IOException;

/** Heads a colour operation: its header length, the number of entries and the operation type. */
public class ColorOpHeader {
    public int length;
    public int itemCount;
    public int opType;

    public static int headerSize() {
        return 12;
    }

    public byte[] toBytes() throws IOException {
        return ByteConverter.writer(headerSize()).putInt(length).putInt(itemCount).putInt(opType).array();
    }
}
