/*
 * Plays one channel of a StandInNvr in the live view and opens the picture-settings popup through
 * the window's menu. Then it checks what the popup reads from the device's JSON file and writes
 * back. startWith writes that file with numbered config items and an optional ImageConfig XML
 * block. It publishes the device's HTTP port in the device.http.port property and starts the app
 * with LiveViewLayoutTest's helpers. open() taps the window and then the menu entry. setting() and
 * config() reread the file, so each check sees what the device stored. stopDevice undoes all of
 * this.
 */
package unnamed;

import static com.beldevo.live.LiveViewLayoutTest.playChannel;
import static com.beldevo.live.LiveViewLayoutTest.startApp;
import static com.beldevo.live.LiveViewLayoutTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import com.beldevo.live.LiveViewLayout;
import com.beldevo.network.MainViewActivity;
import com.beldevo.stubs.StandInNvr;
import com.beldevo.video.VideoView;
import com.comelitgroup.tvtappandroid.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The picture settings of a live-view window, opened as the window menu opens them, against a
 * stand-in IP camera on 127.0.0.1 (its colours in the session's colour items, the rest in its
 * image configuration, the colour ranges also on its web service).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w891dp-h411dp-land-xhdpi")
public class LensAdjustmentPopupWindowTest {
    /**
     * An IR block appended to the chl content; tests that leave it out show a camera without IR.
     */
    private static final String IR = "<smartIR><switch default=\"false\">false</switch><level default=\"1\">1</level></smartIR>"
            + "<InfraredMode default=\"auto\">on</InfraredMode>";
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInNvr nvr;
    private File deviceFile;
    private MainViewActivity main;
    private VideoView window;

    @Before
    public void routerUsesThisApp() throws Exception {
        // Sets ARouter's private static context by reflection, so routing uses this test's
        // application; it runs before each test starts the app.
        Field context = Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext");
        context.setAccessible(true);
        context.set(null, app);
    }

