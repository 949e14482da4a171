package unnamed;

/** Receives the XML messages of the sessions, as text and as bytes. */
public interface XmlListener {
    void onXmlString(int msgType, String xml);

    void onXmlData(int msgType, byte[] data);
}
