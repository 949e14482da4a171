package unnamed;

/**
 * Levels of AppLog, lowest first.
 */
public enum LogLevel {
    D, I, W, E
}
