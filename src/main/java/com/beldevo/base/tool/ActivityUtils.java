/*
 * Keeps a static list of live activities, fed by the lifecycle callbacks that track installs on
 * the Application. A created or resumed activity moves to the end of the list and a destroyed one
 * leaves it, so the list reads from oldest to most recently active. getTopActivity and
 * removeActivities only see activities reported after track has run.
 */
package com.beldevo.base.tool;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the app's live activities in the order they were last resumed.
 */
public class ActivityUtils {
    private static final List<Activity> activities = new ArrayList<>();

    static void track(Application app) {
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Removing before adding keeps each activity in the list once and moves a
                // returning one to the end instead of duplicating it.
                activities.remove(activity);
                activities.add(activity);
            }

            public void onActivityResumed(Activity activity) {
                activities.remove(activity);
                activities.add(activity);
            }

            public void onActivityDestroyed(Activity activity) {
                // Dropping destroyed activities keeps the list from holding dead references.
                activities.remove(activity);
            }

            public void onActivityStarted(Activity activity) {
            }

            public void onActivityPaused(Activity activity) {
            }

            public void onActivityStopped(Activity activity) {
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    /**
     * The last resumed activity that is not finishing, or null.
     */
    public static Activity getTopActivity() {
        // The scan runs from the end, so with [A, B] and B finishing, the result is A.
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (!activities.get(i).isFinishing()) {
                return activities.get(i);
            }
        }
        return null;
    }

    /**
     * Finishes every activity except those of the given class; those too when finishThatClass.
     */
    public static void removeActivities(Class<? extends Activity> cls, boolean finishThatClass) {
        // Looping over a copy means changes to the list during the loop cannot throw
        // ConcurrentModificationException.
        for (Activity activity : new ArrayList<>(activities)) {
            // With finishThatClass true the class test is skipped and every listed activity is
            // finished.
            if (finishThatClass || !cls.isInstance(activity)) {
                activity.finish();
            }
        }
    }
}
