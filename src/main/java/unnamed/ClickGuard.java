package unnamed;

import android.os.SystemClock;

/** Drops a second tap that follows the first within half a second. */
public class ClickGuard {
    private static final long INTERVAL_MS = 500;
    private static long lastClick;

    /** True for a tap too close to the one before; records the tap otherwise. */
    public static synchronized boolean isBlocked() {
        long now = SystemClock.elapsedRealtime();
        if (lastClick != 0 && now - lastClick < INTERVAL_MS) {
            return true;
        }
        lastClick = now;
        return false;
    }
}
