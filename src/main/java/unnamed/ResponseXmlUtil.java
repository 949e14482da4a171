package unnamed;

import org.dom4j.Element;

import java.util.Iterator;

/**
 * Reads a device's XML reply: its status attribute and the text of an element.
 */
public class ResponseXmlUtil {

    /** True when the root element says status="success". */
    public static boolean isSuccess(String xml) {
        Element root = ServerCommon.readXml(xml);
        return root != null && "success".equals(root.attributeValue("status"));
    }

    /** The text of the first element with this name, at any depth; "" when there is none. */
    public static String getValue(String xml, String key) {
        Element found = find(ServerCommon.readXml(xml), key);
        return found == null ? "" : found.getTextTrim();
    }

    private static Element find(Element element, String key) {
        if (element == null || key.equals(element.getName())) {
            return element;
        }
        for (Iterator<Element> it = element.elementIterator(); it.hasNext(); ) {
            Element found = find(it.next(), key);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
