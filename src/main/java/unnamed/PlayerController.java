/*
 * init saves the window's brightness and the current orientation. show, hide and setPortrait each
 * recompute the system bars from the showing and portrait flags. handleBright maps the player's
 * 0..255 value onto the window's brightness. release clears showing and restores the saved
 * brightness, so init must come before any brightness change.
 */
package unnamed;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

/**
 * The window around the local video player: while a recording plays the system bars are hidden
 * (in portrait the status bar stays), and the player's brightness gesture sets the window's
 * brightness. release gives the window back as it was.
 */
public class PlayerController {
    public interface BrightCallback {
        /** isAuto: back to the system's brightness; value 0..255 otherwise. */
        void onBright(boolean isAuto, boolean isVideo, int value, boolean isDimming);
    }

    private final Activity activity;
    private float savedBrightness;
    private boolean portrait = true;
    private boolean showing;

    public PlayerController(Activity activity) {
        this.activity = activity;
    }

    public void init() {
        // Read before any change so release can put it back. Without init, release writes 0.
        savedBrightness = activity.getWindow().getAttributes().screenBrightness;
        // Anything other than landscape counts as portrait.
        portrait = activity.getResources().getConfiguration().orientation != android.content.res.Configuration.ORIENTATION_LANDSCAPE;
    }

    public void show() {
        showing = true;
        applyBars();
    }

    public void hide() {
        showing = false;
        applyBars();
    }

    public void setPortrait(boolean portrait) {
        this.portrait = portrait;
        applyBars();
    }

    public void handleBright(boolean isAuto, boolean isVideo, int value, boolean isDimming) {
        AppLog.d("PlayerController", "bright auto=" + isAuto + " video=" + isVideo + " value=" + value + " dimming=" + isDimming);
        // Auto gives BRIGHTNESS_OVERRIDE_NONE, which follows the system. Otherwise the value is
        // clamped to 1..255 and divided by 255: 128 gives about 0.502, and 0 gives 1/255, never
        // fully dark.
        setBrightness(isAuto ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE : Math.max(1, Math.min(255, value)) / 255f);
    }

    public void release() {
        showing = false;
        applyBars();
        setBrightness(savedBrightness);
    }

    private void setBrightness(float brightness) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // The change applies only through setAttributes below.
        params.screenBrightness = brightness;
        window.setAttributes(params);
    }

    private void applyBars() {
        Window window = activity.getWindow();
        WindowInsetsControllerCompat bars = WindowCompat.getInsetsController(window, window.getDecorView());
        // Hidden bars can be shown briefly by a swipe.
        bars.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        // All bars are shown first, then hidden by state. Changing orientation or showing then
        // leaves no bar hidden from the earlier state.
        bars.show(WindowInsetsCompat.Type.systemBars());
        if (showing) {
            // Portrait hides only the navigation bar; landscape hides status and navigation bars.
            bars.hide(portrait ? WindowInsetsCompat.Type.navigationBars() : WindowInsetsCompat.Type.systemBars());
        }
    }
}
