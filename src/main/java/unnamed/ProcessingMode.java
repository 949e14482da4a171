package unnamed;

/** The app's own audio processing on talk capture. */
public enum ProcessingMode {
    OFF
}
