package unnamed;

/** Hears a session's transfer events. */
public interface ServerEventListener {
}
