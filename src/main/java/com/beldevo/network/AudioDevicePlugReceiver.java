/*
 * Keeps two static flags saying whether a wired or a Bluetooth headset is connected, and sets them
 * from system broadcasts that onReceive tells apart by action. Other code reads the flags
 * directly; they change only when one of the four handled actions arrives.
 */
package com.beldevo.network;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

/**
 * Follows whether a wired or Bluetooth headset is connected, for the app's audio routing.
 */
public class AudioDevicePlugReceiver extends BroadcastReceiver {
    /**
     * Static, so shared by every receiver instance in the process; both flags are false until the
     * first matching broadcast.
     */
    public static boolean wiredHeadsetOn = false;
    public static boolean bluetoothHeadsetOn = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
            // The "state" extra is 1 when plugged; a missing extra reads as 0, so unplugged.
            wiredHeadsetOn = intent.getIntExtra("state", 0) == 1;
        } else if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
            // Any state but STATE_CONNECTED, including connecting or disconnecting, clears the
            // flag.
            bluetoothHeadsetOn = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, 0) == BluetoothProfile.STATE_CONNECTED;
        } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
            if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0) == BluetoothAdapter.STATE_OFF) {
                // The adapter turning off takes the headset with it; other adapter states leave
                // the flag as it is.
                bluetoothHeadsetOn = false;
            }
        } else if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
            // Here a noisy broadcast clears only the wired flag.
            wiredHeadsetOn = false;
        }
    }
}
