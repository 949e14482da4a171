package unnamed;

import com.beldevo.launch.LaunchApplication;

/**
 * The id of this installation of the app.
 */
public class ClientInfo {
    public static String getId() {
        return GlobalUnit.getSingleId(LaunchApplication.getInstance());
    }
}
