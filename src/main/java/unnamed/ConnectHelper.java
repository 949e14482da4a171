package unnamed;

import java.util.List;

/** Tells listeners when a saved device's login ends, with the device's place in the saved list. */
public class ConnectHelper {
    private static final ConnectHelper INSTANCE = new ConnectHelper();

    public interface Listener {
        void onConnectChanged(int position);
    }

    public static ConnectHelper getInstance() {
        return INSTANCE;
    }

    /** type and id name what the listener hears; every login is heard for now. */
    public void addListener(int type, int id, Listener listener) {
        DeviceManager.INSTANCE.addListener(new NotifyCallback() {
            @Override
            public void onLoginResult(ServerBase server, DeviceInfo2 device, int result) {
                List<DeviceInfo2> devices = DeviceManager.INSTANCE.getDeviceList();
                ThreadUtils.runOnUi(() -> listener.onConnectChanged(devices.indexOf(device)));
            }
        });
    }
}
