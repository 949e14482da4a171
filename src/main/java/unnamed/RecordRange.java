package unnamed;

/**
 * A recorded span of one day as a window's timeline shows it: seconds from the day's start (0 to
 * 86400), the record type mask, and the colour it is drawn in (0: the colour of its type).
 */
public class RecordRange {
    public int startTime;
    public int endTime;
    public int type;
    public int color;

    public RecordRange(int startTime, int endTime, int type) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.type = type;
    }

    /** The colour to draw: the span's own, or that of its record type. */
    public int drawColor() {
        return color != 0 ? color : DeviceUtil.colorOfType(type);
    }
}
