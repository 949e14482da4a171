package unnamed;

/** Whether devices connect by themselves when the app starts (the setting "connectManual"). */
public class ConnectConfig {
    private static final String KEY = "connectManual";

    public static boolean isConnectAutomatic() {
        return !PrefsReader.getBoolean(KEY, false);
    }

    public static void setConnectManual() {
        PrefsReader.putBoolean(KEY, true);
    }
}
