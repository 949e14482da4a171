package unnamed;

import org.dom4j.Element;

import java.util.ArrayList;

/**
 * The recordings of a time span (GetRecordInfo). Each start time is seconds since 1970 when
 * isUtc, otherwise either seconds or a local "yyyy-MM-dd HH:mm:ss" text (startTime then 0).
 */
public class RecordInfoList {
    public ArrayList<Item> items = new ArrayList<>();
    public boolean isUtc;

    public static class Item {
        public String type = "";
        public int startTime;
        public String startTimeText = "";
        public String duration = "0";
        /** The channel (1-based) of the recording, from its chlId ({2}, as the PTZ command names it); else 1. */
        public int channel = 1;
    }

    public static RecordInfoList parse(String xml) {
        RecordInfoList list = new RecordInfoList();
        Element root = ServerCommon.readXml(xml);
        Element records = root == null ? null : root.element("recList");
        if (records == null) {
            return list;
        }
        list.isUtc = "utc".equalsIgnoreCase(records.attributeValue("timeZone"));
        for (Element element : records.elements("item")) {
            Item item = new Item();
            item.type = ServerCommon.text(element, "recType");
            item.startTimeText = ServerCommon.text(element, "startTime");
            try {
                item.startTime = Integer.parseInt(item.startTimeText);
            } catch (NumberFormatException e) {
                item.startTime = 0;
            }
            item.duration = ServerCommon.text(element, "duration");
            String channel = ServerCommon.text(element, "chlId").replaceAll("[{}]", "");
            item.channel = channel.matches("\\d{1,9}") ? Integer.parseInt(channel) : 1;
            list.items.add(item);
        }
        return list;
    }
}
