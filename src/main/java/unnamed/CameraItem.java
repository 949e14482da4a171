package unnamed;

/** A camera of a device's talk or decoder list. */
public class CameraItem {
}
