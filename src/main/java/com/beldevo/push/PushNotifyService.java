package com.beldevo.push;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import unnamed.ForegroundHelper;
import unnamed.GlobalUnit;
import unnamed.ServiceStarter;

/**
 * The heartbeat of the push link: every PushClient heart time it sends PushMessageService a start
 * command with "HeartTime" set, on which the service checks its link (a heart frame, or opening
 * a lost link). While the app is in the background it beats only when PushClient.setHeartTime
 * asked for it.
 */
public class PushNotifyService extends Service {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable beat = new Runnable() {
        @Override
        public void run() {
            if (!GlobalUnit.isInBackground || PushClient.getInstance().isHeartOnExit()) {
                ServiceStarter.start(PushNotifyService.this,
                        new Intent(PushNotifyService.this, PushMessageService.class).putExtra("HeartTime", true));
            }
            handler.postDelayed(this, PushClient.getInstance().getHeartTime() * 1000);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // started with ServiceStarter, so it must come to the foreground, like PushMessageService
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ForegroundHelper.startForeground(this);
            stopForeground(true);
        }
        handler.removeCallbacks(beat);
        handler.postDelayed(beat, PushClient.getInstance().getHeartTime() * 1000);
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(beat);
        super.onDestroy();
    }
}
