package unnamed;

/**
 * The two-way talk in progress, one at a time: the device talked to, the channel, and whether it
 * is a channel (camera) talk rather than a talk with the device itself. The talk screens start
 * talks; the live view asks about and ends them.
 */
public class ChannelControl {
    private static final ChannelControl INSTANCE = new ChannelControl();

    /** The kinds of talk: with a channel (camera) or with the device, from the portrait or landscape screen. */
    public enum ChannelControlType {
        TYPE_CHANNEL_TALK, TYPE_CHANNEL_TALK_LAND, TYPE_DEVICE_TALK, TYPE_DEVICE_TALK_LAND
    }

    /** Hears the talk in progress: the captured sound's level, its start and its end. */
    public interface TalkListener {
        void onVolumeChanged(double value);

        /** The talk ended; isServer: the device ended it. */
        void onTalkStopped(boolean isServer);

        /** The talk started; channelTalk: with a channel rather than the device. */
        void onTalkStateChanged(boolean channelTalk);
    }

    private TalkListener talkListener;
    private final java.util.concurrent.atomic.AtomicBoolean levelPending = new java.util.concurrent.atomic.AtomicBoolean();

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

    public synchronized boolean isDeviceTalking() {
        return talkDevice != null && !channelTalk;
    }

    public static boolean isChannelType(ChannelControlType type) {
        return type == ChannelControlType.TYPE_CHANNEL_TALK || type == ChannelControlType.TYPE_CHANNEL_TALK_LAND;
    }

    /** Titles of channel talks name the channel. */
    public boolean isAlarmType(ChannelControlType type) {
        return isChannelType(type);
    }

    /** The permission request code of a kind of talk, turned back by fromValue. */
    public int getRequestCode(ChannelControlType type) {
        return type.ordinal() + 1;
    }

    public ChannelControlType fromValue(int requestCode) {
        return ChannelControlType.values()[requestCode - 1];
    }

    /** True when this very talk (device, channel and kind) is already in progress: only its panel is to be shown. */
    public synchronized boolean canStartTalk(DeviceInfo2 device, int channel, ChannelControlType type) {
        return talkDevice != null && device != null && talkDevice.getServerAddress().equals(device.getServerAddress())
                && talkChannel == channel && channelTalk == isChannelType(type);
    }

    public synchronized void setVolumeListener(ChannelControlType type, TalkListener listener) {
        talkListener = listener;
    }

    /**
     * Starts a talk with device (a channel of it for a channel talk), ending any other one: the
     * device is told to take talk, and the microphone's sound goes to it through the session.
     */
    public void startTalk(ChannelControlType type, DeviceInfo2 device, int channel, int param) {
        ServerBase session = device == null ? null : device.getSession();
        if (session == null) {
            return;
        }
        stop();
        TalkListener listener;
        synchronized (this) {
            talkDevice = device;
            talkChannel = channel;
            channelTalk = isChannelType(type);
            listener = talkListener;
        }
        session.setLevelListener(new DeviceStatusListener() {
            @Override
            public void onLevel(double decibels, boolean played) {
                TalkListener current = talkListener;
                // one level at a time waits for the main thread; those captured meanwhile are dropped
                if (!played && current != null && levelPending.compareAndSet(false, true)) {
                    ThreadUtils.runOnUiThread(() -> {
                        levelPending.set(false);
                        current.onVolumeChanged(decibels);
                    });
                }
            }
        });
        session.switchTalk(true, false, channel);
        session.requestTalkConfig(channel);
        session.setAudioMode(AudioMode.HARDWARE);
        session.m_bTalking = true;
        session.startAudioCapture();
        if (listener != null) {
            listener.onTalkStateChanged(isChannelType(type));
        }
    }

    /** Ends the talk, if any: the device's session stops sending and playing talk sound. */
    public void stop() {
        DeviceInfo2 device;
        int channel;
        TalkListener listener;
        synchronized (this) {
            device = talkDevice;
            channel = talkChannel;
            listener = talkListener;
            talkDevice = null;
            talkChannel = -1;
            channelTalk = false;
        }
        if (device != null && device.getSession() != null) {
            device.getSession().switchTalk(false, false, channel);
            device.getSession().stopTalk();
        }
        if (device != null && listener != null) {
            listener.onTalkStopped(false);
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
