package unnamed;

/** A recorded span of the selected window's day: start and end in seconds since 1970, type mask. */
public class PlaybackTimeInfo {
    public long startTime;
    public long endTime;
    public int type;

    public PlaybackTimeInfo(long startTime, long endTime, int type) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.type = type;
    }
}
