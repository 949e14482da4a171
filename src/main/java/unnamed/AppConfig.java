package unnamed;

import com.beldevo.launch.LaunchApplication;

/**
 * Settings of the push service.
 */
public class AppConfig {
    private static final AppConfig INSTANCE = new AppConfig();

    public static AppConfig getInstance() {
        return INSTANCE;
    }

    /** The tag of the push service's wake lock, "package:push". */
    public String getTag() {
        return LaunchApplication.getInstance().getPackageName() + ":push";
    }
}
