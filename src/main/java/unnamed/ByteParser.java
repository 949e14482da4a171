/*
 * Wraps each structure's parse method so that a reply which fails to parse gives a default object
 * instead of an IOException, and a caller can walk a reply offset by offset without handling
 * exceptions. Each method takes the whole reply array and the structure's offset in it and passes
 * both on unchanged.
 */
package unnamed;

import java.io.IOException;

/**
 * Reads the structures of a configuration reply; data too short for a structure gives an empty
 * one (all zero), which the caller's length checks then skip.
 */
public class ByteParser {

    public static PacketHeader parseHeader(byte[] data, int offset) {
        try {
            return PacketHeader.parse(data, offset);
        } catch (IOException e) {
            return new PacketHeader();
        }
    }

    public static PacketEntry parseEntry(byte[] data, int offset) {
        try {
            return PacketEntry.parse(data, offset);
        } catch (IOException e) {
            // A failed entry gets length -1 rather than the zero of a new object, so it differs
            // from an entry that parsed with length zero.
            PacketEntry entry = new PacketEntry();
            entry.length = -1;
            return entry;
        }
    }

    public static StreamItemRecord parseStreamItem(byte[] data, int offset) {
        try {
            return StreamItemRecord.parse(data, offset);
        } catch (IOException e) {
            StreamItemRecord record = new StreamItemRecord();
            // A failed record gets an empty name array, so reading its name yields no bytes rather
            // than a null.
            record.nameBytes = new byte[0];
            return record;
        }
    }

    public static ChannelRecord parseChannelItem(byte[] data, int offset) {
        try {
            return ChannelRecord.parse(data, offset);
        } catch (IOException e) {
            // As with stream items, the failed channel record carries an empty name array.
            ChannelRecord record = new ChannelRecord();
            record.nameBytes = new byte[0];
            return record;
        }
    }

    public static DiskStatus parseDiskStatus(byte[] data, int offset) {
        try {
            return DiskStatus.parse(data, offset);
        } catch (IOException e) {
            return new DiskStatus();
        }
    }

    public static VideoRecord parseVideoItem(byte[] data, int offset) {
        try {
            return VideoRecord.parse(data, offset);
        } catch (IOException e) {
            return new VideoRecord();
        }
    }
}
