package unnamed;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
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
