package unnamed;

import android.content.Context;

public class SystemInfoUtil {
    /**
     * The push token of this phone.
     */
    public static String getDeviceToken(Context context) {
        return GlobalUnit.deviceToken;
    }
}
