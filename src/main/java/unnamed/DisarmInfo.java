package unnamed;

/** A device's arm/disarm (protect) state as read: the device's data id, whether the user lacked the authority, and whether protection is on. */
public class DisarmInfo {
    public String dataId = "";
    public boolean noAuthority;
    public boolean armed;
}
