package unnamed;

import org.dom4j.Element;

/**
 * A switch setting reply (motion, pir, tripwire, perimeter: its switch) or the power setting
 * (its powerMode).
 */
public class MotionConfig {
    public boolean enabled;
    public String mode = "";

    public static MotionConfig parse(String xml) {
        MotionConfig config = new MotionConfig();
        Element root = ServerCommon.readXml(xml);
        if (root == null || root.elements().isEmpty()) {
            return config;
        }
        Element setting = root.elements().get(0);
        config.enabled = "true".equals(ServerCommon.text(setting, "switch"));
        config.mode = ServerCommon.text(setting, "powerMode");
        return config;
    }
}
