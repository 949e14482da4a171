/*
 * Reads a device information reply (XML) into one object: the serial number, the face search
 * protocol version and one boolean per feature the device supports. parse always returns an
 * object, so callers get the defaults rather than null when the reply cannot be read.
 */
package unnamed;

import org.dom4j.Element;

/** The device information reply (GetDeviceInfo): serial number and what the device supports. */
public class DeviceCapabilities {
    public String serial = "";
    /** The version of the face search protocol ("1_4_4"); "1_0_0" when the reply has none. */
    public String faceVersion = "1_0_0";
    public boolean audioInSupported;
    public boolean thermalSupported;
    public boolean pirSupported;
    public boolean tripwireSupported;
    public boolean audioAlarmSupported;
    public boolean perimeterSupported;
    public boolean pushAlarmSupported;
    public boolean smartEventsSupported;
    public boolean liveAudioSupported;
    public boolean talkSupported;
    public boolean openDoorSupported;
    public boolean whiteLightSupported;
    public boolean lightAlarmSupported;
    /** Whether the device can be armed and disarmed (protect) from the app. */
    public boolean protectSupported;

    public static DeviceCapabilities parse(String xml) {
        DeviceCapabilities capabilities = new DeviceCapabilities();
        Element root = ServerCommon.readXml(xml);
        Element info = root == null ? null : root.element("deviceInfo");
        // A reply that cannot be read, or has no deviceInfo element, gives the defaults: an empty
        // serial, face version "1_0_0" and every flag false.
        if (info == null) {
            return capabilities;
        }
        capabilities.serial = ServerCommon.text(info, "serialNumber");
        String faceVersion = ServerCommon.text(info, "faceVersion");
        // An empty faceVersion text keeps the default. A reply of "1_4_4" sets "1_4_4"; a reply
        // without the value leaves "1_0_0".
        capabilities.faceVersion = faceVersion.isEmpty() ? capabilities.faceVersion : faceVersion;
        // Each flag is true only for the exact text "true". "TRUE", "1", an empty text or a
        // missing element all leave it false, since String.equals is case-sensitive and returns
        // false for null.
        capabilities.audioInSupported = "true".equals(ServerCommon.text(info, "supportAudioIn"));
        capabilities.thermalSupported = "true".equals(ServerCommon.text(info, "supportThermal"));
        capabilities.pirSupported = "true".equals(ServerCommon.text(info, "supportPir"));
        capabilities.tripwireSupported = "true".equals(ServerCommon.text(info, "supportTripwire"));
        capabilities.audioAlarmSupported = "true".equals(ServerCommon.text(info, "supportAudioAlarm"));
        capabilities.perimeterSupported = "true".equals(ServerCommon.text(info, "supportPerimeter"));
        capabilities.pushAlarmSupported = "true".equals(ServerCommon.text(info, "supportPushAlarm"));
        capabilities.smartEventsSupported = "true".equals(ServerCommon.text(info, "supportSmartEvents"));
        capabilities.liveAudioSupported = "true".equals(ServerCommon.text(info, "supportLiveAudio"));
        capabilities.talkSupported = "true".equals(ServerCommon.text(info, "supportTalk"));
        capabilities.openDoorSupported = "true".equals(ServerCommon.text(info, "supportOpenDoor"));
        capabilities.whiteLightSupported = "true".equals(ServerCommon.text(info, "supportWhiteLight"));
        capabilities.lightAlarmSupported = "true".equals(ServerCommon.text(info, "supportLightAlarm"));
        capabilities.protectSupported = "true".equals(ServerCommon.text(info, "supportProtect"));
        // Each call builds a new object, and nothing is cached between replies.
        return capabilities;
    }
}
