package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Starts a service so that Android allows it from the background too: from Android 8 on as a
 * foreground service, which must then call startForeground (ForegroundHelper) at once.
 */
public class ServiceStarter {
    public static void start(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }
}
