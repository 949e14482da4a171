package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Writes recordings backed up from devices to files, one per backup task, named by the task id:
 * filesPath/backup/ID.bak while it runs. Each frame is stored as a 40-byte little-endian header
 * (kind 0 video / 1 audio, key frame flag, width, height, rate, codec or record flag, timestamp,
 * timestamp extension, data length) and the frame data. A completed backup is renamed ID.dat; a
 * failed or stopped one is deleted.
 */
public class BackupManager {
    private static final BackupManager INSTANCE = new BackupManager();

    private final ConcurrentHashMap<String, OutputStream> tasks = new ConcurrentHashMap<>();

    public static BackupManager getInstance() {
        return INSTANCE;
    }

    private static File fileOf(String id, String suffix) {
        return new File(GlobalUnit.filesPath + "/backup", id + suffix);
    }

    public void addTask(String id) {
        File file = fileOf(id, ".bak");
        file.getParentFile().mkdirs();
        try {
            tasks.put(id, new BufferedOutputStream(new FileOutputStream(file)));
        } catch (IOException e) {
            AppLog.e("BackupManager", "cannot start backup " + id + ": " + e);
        }
    }

    public void writeVideo(Channel channel, byte[] data, int length, boolean keyFrame, int width, int height, int recordFlag,
            int frameRate, long timestamp, int timestampExt) {
        write(channel.getId(), 0, keyFrame, width, height, frameRate, recordFlag, timestamp, timestampExt, data, length);
    }

    public void writeMedia(Channel channel, int playRate, byte[] data, int length, long timestamp, int timestampExt, int codecType) {
        write(channel.getId(), 1, false, 0, 0, playRate, codecType, timestamp, timestampExt, data, length);
    }

    private void write(String id, int kind, boolean keyFrame, int width, int height, int rate, int codec, long timestamp,
            int timestampExt, byte[] data, int length) {
        OutputStream out = tasks.get(id);
        if (out == null || length < 0) {
            return;
        }
        ByteBuffer header = ByteConverter.writer(40).putInt(kind).putInt(keyFrame ? 1 : 0).putInt(width).putInt(height)
                .putInt(rate).putInt(codec).putLong(timestamp).putInt(timestampExt).putInt(length);
        try {
            synchronized (out) {
                out.write(header.array());
                out.write(data, 0, length);
            }
        } catch (IOException e) {
            failTask(id, -1);
        }
    }

    /** The backup is whole: its file becomes ID.dat. */
    public void completeTask(String id) {
        if (close(id)) {
            fileOf(id, ".bak").renameTo(fileOf(id, ".dat"));
        }
    }

    public void failTask(String id, int errorCode) {
        AppLog.e("BackupManager", "backup " + id + " failed: " + errorCode);
        if (close(id)) {
            fileOf(id, ".bak").delete();
        }
    }

    /** The connection of the session at serverAddress ended: every running backup stops. */
    public void stopAll(String serverAddress) {
        for (String id : tasks.keySet()) {
            failTask(id, -2);
        }
    }

    /** Writes out what is buffered, e.g. before the app may be killed. */
    public void flush() {
        for (OutputStream out : tasks.values()) {
            try {
                synchronized (out) {
                    out.flush();
                }
            } catch (IOException e) {
                AppLog.e("BackupManager", "flush failed: " + e);
            }
        }
    }

    public boolean isBackingUp() {
        return !tasks.isEmpty();
    }

    /** The backup files, newest first: complete ones (.dat) and running ones (.bak). */
    public List<BackupItem> getFileList() {
        return listFiles(new File(GlobalUnit.filesPath + "/backup"));
    }

    static List<BackupItem> listFiles(File dir) {
        ArrayList<BackupItem> list = new ArrayList<>();
        File[] files = dir.listFiles((folder, name) -> name.endsWith(".dat") || name.endsWith(".bak"));
        if (files != null) {
            for (File file : files) {
                list.add(itemOf(file));
            }
        }
        Collections.sort(list, (a, b) -> Long.compare(b.time, a.time));
        return list;
    }

    static BackupItem itemOf(File file) {
        BackupItem item = new BackupItem();
        item.path = file.getAbsolutePath();
        item.name = file.getName();
        item.identify = file.getName().replaceFirst("\\.(dat|bak)$", "");
        item.size = file.length();
        item.time = file.lastModified();
        item.complete = file.getName().endsWith(".dat");
        return item;
    }

    /** Hands a complete backup file to an app that views it. */
    public void openFile(String path) {
        File file = new File(path);
        Context context = AppContextHolder.INSTANCE.getContext();
        try {
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".files", file);
            Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/octet-stream")
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (IllegalArgumentException | ActivityNotFoundException e) {
            AppLog.e("BackupManager", "cannot open " + path + ": " + e);
        }
    }

    public boolean deleteFile(String path) {
        return new File(path).delete();
    }

    /** Names the file after the time it was made: backup_yyyyMMdd_HHmmss; returns the new path. */
    public String renameFile(String path) {
        File file = new File(path);
        String suffix = path.endsWith(".bak") ? ".bak" : ".dat";
        if (suffix.equals(".bak") && tasks.containsKey(file.getName().replaceFirst("\\.bak$", ""))) {
            return path;
        }
        String name = "backup_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date(file.lastModified()));
        File target = new File(file.getParentFile(), name + suffix);
        for (int n = 1; target.exists() && !target.equals(file); n++) {
            target = new File(file.getParentFile(), name + "_" + n + suffix);
        }
        return file.renameTo(target) ? target.getAbsolutePath() : path;
    }

    /** Keeps what an ended, unfinished backup wrote: its .bak file becomes a .dat file. */
    public void restore(String id) {
        if (!tasks.containsKey(id)) {
            fileOf(id, ".bak").renameTo(fileOf(id, ".dat"));
        }
    }

    private boolean close(String id) {
        OutputStream out = tasks.remove(id);
        if (out == null) {
            return false;
        }
        try {
            synchronized (out) {
                out.close();
            }
        } catch (IOException e) {
            AppLog.e("BackupManager", "close failed: " + e);
        }
        return true;
    }
}
