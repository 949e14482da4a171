package unnamed;

import com.beldevo.devicemanager.doorbell.bean.DoorbellDevice;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Adding a doorbell to the account once it has its Wi-Fi: checkRegister asks the cloud whether the
 * doorbell has registered and hands the answer (the device info, "" when the query failed) to every
 * listener, the one that asked with context type 0 and the others with ContextType.getValue();
 * addDevice then binds it.
 */
public class DeviceRegisterManager {
    private static final DeviceRegisterManager INSTANCE = new DeviceRegisterManager();

    private final DeviceBindApi api = new DeviceBindApi();
    private final CopyOnWriteArrayList<RegisterListener> listeners = new CopyOnWriteArrayList<>();

    public interface RegisterListener {
        void onDeviceInfo(String deviceInfo, int contextType);
    }

    public static class ContextType {
        /** The context type of answers to another screen's request. */
        public static int getValue() {
            return 1;
        }
    }

    public static DeviceRegisterManager getInstance() {
        return INSTANCE;
    }

    public void addListener(RegisterListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void removeListener(RegisterListener listener) {
        listeners.remove(listener);
    }

    public void checkRegister(String sn, RegisterListener asker) {
        api.queryRegister(SerialUtil.encode(sn), new DeviceBindApi.ResultCallback<String>() {
            @Override
            public void onSuccess(String data) {
                answer(data, asker);
            }

            @Override
            public void onFailure(int errCode, String errorMsg) {
                AppLog.warn("DeviceRegisterManager", "register query of " + sn + " failed: " + errCode + " " + errorMsg);
                answer("", asker);
            }
        });
    }

    /** Whether the device info tells a registered doorbell, for a listener still listening. */
    public boolean handleDeviceInfo(String deviceInfo, RegisterListener listener) {
        return listeners.contains(listener) && isRegistered(deviceInfo);
    }

    /** Whether a register answer ({"sn": .., "registered": bool}) tells a registered doorbell. */
    static boolean isRegistered(String deviceInfo) {
        try {
            JsonElement info = JsonParser.parseString(deviceInfo);
            if (!info.isJsonObject()) {
                return false;
            }
            JsonObject object = info.getAsJsonObject();
            return object.has("registered") && object.get("registered").getAsBoolean();
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** Binds the registered doorbell to the signed-in account. */
    public void addDevice(DoorbellDevice device, DeviceBindApi.ResultCallback<String> callback) {
        api.bind(SerialUtil.encode(device.sn), callback);
    }

    private void answer(String deviceInfo, RegisterListener asker) {
        for (RegisterListener listener : listeners) {
            listener.onDeviceInfo(deviceInfo, listener == asker ? 0 : ContextType.getValue());
        }
    }
}
