/*
 * Robolectric tests of the cloud recordings screen, reached the way a user reaches it: start the
 * app, play a channel and tap the live view's cloud icon. setUp starts a local HTTP server whose
 * every path answers with its own path as the body, and paths starting with /gone answer 404. It
 * writes clip records into a temporary directory named by the stubs.data property and signs a user
 * in. Each test then drives the screen's lists and buttons and polls with await until the
 * asynchronous results reach the views.
 */
package com.beldevo.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.beldevo.live.LiveViewLayoutTest;
import com.beldevo.network.MainViewActivity;
import com.beldevo.stubs.StandInNvr;
import com.comelitgroup.tvtappandroid.R;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import unnamed.DeviceManager;
import unnamed.PrefsReader;

/** A device's cloud recordings, opened from the app's main screen as the live view's cloud icon opens them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class CloudStorageTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every activity the test builds, kept so tearDown can close them all.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private File data;
    private StandInNvr nvr;
    private HttpServer storage;
    /**
     * Start second of an hour after midnight UTC on the day before the test runs.
     */
    private long yesterday;

    @Before
    public void setUp() throws Exception {
        data = Files.createTempDirectory("cloud").toFile();
        System.setProperty("stubs.data", data.getPath());
        // Port 0 lets the system pick a free port. Echoing the path means a downloaded file's
        // content shows which URL was fetched.
        storage = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        storage.createContext("/", exchange -> {
            byte[] body = exchange.getRequestURI().getPath().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().startsWith("/gone") ? 404 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        storage.start();
        String dc = "http://127.0.0.1:" + storage.getAddress().getPort();
        // Example: at 200000 seconds, 200000 / 86400 = 2 whole days, so 172800 - 86400 + 3600 =
        // 90000.
        yesterday = System.currentTimeMillis() / 1000 / 86400 * 86400 - 86400 + 3600;
        // SN1 gets r1 and r2 (ten minutes apart, r2 pointing at /gone) on that day, r3 five days
        // earlier and r4 on channel 2; SN2 gets x1. The tests expect only two days and, for that
        // day, only r1 and r2.
        Files.writeString(new File(data, "cloud-records.json").toPath(), "{\"SN1\":["
                + clip("r1", 1, yesterday, dc, "/r1.mp4") + "," + clip("r2", 1, yesterday + 600, dc, "/gone.mp4") + ","
                + clip("r3", 1, yesterday - 5 * 86400, dc, "/r3.mp4") + "," + clip("r4", 2, yesterday, dc, "/r4.mp4")
                + "],\"SN2\":[" + clip("x1", 1, yesterday, dc, "/x1.mp4") + "]}");
        // The cloud screen is opened as a signed-in user with id u1.
        PrefsReader.putBoolean("isLogin", true);
        PrefsReader.put("userInfo", "{\"userId\":\"u1\"}");
    }

    /**
     * Each clip lasts 60 seconds and its url is the storage server's address plus path.
     */
    private static String clip(String id, int channel, long start, String dc, String path) {
        return "{\"id\":\"" + id + "\",\"channel\":" + channel + ",\"startTime\":" + start + ",\"endTime\":" + (start + 60)
                + ",\"alarmType\":\"motion\",\"dcUrl\":\"" + dc + "\",\"url\":\"" + dc + path + "\"}";
    }

    @After
    public void tearDown() {
        // Newest screen first, the reverse of the order in which they were opened.
        for (int i = screens.size() - 1; i >= 0; i--) {
            screens.get(i).pause().stop().destroy();
        }
        DeviceManager.INSTANCE.clearCache();
        nvr.stop();
        storage.stop(0);
        System.clearProperty("stubs.data");
    }

    /**
     * Builds and sets up the activity class the intent names, records its controller, and runs the
     * main looper's pending tasks before returning it.
     */
    private Activity open(Intent intent) throws Exception {
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        screens.add(screen);
        shadowOf(Looper.getMainLooper()).idle();
        return screen.get();
    }

    /** Starts the app with a saved device of serial SN1, plays it and taps the live view's cloud button. */
    private Activity openCloud() throws Exception {
        File device = new File(data, "office.json");
        Files.writeString(device.toPath(), "{\"port\":0,\"name\":\"Office\",\"serial\":\"SN1\",\"user\":\"admin\",\"password\":\"secret\",\"channels\":[{\"name\":\"Door\"}]}");
        nvr = StandInNvr.start(device);
        // The saved device list points the app at the port the NVR actually took.
        Files.writeString(new File(app.getFilesDir(), "device_data.json").toPath(), "[{\"name\":\"Office\",\"address\":\"127.0.0.1\","
                + "\"port\":" + nvr.port() + ",\"user\":\"admin\",\"password\":\"secret\"}]");
        MainViewActivity main = (MainViewActivity) LiveViewLayoutTest.startApp().get();
        LiveViewLayoutTest.playChannel(main.contentLayout);
        View cloud = main.contentLayout.titleBar.findViewById(R.id.iv_title_cloud);
        assertTrue(cloud.isShown());
        cloud.performClick();
        // The cloud screen is started for a result with request code 3. Robolectric only records
        // the intent, so the test opens it itself.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(3, started.requestCode);
        return open(started.intent);
    }

    /**
     * Polls at most 250 times, 20 ms apart (about 5 seconds), idling the main looper between
     * checks so posted results reach the views. The last assert fails the test on timeout.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static String text(LinearLayout list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    private static String status(Activity page) {
        return ((TextView) page.findViewById(R.id.tvCloudStatus)).getText().toString();
    }

    @Test
    public void aDayIsChosenAndItsClipsPlayedDownloadedAndRemoved() throws Exception {
        Activity page = openCloud();
        LinearLayout dates = page.findViewById(R.id.llCloudDates);
        // Two days are listed, oldest first: five days before yesterday, then yesterday.
        await(() -> dates.getChildCount() == 2);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        assertEquals(day.format(new Date((yesterday - 5 * 86400) * 1000)), ((TextView) dates.getChildAt(0)).getText().toString());
        assertEquals(day.format(new Date(yesterday * 1000)), ((TextView) dates.getChildAt(1)).getText().toString());

        dates.getChildAt(1).performClick();
        LinearLayout clips = page.findViewById(R.id.llCloudClips);
        // Only r1 and r2 are listed: r3 falls on another day and r4 is on channel 2.
        await(() -> clips.getChildCount() == 2);
        String from = new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date(yesterday * 1000));
        assertTrue(text(clips, 0, R.id.tvCloudClipTime).startsWith(from));

        clips.getChildAt(0).findViewById(R.id.tvCloudClipPlay).performClick();
        VideoView player = page.findViewById(R.id.vvCloudPlayer);
        await(() -> shadowOf(player).getVideoURIString() != null);
        // Playing sets the player's URI to the clip's url.
        assertTrue(shadowOf(player).getVideoURIString().endsWith("/r1.mp4"));

        LinearLayout downloads = page.findViewById(R.id.llCloudDownloads);
        clips.getChildAt(0).findViewById(R.id.tvCloudClipDownload).performClick();
        await(() -> downloads.getChildCount() == 1);
        assertEquals("r1.mp4 " + app.getString(R.string.cloud_downloaded), ((TextView) downloads.getChildAt(0)).getText().toString());
        // The server echoes the path, so this content proves the download fetched r1's URL.
        assertEquals("/r1.mp4", Files.readString(new File(app.getFilesDir(), "CloudDownload/r1.mp4").toPath()));
        clips.getChildAt(1).findViewById(R.id.tvCloudClipDownload).performClick();
        await(() -> downloads.getChildCount() == 2);
        // r2's url is /gone.mp4, which answers 404, so its download is reported as failed, named
        // by the clip id.
        assertEquals("r2.mp4 " + app.getString(R.string.cloud_download_failed), ((TextView) downloads.getChildAt(1)).getText().toString());

        clips.getChildAt(0).findViewById(R.id.tvCloudClipRemove).performClick();
        // Removal shows a toast and drops the row; the remaining row is r2, whose time starts ten
        // minutes later.
        await(() -> app.getString(R.string.cloud_removed).equals(ShadowToast.getTextOfLatestToast()) && clips.getChildCount() == 1);
        assertTrue(text(clips, 0, R.id.tvCloudClipTime).startsWith(new SimpleDateFormat("HH:mm:ss", Locale.US)
                .format(new Date((yesterday + 600) * 1000))));
        String kept = Files.readString(new File(data, "cloud-records.json").toPath());
        assertFalse(kept.contains("\"r1\""));
        // The record file keeps r2, r3 and r4 under SN1.
        assertEquals(3, JsonParser.parseString(kept).getAsJsonObject().getAsJsonArray("SN1").size());
    }

    @Test
    public void aDayWithMoreClipsThanAPageShowsThemAll() throws Exception {
        String dc = "http://127.0.0.1:" + storage.getAddress().getPort();
        StringBuilder clips = new StringBuilder();
        // Sixty clips a minute apart on one day; all 60 must be listed, the last starting 59
        // minutes after the first.
        for (int i = 0; i < 60; i++) {
            clips.append(i == 0 ? "" : ",").append(clip("p" + i, 1, yesterday + 60 * i, dc, "/p" + i + ".mp4"));
        }
        Files.writeString(new File(data, "cloud-records.json").toPath(), "{\"SN1\":[" + clips + "]}");
        Activity page = openCloud();
        LinearLayout dates = page.findViewById(R.id.llCloudDates);
        await(() -> dates.getChildCount() == 1);
        dates.getChildAt(0).performClick();
        LinearLayout list = page.findViewById(R.id.llCloudClips);
        await(() -> list.getChildCount() == 60);
        assertTrue(text(list, 59, R.id.tvCloudClipTime).startsWith(new SimpleDateFormat("HH:mm:ss", Locale.US)
                .format(new Date((yesterday + 60 * 59) * 1000))));
    }

    @Test
    public void theCloudsRefusalsAndUnreadableAnswersAreShown() throws Exception {
        File answers = new File(data, "cloud.json");
        // With this answer for GetCloudRecordList, choosing a day shows code 7001 and its message
        // in the status line.
        Files.writeString(answers.toPath(), "{\"/sdk/GetCloudRecordList\":{\"code\":7001,\"msg\":\"Storage expired\"}}");
        Activity page = openCloud();
        LinearLayout dates = page.findViewById(R.id.llCloudDates);
        await(() -> dates.getChildCount() == 2);
        dates.getChildAt(1).performClick();
        await(() -> status(page).equals(app.getString(R.string.cloud_error, 7001, "Storage expired")));

        // Overwriting the file drops the 7001 answer, so the clips load again, while an HTML body
        // for GetCloudVideoList makes playing show code -1 with an empty message.
        Files.writeString(answers.toPath(), "{\"/sdk/GetCloudVideoList\":\"<html>busy</html>\"}");
        dates.getChildAt(1).performClick();
        LinearLayout clips = page.findViewById(R.id.llCloudClips);
        await(() -> clips.getChildCount() == 2);
        clips.getChildAt(0).findViewById(R.id.tvCloudClipPlay).performClick();
        await(() -> status(page).equals(app.getString(R.string.cloud_error, -1, "")));

        File records = new File(data, "cloud-records.json");
        // With r1 renamed r0 in the stored records, removing the listed r1 finds nothing. The
        // status shows 7404, both rows stay, and the player never got a URI.
        Files.writeString(records.toPath(), Files.readString(records.toPath()).replace("\"r1\"", "\"r0\""));
        clips.getChildAt(0).findViewById(R.id.tvCloudClipRemove).performClick();
        await(() -> status(page).equals(app.getString(R.string.cloud_error, 7404, "no such record")));
        assertEquals(2, clips.getChildCount());
        assertEquals(null, shadowOf((VideoView) page.findViewById(R.id.vvCloudPlayer)).getVideoURIString());
    }
}
