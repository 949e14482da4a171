package com.beldevo.push.fcm;

import android.content.Context;

import unnamed.AppLog;

/**
 * The phone's push token from Firebase Cloud Messaging, which becomes GlobalUnit.deviceToken.
 * <p>
 * This build carries no Firebase Messaging library, so no FCM token can be had: deviceToken stays
 * "" and push messages arrive only over the NAT server link (PushClient).
 */
public class FirebaseConfig {
    private static final String TAG = "FirebaseConfig";

    public static void initFireBaseToken(Context context) {
        AppLog.info(TAG, "no FCM in this build: push messages come over the NAT server link");
    }
}
