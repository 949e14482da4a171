package unnamed;

import org.dom4j.Element;

import java.util.ArrayList;
import java.util.List;

/**
 * Arming settings: the switches, the sensor used as input source (a GUID) and the items armed by
 * defense and by the bridge, each with its node type and attributes.
 */
public class DefenseConfig {
    public boolean defenseSwitch;
    public boolean remoteSwitch;
    public boolean sensorSwitch;
    public String inputSourceSensor = "";
    public List<Item> defenseItems = new ArrayList<>();
    public List<Item> bridgeItems = new ArrayList<>();

    public static class Item {
        public String id = "";
        public String nodeType = "";
        public List<String> defenseAttrs = new ArrayList<>();
    }

    /** Hears a device's answers about its arming settings (errorCode 0: done). */
    public interface Callback {
        /** The settings read from the device; null when the device sent none. */
        void onDefenseConfig(DefenseConfig config, int errorCode);

        void onDefenseConfigSet(boolean success, int errorCode);
    }

    /**
     * Reads the settings from a device reply, the form ServerBase.buildDefenseXml writes. The reply
     * lists all armed items in one list, so they all come back as defenseItems. Null when the reply
     * is not a successful one.
     */
    public static DefenseConfig parse(String xml) {
        Element root = ServerCommon.readXml(xml);
        if (root == null || !"success".equals(root.attributeValue("status"))) {
            return null;
        }
        DefenseConfig config = new DefenseConfig();
        config.defenseSwitch = "true".equals(ServerCommon.text(root, "defenseSwitch"));
        config.remoteSwitch = "true".equals(ServerCommon.text(root, "remoteSwitch"));
        config.sensorSwitch = "true".equals(ServerCommon.text(root, "sensorSwitch"));
        config.inputSourceSensor = unbrace(ServerCommon.text(root, "inputSourceSensor"));
        Element list = root.element("defenseSwitchParam");
        if (list != null) {
            for (Element element : list.elements("item")) {
                Item item = new Item();
                item.id = unbrace(element.attributeValue("id", ""));
                item.nodeType = ServerCommon.text(element, "nodeType");
                Element attrs = element.element("defenseAttrs");
                if (attrs != null) {
                    for (Element attr : attrs.elements("item")) {
                        item.defenseAttrs.add(attr.getTextTrim());
                    }
                }
                config.defenseItems.add(item);
            }
        }
        return config;
    }

    /** An id without the braces the device puts around it ("{id}"). */
    private static String unbrace(String id) {
        return id.startsWith("{") && id.endsWith("}") ? id.substring(1, id.length() - 1) : id;
    }
}
