package unnamed;

import android.content.Context;

/**
 * A login to a saved device started from the device bar: it connects the device through
 * DeviceManager, and ends (leaves LoginServerManager) when the device's session reports the
 * login's outcome.
 */
public class LoginServer implements DeviceStatusListener {
    public final String serverName;
    public final String serverAddress;
    private final Context context;

    public LoginServer(Context context, String serverName, String serverAddress, String wlanName, String userName,
            String password, boolean isDebug, boolean isDemo, int serverType, String nationalityCode) {
        this.context = context;
        this.serverName = serverName;
        this.serverAddress = serverAddress;
    }

    /** The session events of the login go to listener too. */
    public void addStreamListener(DeviceStatusListener listener) {
        if (listener != null) {
            ServerBase.streamListeners.addIfAbsent(listener);
        }
    }

    /** Connects the device with this address; a device no longer saved, or connected, ends the login. */
    public void login() {
        DeviceInfo2 device = DeviceManager.INSTANCE.findDeviceByAddress(serverAddress, false);
        if (device == null || device.isActive()) {
            release();
            return;
        }
        ServerBase.streamListeners.addIfAbsent(this);
        DeviceManager.INSTANCE.connectDevice(context, device, false, false, true);
    }

    public void release() {
        ServerBase.streamListeners.remove(this);
        LoginServerManager.INSTANCE.remove(this);
    }

    @Override
    public void onServerEvent(ServerBase server, DeviceInfo2 info, int event) {
        DeviceInfo2 device = DeviceManager.INSTANCE.getDeviceInfo(server, false);
        if (device != null && serverAddress.equals(device.getServerAddress())) {
            release();
        }
    }
}
