/*
 * Collects thumbnails for the timeline. setServer or setServerClient, and setChannel or
 * setPlayerIndex, must be set before getTimeRange returns a span. setRange fixes the window in
 * seconds, and onStreamData decodes each frame inside it into a bitmap stored with its second. The
 * thumbnail and time lists grow in step; onStreamData, getThumbnails, clear and release all hold
 * the instance lock.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

import com.sdk.mediacodec.H264Decode;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the thumbnails of the timeline's channel: each picture the session delivers for the span
 * asked for is decoded and kept with its time.
 */
public class ContentHelper implements ContentCallback {
    private final H264Decode decoder = new H264Decode(false);
    private final ArrayList<Bitmap> thumbnails = new ArrayList<>();
    private final ArrayList<Long> times = new ArrayList<>();
    private ServerBase server;
    private int channel = -1;
    private long rangeStart;
    private long rangeEnd;

    public ContentHelper(Context context) {
    }

    @Override
    public void setServer(ServerBase server) {
        this.server = server;
    }

    @Override
    public void setServerClient(ServerBase server) {
        this.server = server;
    }

    @Override
    public void setChannel(int channel) {
        this.channel = channel;
    }

    @Override
    public void setPlayerIndex(int channel) {
        this.channel = channel;
    }

    @Override
    public long[] getTimeRange(long start, long end) {
        // No span is given without a server, a chosen channel, and an end after start; for example
        // start 100 and end 100 gives null.
        if (server == null || channel == -1 || end <= start) {
            return null;
        }
        return new long[] {start, end};
    }

    @Override
    public void setRange(long start, long end) {
        rangeStart = start;
        rangeEnd = end;
    }

    @Override
    public synchronized void onStreamData(int stream, byte[] data, int length, long timestamp, boolean keyFrame, int width,
            int height, long timestampExt, int frameRate, int slot, int recordFlag, List<ServerMessage.FrameInfo> frameInfos) {
        // Timestamps arrive in milliseconds and the range is in seconds, so 5000999 ms becomes
        // 5000 s and is kept for a range of 4000..5000.
        long seconds = timestamp / 1000L;
        if (width <= 0 || height <= 0 || seconds < rangeStart || seconds > rangeEnd) {
            return;
        }
        int[] pixels = new int[width * height];
        decoder.initVideoDecoder(width, height);
        // Only a positive decode result adds a picture, so the bitmap list and the time list stay
        // the same length.
        if (decoder.decodeVideo(data, length, pixels) > 0) {
            thumbnails.add(Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888));
            times.add(seconds);
        }
    }

    public synchronized List<Bitmap> getThumbnails() {
        return new ArrayList<>(thumbnails);
    }

    @Override
    public synchronized void clear() {
        thumbnails.clear();
        times.clear();
    }

    @Override
    public synchronized void release() {
        clear();
        decoder.destroyVideoDecoder();
        server = null;
    }
}
