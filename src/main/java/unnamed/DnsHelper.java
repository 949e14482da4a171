package unnamed;

import com.beldevo.user.model.bean.UserInfoBeanNew;

import java.io.File;

/**
 * Host names of addresses, and the paths of the app's data: the old ones in the data root and
 * the new ones in the logged-in user's folder under it.
 */
public class DnsHelper {
    private static String userDir;

    /**
     * "host:port" or "[v6]:port" gives the host alone; an address without a port is returned as
     * it is.
     */
    public static String getHost(String address) {
        if (address == null) {
            return "";
        }
        if (address.startsWith("[")) {
            int end = address.indexOf(']');
            return end > 0 ? address.substring(1, end) : address;
        }
        int colon = address.indexOf(':');
        return colon >= 0 && colon == address.lastIndexOf(':') ? address.substring(0, colon) : address;
    }

    private static String getUserDir() {
        if (userDir == null) {
            String userId = UserInfoBeanNew.Companion.getUserId();
            userDir = GlobalUnit.dataRootPath + File.separator + (userId.isEmpty() ? "default" : userId);
        }
        return userDir;
    }

    public static void prepare() {
        new File(getUserDir()).mkdirs();
    }

    public static void clearCache() {
        userDir = null;
    }

    public static void reloadCache() {
        clearCache();
        prepare();
    }

    public static String getOldDataPath() {
        return GlobalUnit.dataRootPath + GlobalUnit.dataFileName;
    }

    public static String getNewDataPath() {
        return getUserDir() + GlobalUnit.dataFileName;
    }

    public static String getOldConfigPath() {
        return GlobalUnit.dataRootPath + "/config.json";
    }

    public static String getNewConfigPath() {
        return getUserDir() + "/config.json";
    }

    public static String getBackupFilePath(boolean inUserDir) {
        return (inUserDir ? getUserDir() : GlobalUnit.dataRootPath) + GlobalUnit.backupNewFileName;
    }

    public static String msgIdFilePath() {
        return getUserDir() + "/msg_ids.json";
    }
}
