package unnamed;

import java.util.List;

/**
 * The thumbnails of the timeline: the channel they are of, the span they are wanted for, and the
 * pictures the session delivers for them (streams numbered above 1000).
 */
public interface ContentCallback {
    void setServer(ServerBase server);

    void setServerClient(ServerBase server);

    void setChannel(int channel);

    void setPlayerIndex(int channel);

    /** The span (seconds since 1970) to show thumbnails for within start..end; null without a channel. */
    long[] getTimeRange(long start, long end);

    /** Wants thumbnails from start to end (seconds since 1970). */
    void setRange(long start, long end);

    void onStreamData(int stream, byte[] data, int length, long timestamp, boolean keyFrame, int width, int height,
            long timestampExt, int frameRate, int slot, int recordFlag, List<ServerMessage.FrameInfo> frameInfos);

    void clear();

    void release();
}
