package unnamed;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Push messages arrive as XML whose root element names the message type, e.g.
 * {@code <DevAlarm>...</DevAlarm>} or {@code <ADMsg>...</ADMsg>}.
 */
public class XmlMessageParser {

    /**
     * A device whose alarms the phone asks the push server for.
     */
    public static class Channel {
        private String deviceId = "";
        private String deviceName = "";

        public String getDeviceId() {
            return deviceId;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId == null ? "" : deviceId;
        }

        public String getDeviceName() {
            return deviceName;
        }

        public void setDeviceName(String deviceName) {
            this.deviceName = deviceName == null ? "" : deviceName;
        }
    }

    /**
     * Finds the message type: the name of the root element ("" for an empty document).
     */
    public static class XmlMessageHandler extends DefaultHandler {
        public String messageType = "";

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) {
            if (messageType.isEmpty()) {
                messageType = qName;
            }
        }
    }
}
