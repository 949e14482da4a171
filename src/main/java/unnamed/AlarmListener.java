package unnamed;

/** Hears a device's alarm notifications. */
public interface AlarmListener {
}
