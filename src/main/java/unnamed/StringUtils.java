package unnamed;

import java.util.List;
import java.util.Locale;

public class StringUtils {
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isEmptyList(List<?> list) {
        return list == null || list.isEmpty();
    }

    /** A picture file by its extension: .jpg, .jpeg, .png or .bmp, in any case. */
    public static boolean isImage(String path) {
        return hasExtension(path, ".jpg", ".jpeg", ".png", ".bmp");
    }

    /** A recording by its extension: .mp4 or .avi, in any case. */
    public static boolean isVideo(String path) {
        return hasExtension(path, ".mp4", ".avi");
    }

    private static boolean hasExtension(String path, String... extensions) {
        if (path == null) {
            return false;
        }
        String lower = path.toLowerCase(Locale.US);
        for (String extension : extensions) {
            if (lower.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }
}
