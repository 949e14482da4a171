package unnamed;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * A device alarm push:
 * {@code <DevAlarm><devId/><devName/><eventType/><time/><item><chlId/><chlName/></item>...</DevAlarm>}.
 * item is the first alarm source and items all of them.
 */
public class DevAlarmMessage extends DefaultHandler {
    public String devId = "";
    public String devName = "";
    public String eventType = "";
    public String time = "";
    public Item item;
    public List<Item> items = new ArrayList<>();
    /** Set once the alarm was handed to the push service's listener. */
    public transient boolean notified;
    /** The XML text the alarm was read from, null when it was parsed from elsewhere. */
    public transient String xml;

    public static class Item {
        public String chlId = "";
        public String chlName = "";
    }

    private transient Item current;
    private transient StringBuilder text = new StringBuilder();

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        text.setLength(0);
        if ("item".equals(qName)) {
            current = new Item();
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        String value = text.toString().trim();
        text.setLength(0);
        if ("item".equals(qName)) {
            if (item == null) {
                item = current;
            }
            items.add(current);
            current = null;
        } else if (current != null) {
            if ("chlId".equals(qName)) current.chlId = value;
            else if ("chlName".equals(qName)) current.chlName = value;
        } else if ("devId".equals(qName)) {
            devId = value;
        } else if ("devName".equals(qName)) {
            devName = value;
        } else if ("eventType".equals(qName)) {
            eventType = value;
        } else if ("time".equals(qName)) {
            time = value;
        }
    }
}
