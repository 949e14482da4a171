package unnamed;

import com.beldevo.filemanager.bean.ImageDayItem;

import java.io.File;
import java.util.ArrayList;

/** The folder of the snapshots the live view saves (inside the file manager's root), and its files grouped by day. */
public class ImageFileUtils {

    /** The snapshot folder: Image in the app's storage folder. */
    public static String getImageDir() {
        return new File(StorageUtil.getRootPath(), "Image").getAbsolutePath();
    }

    /** The files of dir grouped by the day they were saved, newest first. */
    public static ArrayList<ImageDayItem> loadDayItems(String dir) {
        return StorageUtil.listFiles(dir);
    }
}
