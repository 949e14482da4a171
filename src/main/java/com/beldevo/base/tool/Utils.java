package com.beldevo.base.tool;

import android.app.Application;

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

    /**
     * Told when the whole app goes to the foreground or the background.
     */
    public interface AppStateListener {
        void onForeground();

        void onBackground();
    }
}
