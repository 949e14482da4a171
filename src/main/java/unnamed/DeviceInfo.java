/*
 * Reads the white light part of an image configuration reply (XML): its mode, strength, and on and
 * off times.
 */
package unnamed;

import org.dom4j.Element;

/** The white light settings of the image configuration (GetImageConfigEx / SetImageConfig). */
public class DeviceInfo {
    public String mode = "off";
    public int strength;
    public String onTime = "";
    public String offTime = "";

    public static DeviceInfo parse(String xml) {
        DeviceInfo config = new DeviceInfo();
        Element root = ServerCommon.readXml(xml);
        Element image = root == null ? null : root.element("image");
        // Without an image element the defaults stand: mode "off", strength 0 and empty times.
        if (image == null) {
            return config;
        }
        config.mode = ServerCommon.text(image, "WhitelightMode");
        // A strength that is not a whole number becomes 0. For instance "high" gives 0, while "60"
        // gives 60.
        try {
            config.strength = Integer.parseInt(ServerCommon.text(image, "WhitelightStrength"));
        } catch (NumberFormatException e) {
            config.strength = 0;
        }
        config.onTime = ServerCommon.text(image, "WhitelightOnTime");
        config.offTime = ServerCommon.text(image, "WhitelightOffTime");
        return config;
    }
}
