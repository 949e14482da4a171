/*
 * Pulls seven values out of a device's XML reply by tag name and turns the three ports into ints.
 */
package unnamed;

/**
 * A device's network status (GetNetConfig, 4134) or its ports (4115): address, mask, gateway,
 * MAC and the HTTP, server and extra ports.
 */
public class NetPortInfo {
    public String ipAddress = "";
    public String subMask = "";
    public String gateway = "";
    public String mac = "";
    public int httpPort;
    public int serverPort;
    public int extraPort;

    public static NetPortInfo parse(String xml) {
        NetPortInfo info = new NetPortInfo();
        info.ipAddress = ResponseXmlUtil.getValue(xml, "ip");
        info.subMask = ResponseXmlUtil.getValue(xml, "mask");
        info.gateway = ResponseXmlUtil.getValue(xml, "gateway");
        info.mac = ResponseXmlUtil.getValue(xml, "mac");
        info.httpPort = port(ResponseXmlUtil.getValue(xml, "httpPort"));
        info.serverPort = port(ResponseXmlUtil.getValue(xml, "serverPort"));
        info.extraPort = port(ResponseXmlUtil.getValue(xml, "extraPort"));
        return info;
    }

    /**
     * Anything that is not a decimal int, null included, gives 0 instead of failing the whole
     * parse: "8080" gives 8080, while "" or "80a" gives 0.
     */
    private static int port(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
