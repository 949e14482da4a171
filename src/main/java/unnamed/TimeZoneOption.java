package unnamed;

/**
 * A time zone a doorbell offers: the device's zone id and the name shown.
 */
public class TimeZoneOption {
    private final String zoneId;
    private final String displayName;

    public TimeZoneOption(String zoneId, String displayName) {
        this.zoneId = zoneId;
        this.displayName = displayName;
    }

    public String getZoneId() {
        return zoneId;
    }

    public String getDisplayName() {
        return displayName;
    }
}