    @After
    public void stopDevice() {
        // Clears the singleton cache, stops the device and clears the property, then idles so
        // pending main-thread work ends before the next test.
        DeviceManager.INSTANCE.clearCache();
        nvr.stop();
        System.clearProperty("device.http.port");
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts a camera whose image configuration holds chl (none: no ImageConfig), then the app, and plays its channel. */
    private void startWith(String chl) throws Exception {
        deviceFile = new File(Files.createTempDirectory("nvr").toFile(), "office.json");
        // With null the settings object stays empty and the camera has no ImageConfig; otherwise
        // the XML is wrapped in a chl element, with quotes escaped because it sits inside a JSON
        // string.
        String settings = chl == null ? "{}" : "{\"ImageConfig\": \"<content><chl id=\\\"{1}\\\">" + chl.replace("\"", "\\\"") + "</chl></content>\"}";
        // Ports 0 let the device choose its own ports, read back through port() and httpPort();
        // config holds the starting values that config() later compares against.
        Files.write(deviceFile.toPath(), ("{\"port\": 0, \"httpPort\": 0, \"name\": \"Office\", \"user\": \"admin\", \"password\": \"secret\","
                + " \"version\": \"5.1.2\", \"channels\": [{\"name\": \"Door\", \"width\": 64, \"height\": 36, \"fps\": 5}],"
                + " \"config\": {\"593\": 10, \"594\": 20, \"595\": 30, \"596\": 50, \"3651\": 100, \"3652\": 100, \"3653\": 100, \"3654\": 100, \"3918\": 1},"
                + " \"settings\": " + settings + "}").getBytes(StandardCharsets.UTF_8));
        nvr = StandInNvr.start(deviceFile);
        System.setProperty("device.http.port", String.valueOf(nvr.httpPort()));
        Files.write(new File(app.getFilesDir(), "device_data.json").toPath(), ("[{\"name\": \"Office\", \"address\": \"127.0.0.1\", \"port\": "
                + nvr.port() + ", \"user\": \"admin\", \"password\": \"secret\"}]").getBytes(StandardCharsets.UTF_8));

        // Walks the app to its main screen, then plays the channel so a selected window exists for
        // open().
        main = (MainViewActivity) startApp().get();
        LiveViewLayout live = main.contentLayout;
        playChannel(live);
        window = live.videoManager.getSelectedView();
    }

    /** A tap on the window opens its menu, whose picture settings entry opens the popup for it. */
    private LensAdjustmentPopupWindow open() {
        window.performClick();
        // Clicking the picture-settings entry leaves the popup in the menu's pictureSettingsPopup
        // field.
        VideoMenuPopupWindow menu = main.contentLayout.renderOptions;
        menu.rootView.findViewById(R.id.menu_lens_adjust).performClick();
        return menu.pictureSettingsPopup;
    }

    private JsonObject deviceData() throws Exception {
        // Reads the file again each time, so changes the device writes are seen.
        return JsonParser.parseString(new String(Files.readAllBytes(deviceFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    @Test
    public void brightnessAndIrModeAreKeptByTheCameraAndShownWhenReopened() throws Exception {
        startWith("<bright min=\"0\" max=\"120\" default=\"50\">50</bright>" + IR);
        LensAdjustmentPopupWindow popup = open();
        SeekBar brightness = popup.contentView.findViewById(R.id.sb_lens_brightness);
        // the session's colours; the range of the camera's web service
        waitFor("the colours", () -> brightness.isEnabled() && brightness.getProgress() == 50 && brightness.getMax() == 120);

        popup.irIcon.performClick();
        assertEquals(View.VISIBLE, popup.irConfigView.getVisibility());
        popup.irConfigView.findViewById(R.id.iv_ir_mode).performClick();
        popup.irConfigView.findViewById(R.id.rb_ir_mode_auto).performClick();
        // Choosing auto must reach the camera's stored ImageConfig before its other values are
        // checked.
        waitFor("the IR mode in the camera", () -> setting().contains(">auto</InfraredMode>"));
        // the camera changed the IR mode and kept its other settings
        CameraColorInfo kept = CameraColorInfo.parseFlex(setting());
        assertEquals("auto", kept.irMode);
        assertEquals(50, kept.brightness);
        assertEquals(0, kept.smartIr);

        popup.colorIcon.performClick();
        // setProgress does not fire onStopTrackingTouch, so the listener is called directly, as
        // the end of a drag would call it.
        brightness.setProgress(70);
        shadowOf(brightness).getOnSeekBarChangeListener().onStopTrackingTouch(brightness);
        // Closing saves: item 596 becomes 70 while 593 keeps the 10 written in startWith, and the
        // popup is dismissed.
        popup.closeText.performClick();
        waitFor("the brightness saved", () -> config("596") == 70);
        assertFalse(popup.popupWindow.isShowing());
        assertEquals(10, config("593"));

        // Reopening reads back the saved values: progress 70 and the IR mode auto checked.
        LensAdjustmentPopupWindow again = open();
        SeekBar shown = again.contentView.findViewById(R.id.sb_lens_brightness);
        waitFor("the saved brightness", () -> shown.getProgress() == 70 && again.irIcon.isEnabled());
        again.irIcon.performClick();
        again.irConfigView.findViewById(R.id.iv_ir_mode).performClick();
        assertTrue(((CompoundButton) again.irConfigView.findViewById(R.id.rb_ir_mode_auto)).isChecked());
    }

    private String setting() {
        try {
            return deviceData().getAsJsonObject("settings").get("ImageConfig").getAsString();
        } catch (Exception e) {
            // Checked exceptions become AssertionError so BooleanSupplier lambdas passed to
            // waitFor can call this.
            throw new AssertionError(e);
        }
    }

    private int config(String item) {
        try {
            return deviceData().getAsJsonObject("config").get(item).getAsInt();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void focusOnDayNightChangeOffAndOnReachTheCamera() throws Exception {
        startWith("<bright min=\"0\" max=\"120\" default=\"50\">50</bright>");
        LensAdjustmentPopupWindow popup = open();
        // Waits until the popup has loaded its parameters before the focus controls are used.
        waitFor("zoom and focus", () -> popup.azFocusIcon.isEnabled() && popup.paramsLoaded);
        popup.azFocusIcon.performClick();
        popup.azFocusConfigView.findViewById(R.id.iv_daynight).performClick();
        popup.azFocusConfigView.findViewById(R.id.rb_shut).performClick();
        // The test expects item 3918 at 0 after off and back at 1 after on.
        waitFor("off in the camera", () -> config("3918") == 0);
        popup.azFocusConfigView.findViewById(R.id.rb_open).performClick();
        waitFor("on in the camera", () -> config("3918") == 1);
    }

    @Test
    public void aMovedSliderGoesBackWhenClosedWithoutSaving() throws Exception {
        startWith("<bright min=\"0\" max=\"120\" default=\"50\">50</bright>" + IR);
        LensAdjustmentPopupWindow popup = open();
        SeekBar brightness = popup.contentView.findViewById(R.id.sb_lens_brightness);
        waitFor("the colours", () -> brightness.getProgress() == 50);
        // Releasing the slider sends 90 to the camera at once, before anything is saved.
        brightness.setProgress(90);
        shadowOf(brightness).getOnSeekBarChangeListener().onStopTrackingTouch(brightness);
        waitFor("the camera showing the new brightness", () -> config("596") == 90);
        // Dismissing without the close button restores the first brightness, 50, on the camera.
        popup.dismissPopup();
        waitFor("the first brightness back", () -> config("596") == 50);
    }

    @Test
    public void aCameraWithoutIrHasNoIrEntry() throws Exception {
        startWith("<bright min=\"0\" max=\"120\" default=\"50\">50</bright>");
        LensAdjustmentPopupWindow popup = open();
        SeekBar brightness = popup.contentView.findViewById(R.id.sb_lens_brightness);
        waitFor("the settings", () -> brightness.isEnabled() && popup.paramsLoaded);
        // With no IR block the IR entry is disabled, a click leaves its view hidden, and the close
        // button is disabled too.
        assertFalse(popup.irIcon.isEnabled());
        popup.irIcon.performClick();
        assertEquals(View.GONE, popup.irConfigView.getVisibility());
        assertFalse(popup.closeText.isEnabled());
    }

    @Test
    public void aRefusedReadingClosesThePopupWithTheMessage() throws Exception {
        // No ImageConfig, so reading the settings fails; the popup shows the get-data-fail toast
        // and closes.
        startWith(null);
        LensAdjustmentPopupWindow popup = open();
        waitFor("the message", () -> app.getString(R.string.Configure_NVMS_Get_Data_Fail).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(popup.popupWindow.isShowing());
    }
}
