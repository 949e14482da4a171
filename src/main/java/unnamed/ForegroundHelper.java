/*
 * Moves a service to the foreground with a minimum-priority notification titled from a string
 * resource. On Android 8 and later it first creates the minimum-importance channel the
 * notification is posted on, and on Android 10 and later it declares the data-sync service type.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.pm.ServiceInfo;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.comelitgroup.tvtappandroid.R;

/**
 * Puts a push service in the foreground, as a service started with ServiceStarter must do, with
 * a quiet notification on the "push service" channel.
 */
public class ForegroundHelper {
    /**
     * Used both to create the channel and to build the notification, so the two ids must match.
     */
    public static final String CHANNEL_ID = "push_service";
    /**
     * A fixed id, so repeated calls reuse the same notification slot instead of adding new ones.
     */
    private static final int NOTIFICATION_ID = 0x7075;

    public static void startForeground(Service service) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = service.getSystemService(NotificationManager.class);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    service.getString(R.string.push_service_channel), NotificationManager.IMPORTANCE_MIN));
        }
        Notification notification = new NotificationCompat.Builder(service, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_sync)
                .setContentTitle(service.getString(R.string.push_service_channel))
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .build();
        // The overload that takes a foreground service type exists only from API 29.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            service.startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
        } else {
            service.startForeground(NOTIFICATION_ID, notification);
        }
    }
}
