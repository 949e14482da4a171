package unnamed;

/**
 * The alarm configuration of a device as the device information screen keeps it; the screen holds
 * a field of this type and sets nothing on it.
 */
public class AlarmConfig {
}
