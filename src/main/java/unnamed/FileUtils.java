/*
 * Reads and writes whole files as UTF-8 text and moves files, creating missing parent folders
 * before a write or a move. Failures come back as null or false rather than as exceptions.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Whole-file text reads and writes, and moves.
 */
public class FileUtils {

    /**
     * Returns null when the file is missing or unreadable.
     */
    public static String readText(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        // The buffer is sized from the length on disk. The loop reads until the buffer is full,
        // since one read may return fewer bytes; a file that shrank meanwhile ends early, and only
        // the bytes read are decoded.
        byte[] data = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int off = 0;
            while (off < data.length) {
                int n = in.read(data, off, data.length - off);
                if (n < 0) break;
                off += n;
            }
            return new String(data, 0, off, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean writeText(String path, String text) {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        // An existing file is truncated and replaced.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns false when the source is missing or cannot be moved.
     */
    public static boolean moveFile(String from, String to) {
        File src = new File(from);
        if (!src.exists()) {
            return false;
        }
        File dst = new File(to);
        if (dst.getParentFile() != null) {
            dst.getParentFile().mkdirs();
        }
        // renameTo reports failure as false, for example when the target lies on another
        // filesystem.
        return src.renameTo(dst);
    }
}
