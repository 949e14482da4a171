package com.beldevo.base.tool;

import android.app.Application;

import com.comelitgroup.tvtappandroid.R;

/**
 * Holds the Application for the tool classes.
 */
public class Utils {
    private static Application app;

    public static void init(Application application) {
        app = application;
        ActivityUtils.track(application);
    }

    public static Application getApp() {
        return app;
    }

    /** The text shown when a request failed for a reason the app has no message for. */
    public static int getErrorTipRes() {
        return R.string.Request_Failed_Tip;
    }

    /**
     * Told when the whole app goes to the foreground or the background.
     */
    public interface AppStateListener {
        void onForeground();

        void onBackground();
    }
}
