/*
 * Decodes a network reply. A fixed header is read through a ByteBuffer and checked, then count
 * interface records are read directly from data at fixed 256-byte steps after the header.
 */
package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * A DVR's network reply (113): the interface count and the active one, the ports, the host name,
 * the PPPoE settings, then each interface (NetInterfaceConfig).
 */
public class NetworkConfig {
    public NetInterfaceConfig[] interfaces;
    public int activeIndex;
    public int httpPort;
    public int serverPort;
    public HostInfo hostInfo = new HostInfo();
    public Pppoe pppoe = new Pppoe();

    /**
     * Four ints (16), the host name (32), the PPPoE flag (4), user (32), password (32), address
     * (16) and MAC (20) total 152 bytes.
     */
    static final int HEAD_SIZE = 16 + 32 + 4 + 32 + 32 + 16 + 20;

    public static NetworkConfig parse(byte[] data, int offset) throws IOException {
        ByteBuffer buffer = ByteConverter.reader(data, offset, HEAD_SIZE);
        NetworkConfig config = new NetworkConfig();
        int count = buffer.getInt();
        config.activeIndex = buffer.getInt();
        config.httpPort = buffer.getInt();
        config.serverPort = buffer.getInt();
        config.hostInfo.name = ByteConverter.bytes(buffer, 32);
        config.pppoe.enabled = buffer.getInt();
        config.pppoe.userName = ByteConverter.bytes(buffer, 32);
        config.pppoe.password = ByteConverter.bytes(buffer, 32);
        config.pppoe.ipAddress = ByteConverter.bytes(buffer, 16);
        config.pppoe.mac = ByteConverter.bytes(buffer, 20);
        // This check comes after the whole header is read but before the array is allocated. A
        // zero or negative count, or an active index outside 0..count-1, throws: count 2 with
        // index 2 fails, while count 2 with index 1 passes.
        if (count <= 0 || config.activeIndex < 0 || config.activeIndex >= count) {
            throw new IOException("bad interface count " + count + " or active index " + config.activeIndex);
        }
        config.interfaces = new NetInterfaceConfig[count];
        for (int i = 0; i < count; i++) {
            // Interface i starts at offset + 152 + i * 256, so with count 3 the last record starts
            // at offset + 664.
            config.interfaces[i] = NetInterfaceConfig.parse(data, offset + HEAD_SIZE + i * NetInterfaceConfig.size());
        }
        return config;
    }

    public static class HostInfo {
        public byte[] name;
    }

    public static class Pppoe {
        public int enabled;
        public byte[] userName;
        public byte[] password;
        public byte[] ipAddress;
        public byte[] mac;
    }
}
