/*
 * Runs the update-download service against a local HTTP server on a free port. The server sends
 * the package in two halves and holds the second half on a latch, so a test can see the progress
 * notification at 50% before the download ends. Setup points GlobalUnit.updateServerUrl at the
 * server and walks the app to its main screen. The tests poll with await, because the download
 * runs off the main thread and its notifications and toasts need the main looper idled.
 */
package com.beldevo.other;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.beldevo.network.MainViewActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import unnamed.GlobalUnit;

/**
 * The app's update download, with the update server at a local HTTP server: the service saves the
 * package in the app's folder, shows its progress and sends the install intent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class MyDownloadServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled with i * 31 cut to a byte, so the bytes vary and a misplaced chunk fails the
     * byte-for-byte compare; for example, index 9 gives 279, which is stored as 23.
     */
    private final byte[] apk = new byte[100000];
    /**
     * Released once, by a test or in teardown; after that every handler writes its second half at
     * once. In the restart test both downloads wait on it.
     */
    private final CountDownLatch secondHalf = new CountDownLatch(1);
    private HttpServer server;
    private String asked;
    /**
     * Set on the test thread and read on the server's handler threads.
     */
    private volatile boolean missing;

    @Before
    public void startUpdateServer() throws Exception {
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) (i * 31);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            asked = exchange.getRequestURI().toString();
            // Unknown paths and the missing case get 404; a length of -1 means no body.
            if (missing || !asked.startsWith("/android/AND_M_PH_")) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            // The full length is declared first, so the client can work out percentages; after the
            // flushed first half it stands at 50000 of 100000.
            exchange.sendResponseHeaders(200, apk.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(apk, 0, apk.length / 2);
                out.flush();
                // If ten seconds pass without release, the second half is sent anyway.
                secondHalf.await(10, TimeUnit.SECONDS);
                out.write(apk, apk.length / 2, apk.length / 2);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        // A cached pool gives each request its own thread, so one handler blocked on the latch
        // does not hold up a second request.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        GlobalUnit.updateServerUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        startApp();
    }

    @After
    public void stopUpdateServer() {
        // Releases any handler still blocked on the latch before the server stops.
        secondHalf.countDown();
        server.stop(0);
    }

    /** From the launcher to the main screen, which sets up the app's folder. */
    private void startApp() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Follows the started intents until one names MainViewActivity; a screen that starts
        // nothing makes the next lookup null and throws.
        while (!intent.getComponent().getClassName().equals(MainViewActivity.class.getName())) {
            Activity activity = Robolectric.buildActivity(classOf(intent), intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(activity).getNextStartedActivity();
        }
        Robolectric.buildActivity(MainViewActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            // Turns a missing class into a test failure rather than a checked exception.
            throw new AssertionError(e);
        }
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 250 times, 20 ms apart (about five seconds), idling the main looper after
        // each sleep so posted UI work runs before the check.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private Notification progress() {
        // Null if notification 4096 is not posted yet or has been cancelled.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(4096);
    }

    private static String text(Notification notification, String key) {
        // Returns an empty string for a null notification or extra, so polling before the first
        // update does not throw.
        CharSequence text = notification == null ? null : notification.extras.getCharSequence(key);
        return text == null ? "" : text.toString();
    }

    /** Android starts the service from its intent, as the app's update prompt would. */
    private ServiceController<MyDownloadService> startService() {
        return Robolectric.buildService(MyDownloadService.class, new Intent(app, MyDownloadService.class)).create().startCommand(0, 1);
    }

    @Test
    public void thePackageIsSavedWithItsProgressShownAndTheInstallerIsAsked() throws Exception {
        MyDownloadService service = startService().get();

        await(() -> text(progress(), Notification.EXTRA_TEXT).equals("50%"));
        assertTrue(text(progress(), Notification.EXTRA_TITLE).endsWith("downloading"));
        secondHalf.countDown();

        await(() -> shadowOf(service).isStoppedBySelf());
        File saved = new File(GlobalUnit.dataRootPath + "/Download/" + app.getString(com.comelitgroup.tvtappandroid.R.string.app_name) + ".apk");
        assertEquals(saved.getPath(), service.apkPath);
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
        assertTrue(asked.contains("?client="));
        assertNull(progress());
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install data is a content path under /files/Download, not the file's absolute path.
        assertEquals("/files/Download/" + saved.getName(), install.getData().getPath());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void aPackageTheServerDoesNotHaveEndsWithAToastAndNoFile() throws Exception {
        // Set before the service starts, so its first request gets 404.
        missing = true;
        MyDownloadService service = startService().get();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("could not be downloaded"));
        assertNull(progress());
        assertFalse(new File(service.apkPath).exists());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aDownloadStartedAgainAfterTheServiceStoppedKeepsItsPackage() throws Exception {
        ServiceController<MyDownloadService> first = startService();
        await(() -> text(progress(), Notification.EXTRA_TEXT).equals("50%"));
        // Stops the first service while its server handler waits at the halfway point.
        first.destroy();
        File saved = new File(startService().get().apkPath);
        await(() -> text(progress(), Notification.EXTRA_TEXT).equals("50%"));
        secondHalf.countDown();

        // the first download sees it was stopped on its next read, while the second one completes
        for (int i = 0; i < 100 && saved.length() < apk.length; i++) {
            Thread.sleep(20);
        }
        // Once the file is full, this gives the stopped first download time to reach its next
        // read, so any late write from it would show in the compare.
        Thread.sleep(200);
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
    }
}
