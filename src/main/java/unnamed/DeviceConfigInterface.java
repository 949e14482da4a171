package unnamed;

/**
 * What the picture-setting views (Dev*ConfigView) ask of the popup that holds them: the device
 * and channel they edit, the values they changed (kept in the popup's settings) and the sending
 * of a setting, written as XML between buildXmlHeader() and appendXmlFooter().
 */
public interface DeviceConfigInterface {
    /** The server type of the device: 7 an IP camera, 10 or 11 an NVR. */
    int getDeviceType();

    /** The channel edited, from 1. */
    int getChannel();

    /** The data id of the device (DeviceManager.getDevice). */
    String getDataId();

    void setImageParams(CameraColorInfo info);

    void setBalanceInfo(String mode, int red, int blue);

    void setLensPosition(int brightness, int saturation, int hue, int contrast);

    void setFocusParams(int flip, int mirror);

    void setAutoFocusInfo(CameraColorInfo info);

    void setIrFocusSwitch(int switchStatus);

    void sendDayNightAutoFocus(boolean enable);

    /** Sends a channel's settings (the XML of buildXmlHeader ... appendXmlFooter). */
    void sendItemCommand(String param);

    StringBuffer buildXmlHeader();

    StringBuffer appendXmlFooter(StringBuffer buffer);

    void onOneTimeFocus();

    void onFocusStateChanged(boolean isFocusing);
}
