/*
 * Lists a device's cloud recordings and lets each clip be played, downloaded into app storage or
 * removed. onCreate finds the device by the address extra, asks the cloud for its valid channels
 * and keeps the first, then loadDates fills one row per day. A day row runs loadClips, which pages
 * through that day's clips with loadClipPage. Play and download first ask for the clip's video
 * through withVideo; download copies the file and records it in a per-account download database,
 * whose rows showDownloads lists. Each cloud answer passes through Answer onto the main thread,
 * and the steps share sn, channel and day.
 */
package com.beldevo.cloud;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.beldevo.cloudstorage.bean.CloudFileDownloadRequest;
import com.beldevo.user.model.bean.UserInfoBeanNew;
import com.comelitgroup.tvtappandroid.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import unnamed.BaseActivity;
import unnamed.CloudRecordApi;
import unnamed.CloudRecordService;
import unnamed.DeviceInfo2;
import unnamed.DeviceManager;
import unnamed.DownloadListHelper;
import unnamed.DownloadRecord;
import unnamed.ResultCallback;
import unnamed.ThreadPool;
import unnamed.ThreadUtils;
import unnamed.ToastUtils;

/**
 * A device's cloud recordings (the live view's cloud icon opens it with the device's address in
 * CloudVideoKEYADDRESS): the days of the last month with clips of the device's first channel kept
 * in the cloud, the clips of the day chosen, each played, downloaded or removed, and the clips
 * downloaded by the signed-in account.
 */
@Route(path = "/home/CloudStorageActivity")
public class CloudStorageActivity extends BaseActivity {
    public static final String EXTRA_ADDRESS = "CloudVideoKEYADDRESS";
    /**
     * Width of the date window in loadDates: the request runs from 30 days (2,592,000 seconds)
     * before now up to now.
     */
    private static final int DAYS_SHOWN = 30;
    /**
     * Clips asked for per getRecordList call; further pages are requested while the cloud keeps
     * returning a new lastId.
     */
    private static final int PAGE_SIZE = 50;

    /** A clip as the cloud lists it (times in seconds). */
    public static class Clip {
        public String id;
        /**
         * Epoch seconds; rowOf multiplies by 1000 to format it, and download narrows it to int.
         */
        public long startTime;
        public long endTime;
        public String alarmType;
        /**
         * The data centre holding the clip; withVideo and remove send it back with their requests.
         */
        public String dcUrl;
        /**
         * Only entries from getVideoList are used for their url, and withVideo refuses an empty
         * one before play or download.
         */
        public String url;
    }

    /** A page of clips or videos. */
    public static class ClipPage {
        public List<Clip> list;
        /**
         * Paging cursor that loadClipPage passes back to get the next page.
         */
        public String lastId;
    }

