/*
 * Drives the live view's window menus end to end under Robolectric. Each test writes a device
 * file, starts a local NVR server from it and saves a matching device entry in the app's files,
 * then starts the app, plays the single channel and taps a window. It then clicks menu entries and
 * checks their visibility, the app's own flags, or what the server wrote into the file's "state"
 * object. The device file is both the server's input and its record, so state() rereads it on
 * every call. startDevice must run before startApp, and stopDevice resets the ChannelControl and
 * DeviceManager singletons that every test shares.
 */
package unnamed;

import static com.beldevo.live.LiveViewLayoutTest.playChannel;
import static com.beldevo.live.LiveViewLayoutTest.startApp;
import static com.beldevo.live.LiveViewLayoutTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beldevo.live.LiveViewLayout;
import com.beldevo.network.MainViewActivity;
import com.beldevo.playback.PlaybackActivity;
import com.beldevo.stubs.StandInNvr;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;

/**
 * A window's menus of the live view (portrait and landscape) and talk, as the app opens them at
 * start, with a stand-in NVR on 127.0.0.1; Robolectric's AudioRecord is the microphone.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w891dp-h411dp-land-xhdpi")
public class LiveMenusTest {
    /**
     * The Robolectric application, used as the router's context, for permissions, popups, strings
     * and the files directory.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Started anew by each test through startDevice and stopped in stopDevice.
     */
    private StandInNvr nvr;
    /**
     * The file the server reads at start and later writes its "state" and changed "settings" into;
     * state() and one test read it back.
     */
    private File deviceFile;

    /**
     * Runs before every test, so the router context, microphone source and granted permission are
     * in place before any activity starts.
     */
    @Before
    public void routerUsesThisApp() throws Exception {
        // The router's private static context field is set by reflection; passing null to set
        // works because the field is static.
        Field context = Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext");
        context.setAccessible(true);
        context.set(null, app);
        // a microphone that gives 20 ms of sound a read, as a real one does
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                SystemClock.sleep(20);
                return size;
            }
        });
        // Talk tests need the microphone granted up front; talkWaitsForTheMicrophone denies it
        // again within its own test.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Plain device: no extra talk settings and no extra saved fields.
     */
    private void startDevice(String supports) throws Exception {
        startDevice(supports, "", "");
    }

    /** settings: more settings of the device file; saved: more fields of the saved device (its "type"). */
    private void startDevice(String supports, String settings, String saved) throws Exception {
        // A new temporary directory per test, so no test sees another's device file or state.
        File data = Files.createTempDirectory("nvr").toFile();
        deviceFile = new File(data, "office.json");
        // supports is spliced into a JSON array, so "\"ptz\"" gives "supports": ["ptz"] and an
        // empty string gives []. settings and saved are spliced after an existing field, so each
        // must start with a comma. The channel is 64 by 36 at 20 fps.
        Files.write(deviceFile.toPath(), ("{\"port\": 0, \"name\": \"Office\", \"user\": \"admin\", \"password\": \"secret\","
                + " \"supports\": [" + supports + "], \"settings\": {\"TalkConfig\":"
                + " \"<audioMode>TALKBACK</audioMode><params></params><mode>TALKBACK</mode><mode>ALARM_AUDIO</mode>\"" + settings + "},"
                + " \"channels\": [{\"name\": \"Door\", \"width\": 64, \"height\": 36, \"fps\": 20}]}").getBytes(StandardCharsets.UTF_8));
        // The server starts before the saved entry is written because that entry needs nvr.port().
        nvr = StandInNvr.start(deviceFile);
        Files.write(new File(app.getFilesDir(), "device_data.json").toPath(), ("[{\"name\": \"Office\", \"address\": \"127.0.0.1\", \"port\": "
                + nvr.port() + ", \"user\": \"admin\", \"password\": \"secret\"" + saved + "}]").getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Order matters: talk and playback stop and the microphone source is cleared before the server
     * goes away. The final idle runs whatever those steps posted to the main thread.
     */
    @After
    public void stopDevice() {
        ChannelControl.getInstance().stop();
        ShadowAudioRecord.clearSource();
        DeviceManager.INSTANCE.clearCache();
        nvr.stop();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Missing "state" gives an empty object, so callers can test has() before the server has
     * recorded anything.
     */
    private JsonObject state() throws IOException {
        JsonObject device = JsonParser.parseString(Files.readString(deviceFile.toPath())).getAsJsonObject();
        return device.has("state") ? device.getAsJsonObject("state") : new JsonObject();
    }

    /** Plays the device's channel in the first window and taps the window, which opens its menu. */
    private static void playAndOpenMenu(LiveViewLayout live) throws InterruptedException {
        // Clicking video view 0 is the tap that opens the window's menu in renderOptions.
        playChannel(live);
        live.videoManager.getVideoView(0).performClick();
    }

    /** Plays the channel, waits for the device's answer to the picture settings asked at login and opens the menu. */
    private static void playNvrAndOpenMenu(LiveViewLayout live) throws InterruptedException {
        playChannel(live);
        // The session of the first, and only, saved device.
        ServerBase session = DeviceManager.INSTANCE.getDeviceList().get(0).getSession();
        // The menu decides on its picture settings entry from this answer, so it is opened only
        // once channel 1's settings have arrived.
        waitFor("the device's picture settings", () -> session.hasImageConfig(1));
        live.videoManager.getVideoView(0).performClick();
    }

    /** Taps the button labelled label on the panel the menu opened last. */
    private void tapOnPanel(int label) {
        // Every child of the panel is cast to TextView, so a panel with any other child view
        // throws here.
        ViewGroup panel = (ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView();
        for (int i = 0; i < panel.getChildCount(); i++) {
            // Each child whose text equals the label is clicked, so duplicate labels are all
            // clicked.
            if (app.getString(label).contentEquals(((TextView) panel.getChildAt(i)).getText())) {
                panel.getChildAt(i).performClick();
            }
        }
    }

    /**
     * Wraps the IOException so the check can run inside a waitFor condition.
     */
    private boolean stateHas(String name) {
        try {
            return state().has(name);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Test
    public void ptzEntryShowsForADeviceWithPtzAndAMoveFromItsPanelReachesTheDevice() throws Exception {
        startDevice("\"ptz\"");
        LiveViewLayout live = ((MainViewActivity) startApp().get()).contentLayout;
        playAndOpenMenu(live);
        View ptz = live.renderOptions.rootView.findViewById(R.id.menu_pan_title_control);
        assertEquals(View.VISIBLE, ptz.getVisibility());

        ptz.performClick();
        tapOnPanel(R.string.menu_ptz_up);
        waitFor("the move at the device", () -> stateHas("ptz"));
        // The server keeps the last move as XML text; the up button must produce an up direction.
        assertTrue(state().get("ptz").getAsString().contains("<direction>up</direction>"));
    }

    @Test
    public void pictureSettingsEntryShowsForAnNvrChannelThatHasThem() throws Exception {
        // The device file offers picture settings for channel 1, and the saved device carries a
        // type of 10, as in the other test that uses playNvrAndOpenMenu.
        startDevice("", ", \"ImageConfig\": \"<content><chl id=\\\"{1}\\\"><bright>50</bright></chl></content>\"", ", \"type\": 10");
        LiveViewLayout live = ((MainViewActivity) startApp().get()).contentLayout;
        playNvrAndOpenMenu(live);
        View pictureSettings = live.renderOptions.rootView.findViewById(R.id.menu_lens_adjust);
        assertEquals(View.VISIBLE, pictureSettings.getVisibility());

        pictureSettings.performClick();
        // The entry's click opens a separate popup rather than a panel in the menu.
        assertTrue(live.renderOptions.pictureSettingsPopup.popupWindow.isShowing());
    }

    @Test
    public void lightAlarmAndAudioAlarmAreAnsweredAndKeptByTheDevice() throws Exception {
        startDevice("\"lightAlarm\", \"audioAlarm\"");
        LiveViewLayout live = ((MainViewActivity) startApp().get()).contentLayout;
        playAndOpenMenu(live);
        View lightAlarm = live.renderOptions.rootView.findViewById(R.id.menu_light_alarm);
        View audioAlarm = live.renderOptions.rootView.findViewById(R.id.menu_audio_alarm);
        assertEquals(View.VISIBLE, lightAlarm.getVisibility());
        assertEquals(View.VISIBLE, audioAlarm.getVisibility());

        lightAlarm.performClick();
        tapOnPanel(R.string.menu_light_alarm_on);
        // Each alarm is checked only after the server has recorded its key.
        waitFor("the light alarm at the device", () -> stateHas("flashingLight"));
        assertTrue(state().get("flashingLight").getAsBoolean());
        audioAlarm.performClick();
        tapOnPanel(R.string.menu_audio_alarm_play);
        waitFor("the audio alarm at the device", () -> stateHas("audioAlarm"));
        assertFalse(state().get("audioAlarm").getAsBoolean());
    }

    @Test
    public void theDoorOpensWhenItsQuestionIsConfirmedAfterTheMenuHidItself() throws Exception {
        startDevice("\"openDoor\"");
        LiveViewLayout live = ((MainViewActivity) startApp().get()).contentLayout;
        playAndOpenMenu(live);
        View door = live.renderOptions.rootView.findViewById(R.id.menu_access_control);
        assertEquals(View.VISIBLE, door.getVisibility());

        door.performClick();
        // Three seconds of main-thread time pass with the question open; by then the menu must
        // have hidden itself, and the commit must still reach the device.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(live.renderOptions.isPopupShowing());
        // The latest dialog is the door question; confirming it is what sends the open.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_commit).performClick();
        waitFor("the door opened at the device", () -> stateHas("doorOpened"));
    }

    @Test
    public void anNvrWithoutPtzPictureSettingsOrAlarmOutputsShowsNoneOfTheirEntries() throws Exception {
        // No supported features and no extra settings, with the same saved type of 10 as the
        // picture settings test.
        startDevice("", "", ", \"type\": 10");
        LiveViewLayout live = ((MainViewActivity) startApp().get()).contentLayout;
        playNvrAndOpenMenu(live);
        // None of the four entries may show, not even as disabled.
        for (int entry : new int[]{R.id.menu_pan_title_control, R.id.menu_lens_adjust, R.id.menu_light_alarm, R.id.menu_audio_alarm}) {
            assertEquals(View.GONE, live.renderOptions.rootView.findViewById(entry).getVisibility());
        }
    }

    @Test
    public void talkFromAWindowsMenuSendsTheMicrophoneToTheDeviceUntilClosed() throws Exception {
        startDevice("\"talk\"");
        LiveViewLayout live = ((MainViewActivity) startApp().get()).contentLayout;
        playAndOpenMenu(live);
        VideoMenuPopupWindow menu = live.renderOptions;
        assertTrue(menu.isPopupShowing());
        View talk = menu.rootView.findViewById(R.id.menu_talk);
        assertEquals(View.VISIBLE, talk.getVisibility());

        talk.performClick();
        // Talk counts as working only once the server has received microphone bytes, not when the
        // button is clicked.
        waitFor("talk audio at the device", () -> nvr.talkAudioBytes() > 0);
        assertTrue(state().get("talk").getAsBoolean());
        // isChannelTalking is checked while talking and isTalking after closing.
        assertTrue(ChannelControl.getInstance().isChannelTalking());
        assertTrue(talk.isSelected());
        assertTrue(menu.talkController.popupWindow.isShowing());

        // The close button on the talk popup, not the menu entry, ends the talk.
        menu.talkController.talkView.findViewById(R.id.btn_talk_close).performClick();
        // Rereads the file until the server records talk as false; the IOException is wrapped
        // because the condition cannot throw it.
        waitFor("talk ended at the device", () -> {
            try {
                return !state().get("talk").getAsBoolean();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        assertFalse(ChannelControl.getInstance().isTalking());
        assertFalse(talk.isSelected());
        assertFalse(menu.talkController.popupWindow.isShowing());
        Thread.sleep(200); // a block read before the close may still land
        // If the count still grows over 200 ms, the microphone is still being sent after the
        // close.
        long heard = nvr.talkAudioBytes();
        Thread.sleep(200);
        assertEquals(heard, nvr.talkAudioBytes());
    }

    @Test
    public void alarmAudioModeIsSetOnTheDeviceAndEndsTheTalk() throws Exception {
        startDevice("\"talk\"");
        LiveViewLayout live = ((MainViewActivity) startApp().get()).contentLayout;
        playAndOpenMenu(live);
        TalkPopup talk = live.renderOptions.talkController;
        live.renderOptions.rootView.findViewById(R.id.menu_talk).performClick();
        // the device's talk settings offer two modes: the speaker button shows
        View speaker = talk.talkView.findViewById(R.id.btn_talk_setting);
        // The button appears only after the device's talk settings have been read, so the test
        // waits rather than checking at once.
        waitFor("the device's talk settings", () -> speaker.getVisibility() == View.VISIBLE);

        speaker.performClick();
        AlertDialog modes = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 is the second mode; the saved TalkConfig below must then hold ALARM_AUDIO.
        shadowOf(modes).clickOnItem(1);
        // The success toast shows when the device has answered the change.
        waitFor("the device's answer", () -> app.getString(R.string.Modify_Sucess).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(state().has("talk") && !state().get("talk").getAsBoolean());
        // The server wrote the new mode back into the device file's settings, so the file is
        // reread here.
        String kept = JsonParser.parseString(Files.readString(deviceFile.toPath())).getAsJsonObject()
                .getAsJsonObject("settings").get("TalkConfig").getAsString();
        // The kept string is the assertion's message, shown if the check fails.
        assertTrue(kept, kept.contains("<audioMode>ALARM_AUDIO</audioMode>"));
        assertFalse(ChannelControl.getInstance().isTalking());
    }

    @Test
    public void talkWaitsForTheMicrophoneAndARefusalStartsNothing() throws Exception {
        startDevice("\"talk\"");
        // Undoes the grant made in routerUsesThisApp for this test only.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        MainViewActivity main = (MainViewActivity) startApp().get();
        playAndOpenMenu(main.contentLayout);
        main.contentLayout.renderOptions.rootView.findViewById(R.id.menu_talk).performClick();
        // why the app needs the microphone, then the system's question, which the user refuses
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_commit).performClick();
        // Lets the app's permission request reach the activity before it is read back.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions[0]);
        // Robolectric does not answer the request itself, so the refusal is passed to the activity
        // by hand with the request's own code.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ChannelControl.getInstance().isTalking());
        // A refusal must not reach the device: no "talk" key at all.
        assertFalse(state().has("talk"));
        assertFalse(main.contentLayout.renderOptions.talkController.popupWindow.isShowing());
    }

    @Test
    public void talkIsRefusedForADeviceWithoutItAndWithNoChannelPlaying() throws Exception {
        startDevice("");
        ActivityController<? extends Activity> screen = startApp();
        LiveViewLayout live = ((MainViewActivity) screen.get()).contentLayout;
        TextView deviceTitle = live.findViewById(R.id.tv_tab_channel_title);
        // The saved device has loaded once its name shows in the device bar; no channel is played
        // yet.
        waitFor("the device in the device bar", () -> "Office".contentEquals(deviceTitle.getText()));
        // no channel in the window: the menu has no device, the talk button is hidden and does nothing
        live.videoManager.getVideoView(0).performClick();
        View talk = live.renderOptions.rootView.findViewById(R.id.menu_talk);
        assertEquals(View.GONE, talk.getVisibility());
        talk.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(live.renderOptions.talkController.popupWindow.isShowing());

        // a device that does not support talk: the talk popup refuses it and the device hears nothing
        playAndOpenMenu(live);
        assertEquals(View.GONE, talk.getVisibility());
        // The hidden button is bypassed by calling the popup directly, so the refusal must come
        // from the popup itself.
        live.renderOptions.talkController.showAsDropDown(live.videoManager, live.renderOptions.deviceItem, 1,
                ChannelControl.ChannelControlType.TYPE_CHANNEL_TALK, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.Device_UnSupport_Talk), ShadowToast.getTextOfLatestToast());
        assertFalse(state().has("talk"));
        assertFalse(ChannelControl.getInstance().isTalking());
        // Zero bytes shows that no microphone audio reached the device.
        assertEquals(0, nvr.talkAudioBytes());
    }

    @Test
    public void channelTalkFromTheLandscapeMenuMarksTheChannelTalkButton() throws Exception {
        startDevice("\"talk\"");
        ActivityController<? extends Activity> screen = startApp();
        LiveViewLayout live = ((MainViewActivity) screen.get()).contentLayout;
        // Re-applying the landscape qualifiers and sending the configuration change is what moves
        // the live view to its landscape menu; that menu is then the latest popup window.
        RuntimeEnvironment.setQualifiers("w891dp-h411dp-land-xhdpi");
        screen.configurationChange(app.getResources().getConfiguration());
        playAndOpenMenu(live);
        View landMenu = shadowOf(app).getLatestPopupWindow().getContentView();
        View channelTalk = landMenu.findViewById(R.id.iv_channel_talk_src);
        assertEquals(View.VISIBLE, channelTalk.getVisibility());

        channelTalk.performClick();
        waitFor("talk audio at the device", () -> nvr.talkAudioBytes() > 0);
        assertTrue(channelTalk.isSelected());
        // Channel talk and the bottom talk button are separate; only the one tapped is marked.
        assertFalse(landMenu.findViewById(R.id.iv_bottom_talk_land).isSelected());
    }

    @Test
    public void landscapePlaybackOpensThePlaybackScreenForTheWindowsDeviceAndChannel() throws Exception {
        startDevice("");
        ActivityController<? extends Activity> screen = startApp();
        MainViewActivity main = (MainViewActivity) screen.get();
        LiveViewLayout live = main.contentLayout;
        RuntimeEnvironment.setQualifiers("w891dp-h411dp-land-xhdpi");
        screen.configurationChange(app.getResources().getConfiguration());
        playAndOpenMenu(live);
        // In landscape the tap opens the landscape menu, not renderOptions.
        assertFalse(live.renderOptions.isPopupShowing());

        View landMenu = shadowOf(app).getLatestPopupWindow().getContentView();
        landMenu.findViewById(R.id.iv_bottom_playback_land).performClick();
        // The playback screen is only asked for, not started; Robolectric records the intent.
        Intent playback = shadowOf(main).getNextStartedActivity();
        assertEquals(PlaybackActivity.class.getName(), playback.getComponent().getClassName());
        assertEquals("127.0.0.1", playback.getStringExtra("playback_address"));
        // Channel index 0 is the window's only channel.
        assertEquals(Collections.singletonList(0), playback.getIntegerArrayListExtra("playback_channel_list"));
        // The default of -1 tells a missing extra from a start time of 0.
        assertEquals(0L, playback.getLongExtra("playback_start_time", -1));
        // A second started activity would mean the tap opened more than one screen.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
