package unnamed;

import android.app.Application;

/**
 * Records what kind of device the app runs on.
 */
public class PlatformHelper {
    public static void init(Application app) {
        GlobalUnit.isTablet = ScreenUtils.isTabletMode();
    }
}
