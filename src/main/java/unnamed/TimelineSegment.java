package unnamed;

/** A recorded span of one day (seconds from the day's start) with the colour to draw it in. */
public class TimelineSegment extends RecordRange {
    public TimelineSegment(long startTime, long endTime, int color) {
        super((int) startTime, (int) endTime, 0);
        this.color = color;
    }
}
