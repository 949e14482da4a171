package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one file over HTTP into a local path on its own thread. The callback hears the size
 * (before the first bytes), the bytes received so far, and a failure; the file is complete when
 * the bytes received reach the size. A failed or cancelled download leaves no file behind.
 */
public class FileDownloader {
    public interface Callback {
        void setTotalSize(int size);

        void onProgress(int received);

        void onDownloadFailed();
    }

    private static final FileDownloader INSTANCE = new FileDownloader();

    private String url = "";
    private String path = "";
    private volatile Callback callback;
    private Thread worker;
    private String workerPath = "";

    public static FileDownloader getInstance() {
        return INSTANCE;
    }

    public synchronized void init(String url, String path, Callback callback) {
        this.url = url == null ? "" : url;
        this.path = path == null ? "" : path;
        this.callback = callback;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /** Starts downloading url into path; a download still running into that path goes on alone. */
    public synchronized void start() {
        if (worker != null && worker.isAlive() && path.equals(workerPath)) {
            return;
        }
        if (worker != null) {
            worker.interrupt();
        }
        workerPath = path;
        final String from = url;
        final File to = new File(path);
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                download(from, to);
            }
        }, "FileDownloader");
        worker.start();
    }

    /** Stops the download into path, if one runs. */
    public synchronized void cancel(String path) {
        if (worker != null && this.path.equals(path)) {
            worker.interrupt();
            worker = null;
        }
    }

    /** Forgets the callback: a download still running reports to no one. */
    public void release() {
        callback = null;
    }

    private synchronized boolean isCurrent() {
        return worker == Thread.currentThread() && !Thread.currentThread().isInterrupted();
    }

    private void download(String from, File to) {
        HttpURLConnection connection = null;
        long received = 0;
        try {
            connection = (HttpURLConnection) new URL(from).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + from);
            }
            long total = connection.getContentLengthLong();
            if (total > 0) {
                report(total, -1);
            }
            File folder = to.getParentFile();
            if (folder != null && !folder.isDirectory() && !folder.mkdirs()) {
                throw new IOException("cannot create " + folder);
            }
            byte[] buffer = new byte[8192];
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(to)) {
                for (int n; (n = in.read(buffer)) != -1; ) {
                    if (!isCurrent()) {
                        throw new IOException("cancelled");
                    }
                    out.write(buffer, 0, n);
                    received += n;
                    if (total > 0 && received < total) {
                        report(-1, received);
                    }
                }
            }
            if (total > 0 && received < total) {
                throw new IOException("connection closed after " + received + " of " + total + " bytes");
            }
            // the file is closed: now the size (when the server gave none, what came) is reached
            report(total > 0 ? -1 : received, received);
        } catch (IOException | RuntimeException e) {
            AppLog.e("FileDownloader", "download of " + from + " failed: " + e);
            deleteIfOwned(to);
            Callback listener = callback;
            if (listener != null && isCurrent()) {
                listener.onDownloadFailed();
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** Deletes the file unless a newer download writes into the same path. */
    private synchronized void deleteIfOwned(File to) {
        if (worker == null || worker == Thread.currentThread() || !to.equals(new File(workerPath))) {
            to.delete();
        }
    }

    /** Tells the callback a size (when not -1) and then the bytes received (when not -1). */
    private void report(long total, long received) {
        Callback listener = callback;
        if (listener == null || !isCurrent()) {
            return;
        }
        if (total >= 0) {
            listener.setTotalSize((int) total);
        }
        if (received >= 0) {
            listener.onProgress((int) received);
        }
    }
}
