package unnamed;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * An announcement push: {@code <ADMsg><title/><content/><url/></ADMsg>}.
 */
public class AdMessage extends DefaultHandler {
    public String title = "";
    public String content = "";
    public String url = "";
    /** The XML text the announcement was read from, null when it was parsed from elsewhere. */
    public transient String xml;

    private transient StringBuilder text = new StringBuilder();

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        text.setLength(0);
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        String value = text.toString().trim();
        if ("title".equals(qName)) title = value;
        else if ("content".equals(qName)) content = value;
        else if ("url".equals(qName)) url = value;
    }
}
