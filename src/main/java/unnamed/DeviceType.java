package unnamed;

/**
 * Doorbell models that have pictures of their own on the add and Wi-Fi screens.
 */
public enum DeviceType {
    E3110, DB_320WIPN, C14
}
