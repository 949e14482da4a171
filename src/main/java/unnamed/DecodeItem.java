package unnamed;

/** A decoder entry of a device. */
public class DecodeItem {
}
