package unnamed;

/**
 * The panel opened with a user code in this run: its serial and the session token the panel cloud
 * gave for it, sent with every panel call (tokenTag:SessionToken).
 */
public class PanelSession {
    private static volatile String panelSerial = "";
    private static volatile String token = "";

    public static void open(String serial, String sessionToken) {
        panelSerial = serial;
        token = sessionToken;
    }

    public static boolean isOpen() {
        return !token.isEmpty();
    }

    public static String getPanelSerial() {
        return panelSerial;
    }

    public static String getToken() {
        return token;
    }
}
