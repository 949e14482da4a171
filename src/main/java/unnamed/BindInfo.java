package unnamed;

/**
 * A panel zone tied to a camera channel of the app: the zone (device type, zone type, number) and
 * the channel's name and type.
 */
public class BindInfo {
    public String device_type;
    public String zone_type;
    public int zone;
    public String name;
    public String type;

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public int getZone() {
        return zone;
    }
}
