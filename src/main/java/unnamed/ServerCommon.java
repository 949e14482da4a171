package unnamed;

import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.InputSource;

import java.io.StringReader;

/** Helpers for the XML replies of a device. */
public class ServerCommon {

    /** Receives the reply to a keyed request (a snapshot search). */
    public interface ResponseCallback {
        void onResponse(int errorCode, String key, ServerMessage.SnapResult result);
    }

    /** The root element of a reply, or null when it is not XML; external entities are not read. */
    public static Element readXml(String xml) {
        if (xml == null) {
            return null;
        }
        SAXReader reader = new SAXReader();
        reader.setEncoding("UTF-8");
        reader.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
        try {
            return reader.read(new StringReader(xml)).getRootElement();
        } catch (Exception e) {
            return null;
        }
    }

    /** The child text of element, or "" when there is none. */
    public static String text(Element element, String name) {
        Element child = element == null ? null : element.element(name);
        return child == null ? "" : child.getTextTrim();
    }

    /** The reply's errorCode attribute; 0 when it has none or is not XML. */
    public static int parseErrorCode(String xml) {
        Element root = readXml(xml);
        String code = root == null ? null : root.attributeValue("errorCode");
        try {
            return code == null ? 0 : Integer.parseInt(code.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
