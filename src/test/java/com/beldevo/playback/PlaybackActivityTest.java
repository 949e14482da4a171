package com.beldevo.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.beldevo.filemanager.bean.ImageDayItem;
import com.beldevo.live.LiveViewLayout;
import com.beldevo.live.LiveViewLayoutTest;
import com.beldevo.network.BigImageActivity;
import com.beldevo.network.MainViewActivity;
import com.beldevo.playback.view.PlaybackViewLayout;
import com.beldevo.skin.PlaybackDateView;
import com.beldevo.skin.playback.BackupTimeBar;
import com.beldevo.stubs.StandInNvr;
import com.beldevo.video.VideoView;
import com.comelitgroup.tvtappandroid.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import unnamed.BackupItem;
import unnamed.BackupManager;
import unnamed.DeviceInfo2;
import unnamed.DeviceManager;
import unnamed.DeviceUtil;
import unnamed.GlobalUnit;
import unnamed.MediaItem;
import unnamed.StorageUtil;
import unnamed.StringUtils;

/**
 * Playback of a device's recordings from the stand-in NVR, opened as the live view and the smart
 * search open it. The device has recordings yesterday at 10:00 (motion, 2 minutes) and 14:00
 * (schedule, 1 minute); the app's start needs landscape, the playback screen is then portrait
 * (opened from the live view's landscape menu, landscape).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class PlaybackActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private TimeZone zone;
    private StandInNvr nvr;
    private File deviceFile;
    private long day;
    private Activity playbackActivity;

    @Before
    public void startDevice() throws Exception {
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        day = dayStart(-1);
        startDevice("", "{\"start\":" + (day + 36000) + ",\"duration\":120,\"type\":\"motion\"},"
                + "{\"start\":" + (day + 50400) + ",\"duration\":60,\"type\":\"schedule\"}");
    }

    /** A device whose channels are Door and more channels, with recordings. */
    private void startDevice(String moreChannels, String recordings) throws Exception {
        deviceFile = new File(Files.createTempDirectory("stubs").toFile(), "office.json");
        Files.writeString(deviceFile.toPath(), "{\"port\":0,\"name\":\"Office\",\"user\":\"admin\",\"password\":\"secret\","
                + "\"version\":\"5.1.2\",\"supports\":[\"audioIn\"],\"channels\":[{\"name\":\"Door\",\"width\":32,\"height\":18,\"fps\":2}"
                + moreChannels + "],\"recordings\":[" + recordings + "]}");
        nvr = StandInNvr.start(deviceFile);
    }

    @After
    public void stopDevice() {
        if (playbackActivity != null) {
            playbackActivity.finish();
        }
        DeviceManager.INSTANCE.clearCache();
        nvr.stop();
        TimeZone.setDefault(zone);
    }

    /** The start of a day, days from today, in seconds since 1970. */
    private static long dayStart(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, days);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis() / 1000L;
    }

    /** Saves the device as the app does and starts the app from its launcher until the device is logged in. */
    private void startApp() throws Exception {
        saveDevice();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        for (int step = 0; intent != null && step < 3; step++) {
            Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(MainViewActivity.instance);
        DeviceInfo2 device = DeviceManager.INSTANCE.getDeviceList().get(0);
        waitFor(() -> device.isActive() && !device.getSession().getItems().isEmpty());
        RuntimeEnvironment.setQualifiers("port");
    }

    private void saveDevice() throws Exception {
        saveDevice(7);
    }

    /** Saves the device as the app does, as a device of type (7 an IP camera, 10 an NVR). */
    private void saveDevice(int type) throws Exception {
        Files.writeString(new File(app.getFilesDir(), "device_data.json").toPath(), "[{\"name\":\"Office\",\"address\":\"127.0.0.1\",\"port\":"
                + nvr.port() + ",\"user\":\"admin\",\"password\":\"secret\",\"type\":" + type + "}]");
    }

    /** Opens playback of channel 1 (0-based 0 in the list) with the extras its callers put. */
    private PlaybackViewLayout openPlayback(long startTime) {
        ArrayList<Integer> channels = new ArrayList<>();
        channels.add(0);
        Intent intent = new Intent(app, PlaybackActivity.class).putExtra("playback_address", "127.0.0.1")
                .putIntegerArrayListExtra("playback_channel_list", channels).putExtra("playback_start_time", startTime)
                .putExtra("playback_direction", 0);
        return openPlayback(intent);
    }

    private PlaybackViewLayout openPlayback(Intent intent) {
        PlaybackActivity activity = Robolectric.buildActivity(PlaybackActivity.class, intent).setup().get();
        playbackActivity = activity;
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getPlaybackView();
    }

    private long deviceState(String name) {
        try {
            JsonObject state = JsonParser.parseString(Files.readString(deviceFile.toPath())).getAsJsonObject().getAsJsonObject("state");
            return state == null || !state.has(name) ? -1 : state.get(name).getAsLong();
        } catch (Exception e) {
            return -1;
        }
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void tap(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void playsTheRecordingsOfAPickedDayFromWhereTheTimelineIsDragged() throws Exception {
        startApp();
        PlaybackViewLayout playback = openPlayback(0L);
        assertEquals(app.getResources().getDimensionPixelSize(R.dimen.common_custom_title_bar_height), playback.findViewById(R.id.playback_title).getHeight());
        VideoView window = playback.videoManager.getSelectedView();
        assertEquals(1, window.getPlayerIndex());

        // the wheel of days marks the day with recordings; one day back on it picks that day
        tap(playback, R.id.playback_date_button);
        PlaybackDateView wheel = playback.operationView.getDateView();
        String yesterday = GlobalUnit.newDateFormat("yyyy-MM-dd").format(new Date(day * 1000L));
        for (PlaybackDateView.DateItem item : wheel.items) {
            assertEquals(item.date, item.date.equals(yesterday), item.recorded);
        }
        touch(wheel, MotionEvent.ACTION_DOWN, 10, 75);
        touch(wheel, MotionEvent.ACTION_MOVE, 10, 75 + wheel.itemSpacing);
        Thread.sleep(250);
        touch(wheel, MotionEvent.ACTION_UP, 10, 75 + wheel.itemSpacing);

        // the timeline shows the day's recordings in the colours of their types, and they play
        waitFor(() -> playback.contentView.getRecordList().size() == 2);
        assertEquals(yesterday, playback.contentView.getDateStr());
        assertEquals(36000, playback.contentView.getRecordList().get(0).startTime);
        assertEquals(36120, playback.contentView.getRecordList().get(0).endTime);
        BackupTimeBar bar = playback.contentView.getTimeBar();
        assertEquals(DeviceUtil.MOTION, bar.playbackRecords.get(0).eventType);
        assertEquals(DeviceUtil.MANUAL, bar.playbackRecords.get(1).eventType);
        waitFor(() -> window.getPicture() != null && window.getPlayTime() / 1000000L >= day + 36000);
        waitFor(() -> (bar.margin - bar.viewLeft) / bar.dayWidth * 86400 >= 36000);

        // dragging the timeline to the right plays from the earlier time then at its margin
        touch(bar, MotionEvent.ACTION_DOWN, 160, 30);
        touch(bar, MotionEvent.ACTION_MOVE, 200, 30);
        touch(bar, MotionEvent.ACTION_UP, 200, 30);
        long dragged = day + (long) ((bar.margin - bar.viewLeft) / bar.dayWidth * 86400);
        assertTrue(dragged < day + 36000);
        waitFor(() -> deviceState("playbackStart") == dragged);
        waitFor(() -> window.getPlayTime() / 1000000L >= day + 36000);

        // turned each way, the screen plays on
        for (String turn : new String[] {"land", "port"}) {
            RuntimeEnvironment.setQualifiers(turn);
            playbackActivity.onConfigurationChanged(app.getResources().getConfiguration());
            long turned = window.getPlayTime();
            waitFor(() -> window.getPlayTime() > turned);
        }

        // pause holds the picture while the device waits; play goes on
        tap(playback, R.id.playback_pause);
        assertEquals(4609, playback.controlView.getPlayState());
        waitFor(() -> deviceState("playbackRate") == 0);
        long held = window.getPlayTime();
        Thread.sleep(700);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(held, window.getPlayTime());
        tap(playback, R.id.playback_pause);
        waitFor(() -> deviceState("playbackRate") == 1 && window.getPlayTime() > held);

        // x2
        tap(playback, R.id.playback_speed);
        assertEquals(2, playback.controlView.getPlaySpeed());
        waitFor(() -> deviceState("playbackRate") == 2);

        // backing up the span marked on the timeline writes a file the backup list shows
        tap(playback, R.id.playback_backup);
        waitFor(() -> !BackupManager.getInstance().getFileList().isEmpty() && !BackupManager.getInstance().isBackingUp());
        BackupItem backup = BackupManager.getInstance().getFileList().get(0);
        assertTrue(backup.complete);
        assertTrue(backup.size > 0);
        tap(playback, R.id.playback_backup_list);
        assertTrue(playback.backupWindow.isShowing());
        assertEquals(1, playback.backupWindow.recyclerView.getAdapter().getItemCount());
        playback.backupWindow.dismiss();

        // a snapshot is saved and shown small; a tap on it opens it in the picture viewer
        waitFor(() -> window.getPicture() != null);
        tap(playback, R.id.playback_capture);
        File[] shots = app.getFilesDir().listFiles((folder, name) -> name.endsWith(".jpg"));
        assertEquals(1, shots.length);
        tap(playback, R.id.playback_snapshot_preview);
        Intent viewer = shadowOf(playbackActivity).getNextStartedActivity();
        assertEquals(BigImageActivity.class.getName(), viewer.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        ArrayList<MediaItem> pictures = (ArrayList<MediaItem>) viewer.getSerializableExtra("dataList");
        assertEquals(shots[0].getAbsolutePath(), pictures.get(viewer.getIntExtra("CurSelectIndex", 0) - 1).path);
    }

    @Test
    public void aDayWithoutRecordingsShowsNoRecordingAndAsksForNoStream() throws Exception {
        startApp();
        // as the smart search opens it: at a time of a day without recordings
        PlaybackViewLayout playback = openPlayback((dayStart(-2) + 36000) * 1000L);
        VideoView window = playback.videoManager.getSelectedView();
        waitFor(() -> window.getStateText() == R.string.Playback_No_Record);
        assertTrue(playback.contentView.getRecordList().isEmpty());
        assertTrue(playback.contentView.getTimeBar().playbackRecords.isEmpty());
        Thread.sleep(300);
        assertEquals(-1, deviceState("playbackStart"));
        assertFalse(window.getPicture() != null);
    }

    @Test
    public void opensAtATimeWithARecordingPlaysItAtOnceAndRecordsWhatPlays() throws Exception {
        nvr.stop();
        startDevice("", "{\"start\":" + (day + 21600) + ",\"duration\":120,\"type\":\"motion\"}");
        startApp();
        // as the smart search opens it: yesterday at 06:01, within the recording of 06:00 to 06:02
        PlaybackViewLayout playback = openPlayback((day + 21660) * 1000L);
        VideoView window = playback.videoManager.getSelectedView();
        waitFor(() -> window.getPicture() != null);
        assertTrue(window.getPlayTime() / 1000000L >= day + 21600 && window.getPlayTime() / 1000000L < day + 21720);

        // the control bar's record button records the frames that play into an AVI the file manager lists
        tap(playback, R.id.playback_record);
        assertTrue(window.getRecordState());
        long recordedFrom = window.getPlayTime();
        waitFor(() -> window.getPlayTime() >= recordedFrom + 3000000L);
        tap(playback, R.id.playback_record);
        assertFalse(window.getRecordState());
        File recording = null;
        for (ImageDayItem.ImageItem file : StorageUtil.listFiles(StorageUtil.getRootPath()).get(0).mList) {
            recording = StringUtils.isVideo(file.mPath) ? new File(file.mPath) : recording;
        }
        assertNotNull(recording);
        byte[] avi = Files.readAllBytes(recording.toPath());
        assertEquals("RIFF", new String(avi, 0, 4, StandardCharsets.US_ASCII));
        int frames = ByteBuffer.wrap(avi).order(ByteOrder.LITTLE_ENDIAN).getInt(48);
        assertTrue(frames >= 3);
        assertEquals(224 + frames * (8 + 32 * 18) + 8 + frames * 16, avi.length);
    }

    @Test
    @Config(qualifiers = "w891dp-h411dp-land-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void playbackFromTheLandscapeMenuPlaysTheNvrWindowsSecondChannelAtOnce() throws Exception {
        nvr.stop();
        long today = Math.max(dayStart(0), System.currentTimeMillis() / 1000L - 600);
        startDevice(",{\"name\":\"Yard\",\"width\":40,\"height\":24,\"fps\":2}", "{\"start\":" + today + ",\"duration\":120,\"type\":\"motion\"},"
                + "{\"start\":" + today + ",\"duration\":120,\"type\":\"motion\",\"channel\":2}");
        saveDevice(10);
        ActivityController<? extends Activity> screen = LiveViewLayoutTest.startApp();
        LiveViewLayout live = ((MainViewActivity) screen.get()).contentLayout;
        // channel 2 plays in the second window
        live.findViewById(R.id.tv_split_4).performClick();
        LiveViewLayoutTest.playChannel(live);
        ((RecyclerView) live.findViewById(R.id.rv_channel)).getChildAt(1).performClick();
        VideoView second = live.videoManager.getVideoView(1);
        LiveViewLayoutTest.waitFor("channel 2 in the second window", second::hasPicture);
        RuntimeEnvironment.setQualifiers("w891dp-h411dp-land-xhdpi");
        screen.configurationChange(app.getResources().getConfiguration());
        // a tap on the window opens its landscape menu, whose playback opens the playback screen
        second.performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.iv_bottom_playback_land).performClick();
        PlaybackViewLayout playback = openPlayback(shadowOf(screen.get()).getNextStartedActivity());
        VideoView window = playback.videoManager.getSelectedView();
        assertEquals(2, window.getPlayerIndex());
        // the recording of channel 2 (40 x 24) plays at once, asked for and sent as channel 2
        waitFor(() -> window.getPicture() != null);
        assertEquals(40, window.getPicture().getWidth());
        assertEquals(2, deviceState("playbackChannel"));
        assertTrue(window.getPlayTime() / 1000000L >= today);

        // the screen stays landscape and shows the video alone; a tap on it shows the bars within the window
        assertEquals(View.GONE, playback.controlView.getVisibility());
        touchAt(playback.videoManager);
        for (int id : new int[]{R.id.playback_pause, R.id.playback_record, R.id.playback_capture, R.id.playback_timeline, R.id.playback_date_button}) {
            assertTrue(onScreen(playback.findViewById(id)));
        }

        // a backup of the span holds channel 2's frames (40 x 24); Back up again while it runs starts none
        touchAt(playback.findViewById(R.id.playback_backup));
        touchAt(playback.findViewById(R.id.playback_backup));
        waitFor(() -> !BackupManager.getInstance().isBackingUp());
        assertEquals(1, BackupManager.getInstance().getFileList().size());
        BackupItem backup = BackupManager.getInstance().getFileList().get(0);
        assertTrue(backup.complete && backup.size > 0);
        ByteBuffer frame = ByteBuffer.wrap(Files.readAllBytes(new File(backup.path).toPath())).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(40, frame.getInt(8));
        assertEquals(24, frame.getInt(12));
        // then playback goes on
        long backedUp = window.getPlayTime();
        waitFor(() -> window.getPlayTime() > backedUp);
    }

    /** Whether view is drawn, all of it within its window. */
    private static boolean onScreen(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View window = view.getRootView();
        return view.isShown() && at[0] >= 0 && at[1] >= 0 && at[0] + view.getWidth() <= window.getWidth() && at[1] + view.getHeight() <= window.getHeight();
    }

    /** Taps the middle of view where it is drawn in its window, as a finger does. */
    private static void touchAt(View view) {
        assertTrue(onScreen(view));
        int[] at = new int[2];
        view.getLocationInWindow(at);
        touch(view.getRootView(), MotionEvent.ACTION_DOWN, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
        touch(view.getRootView(), MotionEvent.ACTION_UP, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }
}
