/*
 * Decodes one fixed 256-byte interface record at an offset: the link state, an IPv4 block, an IPv6
 * block and a DDNS flag. size() is the record's stride, which NetworkConfig uses to find each
 * interface after its header. The fields must be read in exactly this order and width, or every
 * later field lands on the wrong bytes.
 */
package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * A network interface of a DVR's network reply (113): link state, IPv4 and IPv6 settings and DDNS.
 * Text fields are zero-padded bytes.
 */
public class NetInterfaceConfig {
    public int connectState;
    public Ipv4Config ipv4Config = new Ipv4Config();
    public Ipv6Config ipv6Config = new Ipv6Config();
    public Ddns ddns = new Ddns();

    public static int size() {
        // 4 + 84 + 164 + 4 = 256 bytes.
        return 4 + Ipv4Config.SIZE + Ipv6Config.SIZE + 4;
    }

    public static NetInterfaceConfig parse(byte[] data, int offset) throws IOException {
        ByteBuffer buffer = ByteConverter.reader(data, offset, size());
        NetInterfaceConfig config = new NetInterfaceConfig();
        config.connectState = buffer.getInt();
        Ipv4Config v4 = config.ipv4Config;
        v4.ipType = buffer.getShort();
        // Two padding bytes after ipType are skipped. With the 4-byte state, 2 bytes of type and
        // these 2, the address starts at byte 8.
        buffer.getShort();
        // The IPv4 fields stay raw 16-byte arrays, zero padding included; only the IPv6 gateway
        // and DNS fields are turned into text.
        v4.address = ByteConverter.bytes(buffer, 16);
        v4.subMask = ByteConverter.bytes(buffer, 16);
        v4.gateway = ByteConverter.bytes(buffer, 16);
        v4.dns1 = ByteConverter.bytes(buffer, 16);
        v4.dns2 = ByteConverter.bytes(buffer, 16);
        Ipv6Config v6 = config.ipv6Config;
        v6.address = ByteConverter.bytes(buffer, 40);
        v6.prefixLength = buffer.getInt();
        v6.gateway = text(ByteConverter.bytes(buffer, 40));
        v6.dns1 = text(ByteConverter.bytes(buffer, 40));
        v6.dns2 = text(ByteConverter.bytes(buffer, 40));
        config.ddns.enabled = buffer.getInt();
        return config;
    }

    /**
     * Stops at the first zero byte or at the field's end and decodes that much as UTF-8. A 40-byte
     * field holding "fe80::1" followed by zeros gives the 7-character "fe80::1", and a field with
     * no zero byte is decoded whole.
     */
    static String text(byte[] field) {
        int end = 0;
        while (end < field.length && field[end] != 0) {
            end++;
        }
        return new String(field, 0, end, StandardCharsets.UTF_8);
    }

    public static class Ipv4Config {
        /**
         * The type and its padding take 4 bytes, plus five 16-byte fields, giving 84.
         */
        static final int SIZE = 4 + 16 * 5;
        /** 1 IPv4, otherwise IPv6. */
        public short ipType;
        public byte[] address;
        public byte[] subMask;
        public byte[] gateway;
        public byte[] dns1;
        public byte[] dns2;
    }

    public static class Ipv6Config {
        /**
         * A 40-byte address, a 4-byte prefix length and three 40-byte fields give 164.
         */
        static final int SIZE = 40 + 4 + 40 * 3;
        public byte[] address;
        public int prefixLength;
        public String gateway;
        public String dns1;
        public String dns2;
    }

    public static class Ddns {
        public int enabled;
    }
}
