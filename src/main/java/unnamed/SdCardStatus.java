/*
 * Builds an SdCardStatus from the XML. A reply that is not XML, or whose root has no direct
 * sdCardInfo child, leaves status empty and capacity 0.
 */
package unnamed;

import org.dom4j.Element;

/** The SD card reply (GetSdCardStatus): its status text and capacity in MB. */
public class SdCardStatus {
    public String status = "";
    public long capacity;

    public static SdCardStatus parse(String xml) {
        SdCardStatus sdCard = new SdCardStatus();
        Element root = ServerCommon.readXml(xml);
        Element info = root == null ? null : root.element("sdCardInfo");
        if (info != null) {
            sdCard.status = ServerCommon.text(info, "status");
            try {
                // A missing or non-numeric capacity, such as "12GB", ends up as 0 instead of
                // throwing.
                sdCard.capacity = Long.parseLong(ServerCommon.text(info, "capacity"));
            } catch (NumberFormatException e) {
                sdCard.capacity = 0L;
            }
        }
        return sdCard;
    }
}
