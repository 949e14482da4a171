package unnamed;

import java.io.IOException;

/**
 * An alarm request: a linkage switch (command 1538: linkage type, channel or alarm type and the
 * alarm output parameter) or an audio alarm query (command 515, queryType).
 */
public class AlarmLinkagePacket {
    public int channelValue;
    public int linkageType;
    public int alarmOutParam;
    public int queryType;

    public static int headerSize() {
        return 16;
    }

    public byte[] toBytes() throws IOException {
        return ByteConverter.writer(headerSize()).putInt(channelValue).putInt(linkageType).putInt(alarmOutParam)
                .putInt(queryType).array();
    }
}
