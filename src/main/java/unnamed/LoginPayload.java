package unnamed;

import java.io.IOException;

/**
 * The login request: zero-terminated user name and password (masked with the handshake key when
 * the device asks for it), the login type (1 first try, 2 a retry) and the connection type.
 */
public class LoginPayload {
    public byte[] userName = new byte[64];
    public byte[] password = new byte[64];
    public int loginType;
    public byte[] connectType = new byte[4];
    public int protocolFlags;

    public static int headerSize() {
        return 140;
    }

    public byte[] toBytes() throws IOException {
        java.nio.ByteBuffer buffer = ByteConverter.writer(headerSize());
        ByteConverter.putBytes(buffer, userName, 64);
        ByteConverter.putBytes(buffer, password, 64);
        buffer.putInt(loginType);
        ByteConverter.putBytes(buffer, connectType, 4);
        buffer.putInt(protocolFlags);
        return buffer.array();
    }
}
