/*
 * Parses the dateList of an XML answer into date strings. A missing root or dateList gives an
 * empty list with isUtc false.
 */
package unnamed;

import org.dom4j.Element;

import java.util.ArrayList;

/** The days with recordings (GetDatesExistRecord), "yyyy-MM-dd", in UTC when isUtc. */
public class RecordDateList {
    public ArrayList<String> dates = new ArrayList<>();
    public boolean isUtc;

    public static RecordDateList parse(String xml) {
        RecordDateList list = new RecordDateList();
        Element root = ServerCommon.readXml(xml);
        Element dates = root == null ? null : root.element("dateList");
        if (dates == null) {
            return list;
        }
        // timeZone is compared ignoring case; a missing or other value leaves the dates local.
        list.isUtc = "utc".equalsIgnoreCase(dates.attributeValue("timeZone"));
        for (Element item : dates.elements("item")) {
            list.dates.add(item.getTextTrim());
        }
        return list;
    }
}
