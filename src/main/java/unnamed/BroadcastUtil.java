package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

import com.beldevo.launch.LaunchApplication;

/**
 * Broadcasts inside the app (and system ones such as SCREEN_OFF), received on the main thread
 * through the application, so a receiver may be registered before its activity is created.
 */
public class BroadcastUtil {
    /** Sent when a saved file was deleted; extra "imgPath" is its path. */
    public static final String ACTION_DELETE = "delete.img.video";

    public interface BroadcastListener {
        void onReceive(Intent intent);
    }

    public static BroadcastReceiver register(String action, BroadcastListener listener) {
        return register(new String[]{action}, listener);
    }

    public static BroadcastReceiver register(String[] actions, final BroadcastListener listener) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                listener.onReceive(intent);
            }
        };
        ContextCompat.registerReceiver(LaunchApplication.getInstance(), receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        return receiver;
    }

    /** Registers the receiver for the app's broadcasts of action. */
    public static void register(BroadcastReceiver receiver, String action) {
        ContextCompat.registerReceiver(LaunchApplication.getInstance(), receiver, new IntentFilter(action),
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    public static void unregister(BroadcastReceiver receiver) {
        if (receiver == null) {
            return;
        }
        try {
            LaunchApplication.getInstance().unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            AppLog.warn("BroadcastUtil", "receiver was not registered");
        }
    }

    /** Tells the app's screens that the file at path was deleted. */
    public static void send(String path) {
        Context app = LaunchApplication.getInstance();
        app.sendBroadcast(new Intent(ACTION_DELETE).setPackage(app.getPackageName()).putExtra("imgPath", path));
    }
}
