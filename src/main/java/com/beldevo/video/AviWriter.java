/*
 * Streams frames into a RIFF/AVI file as they arrive and fixes up the header at the end. The
 * constructor writes a fixed 224-byte header with zero sizes, and writeFrame appends each frame as
 * a 00dc chunk while collecting its 16-byte index entry in memory. close then appends the idx1
 * index and patches the RIFF size, movi size, frame counts and buffer sizes in place. The header
 * carries correct sizes only after close follows the last writeFrame; both methods are
 * synchronized, so frames from another thread cannot interleave with close.
 */
package com.beldevo.video;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Writes a window's recording as an AVI file with one video stream: the frames as the device
 * sent them, raw 8-bit grey pictures ("Y800") when a frame is exactly width x height bytes, H.264
 * otherwise. The header's sizes and frame count and the index are written by close.
 */
public class AviWriter {
    /** RIFF header, the hdrl list (192 bytes after its size), the movi list's header. */
    private static final int HEADER_SIZE = 12 + 8 + 192 + 12;
    /** Where the "movi" name is: chunk offsets in the index count from there. */
    private static final int MOVI_START = 12 + 8 + 192 + 8;
    /**
     * Byte offsets into the header: 24 bytes of RIFF and hdrl headers plus the 8-byte avih tag and
     * size put the avih data at 32, its total-frames field at 48 and buffer size at 60; strh data
     * starts at 108 (32 + 56 avih bytes + 12 strl header + 8 tag), so its length is at 140 and
     * buffer size at 144.
     */
    private static final int AVIH_TOTAL_FRAMES = 48;
    private static final int AVIH_BUFFER_SIZE = 60;
    private static final int STRH_LENGTH = 140;
    private static final int STRH_BUFFER_SIZE = 144;

    private final RandomAccessFile file;
    private final int width;
    private final int height;
    private final int frameRate;
    /**
     * Holds index entries of 16 bytes each, grown by doubling in writeFrame; 1024 frames fit
     * before the first growth.
     */
    private ByteBuffer indexEntries = ByteBuffer.allocate(16 * 1024).order(ByteOrder.LITTLE_ENDIAN);
    private int frames;
    private int largestFrame;
    /**
     * Bytes of the movi list after its size field, starting at 4 for the movi name, so it is also
     * the next chunk's offset as the index counts it.
     */
    private long moviSize = 4;

    public AviWriter(File target, int width, int height, int frameRate, boolean raw) throws IOException {
        this.width = width;
        this.height = height;
        // Kept at least 1, so the microseconds-per-frame division in the header never divides by
        // zero.
        this.frameRate = Math.max(frameRate, 1);
        file = new RandomAccessFile(target, "rw");
        // Truncates any earlier content of the target.
        file.setLength(0);
        file.write(header(raw));
    }

    public int getFrames() {
        return frames;
    }

    /** Appends one frame; key marks a key frame. */
    public synchronized void writeFrame(byte[] data, int length, boolean key) throws IOException {
        // The first frame sits at offset 4, right after the movi name; a 101-byte frame then adds
        // 8 + 101 + 1 = 110, so the next one is at 114.
        long offset = moviSize;
        ByteBuffer chunk = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
        chunk.put("00dc".getBytes(StandardCharsets.US_ASCII)).putInt(length);
        file.write(chunk.array());
        file.write(data, 0, length);
        // RIFF chunks are word-aligned: an odd length gets one pad byte, which is not counted in
        // the chunk's size field.
        if ((length & 1) != 0) {
            file.write(0);
        }
        moviSize += 8 + length + (length & 1);
        if (indexEntries.remaining() < 16) {
            ByteBuffer bigger = ByteBuffer.allocate(indexEntries.capacity() * 2).order(ByteOrder.LITTLE_ENDIAN);
            indexEntries.flip();
            bigger.put(indexEntries);
            indexEntries = bigger;
        }
        // Each entry holds the chunk id, the key-frame flag, the offset from movi and the unpadded
        // length.
        indexEntries.put("00dc".getBytes(StandardCharsets.US_ASCII)).putInt(key ? 0x10 : 0).putInt((int) offset).putInt(length);
        frames++;
        largestFrame = Math.max(largestFrame, length);
    }

    /** Writes the index and the final sizes, and closes the file. */
    public synchronized void close() throws IOException {
        try {
            int indexSize = indexEntries.position();
            ByteBuffer tail = ByteBuffer.allocate(8 + indexSize).order(ByteOrder.LITTLE_ENDIAN);
            tail.put("idx1".getBytes(StandardCharsets.US_ASCII)).putInt(indexSize).put(indexEntries.array(), 0, indexSize);
            // Moves to the end so the index follows the last frame.
            file.seek(file.length());
            file.write(tail.array());
            long total = file.length();
            // The RIFF size excludes its own 8-byte tag and size.
            patch(4, (int) (total - 8));
            patch(MOVI_START - 4, (int) moviSize);
            patch(AVIH_TOTAL_FRAMES, frames);
            // Buffer size is the largest frame plus its 8-byte chunk header.
            patch(AVIH_BUFFER_SIZE, largestFrame + 8);
            patch(STRH_LENGTH, frames);
            patch(STRH_BUFFER_SIZE, largestFrame + 8);
        } finally {
            // The file is closed even when writing the index or a patch fails.
            file.close();
        }
    }

    private void patch(long position, int value) throws IOException {
        file.seek(position);
        file.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array());
    }

    private byte[] header(boolean raw) {
        ByteBuffer b = ByteBuffer.allocate(HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN);
        String codec = raw ? "Y800" : "H264";
        b.put(ascii("RIFF")).putInt(0).put(ascii("AVI "));
        // 192 is what hdrl holds: its 4-byte name, the 64-byte avih chunk and the 124-byte strl
        // list.
        b.put(ascii("LIST")).putInt(192).put(ascii("hdrl"));
        b.put(ascii("avih")).putInt(56).putInt(1000000 / frameRate).putInt(0).putInt(0).putInt(0x10)
                .putInt(0).putInt(0).putInt(1).putInt(0).putInt(width).putInt(height).putInt(0).putInt(0).putInt(0).putInt(0);
        // 116 is the 4-byte name plus the 64-byte strh and the 48-byte strf chunks.
        b.put(ascii("LIST")).putInt(116).put(ascii("strl"));
        b.put(ascii("strh")).putInt(56).put(ascii("vids")).put(ascii(codec)).putInt(0).putShort((short) 0).putShort((short) 0)
                .putInt(0).putInt(1).putInt(frameRate).putInt(0).putInt(0).putInt(0).putInt(-1).putInt(0)
                .putShort((short) 0).putShort((short) 0).putShort((short) width).putShort((short) height);
        // Bitmap info uses 8 bits and one byte per pixel for the raw grey codec, and 24 bits and
        // three bytes per pixel otherwise.
        b.put(ascii("strf")).putInt(40).putInt(40).putInt(width).putInt(height).putShort((short) 1).putShort((short) (raw ? 8 : 24))
                .put(ascii(codec)).putInt(raw ? width * height : width * height * 3).putInt(0).putInt(0).putInt(0).putInt(0);
        // The size is left at 0 here; close patches it from moviSize.
        b.put(ascii("LIST")).putInt(0).put(ascii("movi"));
        return b.array();
    }

    private static byte[] ascii(String text) {
        return text.getBytes(StandardCharsets.US_ASCII);
    }
}
