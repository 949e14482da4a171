package com.beldevo.push;

import android.content.Context;
import android.content.Intent;

import com.beldevo.launch.LaunchApplication;
import com.beldevo.network.NetClientProtocal;

import unnamed.AppLog;

/**
 * The push line: device events and system messages reach the app over the NAT server link
 * (LaunchApplication.onNatTransData). PushService keeps it open.
 */
public class PushClient {
    private static final String TAG = "PushClient";
    private static final PushClient INSTANCE = new PushClient();

    public static PushClient getInstance() {
        return INSTANCE;
    }

    /**
     * Closes the line, e.g. before the push side is set up for another user.
     */
    public void reset() {
        stop();
    }

    /**
     * Restarts the push service, which opens the line with the login then stored. When the
     * service already runs, only the line is opened again.
     */
    public void restart() {
        PushService service = PushService.getInstance();
        if (service != null) {
            connect();
            return;
        }
        Context context = LaunchApplication.getInstance();
        try {
            context.startService(new Intent(context, PushService.class));
        } catch (IllegalStateException e) {
            // Android refuses to start a service while the app is in the background; the line is
            // opened directly and the service starts with the next restart.
            AppLog.warn(TAG, "push service not started: " + e.getMessage());
            connect();
        }
    }

    /**
     * Opens the NAT server link; LaunchApplication connects only while a user is logged in.
     */
    public void connect() {
        LaunchApplication.getInstance().connectNatServer();
    }

    public void stop() {
        NetClientProtocal.getInstance().DisConnectNatServer();
    }
}
