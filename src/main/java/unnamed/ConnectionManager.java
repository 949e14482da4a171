/*
 * Registers a broadcast receiver for connectivity changes. On each change it reads the active
 * network and calls every listener, with onNetConnected when that network is connected and
 * onNetLoss otherwise. Listeners are kept in a copy-on-write list, so they can be added or removed
 * while a broadcast is being delivered.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Watches the phone's network and tells its listeners when it connects or is lost.
 */
public class ConnectionManager {
    private static final ConnectionManager INSTANCE = new ConnectionManager();
    private final List<NetListener> listeners = new CopyOnWriteArrayList<>();

    public interface NetListener {
        void onNetConnected(Boolean isConnected, NetworkInfo info);

        void onNetLoss(NetworkInfo info);
    }

    public static ConnectionManager getInstance() {
        return INSTANCE;
    }

    /**
     * Listeners hear nothing until this runs. Each call registers one more receiver, so calling it
     * twice delivers every change twice.
     */
    public void init(Context context) {
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                ConnectivityManager manager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
                // A missing service or no active network reaches listeners as a loss with null
                // info.
                NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
                for (NetListener listener : listeners) {
                    if (info != null && info.isConnected()) {
                        listener.onNetConnected(true, info);
                    } else {
                        listener.onNetLoss(info);
                    }
                }
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void addListener(NetListener listener) {
        listeners.add(listener);
    }

    public void removeListener(NetListener listener) {
        listeners.remove(listener);
    }
}
