package unnamed;

/**
 * A chime of a doorbell: the value the device uses and the name shown.
 */
public class ChimeOption {
    private final String value;
    private final String name;

    public ChimeOption(String value, String name) {
        this.value = value;
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return name;
    }
}
