package unnamed;

/**
 * The two-way talk in progress, one at a time: the device talked to, the channel, and whether it
 * is a channel (camera) talk rather than a talk with the device itself. The talk screens start
 * talks; the live view asks about and ends them.
 */
public class ChannelControl {
    private static final ChannelControl INSTANCE = new ChannelControl();

    private DeviceInfo2 talkDevice;
    private int talkChannel = -1;
    private boolean channelTalk;

    public static ChannelControl getInstance() {
        return INSTANCE;
    }

    public synchronized DeviceInfo2 getTalkDevice() {
        return talkDevice;
    }

    public synchronized boolean isTalking() {
        return talkDevice != null;
    }

    public synchronized boolean isChannelTalking() {
        return talkDevice != null && channelTalk;
    }

    /** Ends the talk, if any: the device's session stops sending and playing talk sound. */
    public void stop() {
        DeviceInfo2 device;
        synchronized (this) {
            device = talkDevice;
            talkDevice = null;
            talkChannel = -1;
            channelTalk = false;
        }
        if (device != null && device.getSession() != null) {
            device.getSession().stopTalk();
        }
    }

    /** Ends the talk when it is the channel talk with channel of device (a window closed it). */
    public void endChannelTalk(DeviceInfo2 device, boolean closed, int channel) {
        boolean same;
        synchronized (this) {
            same = closed && device != null && talkDevice != null && channelTalk && talkChannel == channel
                    && device.getServerAddress().equals(talkDevice.getServerAddress());
        }
        if (same) {
            stop();
        }
    }

    /** Ends the talk when its device (by data id or address) is removed or disconnected. */
    public void onDeviceRemoved(String id) {
        boolean same;
        synchronized (this) {
            same = talkDevice != null && id != null && (id.equals(talkDevice.getDataId()) || id.equals(talkDevice.getServerAddress()));
        }
        if (same) {
            stop();
        }
    }
}
