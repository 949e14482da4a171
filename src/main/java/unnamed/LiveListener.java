package unnamed;

/** Hears a session's live stream. */
public interface LiveListener {
}
