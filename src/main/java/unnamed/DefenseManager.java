package unnamed;

/**
 * Arming and disarming (protect) of devices that support it: checks before the live view asks
 * the user, the requests to the device, and the state the device reported (kept in
 * ProtectStateManager).
 */
public class DefenseManager {
    public static final DefenseManager INSTANCE = new DefenseManager();

    private DisarmInfo pending;

    /**
     * Whether the user may switch the protection of the device with this address or data id: -1
     * no device or no state read yet, -2 no id, -3 the device does not offer it, -4 the user has
     * no authority; else 0 when protection is on (the switch turns it off) and 1 when it is off.
     */
    public int checkProtectSwitch(String id) {
        if (id == null || id.isEmpty()) {
            return -2;
        }
        DeviceInfo2 device = DeviceManager.INSTANCE.getDevice(id, false);
        if (device == null) {
            return -1;
        }
        if (device.getSession() == null || !device.getSession().isProtectSupported()) {
            return -3;
        }
        DisarmInfo info = ProtectStateManager.INSTANCE.get(device.getDataId());
        if (info == null) {
            return -1;
        }
        if (info.noAuthority) {
            return -4;
        }
        return info.armed ? 0 : 1;
    }

    /** Asks the device for its protection state: -1 offline, -2 not offered; else 0. */
    public int requestProtectState(String id) {
        DeviceInfo2 device = DeviceManager.INSTANCE.getDevice(id, true);
        if (device == null || device.getSession() == null) {
            return -1;
        }
        if (!device.getSession().isProtectSupported()) {
            return -2;
        }
        device.getSession().requestProtectState();
        return 0;
    }

    /** Switches the device's protection: -1 offline, -2 not offered, -3 state unknown; else 0. */
    public int switchProtect(String id) {
        DeviceInfo2 device = DeviceManager.INSTANCE.getDevice(id, true);
        if (device == null || device.getSession() == null) {
            return -1;
        }
        if (!device.getSession().isProtectSupported()) {
            return -2;
        }
        DisarmInfo info = ProtectStateManager.INSTANCE.get(device.getDataId());
        if (info == null) {
            return -3;
        }
        synchronized (this) {
            pending = new DisarmInfo();
            pending.dataId = info.dataId;
            pending.armed = !info.armed;
        }
        device.getSession().setProtectState(!info.armed);
        return 0;
    }

    /** Keeps the state a device reported. */
    public void saveProtectState(DisarmInfo info) {
        ProtectStateManager.INSTANCE.update(info);
    }

    /** The result of the last switch: 0 makes the switched state the known one. */
    public void onProtectSwitched(int result) {
        DisarmInfo done;
        synchronized (this) {
            done = pending;
            pending = null;
        }
        if (result == 0 && done != null) {
            ProtectStateManager.INSTANCE.update(done);
        }
    }
}
