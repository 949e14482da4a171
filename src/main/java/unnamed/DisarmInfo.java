package unnamed;

/** A device's arm/disarm (protect) state as read: the device's data id, whether the user lacked the authority, and whether protection is on. */
public class DisarmInfo {
    public String b = "";
    public boolean c;
    public boolean armed;
}
