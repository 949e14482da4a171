package unnamed;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Tells listeners when a saved device's login ends, with the device's place in the saved list. */
public class ConnectHelper {
    private static final ConnectHelper INSTANCE = new ConnectHelper();
    private final Map<String, NotifyCallback> callbacks = new HashMap<>();

    public interface Listener {
        void onConnectChanged(int position);
    }

    public static ConnectHelper getInstance() {
        return INSTANCE;
    }

    /**
     * type and id name what the listener hears; every login is heard for now. It takes the place
     * of the listener added before under the same type and id.
     */
    public synchronized void addListener(int type, int id, Listener listener) {
        NotifyCallback callback = new NotifyCallback() {
            @Override
            public void onLoginResult(ServerBase server, DeviceInfo2 device, int result) {
                List<DeviceInfo2> devices = DeviceManager.INSTANCE.getDeviceList();
                ThreadUtils.runOnUi(() -> listener.onConnectChanged(devices.indexOf(device)));
            }
        };
        removeListener(type, id);
        callbacks.put(type + ":" + id, callback);
        DeviceManager.INSTANCE.addListener(callback);
    }

    public synchronized void removeListener(int type, int id) {
        NotifyCallback callback = callbacks.remove(type + ":" + id);
        if (callback != null) {
            DeviceManager.INSTANCE.removeListener(callback);
        }
    }
}
