/*
 * Gathers app-wide helpers that each stand alone: a foreground and background tracker built on
 * activity lifecycle callbacks, the device's ANDROID_ID, the app's version name and label, and a
 * runtime permission check. The id and label helpers read from the LaunchApplication instance, so
 * they need it to exist.
 */
package com.beldevo.base.tool;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import com.beldevo.launch.LaunchApplication;

/**
 * App-wide facts: version, device id, permissions, and foreground/background changes.
 */
public class AppUtils {

    /**
     * Counts started activities: the listener hears onForeground when the first starts and
     * onBackground when the last stops.
     */
    public static void register(Application app, Utils.AppStateListener listener) {
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            // Each call to register gets its own counter, so registering twice counts twice.
            private int started;

            public void onActivityStarted(Activity activity) {
                // The post-increment tests the old value, so only the step from 0 to 1 fires.
                // Starting a second activity (1 to 2) fires nothing.
                if (started++ == 0) listener.onForeground();
            }

            public void onActivityStopped(Activity activity) {
                // Android starts the next activity before stopping the previous one, so switching
                // screens goes 1, 2, 1 and never reaches 0 here.
                if (--started == 0) listener.onBackground();
            }

            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            public void onActivityResumed(Activity activity) {
            }

            public void onActivityPaused(Activity activity) {
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public static String getDeviceId() {
        String id = Settings.Secure.getString(LaunchApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null ANDROID_ID is reported as an empty string.
        return id == null ? "" : id;
    }

    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A package that cannot be found gives an empty string rather than an exception.
            return "";
        }
    }

    public static String getAppName() {
        Context context = LaunchApplication.getInstance();
        return context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
    }

    public static boolean isPermissionGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
