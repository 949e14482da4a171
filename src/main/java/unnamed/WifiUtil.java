package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.beldevo.launch.LaunchApplication;

/**
 * The Wi-Fi network the phone is on.
 */
public class WifiUtil {

    public static boolean isWifiConnected() {
        WifiInfo info = connectionInfo();
        return info != null && info.getSupplicantState() == SupplicantState.COMPLETED;
    }

    /** The name of the network the phone is on, without quotes; null when it is on none. */
    public static String getConnectedSsid() {
        WifiInfo info = connectionInfo();
        if (info == null || info.getSupplicantState() != SupplicantState.COMPLETED) {
            return null;
        }
        String ssid = info.getSSID();
        if (ssid == null || ssid.equals(WifiManager.UNKNOWN_SSID)) {
            return null;
        }
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /** Opens the system's Wi-Fi settings, where the user picks a network. */
    public static void openWifiSettings() {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        LaunchApplication.getInstance().startActivity(intent);
    }

    private static WifiInfo connectionInfo() {
        WifiManager manager = (WifiManager) LaunchApplication.getInstance().getSystemService(Context.WIFI_SERVICE);
        return manager == null ? null : manager.getConnectionInfo();
    }
}
