/*
 * Reads a device's zoom and focus reply for one channel into public fields. If the XML, its
 * content element or the chl element is absent, the defaults are returned unchanged.
 */
package unnamed;

import org.dom4j.Element;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A channel's zoom and focus configuration as the device reports it:
 * {@code <chl id="{1}"><IrchangeFocus>true</IrchangeFocus><focusType>auto</focusType>
 * <focusTypeList>auto,manual</focusTypeList><timeInterval>30</timeInterval>
 * <timeIntervalList>30,60</timeIntervalList></chl>}. No chl: the channel has no zoom and focus.
 */
public class AzFocusData {
    public String nodeId = "";
    public int irChangeFocusSwitch;
    public List<String> focusTypeList = new ArrayList<>();
    public String focusType = "";
    public String timeInterval = "";
    public String timeIntervalList;

    public static AzFocusData parse(String xml) {
        AzFocusData data = new AzFocusData();
        Element root = ServerCommon.readXml(xml);
        Element content = root == null ? null : root.element("content");
        Element chl = content == null ? null : content.element("chl");
        if (chl == null) {
            return data;
        }
        // The braces are stripped from the id, so "{1}" becomes "1"; a chl without an id gives "".
        data.nodeId = chl.attributeValue("id", "").replace("{", "").replace("}", "");
        // Only the exact text "true" turns the switch on (1); any other text, including "TRUE",
        // gives 0.
        data.irChangeFocusSwitch = "true".equals(ServerCommon.text(chl, "IrchangeFocus")) ? 1 : 0;
        String types = ServerCommon.text(chl, "focusTypeList");
        if (!types.isEmpty()) {
            // The split keeps spaces and empty parts, so "auto, manual" yields "auto" and "
            // manual".
            data.focusTypeList.addAll(Arrays.asList(types.split(",")));
        }
        data.focusType = ServerCommon.text(chl, "focusType");
        data.timeInterval = ServerCommon.text(chl, "timeInterval");
        String intervals = ServerCommon.text(chl, "timeIntervalList");
        // An empty list text is stored as null, not "", so callers must test for null.
        data.timeIntervalList = intervals.isEmpty() ? null : intervals;
        return data;
    }
}
