package unnamed;

/** A channel of the device as listed in a configuration reply. */
public class StreamItem {
    public int commandId;
    public int state;
    public int channel;
    public int streamType;
    public int resolution;
    public String name = "";
}
