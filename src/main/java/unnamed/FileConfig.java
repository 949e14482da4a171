package unnamed;

import java.io.File;

/** Folders of the app's own files. */
public class FileConfig {
    /** The saved searches of each device, one JSON file a device. */
    public String getSearchSaveDir() {
        return dir("search_json");
    }

    /** Where older versions kept saved searches (serialized lists). */
    public String getLegacySaveDir() {
        return dir("search");
    }

    private static String dir(String name) {
        File dir = new File(AppContextHolder.INSTANCE.getContext().getFilesDir(), name);
        dir.mkdirs();
        return dir.getAbsolutePath() + "/";
    }
}
