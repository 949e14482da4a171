package com.beldevo.playback;

import static org.junit.Assert.assertEquals;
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

import com.beldevo.network.MainViewActivity;
import com.beldevo.playback.view.PlaybackViewLayout;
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

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import unnamed.DeviceInfo2;
import unnamed.DeviceManager;

/** Playback of a device's recordings from the stand-in NVR, opened as the live view opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class PlaybackActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private TimeZone zone;
    private StandInNvr nvr;
    private File deviceFile;
    private long day;

    @Before
    public void startDevice() throws Exception {
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        day = calendar.getTimeInMillis() / 1000L;
        File data = Files.createTempDirectory("stubs").toFile();
        deviceFile = new File(data, "office.json");
        Files.writeString(deviceFile.toPath(), "{\"port\":0,\"name\":\"Office\",\"user\":\"admin\",\"password\":\"secret\","
                + "\"version\":\"5.1.2\",\"supports\":[\"audioIn\"],\"channels\":[{\"name\":\"Door\",\"width\":32,\"height\":18,\"fps\":4}],"
                + "\"recordings\":[{\"start\":" + (day + 36000) + ",\"duration\":600,\"type\":\"motion\"},"
                + "{\"start\":" + (day + 50400) + ",\"duration\":300,\"type\":\"schedule\"}]}");
        nvr = StandInNvr.start(deviceFile);
    }

    @After
    public void stopDevice() {
        DeviceManager.INSTANCE.clearCache();
        nvr.stop();
        TimeZone.setDefault(zone);
    }

    private void startApp() throws Exception {
        Files.writeString(new File(app.getFilesDir(), "device_data.json").toPath(), "[{\"name\":\"Office\",\"address\":\"127.0.0.1\",\"port\":"
                + nvr.port() + ",\"user\":\"admin\",\"password\":\"secret\"}]");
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

    /** Opens playback with the extras the live view's landscape menu puts: the device, channel 1 (0-based 0), today. */
    private PlaybackViewLayout openPlayback(long startTime) {
        ArrayList<Integer> channels = new ArrayList<>();
        channels.add(0);
        Intent intent = new Intent(app, PlaybackActivity.class).putExtra("playback_address", "127.0.0.1")
                .putIntegerArrayListExtra("playback_channel_list", channels).putExtra("playback_start_time", startTime)
                .putExtra("playback_direction", 0);
        ActivityController<PlaybackActivity> controller = Robolectric.buildActivity(PlaybackActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get().getPlaybackView();
    }

    private JsonObject deviceState() throws Exception {
        JsonObject state = JsonParser.parseString(Files.readString(deviceFile.toPath())).getAsJsonObject().getAsJsonObject("state");
        return state == null ? new JsonObject() : state;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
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

    @Test
    public void playsTheRecordingsOfAPickedDayFromWhereTheTimelineIsDragged() throws Exception {
        startApp();
        PlaybackViewLayout playback = openPlayback(0L);
        VideoView window = playback.videoManager.getSelectedView();
        assertEquals(1, window.getPlayerIndex());

        // the day with recordings is marked in the wheel of days
        playback.findViewById(R.id.playback_date_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        com.beldevo.skin.PlaybackDateView wheel = playback.operationView.getDateView();
        String yesterday = unnamed.GlobalUnit.newDateFormat("yyyy-MM-dd").format(new java.util.Date(day * 1000L));
        for (com.beldevo.skin.PlaybackDateView.DateItem item : wheel.items) {
            assertEquals(item.date, item.date.equals(yesterday), item.recorded);
        }

        // one day back on the wheel: the timeline shows that day's recordings in their colours
        touch(wheel, MotionEvent.ACTION_DOWN, 10, 75);
        touch(wheel, MotionEvent.ACTION_MOVE, 10, 75 + wheel.itemSpacing);
        Thread.sleep(250);
        touch(wheel, MotionEvent.ACTION_UP, 10, 75 + wheel.itemSpacing);
        waitFor(() -> playback.contentView.getRecordList().size() == 2);
        assertEquals(yesterday, playback.contentView.getDateStr());
        assertEquals(36000, playback.contentView.getRecordList().get(0).startTime);
        assertEquals(36600, playback.contentView.getRecordList().get(0).endTime);
        assertEquals(unnamed.DeviceUtil.MOTION, playback.contentView.getTimeBar().playbackRecords.get(0).eventType);
        assertEquals(unnamed.DeviceUtil.MANUAL, playback.contentView.getTimeBar().playbackRecords.get(1).eventType);
        waitFor(() -> window.getPicture() != null && window.getPlayTime() / 1000000L >= day + 36000);

        // dragging the timeline 80 px to the left plays from the time then at the left edge
        com.beldevo.skin.playback.BackupTimeBar bar = playback.contentView.getTimeBar();
        touch(bar, MotionEvent.ACTION_DOWN, 160, 30);
        touch(bar, MotionEvent.ACTION_MOVE, 80, 30);
        touch(bar, MotionEvent.ACTION_UP, 80, 30);
        long expected = day + (long) (Math.abs(bar.viewLeft) / bar.dayWidth * 86400);
        waitFor(() -> {
            try {
                return deviceState().get("playbackStart").getAsLong() == expected;
            } catch (Exception e) {
                return false;
            }
        });
        waitFor(() -> window.getPlayTime() / 1000000L >= expected);
    }
}
