/*
 * Reports the phone's network state from the ConnectivityManager's active network, and whether the
 * phone has joined the Wi-Fi of the doorbell DeviceManager holds as current. getNetworkType sorts
 * the connection into Wi-Fi, Ethernet, mobile generations or unknown, and isNetworkAvailable is
 * true for anything but NETWORK_NO.
 */
package com.beldevo.base.tool;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.beldevo.devicemanager.doorbell.bean.DoorbellDevice;
import com.beldevo.launch.LaunchApplication;

import unnamed.DeviceManager;
import unnamed.WifiUtil;

/**
 * The phone's current network and its kind.
 */
public class NetworkUtil {
    public enum NetworkType {
        NETWORK_WIFI, NETWORK_ETHERNET, NETWORK_5G, NETWORK_4G, NETWORK_3G, NETWORK_2G, NETWORK_UNKNOWN, NETWORK_NO
    }

    /**
     * Whether the phone is on the Wi-Fi hotspot of the doorbell being added (DeviceManager's
     * current device).
     */
    public static boolean isHotspotConnected() {
        DoorbellDevice device = DeviceManager.INSTANCE.getCurrentDevice();
        String ssid = WifiUtil.getConnectedSsid();
        // False when there is no current device or no SSID; otherwise the SSID must equal the
        // device's Wi-Fi name exactly, case included.
        return device != null && ssid != null && ssid.equals(device.getWifiName());
    }

    /** Whether the phone has a network now. */
    public static boolean isNetworkAvailable() {
        // NETWORK_UNKNOWN also counts as available.
        return getNetworkType() != NetworkType.NETWORK_NO;
    }

    public static NetworkType getNetworkType() {
        ConnectivityManager manager = (ConnectivityManager) LaunchApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated the same as having no active network.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isAvailable()) {
            return NetworkType.NETWORK_NO;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NetworkType.NETWORK_WIFI;
        }
        if (info.getType() == ConnectivityManager.TYPE_ETHERNET) {
            return NetworkType.NETWORK_ETHERNET;
        }
        // Any other transport, such as TYPE_VPN, is reported as NETWORK_UNKNOWN.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return NetworkType.NETWORK_UNKNOWN;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_NR:
                return NetworkType.NETWORK_5G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NetworkType.NETWORK_4G;
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                // Only these four subtypes count as 2G.
                return NetworkType.NETWORK_2G;
            default:
                // Every subtype not named above lands here, including NETWORK_TYPE_UNKNOWN, so an
                // unrecognised mobile connection reports as 3G.
                return NetworkType.NETWORK_3G;
        }
    }
}
