package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.util.LruCache;

import com.beldevo.filemanager.bean.ImageDayItem;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The snapshots and recordings the app saved: every picture (StringUtils.isImage) and recording
 * (StringUtils.isVideo) in the app's storage folder, FileStore's root, and its sub-folders. Files
 * are grouped by the local day they were saved (their last-modified time), newest day and newest
 * file first.
 */
public class StorageUtil {
    /** All saved files as the search last read them; cleared by clearCache. */
    private static ArrayList<SearchFileInfo> allFiles;
    private static final LruCache<String, Bitmap> thumbnails = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    public static String getRootPath() {
        return FileStore.getInstance().getRootPath();
    }

    public static ArrayList<ImageDayItem> listFiles(String dir) {
        ArrayList<ImageDayItem> days = new ArrayList<>();
        for (SearchFileInfo info : scan(dir)) {
            ImageDayItem day = days.isEmpty() ? null : days.get(days.size() - 1);
            if (day == null || !day.mDay.equals(info.day)) {
                day = new ImageDayItem();
                day.mDay = info.day;
                days.add(day);
            }
            ImageDayItem.ImageItem item = new ImageDayItem.ImageItem();
            item.mPath = info.path;
            item.strInfo = info.name;
            item.mTime = info.time;
            day.mList.add(item);
        }
        return days;
    }

    /** The saved files, newest first, read once and kept until clearCache; deleted ones are left out. */
    public static ArrayList<SearchFileInfo> getAllFiles() {
        if (allFiles == null) {
            allFiles = scan(getRootPath());
        }
        ArrayList<SearchFileInfo> files = new ArrayList<>();
        for (SearchFileInfo info : allFiles) {
            if (new File(info.path).exists()) {
                files.add(info);
            }
        }
        return files;
    }

    public static ArrayList<SearchFileInfo> filterByKeyword(List<SearchFileInfo> files, String keyword) {
        return filterByKeywords(files, new String[]{keyword});
    }

    /** The files that match every keyword (SearchFileInfo.matches); empty keywords are skipped. */
    public static ArrayList<SearchFileInfo> filterByKeywords(List<SearchFileInfo> files, String[] keywords) {
        ArrayList<SearchFileInfo> result = new ArrayList<>();
        for (SearchFileInfo info : files) {
            boolean all = true;
            for (String keyword : keywords) {
                all &= info.matches(keyword);
            }
            if (all) {
                result.add(info);
            }
        }
        return result;
    }

    /**
     * The files saved on the days fromDay to toDay (yyyy-MM-dd, both included); type 0 keeps all,
     * 1 pictures only, 2 recordings only.
     */
    public static ArrayList<SearchFileInfo> filterByDate(List<SearchFileInfo> files, String fromDay, String toDay, int type) {
        ArrayList<SearchFileInfo> result = new ArrayList<>();
        for (SearchFileInfo info : files) {
            boolean inType = type == 0 || (type == 1 ? StringUtils.isImage(info.path) : StringUtils.isVideo(info.path));
            if (inType && info.day.compareTo(fromDay) >= 0 && info.day.compareTo(toDay) <= 0) {
                result.add(info);
            }
        }
        return result;
    }

    /** The files as result rows: a heading before the files of each day, in the files' order. */
    public static ArrayList<SearchResultItem> toResultItems(List<SearchFileInfo> files) {
        ArrayList<SearchResultItem> rows = new ArrayList<>();
        String day = null;
        for (SearchFileInfo info : files) {
            if (!info.day.equals(day)) {
                day = info.day;
                SearchResultItem heading = new SearchResultItem();
                heading.day = day;
                rows.add(heading);
            }
            SearchResultItem row = new SearchResultItem();
            row.day = day;
            row.file = info;
            rows.add(row);
        }
        return rows;
    }

    public static void clearCache() {
        allFiles = null;
    }

    /** Drops the kept listing and the thumbnails. */
    public static void release() {
        clearCache();
        thumbnails.evictAll();
    }

    /** decodeBitmap kept for the grids until release; not to be recycled by its users. */
    public static Bitmap loadThumbnail(String path, int size) {
        File file = new File(path);
        String key = path + "@" + file.lastModified() + "/" + size;
        Bitmap bitmap = thumbnails.get(key);
        if (bitmap == null) {
            bitmap = decodeBitmap(path, size);
            if (bitmap != null) {
                thumbnails.put(key, bitmap);
            }
        }
        return bitmap;
    }

    /**
     * The picture scaled down by a power of two until its longer side is at most about maxSide; for
     * a recording, a frame of it. Null when the file cannot be read.
     */
    public static Bitmap decodeBitmap(String path, int maxSide) {
        if (StringUtils.isVideo(path)) {
            int kind = maxSide > 512 ? MediaStore.Images.Thumbnails.FULL_SCREEN_KIND : MediaStore.Images.Thumbnails.MINI_KIND;
            return ThumbnailUtils.createVideoThumbnail(path, kind);
        }
        byte[] data = new byte[(int) new File(path).length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(path))) {
            in.readFully(data);
        } catch (IOException e) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= maxSide) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    private static ArrayList<SearchFileInfo> scan(String dir) {
        ArrayList<SearchFileInfo> files = new ArrayList<>();
        collect(new File(dir), files);
        Collections.sort(files, (a, b) -> Long.compare(b.time, a.time));
        return files;
    }

    private static void collect(File dir, List<SearchFileInfo> out) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        SimpleDateFormat textFormat = new SimpleDateFormat("yyyy MM dd HH:mm:ss", Locale.US);
        for (File child : children) {
            String path = child.getAbsolutePath();
            if (child.isDirectory()) {
                collect(child, out);
            } else if (StringUtils.isImage(path) || StringUtils.isVideo(path)) {
                SearchFileInfo info = new SearchFileInfo();
                info.path = path;
                String name = child.getName();
                info.name = name.substring(0, name.lastIndexOf('.'));
                info.time = child.lastModified();
                info.day = dayFormat.format(new Date(info.time));
                info.dateText = textFormat.format(new Date(info.time));
                out.add(info);
            }
        }
    }
}
