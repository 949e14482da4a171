/*
 * Holds the device id and serial number given back as a callback's request object; for
 * event-filter requests, both hold the serial number.
 */
package unnamed;

/**
 * The device a push-setting request was for.
 */
public class Push2DeviceInfo {
    private final String deviceId;
    private final String deviceSn;

    public Push2DeviceInfo(String deviceId, String deviceSn) {
        this.deviceId = deviceId;
        this.deviceSn = deviceSn;
    }

    public String deviceId() {
        return deviceId;
    }

    public String deviceSn() {
        return deviceSn;
    }
}
