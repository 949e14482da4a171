package unnamed;

/** Hears a session's video information. */
public interface VideoInfoCallback {
}
