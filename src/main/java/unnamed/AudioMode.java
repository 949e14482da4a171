package unnamed;

/** Talk audio capture: the default microphone, or the hardware echo-cancelling voice source. */
public enum AudioMode {
    DEFAULT,
    HARDWARE
}
