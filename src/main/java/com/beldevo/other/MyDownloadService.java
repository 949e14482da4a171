/*
 * Downloads the app's own APK and installs it, showing progress in a notification. onCreate builds
 * the target path, creates a low-importance channel on Android O and later, and calls
 * showDownloadNotification with the fixed id 4096. That posts a 0% notification and hands the
 * address from UpdateConfig to the shared FileDownloader. The downloader reports back through the
 * Callback methods, which turn each change into a Message for DownloadHandler. The handler updates
 * the notification, launches the package installer on completion, or shows a toast and stops the
 * service on failure. downloadProgress holds the last percentage per notification id and is shared
 * by both sides.
 */
package com.beldevo.other;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.comelitgroup.tvtappandroid.R;
import com.beldevo.network.MainViewActivity;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import unnamed.GlobalUnit;
import unnamed.FileDownloader;
import unnamed.UpdateConfig;

public class MyDownloadService extends Service implements FileDownloader.Callback
{
    /**
     * The channel created in onCreate and the builder in showDownloadNotification use this id; on
     * Android O and later they must match for the notification to appear.
     */
    public static final String CHANNEL_ID = "app_update";
    /**
     * Built in onCreate as data root, download dir, then the app name plus ".apk". The same path
     * is the download target, the key passed to cancel, and the file handed to the installer.
     */
    public String apkPath = "";

    public NotificationCompat.Builder notificationBuilder;
    public NotificationManager notificationManager = null;
    public MyDownloadService.DownloadHandler handler;
    /**
     * Notification id mapped to its last reported percent. A key that is present marks that id's
     * download as started, and showDownloadNotification returns early for it.
     */
    public Map<Integer, Integer> downloadProgress = new HashMap<Integer, Integer>();
    public Context context = null;
    public FileDownloader downloader = null;
    /**
     * Set through setTotalSize; onProgress divides by it and compares against it, so it must be
     * set before progress arrives.
     */
    public int totalSize = 0;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service runs only by being started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        apkPath = GlobalUnit.dataRootPath + "/" + GlobalUnit.downloadDir + "/" + getResources().getString(R.string.app_name) + ".apk";

        notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // myLooper() here is the thread running onCreate, which for a Service is the main thread,
        // so handler work such as toasts and notifications runs there.
        handler = new DownloadHandler(Looper.myLooper(), this);
        context = this;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.Download_Downloading), NotificationManager.IMPORTANCE_LOW));
        }
        // The download begins as soon as the service is created; the empty string becomes the
        // notification title and the ticker prefix.
        showDownloadNotification(4096, "");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(null != downloader)
        {
            // Cancels by path so that a download still running stops when the service ends.
            downloader.cancel(apkPath);
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    /**
     * arg1 carries the notification id; obj carries either a text for a toast or the downloaded
     * File.
     */
    public class DownloadHandler extends Handler
    {
        // 下载失败
        private final static int MSG_DOWNLOAD_FAIL = 4;
        // 下载正常
        private final static int MSG_DOWNLOAD_READY = 0;
        // 下载完成
        private final static int MSG_DOWNLOAD_COMPLETED = 2;
        // 正在下载
        private final static int MSG_DOWNLOADING = 3;
        public Context context;

        public DownloadHandler(Looper looper, Context context)
        {
            super(looper);
            this.context = context;
        }

        @Override
        public void handleMessage(Message msg)
        {
            if (msg == null)
            {
                return;
            }

            switch (msg.what)
            {
	            case MSG_DOWNLOAD_FAIL:
	            {
	                // obj is the text built in onDownloadFailed. The handler then drops the
	                // progress entry, removes the notification, releases the downloader and stops
	                // the service.
	                Toast.makeText(context, (msg.obj.toString()), Toast.LENGTH_SHORT).show();
	                downloadProgress.remove(msg.arg1);
	                notificationManager.cancel(msg.arg1);
	                if (null != downloader)
	                {
	                    downloader.release();
	                    downloader = null;
	                }
	                MyDownloadService.this.stopSelf();
	                break;
	            }
	            case MSG_DOWNLOAD_READY:
	            {
	              	// Shows obj and forgets the id's progress, but leaves the notification and the
	              	// downloader untouched.
	              	Toast.makeText(context, (msg.obj.toString()), Toast.LENGTH_SHORT).show();
	                downloadProgress.remove(msg.arg1);
	                break;
	            }
	            case MSG_DOWNLOAD_COMPLETED:
	            {
	                PendingIntent contentIntent = PendingIntent.getActivity(MyDownloadService.this, msg.arg1, new Intent(MyDownloadService.this, MainViewActivity.class),
	                        PendingIntent.FLAG_IMMUTABLE);
	               	// The title is the "name" extra plus the completion string. The 100%
	               	// notification is posted and then cancelled at once, before the installer
	               	// opens the File in obj.
	               	notificationBuilder.setContentTitle(msg.getData().getString("name") + getResources().getString(R.string.Download_Download_Complete));
	               	notificationBuilder.setContentText("100%");
	               	notificationManager.notify(msg.arg1, notificationBuilder.build());
	                downloadProgress.remove(msg.arg1);
	                notificationManager.cancel(msg.arg1);
	                installApk((File) msg.obj, context);
	                break;
	            }
	            case MSG_DOWNLOADING:
	            {
	                PendingIntent contentIntent = PendingIntent.getActivity(MyDownloadService.this, msg.arg1, new Intent(MyDownloadService.this, MainViewActivity.class),
	                        PendingIntent.FLAG_IMMUTABLE);
		          	notificationBuilder.setContentTitle(msg.getData().getString("name") + getResources().getString(R.string.Download_Downloading));
	           		// Reads the stored percentage rather than msg.obj; onProgress stores it before
	           		// sending, so both hold the same value.
	           		notificationBuilder.setContentText(downloadProgress.get(msg.arg1) + "%");
	               	notificationManager.notify(msg.arg1, notificationBuilder.build());
	                break;
	            }
            }
        }
    }

    /**
     * Releases the downloader first, then opens the system installer and stops the service.
     * FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a Service, and the read grant
     * lets the installer open the content URI.
     */
    public final void installApk(File file, Context context)
    {
        if (null != downloader)
        {
            downloader.release();
            downloader = null;
        }
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // FileProvider builds a content URI with the authority packageName + ".files"; it throws
        // IllegalArgumentException if the file lies outside the paths set up for that authority.
        intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".files", file), "application/vnd.android.package-archive");
        startActivity(intent);
        
       this.stopSelf();
    }

    @Override
    public void setTotalSize(int size)
    {
        totalSize = size;
    }

    @Override
    public void onProgress(int value)
    {
        Message msg = null;
        // Example: value 2500 of totalSize 10000 gives 25. Computing in double keeps value*100
        // from overflowing int.
        int progress = (int) (value * 100.0 / totalSize);
        // Reaching or passing totalSize counts as completion, and the message carries a File for
        // apkPath.
        if (value >= totalSize)
        {
            msg = handler.obtainMessage(DownloadHandler.MSG_DOWNLOAD_COMPLETED, new File(apkPath));
        }
        else
        {
            msg = handler.obtainMessage(DownloadHandler.MSG_DOWNLOADING, progress);
        }
        
        // Skips a call whose percent equals the last one sent, so the notification changes at most
        // once per whole percent. The final call always passes because value < totalSize is false.
        if (progress == downloadProgress.get(4096) && value < totalSize)
        {
            return;
        }

        // Stored before sending because the MSG_DOWNLOADING case reads the text from this map.
        downloadProgress.put(4096, progress);
        Bundle data = new Bundle();
        data.putString("name", getResources().getString(R.string.app_name ));
        msg.setData(data);
        // The same id that onCreate used for the notification, so the handler updates that
        // notification.
        msg.arg1 = 4096;
        handler.sendMessage(msg);
    }

    @Override
    public void onDownloadFailed()
    {
        // The toast text is the app name plus the failure string; the handler also stops the
        // service.
        Message msg = handler.obtainMessage(DownloadHandler.MSG_DOWNLOAD_FAIL, getResources().getString(R.string.app_name ) + getResources().getString(R.string.Download_Download_Fail));
        msg.arg1 = 4096;
        handler.sendMessage(msg);
    }

    public void showDownloadNotification(int notificationId, String msg)
    {
        // A second call for an id that already has an entry neither posts another notification nor
        // starts another download.
        if (downloadProgress.containsKey(notificationId))
        {
            return;
        }

        @SuppressWarnings("deprecation")
		PendingIntent contentIntent = PendingIntent
                .getActivity(context, notificationId, new Intent(context, MainViewActivity.class), PendingIntent.FLAG_IMMUTABLE);

        // Seeded to 0 before the download starts, so the first comparison in onProgress finds a
        // value.
        downloadProgress.put(notificationId, 0);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, CHANNEL_ID);
        notificationBuilder.setSmallIcon(android.R.drawable.stat_sys_download);
        notificationBuilder.setTicker(msg + getResources().getString(R.string.Download_Start_Download));
        notificationBuilder.setContentTitle(msg);
        notificationBuilder.setContentText("0%");
        notificationBuilder.setWhen(System.currentTimeMillis());
        notificationBuilder.setContentIntent(contentIntent);
        notificationBuilder.setAutoCancel(true);
        // Ongoing keeps the user from swiping it away during the download; auto-cancel dismisses
        // it when tapped, which opens MainViewActivity.
        notificationBuilder.setOngoing(true);
        notificationBuilder.setDefaults(NotificationCompat.DEFAULT_LIGHTS);
        
        // The handler updates this one builder; only one is held, which matches the single id in
        // use.
        this.notificationBuilder = notificationBuilder;
        notificationManager.notify(notificationId, notificationBuilder.build());
        
        startDownload(notificationId, msg);
    }

    public final void startDownload(int notificationId, String msg)
    {
        UpdateConfig appInfo = UpdateConfig.getInstance();
        // The update config is loaded on first use from the device's single id, an app id and the
        // update channel; getUrl then supplies the download address.
        if (!appInfo.isLoaded())
        {
            String deviceId = GlobalUnit.buildAppId(getString(R.string.app_name ), 0);
            appInfo.load(GlobalUnit.getSingleId(context), deviceId, GlobalUnit.updateChannel);
        }
        String appurl = appInfo.getUrl(5);
        // The shared downloader gets its target and callback before start, so callbacks are in
        // place before any progress arrives.
        downloader = FileDownloader.getInstance();
        downloader.init(appurl, apkPath, this);
        downloader.setCallback(this);
        downloader.start();
    }
}
