package unnamed;

import com.beldevo.devicemanager.doorbell.bean.DoorbellDevice;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Binding a doorbell by its code. startBind asks the cloud whether the doorbell of that code is
 * registered (on line); every registered screen then hears onGetDeviceInfo2, the one that asked
 * with context type 0 and the others with ContextType.getType(). A registered doorbell is bound
 * at once (dealBindQrCode); one that is not needs its Wi-Fi first.
 */
public class DeviceBindManager {
    private static final DeviceBindManager INSTANCE = new DeviceBindManager();

    private final DeviceBindApi api = new DeviceBindApi();
    private final CopyOnWriteArrayList<BindCallback> callbacks = new CopyOnWriteArrayList<>();
    private final Map<String, Boolean> registered = new ConcurrentHashMap<>();

    public interface BindCallback {
        void onGetDeviceInfo2(String sn, int contextType);
    }

    public static class ContextType {
        /** The context type of answers to another screen's request. */
        public static int getType() {
            return 1;
        }
    }

    public static DeviceBindManager getInstance() {
        return INSTANCE;
    }

    public void register(BindCallback callback) {
        callbacks.addIfAbsent(callback);
    }

    public void unregister(BindCallback callback) {
        callbacks.remove(callback);
    }

    /** A failed query counts as not registered. */
    public void startBind(String sn, BindCallback asker) {
        api.queryRegister(SerialUtil.encode(sn), new DeviceBindApi.ResultCallback<String>() {
            @Override
            public void onSuccess(String data) {
                answer(sn, DeviceRegisterManager.isRegistered(data), asker);
            }

            @Override
            public void onFailure(int errCode, String errorMsg) {
                AppLog.warn("DeviceBindManager", "register query of " + sn + " failed: " + errCode + " " + errorMsg);
                answer(sn, false, asker);
            }
        });
    }

    /**
     * Whether the code is a bind code: the cloud has its doorbell registered, or the doorbell has
     * just been given its Wi-Fi (WifiConfigManager's manual add). Only for a screen still
     * registered here.
     */
    public boolean isBindDevice(String sn, BindCallback callback) {
        return callbacks.contains(callback)
                && (Boolean.TRUE.equals(registered.get(sn)) || WifiConfigManager.getInstance().isManualAdd());
    }

    /** Binds the doorbell of the code to the signed-in account. */
    public void dealBindQrCode(DoorbellDevice device, DeviceBindApi.ResultCallback<String> callback) {
        api.bind(SerialUtil.encode(device.sn), callback);
    }

    private void answer(String sn, boolean isRegistered, BindCallback asker) {
        registered.put(sn, isRegistered);
        for (BindCallback callback : callbacks) {
            callback.onGetDeviceInfo2(sn, callback == asker ? 0 : ContextType.getType());
        }
    }
}
