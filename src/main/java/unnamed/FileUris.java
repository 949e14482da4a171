package unnamed;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * content: uris for the app's own files, which other apps (a video player, a share target) may
 * read when the intent grants it. The provider is declared in the manifest with
 * res/xml/file_manager_paths.xml.
 */
public class FileUris {
    /** type is the MIME type the caller will set on its intent; the uri itself does not carry it. */
    public static Uri getContentUri(Context context, String type, File file) {
        AppLog.info("FileUris", "share " + file.getName() + " as " + type);
        return FileProvider.getUriForFile(context, context.getPackageName() + ".files", file);
    }
}
