package unnamed;

/**
 * A user account of a device; the device information screen keeps a list of them.
 */
public class UserInfo {
}
