package unnamed;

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
}
