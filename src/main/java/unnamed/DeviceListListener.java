package unnamed;

/** Hears the device list (DeviceListPopWindow). */
public interface DeviceListListener {
    /** "Connect all" was tapped. */
    void onConnectAll();

    /** A device was chosen to show its channels. */
    void onDeviceSelect(String dataId);

    void onClose();

    /** A device's play button was tapped: its name and data id. */
    void onDevicePlay(String serverName, String dataId);
}
