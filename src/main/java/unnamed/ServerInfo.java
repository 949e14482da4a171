package unnamed;

import android.content.Context;

/**
 * The cloud servers the app uses, listed in GlobalUnit.serverList.
 */
public class ServerInfo {
    public static class ServerEntry {
        public String address;

        public ServerEntry(String address) {
            this.address = address;
        }
    }

    /**
     * Lists the primary and the backup server of this app.
     */
    public void init(Context context, String packageName) {
        GlobalUnit.serverList.clear();
        GlobalUnit.serverList.add(new ServerEntry(GlobalUnit.primaryServerAddress));
        GlobalUnit.serverList.add(new ServerEntry(GlobalUnit.backupServerAddress));
    }
}
