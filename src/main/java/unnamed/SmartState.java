package unnamed;

/** Whether one smart event type is enabled on the device. */
public class SmartState {
    public boolean enabled;
    public int smartType;
}
