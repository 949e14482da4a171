package unnamed;

import android.net.Uri;

/**
 * Where the files of an app update are: on the update server named by the setting
 * GlobalUnit.updateServerUrl, under the release channel and the app's id. load() takes who asks
 * (the phone's id, the app's id, the channel); getUrl(5) is then the address of the installable
 * package.
 */
public class UpdateConfig {
    /** The installable package (APK). */
    public static final int TYPE_APK = 5;
    private static final UpdateConfig INSTANCE = new UpdateConfig();

    private String clientId = "";
    private String appId = "";
    private String channel = "";
    private boolean loaded;

    public static UpdateConfig getInstance() {
        return INSTANCE;
    }

    public synchronized boolean isLoaded() {
        return loaded;
    }

    public synchronized void load(String clientId, String appId, String channel) {
        this.clientId = clientId == null ? "" : clientId;
        this.appId = appId == null ? "" : appId;
        this.channel = channel == null ? "" : channel;
        loaded = true;
    }

    /** The address of one file of the update; "" before load() and for a type with no file. */
    public synchronized String getUrl(int type) {
        if (!loaded || type != TYPE_APK) {
            return "";
        }
        return GlobalUnit.updateServerUrl + "/" + Uri.encode(channel) + "/" + Uri.encode(appId) + ".apk?client="
                + Uri.encode(clientId);
    }
}