    private final CloudRecordService api = new CloudRecordApi();
    /**
     * Opened in onCreate and closed in onDestroy; holds download records keyed by account.
     */
    private DownloadListHelper downloads;
    private LinearLayout dateList;
    private LinearLayout clipList;
    private LinearLayout downloadList;
    private TextView status;
    private VideoView player;
    /**
     * Set only once a device with a serial is found; without one, no cloud call is made.
     */
    private String sn;
    /**
     * The first channel the cloud reports as valid; only that channel's records are shown.
     */
    private int channel;
    /**
     * The day picked last; pages for any other day are dropped, and a removal reloads this day.
     */
    private String day;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_storage);
        dateList = findViewById(R.id.llCloudDates);
        clipList = findViewById(R.id.llCloudClips);
        downloadList = findViewById(R.id.llCloudDownloads);
        status = findViewById(R.id.tvCloudStatus);
        player = findViewById(R.id.vvCloudPlayer);
        findViewById(R.id.tvCloudBack).setOnClickListener(view -> finish());
        downloads = new DownloadListHelper(this, "cloud_downloads.db", null, 1);
        // Runs before the device lookup, so past downloads are listed even when the device is
        // missing.
        showDownloads();

        DeviceInfo2 device = DeviceManager.INSTANCE.findDeviceByAddress(getIntent().getStringExtra(EXTRA_ADDRESS), false);
        // With no device or no serial the screen stops here and only the download list shows.
        if (device == null || TextUtils.isEmpty(device.getDeviceSN())) {
            status.setText(R.string.cloud_no_device);
            return;
        }
        ((TextView) findViewById(R.id.tvCloudTitle)).setText(device.getServerName());
        sn = device.getDeviceSN();
        api.getValidChannelList(sn, new Answer<List<Integer>>() {
            @Override
            void onAnswer(List<Integer> channels) {
                // A null or empty channel list ends loading with the no-records text.
                if (channels == null || channels.isEmpty()) {
                    status.setText(R.string.cloud_no_records);
                    return;
                }
                channel = channels.get(0);
                loadDates();
            }
        });
    }

    private void loadDates() {
        long end = System.currentTimeMillis() / 1000;
        // For example, with end = 1,700,000,000 the request covers 1,697,408,000 to 1,700,000,000.
        api.getRecordDates(sn, channel, end - TimeUnit.DAYS.toSeconds(DAYS_SHOWN), end, new Answer<List<String>>() {
            @Override
            void onAnswer(List<String> dates) {
                dateList.removeAllViews();
                status.setText(dates == null || dates.isEmpty() ? R.string.cloud_no_records : R.string.cloud_pick_day);
                // A null list is treated as empty, so the old rows are cleared and none are added.
                for (String date : dates == null ? Collections.<String>emptyList() : dates) {
                    TextView row = new TextView(CloudStorageActivity.this);
                    row.setPadding(24, 16, 24, 16);
                    row.setText(date);
                    row.setOnClickListener(view -> loadClips(date));
                    dateList.addView(row);
                }
            }
        });
    }

    /** The clips of the day (yyyy-MM-dd, this phone's time zone). */
    private void loadClips(String date) {
        // Set before parsing, so pages still arriving for the previous day are ignored even if
        // this date fails to parse.
        day = date;
        long start;
        try {
            // Parsed as midnight in the phone's default time zone; Locale.US keeps the digits
            // Western.
            start = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date).getTime() / 1000;
        } catch (ParseException e) {
            // An unparsable date loads nothing and leaves the old rows.
            return;
        }
        // Last second of the day: start + 86,399.
        long end = start + TimeUnit.DAYS.toSeconds(1) - 1;
        // An empty lastId marks the first page.
        loadClipPage(date, start, end, "");
    }

    /** One page of the day's clips, then the next while the cloud gives a next id. */
    private void loadClipPage(String date, long start, long end, String lastId) {
        api.getRecordList(0, sn, channel, "", start, end, lastId, PAGE_SIZE, new Answer<ClipPage>() {
            @Override
            void onAnswer(ClipPage page) {
                // A page for a day no longer picked is dropped, so its rows don't mix into the new
                // day's list.
                if (!date.equals(day)) {
                    return;
                }
                List<Clip> clips = page == null || page.list == null ? Collections.emptyList() : page.list;
                // Only the first page clears the list and sets the status; later pages append.
                if (TextUtils.isEmpty(lastId)) {
                    clipList.removeAllViews();
                    status.setText(clips.isEmpty() ? getString(R.string.cloud_no_records) : date);
                }
                for (Clip clip : clips) {
                    clipList.addView(rowOf(clip));
                }
                // The next page is requested only when this page had clips and brought a non-empty
                // lastId different from the one sent, so the same page is never requested twice in
                // a row.
                if (!clips.isEmpty() && !TextUtils.isEmpty(page.lastId) && !page.lastId.equals(lastId)) {
                    loadClipPage(date, start, end, page.lastId);
                }
            }
        });
    }

    private View rowOf(Clip clip) {
        View row = LayoutInflater.from(this).inflate(R.layout.item_cloud_clip, clipList, false);
        // A new formatter per row, in the phone's time zone, for the start and end times.
        SimpleDateFormat time = new SimpleDateFormat("HH:mm:ss", Locale.US);
        ((TextView) row.findViewById(R.id.tvCloudClipTime)).setText(time.format(new Date(clip.startTime * 1000))
                + " - " + time.format(new Date(clip.endTime * 1000)) + " " + clip.alarmType);
        // Play and download both go through withVideo, because the playable url comes from
        // getVideoList and not from the listed clip.
        row.findViewById(R.id.tvCloudClipPlay).setOnClickListener(view -> withVideo(clip, this::play));
        row.findViewById(R.id.tvCloudClipDownload).setOnClickListener(view -> withVideo(clip, this::download));
        // Removal uses the listed clip's id and data centre directly.
        row.findViewById(R.id.tvCloudClipRemove).setOnClickListener(view -> remove(clip));
        return row;
    }

    private interface VideoUser {
        void use(Clip video);
    }

    /** Asks the clip's data centre for the clip's video, then hands it on. */
    private void withVideo(Clip clip, VideoUser user) {
        // Asks the clip's data centre for at most one video spanning the clip's start to end; only
        // the first entry is used.
        api.getVideoList(clip.dcUrl, sn, channel, clip.startTime, clip.endTime, "", 1, new Answer<ClipPage>() {
            @Override
            void onAnswer(ClipPage page) {
                // Any missing page, list, entry or url ends with a toast and no play or download.
                if (page == null || page.list == null || page.list.isEmpty() || TextUtils.isEmpty(page.list.get(0).url)) {
                    ToastUtils.showResId(R.string.cloud_no_video);
                } else {
                    user.use(page.list.get(0));
                }
            }
        });
    }

    private void play(Clip video) {
        // Streams the url straight into the VideoView.
        player.setVideoURI(Uri.parse(video.url));
        player.start();
    }

    /** Saves the video in the app's CloudDownload folder and lists it, downloaded or failed. */
    private void download(Clip video) {
        // Named after the video id, so downloading the same video again replaces the file.
        File file = new File(new File(getFilesDir(), "CloudDownload"), video.id + ".mp4");
        // Start and end times are narrowed to int for the request.
        CloudFileDownloadRequest request = new CloudFileDownloadRequest(video.id, file.getPath(), file.getName(), "",
                (int) video.startTime, (int) video.endTime);
        request.name = file.getName();
        request.deviceId = sn;
        request.chlIndex = channel;
        // The copy is submitted as a task; only an IOException marks the download as failed.
        ThreadPool.of(1).submit(() -> {
            try {
                fetch(video.url, file);
                request.progress = 100;
                request.record = DownloadRecord.RecordComplete;
            } catch (IOException e) {
                request.record = DownloadRecord.RecordErr;
            }
            // Stored under the signed-in user id, before the UI step, so the showDownloads call
            // below sees it.
            downloads.insertRecord(account(), request);
            // The toast and the list refresh happen on the main thread.
            ThreadUtils.runOnUi(() -> {
                ToastUtils.showResId(request.record == DownloadRecord.RecordComplete
                        ? R.string.cloud_downloaded : R.string.cloud_download_failed);
                showDownloads();
            });
        });
    }

    private static void fetch(String url, File file) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Any status other than 200 throws, which download records as a failure.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            // Creates the CloudDownload folder on the first download.
            file.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream()) {
                Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        } finally {
            // Disconnects in every case, including a failed status or copy.
            connection.disconnect();
        }
    }

    private void remove(Clip clip) {
        // Sends single-item lists; once the cloud confirms, the current day is reloaded from its
        // first page.
        api.removeRecords(Collections.singletonList(clip.id), Collections.singletonList(clip.dcUrl), new Answer<Object>() {
            @Override
            void onAnswer(Object data) {
                ToastUtils.showResId(R.string.cloud_removed);
                loadClips(day);
            }
        });
    }

    private void showDownloads() {
        // Rebuilt from the database on every call; each row shows the name and the complete or
        // failed state.
        downloadList.removeAllViews();
        for (CloudFileDownloadRequest request : downloads.queryRecords(account())) {
            TextView row = new TextView(this);
            row.setPadding(24, 8, 24, 8);
            row.setText(request.name + " " + getString(request.record == DownloadRecord.RecordComplete
                    ? R.string.cloud_downloaded : R.string.cloud_download_failed));
            downloadList.addView(row);
        }
    }

    private static String account() {
        // Download records are read and written under this user id.
        return UserInfoBeanNew.Companion.getUserId();
    }

    @Override
    public void onDestroy() {
        // Closes the database before the activity is torn down.
        downloads.close();
        super.onDestroy();
    }

    /** A cloud answer handled on the main thread; an error shows its code and message. */
    private abstract class Answer<T> extends ResultCallback<T> {
        /**
         * Called on the main thread, and only while the activity is not finishing.
         */
        abstract void onAnswer(T data);

        @Override
        public void onSuccess(T data) {
            ThreadUtils.runOnUi(() -> {
                // A success that arrives while the screen is finishing is dropped, so no rows are
                // added to a closing screen.
                if (!isFinishing()) {
                    onAnswer(data);
                }
            });
        }

        @Override
        public void onError(int errCode, String errorMsg) {
            // Errors are not checked against finishing; a null message shows as empty beside the
            // code.
            ThreadUtils.runOnUi(() -> status.setText(getString(R.string.cloud_error, errCode,
                    errorMsg == null ? "" : errorMsg)));
        }
    }
}
