package unnamed;

/** Hears where a session's media goes. */
public interface SinkListener {
}
