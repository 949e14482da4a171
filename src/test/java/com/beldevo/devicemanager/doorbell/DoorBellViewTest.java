/*
 * Connects a doorbell through DeviceManager directly (application pre-init, init, then loading the
 * saved list) rather than through screens. It then hosts a DoorBellView in a bare Activity and
 * acts as its owner with a DoorBellCallBack that sends answer, open-door and hang-up through the
 * device's ServerBase session. Results show up in the "state" object of the server's device file,
 * which stateIs reads and waitFor polls. The vibrate test never connects, so tearDown stops the
 * server only when one was started.
 */
package com.beldevo.devicemanager.doorbell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;

import com.beldevo.launch.LaunchApplication;
import com.beldevo.stubs.StandInNvr;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import unnamed.DeviceInfo2;
import unnamed.DeviceManager;
import unnamed.ServerBase;

/**
 * The doorbell's call panel. No screen in the build shows it (the talk popup, TalkPopup, has its
 * own panel, TalkView, whose doorbell answer opens the door through the device session): the test
 * plays its owner, answering, opening the door and hanging up through the doorbell's session.
 */
@RunWith(RobolectricTestRunner.class)
public class DoorBellViewTest {
    /**
     * Each test gets a fresh folder for the doorbell file, removed after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private StandInNvr doorbell;
    private File doorbellFile;

    @Before
    public void ringtone() {
        // ShadowMediaPlayer needs media info for a data source before it will prepare. This gives
        // every source a 1000 ms duration and no preparation delay, so the ringtone can play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @After
    public void tearDown() {
        DeviceManager.INSTANCE.clearCache();
        if (doorbell != null) {
            doorbell.stop();
        }
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 rounds of 20 ms real sleep plus 20 ms of looper time, about four seconds.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(condition.getAsBoolean());
    }

    private JsonObject doorbellState() throws Exception {
        JsonObject device = JsonParser.parseString(Files.readString(doorbellFile.toPath())).getAsJsonObject();
        // Until the app has sent something, the file may have no state member; an empty object
        // then makes every stateIs false.
        return device.has("state") ? device.getAsJsonObject("state") : new JsonObject();
    }

    /** The doorbell, saved and connected as the main screen connects the saved devices. */
    private ServerBase connectDoorbell() throws Exception {
        doorbellFile = folder.newFile("doorbell.json");
        Files.writeString(doorbellFile.toPath(), "{\"port\":0,\"name\":\"Door\",\"serial\":\"DB1\",\"user\":\"admin\",\"password\":\"secret\","
                + "\"supports\":[\"talk\",\"openDoor\"],\"channels\":[{\"name\":\"Door\",\"width\":320,\"height\":180,\"fps\":5}]}");
        doorbell = StandInNvr.start(doorbellFile);
        File saved = new File(app.getFilesDir(), "device_data.json");
        Files.writeString(saved.toPath(), "[{\"name\":\"Door\",\"address\":\"127.0.0.1\",\"port\":" + doorbell.port()
                + ",\"user\":\"admin\",\"password\":\"secret\"}]");
        // The order matters: pre-init, then DeviceManager init, then loadData of the saved list,
        // which starts the login. The session is used only once the device is active.
        LaunchApplication.getInstance().appPreInit2();
        DeviceManager.INSTANCE.init();
        DeviceManager.INSTANCE.loadData(saved.getPath());
        DeviceInfo2 device = DeviceManager.INSTANCE.getDeviceList().get(0);
        waitFor(device::isActive);
        return device.getSession();
    }

    private DoorBellView panel() {
        // A plain Activity is enough as host; setContentView attaches the panel to its window.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        DoorBellView view = new DoorBellView(host, null);
        host.setContentView(view);
        return view;
    }

    @Test
    public void aRingIsAnsweredTheDoorOpenedAndTheCallHungUpThroughTheDoorbellsSession() throws Exception {
        ServerBase session = connectDoorbell();
        DoorBellView view = panel();
        // A one-element array, because the anonymous callback cannot assign a local variable.
        boolean[] muted = {false};
        view.setDoorBellCallBack(new DoorBellView.DoorBellCallBack() {
            @Override
            public void onOpenDoorClick() {
                // Sends the open-door request through the session; the server records it as
                // doorOpened "1".
                session.answerDoorBell(0);
            }

            @Override
            public void onAnswerClick() {
                // Answer and hang-up both stop the ringtone before switching talk. That is why
                // mediaPlayer is null right after the answer click: stopRinging releases the
                // player and clears the field.
                view.stopRinging();
                session.switchTalk(true, false, 0);
            }

            @Override
            public void onHangupClick(boolean isClick) {
                view.stopRinging();
                session.switchTalk(false, false, 0);
            }

            @Override
            public void onDoorbellMicoff(View v) {
                muted[0] = !muted[0];
            }
        });

        view.setTvDeviceSn("DB1");
        view.startRinging();
        // With the ringer in normal mode, startRinging plays through mediaPlayer.
        assertTrue(view.mediaPlayer.isPlaying());

        view.getBtDoorbellAnswer().performClick();
        assertNull(view.mediaPlayer);
        waitFor(() -> stateIs("talk", "true"));
        view.getBtDoorbellMicoff().performClick();
        assertTrue(muted[0]);
        view.getBtDoorbellOpenDore().performClick();
        waitFor(() -> stateIs("doorOpened", "1"));
        view.btDoorbellHangup.performClick();
        waitFor(() -> stateIs("talk", "false"));

        // the next call rings again, and a phone turned to silent meanwhile still stops it
        view.startRinging();
        assertTrue(view.mediaPlayer.isPlaying());
        // The ringer goes silent after ringing began, and the hang-up still has to clear the
        // player.
        app.getSystemService(AudioManager.class).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        view.btDoorbellHangup.performClick();
        assertNull(view.mediaPlayer);
    }

    @Test
    public void aPhoneOnVibrateVibratesInsteadOfRinging() {
        // Vibrate mode is set before startRinging, so the vibrator runs and the player is either
        // not created or not playing.
        app.getSystemService(AudioManager.class).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        DoorBellView view = panel();

        view.startRinging();
        Vibrator vibrator = app.getSystemService(Vibrator.class);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertTrue(view.mediaPlayer == null || !view.mediaPlayer.isPlaying());

        // The mode goes back to normal before stopRinging, and the vibration must stop all the
        // same.
        app.getSystemService(AudioManager.class).setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        view.stopRinging();
        assertFalse(shadowOf(vibrator).isVibrating());
    }

    private boolean stateIs(String key, String value) {
        try {
            JsonObject state = doorbellState();
            // Any exception while reading or parsing counts as false, so waitFor simply tries
            // again.
            return state.has(key) && state.get(key).getAsString().equals(value);
        } catch (Exception e) {
            return false;
        }
    }
}
