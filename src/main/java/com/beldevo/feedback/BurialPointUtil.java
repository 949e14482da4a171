package com.beldevo.feedback;

import android.content.Context;
import android.content.SharedPreferences;

import com.beldevo.launch.LaunchApplication;

/**
 * Usage points of the app's menus: each click event is counted in the app's "burial_point"
 * preferences, under the event's name, for the usage report.
 */
public class BurialPointUtil {
    private static final BurialPointUtil INSTANCE = new BurialPointUtil();

    public static BurialPointUtil getInstance() {
        return INSTANCE;
    }

    public void sendClickEventMenuFileSearch() {
        count("menu_file_search");
    }

    public void sendClickEventMenuFileAdvSearch() {
        count("menu_file_adv_search");
    }

    private void count(String event) {
        SharedPreferences prefs = LaunchApplication.getInstance().getSharedPreferences("burial_point", Context.MODE_PRIVATE);
        prefs.edit().putInt(event, prefs.getInt(event, 0) + 1).apply();
    }
}
