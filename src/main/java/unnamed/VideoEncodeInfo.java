package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * One encoding a channel offers: a (1 when the entry is usable), b the resolution as text
 * ("1280X720", zero-padded), c the bitrates in kbit/s (a zero ends the list; a second list may
 * follow), d the highest frame rate, e the stream type (1 main, 2 sub), f the quality, g (1 for an
 * entry only the device itself uses) and h the channel's device type in h[0]. j and k are the
 * frame rate and bitrate asked for last; they are kept here and not sent. Integers are
 * little-endian.
 */
public class VideoEncodeInfo {
    public static final int RESOLUTION_SIZE = 16;
    public static final int BITRATE_COUNT = 9;
    public static final int TYPE_COUNT = 4;

    public int a;
    public byte[] b = new byte[RESOLUTION_SIZE];
    public int[] c = new int[BITRATE_COUNT];
    public int d;
    public int e;
    public int f;
    public int g;
    public int[] h = new int[TYPE_COUNT];
    public int j;
    public int k;

    /** The record size in bytes. */
    public static int a() {
        return 4 + RESOLUTION_SIZE + 4 * BITRATE_COUNT + 16 + 4 * TYPE_COUNT;
    }

    public static VideoEncodeInfo b(byte[] data, int offset) throws IOException {
        ByteBuffer buffer = ByteConverter.reader(data, offset, a());
        VideoEncodeInfo info = new VideoEncodeInfo();
        info.a = buffer.getInt();
        info.b = ByteConverter.bytes(buffer, RESOLUTION_SIZE);
        for (int i = 0; i < BITRATE_COUNT; i++) {
            info.c[i] = buffer.getInt();
        }
        info.d = buffer.getInt();
        info.e = buffer.getInt();
        info.f = buffer.getInt();
        info.g = buffer.getInt();
        for (int i = 0; i < TYPE_COUNT; i++) {
            info.h[i] = buffer.getInt();
        }
        return info;
    }

    public byte[] c() throws IOException {
        ByteBuffer buffer = ByteConverter.writer(a()).putInt(a);
        ByteConverter.putBytes(buffer, b, RESOLUTION_SIZE);
        for (int i = 0; i < BITRATE_COUNT; i++) {
            buffer.putInt(c[i]);
        }
        buffer.putInt(d).putInt(e).putInt(f).putInt(g);
        for (int i = 0; i < TYPE_COUNT; i++) {
            buffer.putInt(h[i]);
        }
        return buffer.array();
    }
}
