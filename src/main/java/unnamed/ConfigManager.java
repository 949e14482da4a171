/*
 * Keeps one shared list of configuration entries, reached through getInstance; setConfigs replaces
 * the whole list under the instance lock.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's configuration entries read from assets/config.json.
 */
public class ConfigManager {
    private static final ConfigManager INSTANCE = new ConfigManager();
    private final List<ConfigInfo> configs = new ArrayList<>();

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    public synchronized void setConfigs(Context context, List<ConfigInfo> list) {
        // Clearing first means a null list leaves no entries rather than the old ones.
        configs.clear();
        if (list != null) {
            configs.addAll(list);
        }
    }
}
