package com.beldevo.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keeps the push line (PushClient) open while it runs. getInstance() is the running service, null
 * when none runs.
 */
public class PushService extends Service {
    private static volatile PushService instance;
    private PushClient client;

    public static PushService getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        client = PushClient.getInstance();
        client.connect();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /**
     * Null before onCreate.
     */
    public PushClient getClient() {
        return client;
    }

    /**
     * Closes the line and ends the service.
     */
    public void stop() {
        if (client != null) {
            client.stop();
        }
        stopSelf();
    }
}
