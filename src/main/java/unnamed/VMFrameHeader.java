package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Heads a match report: snapshot and match ids, frame time, list type, the matched name, group and
 * remark, similarity, age, sex, temperature (hundredths of a degree), mask and temperature unit.
 */
public class VMFrameHeader {
    public int snapId;
    public int matchId;
    public long frameTime;
    public int listType;
    public int similarity;
    public int age;
    public int temperature;
    public byte sex;
    public byte mask;
    public byte tempUnitsType;
    public byte[] name;
    public byte[] groupName;
    public byte[] remark;

    public static int headerSize() {
        return 36 + 64 * 3;
    }

    public static VMFrameHeader parse(byte[] data, int offset) throws IOException {
        ByteBuffer buffer = ByteConverter.reader(data, offset, headerSize());
        VMFrameHeader header = new VMFrameHeader();
        header.snapId = buffer.getInt();
        header.matchId = buffer.getInt();
        header.frameTime = buffer.getLong();
        header.listType = buffer.getInt();
        header.similarity = buffer.getInt();
        header.age = buffer.getInt();
        header.temperature = buffer.getInt();
        header.sex = buffer.get();
        header.mask = buffer.get();
        header.tempUnitsType = buffer.get();
        buffer.get();
        header.name = ByteConverter.bytes(buffer, 64);
        header.groupName = ByteConverter.bytes(buffer, 64);
        header.remark = ByteConverter.bytes(buffer, 64);
        return header;
    }
}
