package com.beldevo.push;

import com.beldevo.push.bean.PushMessageInfo;

/** The push message whose recording the playback screen is to play, until it takes it. */
public class PushManager {
    private static final PushManager INSTANCE = new PushManager();
    private PushMessageInfo pushMessage;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public synchronized PushMessageInfo getPushMessage() {
        return pushMessage;
    }

    public synchronized void setPushMessage(PushMessageInfo message) {
        pushMessage = message;
    }

    public synchronized void clearPushMessage() {
        pushMessage = null;
    }
}
