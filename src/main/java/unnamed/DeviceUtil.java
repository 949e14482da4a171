package unnamed;

import com.comelitgroup.tvtappandroid.R;

/**
 * Record types of the devices and the colours the timelines draw them in. A device reports a
 * recording's type as a mask (an IP camera: 1 schedule or manual, 0xC000004 motion, 8 sensor,
 * 0x2000000 PIR, 0x5FDF00 intelligent events); the timeline knows one mask per colour.
 */
public class DeviceUtil {
    public static final int MANUAL = 0x01;
    public static final int SCHEDULE = 0x02;
    public static final int MOTION = 0x04;
    public static final int SENSOR = 0x08;
    public static final int INTELLIGENT = 0x5FDF00;

    /** The timeline's mask for a device's record type; intelligent events win over motion over sensor. */
    public static int timelineMask(int recordType) {
        if ((recordType & INTELLIGENT) != 0) {
            return INTELLIGENT;
        }
        if ((recordType & 0xC000004) != 0) {
            return MOTION;
        }
        if ((recordType & 0x2000008) != 0) {
            return SENSOR;
        }
        if ((recordType & SCHEDULE) != 0) {
            return SCHEDULE;
        }
        return recordType == 0 ? 0 : MANUAL;
    }

    public static int colorOfType(int recordType) {
        int color;
        switch (timelineMask(recordType)) {
            case INTELLIGENT:
                color = R.color.intelligent;
                break;
            case MOTION:
                color = R.color.motion;
                break;
            case SENSOR:
                color = R.color.sensor;
                break;
            case SCHEDULE:
                color = R.color.schedule;
                break;
            default:
                color = R.color.manual;
                break;
        }
        return AppContextHolder.INSTANCE.getContext().getResources().getColor(color);
    }

    /** The colour of a recording of server's in its timeline. */
    public static int getRecordColor(ServerBase server, int recordType) {
        return colorOfType(recordType);
    }
}
