package com.beldevo.live;

import unnamed.ServerBase;

/**
 * The live sound: at most one channel of one device session is heard at a time. Turning a
 * channel's sound on lets its session play the stream's sound; listeners hear every change.
 */
public class LiveAudioManager {
    private static final LiveAudioManager INSTANCE = new LiveAudioManager();

    private ServerBase audioClient;
    private int audioChannel = -1;
    private AudioStateListener listener;

    public interface AudioStateListener {
        /** The sound is on (support) for player of client, or off (client null). */
        void onAudioStateChanged(boolean support, ServerBase client, int player);
    }

    public static LiveAudioManager getInstance() {
        return INSTANCE;
    }

    public void setAudioStateListener(AudioStateListener listener) {
        this.listener = listener;
    }

    /** The session whose sound is on, null when none is. */
    public synchronized ServerBase getAudioClient() {
        return audioClient;
    }

    /** True while some channel's sound is on. */
    public synchronized boolean isAudioOn() {
        return audioClient != null;
    }

    /** True when the sound on is that of channel of client. */
    public synchronized boolean isChannelAudioOn(ServerBase client, int channel) {
        return client != null && client == audioClient && channel == audioChannel;
    }

    /**
     * Turns the sound of channel of client on, or off when it is the one on already; enable false
     * (a window without a stream) only turns the sound off. windowCount is the shown window count.
     */
    public void toggleAudio(ServerBase client, int channel, boolean enable, int windowCount) {
        boolean on;
        synchronized (this) {
            on = client != null && client == audioClient && channel == audioChannel;
        }
        stopAudio(windowCount);
        if (!on && enable && client != null) {
            client.startAudioOutput();
            synchronized (this) {
                audioClient = client;
                audioChannel = channel;
            }
            notifyListener(true, client, channel);
        }
    }

    /** Turns the sound off. */
    public void stopAudio(int windowCount) {
        ServerBase client;
        synchronized (this) {
            client = audioClient;
            audioClient = null;
            audioChannel = -1;
        }
        if (client != null) {
            client.releaseAudio(true);
            notifyListener(false, null, -1);
        }
    }

    /** Turns the sound off when it comes from the device with this address (removed or disconnected). */
    public void stopDeviceAudio(String address, int windowCount) {
        ServerBase client = getAudioClient();
        if (client != null && address != null && address.equals(client.getCurrentAddress())) {
            stopAudio(windowCount);
        }
    }

    private void notifyListener(boolean on, ServerBase client, int channel) {
        if (listener != null) {
            listener.onAudioStateChanged(on, client, channel);
        }
    }
}
