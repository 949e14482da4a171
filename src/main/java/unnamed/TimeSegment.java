package unnamed;

/**
 * A record list asked of a device and not answered yet: the device's address and the channel
 * (1-based).
 */
public class TimeSegment {
    private String serverAddress = "";
    private int channel;

    public void setDeviceId(String serverAddress) {
        this.serverAddress = serverAddress == null ? "" : serverAddress;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public int getChannel() {
        return channel;
    }

    public String getServerAddress() {
        return serverAddress;
    }

    public String getAddress() {
        return serverAddress;
    }
}
