package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * One encoding a channel offers: usable (1 when the entry is usable), resolution as text
 * ("1280X720", zero-padded), bitrates in kbit/s (a zero ends the list; a second list may
 * follow), maxFrameRate, streamType (1 main, 2 sub), quality, deviceOnly (1 for an
 * entry only the device itself uses) and the channel's device type in deviceTypes[0]. frameRate and bitrate are the
 * frame rate and bitrate asked for last; they are kept here and not sent. Integers are
 * little-endian.
 */
public class VideoEncodeInfo {
    public static final int RESOLUTION_SIZE = 16;
    public static final int BITRATE_COUNT = 9;
    public static final int TYPE_COUNT = 4;

    public int usable;
    public byte[] resolution = new byte[RESOLUTION_SIZE];
    public int[] bitrates = new int[BITRATE_COUNT];
    public int maxFrameRate;
    public int streamType;
    public int quality;
    public int deviceOnly;
    public int[] deviceTypes = new int[TYPE_COUNT];
    public int frameRate;
    public int bitrate;

    /** The record size in bytes. */
    public static int size() {
        return 4 + RESOLUTION_SIZE + 4 * BITRATE_COUNT + 16 + 4 * TYPE_COUNT;
    }

    public static VideoEncodeInfo parse(byte[] data, int offset) throws IOException {
        ByteBuffer buffer = ByteConverter.reader(data, offset, size());
        VideoEncodeInfo info = new VideoEncodeInfo();
        info.usable = buffer.getInt();
        info.resolution = ByteConverter.bytes(buffer, RESOLUTION_SIZE);
        for (int i = 0; i < BITRATE_COUNT; i++) {
            info.bitrates[i] = buffer.getInt();
        }
        info.maxFrameRate = buffer.getInt();
        info.streamType = buffer.getInt();
        info.quality = buffer.getInt();
        info.deviceOnly = buffer.getInt();
        for (int i = 0; i < TYPE_COUNT; i++) {
            info.deviceTypes[i] = buffer.getInt();
        }
        return info;
    }

    public byte[] toBytes() throws IOException {
        ByteBuffer buffer = ByteConverter.writer(size()).putInt(usable);
        ByteConverter.putBytes(buffer, resolution, RESOLUTION_SIZE);
        for (int i = 0; i < BITRATE_COUNT; i++) {
            buffer.putInt(bitrates[i]);
        }
        buffer.putInt(maxFrameRate).putInt(streamType).putInt(quality).putInt(deviceOnly);
        for (int i = 0; i < TYPE_COUNT; i++) {
            buffer.putInt(deviceTypes[i]);
        }
        return buffer.array();
    }
}
