package com.beldevo.devicemanager.doorbell.bean;

/**
 * A doorbell being added, as its code tells it: serial number, model (a DeviceType name) and the
 * name and password of the Wi-Fi hotspot the doorbell opens while it has no network.
 */
public class DoorbellDevice {
    public String sn;
    public String type;
    public String wifiName;
    public String wifiPassword;

    public String getWifiName() {
        return wifiName;
    }

    public String getWifiPassword() {
        return wifiPassword;
    }
}
