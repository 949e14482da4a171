package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * The 64-byte block a device sends first on a new connection. result is the device's audio input
 * count, or 1834 when it refuses the connection; encryptType/encryptKey say whether and how the
 * login fields are masked; channelIndex is the device's video channel count.
 */
public class HandshakeHeader {
    public int result;
    public int encryptType;
    public int encryptKey;
    public int protocolFlags;
    public int channelIndex;

    public static int headerSize() {
        return 64;
    }

    public static HandshakeHeader parse(byte[] data, int offset) throws IOException {
        ByteBuffer buffer = ByteConverter.reader(data, offset, headerSize());
        HandshakeHeader header = new HandshakeHeader();
        header.result = buffer.getInt();
        header.encryptType = buffer.getInt();
        header.encryptKey = buffer.getInt();
        header.protocolFlags = buffer.getInt();
        header.channelIndex = buffer.getInt();
        return header;
    }
}
