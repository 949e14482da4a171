package unnamed;

import java.io.IOException;

/** An entry of the device's recording list (configuration item 3646). */
public class RecordItem {
    public int id;

    public static int size() {
        return 4;
    }

    public static RecordItem parse(byte[] data, int offset) throws IOException {
        RecordItem item = new RecordItem();
        item.id = ByteConverter.reader(data, offset, size()).getInt();
        return item;
    }
}
