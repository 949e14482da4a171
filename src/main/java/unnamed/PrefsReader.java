/*
 * All reads and writes go to one private SharedPreferences file, looked up from the application on
 * each call. Reads fall back to false, 0 or "", or to the caller's default. Writes use apply. The
 * login helpers store under the fixed keys "loginToken", "userId" and "hasLoggedIn".
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.beldevo.launch.LaunchApplication;

/**
 * The app's key-value settings, kept in one SharedPreferences file.
 */
public class PrefsReader {
    public static final String FILE_NAME = "app_prefs";

    /**
     * LaunchApplication.getInstance() must already exist before any read or write.
     */
    private static SharedPreferences prefs() {
        return LaunchApplication.getInstance().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean def) {
        return prefs().getBoolean(key, def);
    }

    public static void putBoolean(String key, boolean value) {
        // apply updates memory at once and writes the disk later, with no result reported.
        prefs().edit().putBoolean(key, value).apply();
    }

    public static int getInt(String key) {
        return prefs().getInt(key, 0);
    }

    public static int getInt(String key, int def) {
        return prefs().getInt(key, def);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static String getString(String key) {
        // A missing key gives "".
        return prefs().getString(key, "");
    }

    public static void put(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static void remove(String key) {
        prefs().edit().remove(key).apply();
    }

    public static void setLoginToken(String token) {
        // Read back with getString("loginToken").
        put("loginToken", token);
    }

    public static void saveUserId(String userId) {
        put("userId", userId);
    }

    /**
     * Saves the user id and marks that a user has logged in on this phone.
     */
    public static void saveUserIdAndFlag(String userId) {
        saveUserId(userId);
        // Two separate edits: the user id is applied first, then the flag.
        putBoolean("hasLoggedIn", true);
    }
}
