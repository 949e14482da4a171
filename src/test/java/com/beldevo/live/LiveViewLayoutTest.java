package com.beldevo.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.beldevo.devicemanager.DevDefenseCfgAct;
import com.beldevo.devicemanager.LocalDeviceActivity;
import com.beldevo.filemanager.bean.ImageDayItem;
import com.beldevo.live.view.ServerListViewLayout2;
import com.beldevo.network.BigImageActivity;
import com.beldevo.network.FileManagerActivity;
import com.beldevo.network.MainViewActivity;
import com.beldevo.push.PushMessageActivity;
import com.beldevo.pushconfig.PushConfigMainActivity;
import com.beldevo.stubs.StandInNvr;
import com.beldevo.video.VideoManagerLayout;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import unnamed.ImageFileUtils;
import unnamed.ClarityItem;
import unnamed.DeviceManager;
import unnamed.EncodeInfoHeader;
import unnamed.GlobalUnit;
import unnamed.MediaItem;
import unnamed.StorageUtil;
import unnamed.StringUtils;
import unnamed.VideoEncodeInfo;

/**
 * The live view as the app opens it at start, with a stand-in NVR on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w891dp-h411dp-land-xhdpi")
public class LiveViewLayoutTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Replaced each time startDevice runs; stopDevice stops whichever is current.
     */
    private StandInNvr nvr;
    private File nvrFile;

    /** ARouter (static, set up once per JVM) keeps the Application of the first test: give it this one. */
    @Before
    public void routerUsesThisApp() throws Exception {
        Field context = Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext");
        context.setAccessible(true);
        context.set(null, app);
    }

    @Before
    public void startDevice() throws Exception {
        // One channel, Door, at 64 x 36 and 20 fps, whose size the first test checks on the
        // picture.
        startDevice("{\"name\": \"Door\", \"width\": 64, \"height\": 36, \"fps\": 20}");
    }

    private void startDevice(String channels) throws Exception {
        // A new directory for each start, so one device's state never reaches another.
        File data = Files.createTempDirectory("nvr").toFile();
        File device = nvrFile = new File(data, "office.json");
        Files.write(device.toPath(), ("{\"port\": 0, \"name\": \"Office\", \"user\": \"admin\", \"password\": \"secret\","
                + " \"channels\": [" + channels + "]}").getBytes(StandardCharsets.UTF_8));
        nvr = StandInNvr.start(device);
        Files.write(new File(app.getFilesDir(), "device_data.json").toPath(), ("[{\"name\": \"Office\", \"address\": \"127.0.0.1\", \"port\": "
                + nvr.port() + ", \"user\": \"admin\", \"password\": \"secret\"}]").getBytes(StandardCharsets.UTF_8));
    }

    /** The app's sessions end with the test, so that no late frame reaches the next one. */
    @After
    public void stopDevice() {
        // Clears the app's device cache before the device stops, so late frames are not delivered
        // into the next test; the main looper is then run until it is empty.
        DeviceManager.INSTANCE.clearCache();
        nvr.stop();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Starts the app from its launcher and follows the screens it opens up to the main screen; the
     * splash runs in landscape, and the phone is held upright when the main screen opens.
     */
    public static ActivityController<? extends Activity> startApp() throws Exception {
        // The loop builds each screen the launcher intent leads to and follows the next started
        // activity. It stops when the main screen is up or a screen starts nothing, and callers
        // cast the last controller.
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<? extends Activity> controller = null;
        while (intent != null && !(controller != null && controller.get() instanceof MainViewActivity)) {
            ComponentName cn = intent.getComponent();
            if (cn.getClassName().equals(MainViewActivity.class.getName())) {
                // Only the main screen is built in portrait; the screens before it keep the
                // landscape qualifiers of the class.
                RuntimeEnvironment.setQualifiers("w411dp-h891dp-port-xhdpi");
            }
            controller = Robolectric.buildActivity(Class.forName(cn.getClassName()).asSubclass(Activity.class), intent).setup();
            // Each screen gets a second of simulated time, so delayed moves such as a splash's go
            // on to the next screen.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            intent = shadowOf(controller.get()).getNextStartedActivity();
        }
        return controller;
    }

    /**
     * Runs up to 200 rounds of 50 ms simulated time plus 25 ms real sleep, about 10 s of simulated
     * time. The condition is checked after each advance, and on timeout an AssertionError naming
     * what was awaited is thrown.
     */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** Waits for the device in the device bar and taps its channel's tile. */
    public static void playChannel(LiveViewLayout live) throws InterruptedException {
        TextView deviceTitle = live.findViewById(R.id.tv_tab_channel_title);
        waitFor("the device in the device bar", () -> "Office".contentEquals(deviceTitle.getText()));
        RecyclerView channels = live.findViewById(R.id.rv_channel);
        waitFor("the channel tiles", () -> channels.getChildCount() > 0);
        channels.getChildAt(0).performClick();
        // Tapping the first tile plays channel 1 in the selected window; the wait ends when it has
        // drawn a picture.
        waitFor("a picture", live.videoManager.getSelectedView()::hasPicture);
    }

    @Test
    public void playsSnapsRecordsAndClosesTheSavedDevicesChannel() throws Exception {
        ActivityController<? extends Activity> screen = startApp();
        MainViewActivity main = (MainViewActivity) screen.get();
        LiveViewLayout live = main.contentLayout;
        playChannel(live);
        VideoManagerLayout videos = live.videoManager;
        VideoView window = videos.getSelectedView();
        // The picture has the channel's configured size, 64 x 36.
        assertEquals(64, window.getPicture().getWidth());
        assertEquals(36, window.getPicture().getHeight());

        // 4, 9 and back to 1 window; the device's only channel stays in the first
        for (int mode : new int[]{4, 9, 1}) {
            // Maps 4 and 9 to their split buttons and anything else, here 1, to the single-window
            // button.
            live.findViewById(mode == 4 ? R.id.tv_split_4 : mode == 9 ? R.id.tv_split_9 : R.id.tv_split_1).performClick();
            assertEquals(mode, videos.getSplitCount());
            // Player index 1 is the device's first channel, which stays in window 0 through every
            // split change.
            assertEquals(1, videos.getVideoView(0).getPlayerIndex());
        }
        // The picture comes back after the split changes.
        waitFor("the picture again", () -> videos.getVideoView(0).hasPicture());

        // a tap on the window shows its menu: the snapshot is saved and opens in the viewer
        videos.getVideoView(0).performClick();
        live.renderOptions.rootView.findViewById(R.id.iv_capture_src).performClick();
        // Exactly one image is saved for the one window playing.
        File[] images = new File(ImageFileUtils.getImageDir()).listFiles();
        assertEquals(1, images.length);
        videos.getSnapshotPreview().performClick();
        Intent viewer = shadowOf(main).getNextStartedActivity();
        assertEquals(BigImageActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer receives a dataList whose first MediaItem is the saved file.
        assertEquals(images[0].getAbsolutePath(), ((MediaItem) ((List<?>) viewer.getSerializableExtra("dataList")).get(0)).path);
        // the live view let its channel go for the viewer, and plays it again on coming back
        waitFor("the window released", () -> videos.getVideoView(0).getPlayerIndex() == -1);
        // Pausing and idling before resuming makes the screen go through a real return, after
        // which frames must start counting up again.
        screen.pause();
        shadowOf(Looper.getMainLooper()).idle();
        screen.resume();
        long before = videos.getVideoView(0).getFrameCount();
        waitFor("frames after the viewer", () -> videos.getVideoView(0).getFrameCount() > before);

        // recording: start, let frames come, stop
        View record = live.renderOptions.rootView.findViewById(R.id.iv_record_src);
        record.performClick();
        // The first tap starts recording; more than five new frames are awaited before the second
        // tap stops it.
        assertTrue(videos.getVideoView(0).getRecordState());
        long frames = videos.getVideoView(0).getFrameCount();
        waitFor("frames to record", () -> videos.getVideoView(0).getFrameCount() > frames + 5);
        record.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(videos.getVideoView(0).getRecordState());
        assertEquals(app.getString(R.string.LiveView_Record_Stop_Tips), ShadowToast.getTextOfLatestToast());
        // an AVI of the frames as they came (raw 64 x 36 grey pictures), which the file manager lists
        File recording = null;
        // Keeps the last video entry in the first list returned from the storage root.
        for (ImageDayItem.ImageItem file : StorageUtil.listFiles(StorageUtil.getRootPath()).get(0).mList) {
            recording = StringUtils.isVideo(file.mPath) ? new File(file.mPath) : recording;
        }
        assertNotNull(recording);
        byte[] avi = Files.readAllBytes(recording.toPath());
        ByteBuffer header = ByteBuffer.wrap(avi).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(avi, 0, 4, StandardCharsets.US_ASCII));
        // The RIFF size field counts every byte after its first 8.
        assertEquals(avi.length - 8, header.getInt(4));
        // Offset 48 is the total frame count of the AVI main header, which must cover the five or
        // more frames awaited.
        int recorded = header.getInt(48);
        assertTrue(recorded >= 5);
        // Each frame is an 8-byte chunk header plus 64 * 36 one-byte pixels, and the index adds 8
        // bytes plus 16 per frame; for 5 frames, 224 + 5 * 2312 + 8 + 80 = 11872 bytes.
        assertEquals(224 + recorded * (8 + 64 * 36) + 8 + recorded * 16, avi.length);

        // close all, confirmed
        live.findViewById(R.id.iv_CloseAllVideo).performClick();
        // Close all asks first; only after the confirm does the count of playing channels drop to
        // 0 and the window lose its picture.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_commit).performClick();
        assertEquals(0, videos.getPlayChsCount());
        assertFalse(videos.getVideoView(0).hasPicture());

        // the side menu opens the screens in the build; a route without a page opens nothing
        live.titleBar.getLeftButton().performClick();
        // The left title button opens the side panel's popup, whose entries are tapped in turn
        // below.
        assertTrue(live.sidePanel.popupWindow.isShowing());
        live.sidePanel.contentView.findViewById(R.id.cl_file_manager).performClick();
        assertEquals(FileManagerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        live.sidePanel.contentView.findViewById(R.id.cl_msg_manager).performClick();
        assertEquals(PushMessageActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        live.sidePanel.contentView.findViewById(R.id.cl_about).performClick();
        // The about entry starts nothing.
        assertNull(shadowOf(main).getNextStartedActivity());
        live.sidePanel.contentView.findViewById(R.id.cl_device_manager).performClick();
        assertEquals(LocalDeviceActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        live.sidePanel.contentView.findViewById(R.id.cl_push_config).performClick();
        assertEquals(PushConfigMainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        live.sidePanel.contentView.findViewById(R.id.cl_tyco).performClick();
        // The cl_tyco entry, with no user signed in, shows a toast instead of opening a page.
        assertEquals(app.getString(R.string.tyco_login_first), ShadowToast.getTextOfLatestToast());
        // no cloud button for a user who is not signed in (CloudStorageTest taps a signed-in user's)
        assertEquals(View.GONE, live.titleBar.findViewById(R.id.iv_title_cloud).getVisibility());
    }

    @Test
    public void threeChannelsOfTheDevicePlayAtOnceEachInItsOwnWindow() throws Exception {
        nvr.stop();
        // Three channels with different sizes, so each window's picture shows which channel it
        // plays.
        startDevice("{\"name\": \"Door\", \"width\": 96, \"height\": 54}, {\"name\": \"Yard\", \"width\": 80, \"height\": 48},"
                + " {\"name\": \"Hall\", \"width\": 48, \"height\": 32}");
        LiveViewLayout live = ((MainViewActivity) startApp().get()).contentLayout;
        VideoManagerLayout videos = live.videoManager;
        // Four windows are set before playing, so the three channels fit side by side.
        live.findViewById(R.id.tv_split_4).performClick();
        playChannel(live);
        RecyclerView tiles = live.findViewById(R.id.rv_channel);
        // Tiles 2 and 3 fill the next free windows in the order they are tapped.
        tiles.getChildAt(1).performClick();
        tiles.getChildAt(2).performClick();
        int[][] sizes = {{96, 54}, {80, 48}, {48, 32}};
        for (int i = 0; i < 3; i++) {
            VideoView window = videos.getVideoView(i);
            waitFor("the picture of channel " + (i + 1), window::hasPicture);
            // Window i plays channel i + 1, with that channel's configured size.
            assertEquals(i + 1, window.getPlayerIndex());
            assertEquals(sizes[i][0], window.getPicture().getWidth());
            assertEquals(sizes[i][1], window.getPicture().getHeight());
        }

        // the window menu's snapshot saves each window's picture, in its channel's size
        videos.getVideoView(0).performClick();
        live.renderOptions.rootView.findViewById(R.id.iv_capture_src).performClick();
        File[] images = new File(ImageFileUtils.getImageDir()).listFiles();
        // One snapshot from the window menu saves a picture for each of the three playing windows.
        assertEquals(3, images.length);
        for (File image : images) {
            // The second underscore-separated field of the name is the 1-based channel; for
            // example 2 selects sizes[1], 80 x 48.
            int channel = Integer.parseInt(image.getName().split("_")[1]);
            byte[] jpeg = Files.readAllBytes(image.toPath());
            Bitmap picture = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
            assertEquals(sizes[channel - 1][0], picture.getWidth());
            assertEquals(sizes[channel - 1][1], picture.getHeight());
        }

        // the second window closes its channel: the device stops only that one
        VideoView second = videos.getVideoView(1);
        // The layout is told the channel has closed, and the window is then unbound from it.
        live.onChannelClosed(second, second.getServerClient(), 2);
        videos.unbindWindow(second);
        // The device's own file must list channels 1 and 3 only, showing that the app asked it to
        // stop only channel 2.
        waitFor("the device to send channels 1 and 3 only", () -> "[1,3]".equals(liveChannels()));
        long first = videos.getVideoView(0).getFrameCount();
        long third = videos.getVideoView(2).getFrameCount();
        waitFor("frames of channels 1 and 3", () -> videos.getVideoView(0).getFrameCount() > first + 3 && videos.getVideoView(2).getFrameCount() > third + 3);
        // The third window keeps channel 3's 48-pixel width after the second closes.
        assertEquals(48, videos.getVideoView(2).getPicture().getWidth());
    }

    @Test
    public void anNvrsPageOfChannelsPlaysInOneRequest() throws Exception {
        nvr.stop();
        // Two channels at different sizes, so window 1's width identifies channel 2.
        startDevice("{\"name\": \"Dock\", \"width\": 96, \"height\": 54}, {\"name\": \"Gate\", \"width\": 48, \"height\": 32}");
        // The saved device is rewritten with "type": 10 and the new port.
        Files.writeString(new File(app.getFilesDir(), "device_data.json").toPath(), "[{\"name\": \"Office\", \"address\": \"127.0.0.1\","
                + " \"port\": " + nvr.port() + ", \"user\": \"admin\", \"password\": \"secret\", \"type\": 10}]");
        LiveViewLayout live = ((MainViewActivity) startApp().get()).contentLayout;
        live.findViewById(R.id.tv_split_4).performClick();
        // a recorder's first tile opens its channels in the page's windows at once (the session's channel list)
        playChannel(live);
        VideoView second = live.videoManager.getVideoView(1);
        waitFor("the picture of channel 2", second::hasPicture);
        assertEquals(2, second.getPlayerIndex());
        assertEquals(48, second.getPicture().getWidth());
        // Both channels were asked for together, in one list.
        assertEquals("[1,2]", liveChannels());
        // The device bar takes its channel names from the device.
        assertEquals(Arrays.asList("Dock", "Gate"), live.serverListView.getChannelNameList("127.0.0.1", true));
    }

    /** The channels the stand-in sends, as its file's state names them. */
    private String liveChannels() {
        try {
            JsonObject state = JsonParser.parseString(Files.readString(nvrFile.toPath())).getAsJsonObject().getAsJsonObject("state");
            return state == null ? "" : String.valueOf(state.get("liveChannels"));
        } catch (java.io.IOException e) {
            // A failed read fails the test instead of being retried.
            throw new AssertionError(e);
        }
    }

    @Test
    public void aDeviceGoingOfflineLeavesItsWindowMarkedOffline() throws Exception {
        LiveViewLayout live = ((MainViewActivity) startApp().get()).contentLayout;
        playChannel(live);
        VideoView window = live.videoManager.getVideoView(0);

        // Stopping the device must end the window's session, mark it offline, clear its picture
        // and empty the device title.
        nvr.stop();
        waitFor("the window to let the channel go", () -> window.getServerClient() == null);
        assertEquals(R.string.MediaPlayer_OffLine, window.getStatusText());
        assertFalse(window.hasPicture());
        assertEquals("", ((TextView) live.findViewById(R.id.tv_tab_channel_title)).getText().toString());
    }

    @Test
    public void withNoChannelPlayingSnapshotRecordAndCloseAllDoNothing() throws Exception {
        LiveViewLayout live = ((MainViewActivity) startApp().get()).contentLayout;
        TextView deviceTitle = live.findViewById(R.id.tv_tab_channel_title);
        // The device is listed, but no tile is tapped, so no window plays.
        waitFor("the device in the device bar", () -> "Office".contentEquals(deviceTitle.getText()));

        live.videoManager.getVideoView(0).performClick();
        View options = live.renderOptions.rootView;
        options.findViewById(R.id.iv_capture_src).performClick();
        options.findViewById(R.id.iv_record_src).performClick();
        live.findViewById(R.id.iv_CloseAllVideo).performClick();

        // With nothing playing, the menu and close-all leave no recording, no saved file and no
        // dialog.
        assertFalse(live.videoManager.getVideoView(0).getRecordState());
        assertTrue(StorageUtil.listFiles(StorageUtil.getRootPath()).isEmpty());
        assertNull(ShadowDialog.getLatestDialog());
        // a device that does not report protection has no protect page in the device bar
        assertEquals(1, ((ViewPager2) live.findViewById(R.id.viewpager_live_content)).getAdapter().getItemCount());
    }

    /** The title bar keeps the dark bar its layout gives, and its side-menu button shows on it with its word. */
    @Test
    public void theTitleBarKeepsItsBarAndItsSideMenuButtonShowsItsWord() throws Exception {
        LiveViewLayout live = ((MainViewActivity) startApp().get()).contentLayout;
        // The title bar's background is the live_bar colour from resources.
        assertEquals(app.getColor(R.color.live_bar), ((ColorDrawable) live.titleBar.getBackground()).getColor());
        View menu = live.titleBar.getLeftButton();
        assertEquals(app.getString(R.string.live_menu), menu.getContentDescription());
        // drawn, the button is its opaque shape with its word in white over it
        Bitmap drawn = Bitmap.createBitmap(menu.getWidth(), menu.getHeight(), Bitmap.Config.ARGB_8888);
        menu.draw(new Canvas(drawn));
        int white = 0;
        for (int x = 0; x < drawn.getWidth(); x++) {
            for (int y = 0; y < drawn.getHeight(); y++) {
                white += drawn.getPixel(x, y) == Color.WHITE ? 1 : 0;
            }
        }
        // More than 20 exactly white pixels show the word was drawn. At x = 4, halfway down, the
        // pixel is fully opaque and not the bar colour, so the button's shape covers the bar
        // there.
        assertTrue(white > 20);
        assertEquals(0xFF, Color.alpha(drawn.getPixel(4, drawn.getHeight() / 2)));
        assertTrue(drawn.getPixel(4, drawn.getHeight() / 2) != app.getColor(R.color.live_bar));
    }

    @Test
    public void theProtectPageShowsArmsAndDisarmsTheDeviceAndItsGearOpensTheZones() throws Exception {
        nvr.stop();
        File file = new File(Files.createTempDirectory("nvr").toFile(), "office.json");
        Files.writeString(file.toPath(), "{\"port\": 0, \"name\": \"Office\", \"user\": \"admin\", \"password\": \"secret\","
                + " \"supports\": [\"protect\"], \"state\": {\"protect\": true}, \"channels\": [{\"name\": \"Door\"}],"
                + " \"settings\": {\"DefenseConfig\": \"<defenseSwitch>true</defenseSwitch><defenseSwitchParam><item id='{Z1}'>"
                + "<nodeType>sensor</nodeType><defenseAttrs><item>buzzer</item></defenseAttrs></item></defenseSwitchParam>\"}}");
        nvr = StandInNvr.start(file);
        Files.writeString(new File(app.getFilesDir(), "device_data.json").toPath(), "[{\"name\": \"Office\", \"address\": \"127.0.0.1\","
                + " \"port\": " + nvr.port() + ", \"user\": \"admin\", \"password\": \"secret\"}]");
        MainViewActivity main = (MainViewActivity) startApp().get();
        ServerListViewLayout2 bar = main.contentLayout.serverListView;
        ViewPager2 pages = bar.findViewById(R.id.viewpager_live_content);
        // The protect page is added as a second page once the device has reported its support.
        waitFor("the protect page", () -> pages.getAdapter().getItemCount() == 2);

        // swiped to it, the page shows the state the device holds; the switch, confirmed, disarms and arms it
        pages.setCurrentItem(1, false);
        waitFor("the device's state", () -> app.getString(R.string.Alarm_Opened).contentEquals(bar.protectStatusView.getText()));
        // The first pass disarms and the second arms again. Each needs the dialog confirmed, and
        // the state must reach both the status text and the device's own file.
        for (boolean armed : new boolean[]{false, true}) {
            bar.protectView.findViewById(R.id.cl_btn_protect_switch).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_commit).performClick();
            waitFor("the switch done", () -> app.getString(armed ? R.string.Alarm_Opened : R.string.Alarm_Closed)
                    .contentEquals(bar.protectStatusView.getText()));
            assertEquals(armed, JsonParser.parseString(Files.readString(file.toPath())).getAsJsonObject()
                    .getAsJsonObject("state").get("protect").getAsBoolean());
        }

        // the gear opens the device's arming settings with its zone
        bar.protectView.findViewById(R.id.btn_protect_switch).performClick();
        // The gear starts DevDefenseCfgAct for a result; the test builds it itself from that
        // intent.
        Intent settings = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(DevDefenseCfgAct.class.getName(), settings.getComponent().getClassName());
        RecyclerView zones = Robolectric.buildActivity(DevDefenseCfgAct.class, settings).setup().get().findViewById(R.id.rvDefenseZones);
        waitFor("the zones", () -> zones.getChildCount() == 2);
        // The first row shows the zone's node type from the XML, sensor.
        assertEquals("sensor", ((TextView) zones.getChildAt(0).findViewById(R.id.tvDefenseItemTitle)).getText().toString());
    }

    /**
     * Builds one encoding record. usable 0 or deviceOnly 1 keeps it out of the app's menu. Every
     * record shares bitrates 256, 512 and 1024, with the remaining slots 0, and a top frame rate
     * of 25.
     */
    private static VideoEncodeInfo encoding(String resolution, int usable, int deviceOnly) {
        VideoEncodeInfo info = new VideoEncodeInfo();
        info.usable = usable;
        info.deviceOnly = deviceOnly;
        info.resolution = resolution.getBytes(StandardCharsets.US_ASCII);
        info.bitrates = new int[]{256, 512, 1024, 0, 0, 0, 0, 0, 0};
        info.maxFrameRate = 25;
        return info;
    }

    @Test
    public void aChannelsEncodingsBecomeTheClarityMenuSmallestFirst() throws Exception {
        LiveViewLayout live = ((MainViewActivity) startApp().get()).contentLayout;
        playChannel(live);
        VideoView window = live.videoManager.getVideoView(0);
        // the reply for the device's first channel: a header and the records, the last two not for the app
        VideoEncodeInfo[] records = {encoding("1280X720", 1, 0), encoding("352X288", 1, 0), encoding("704X576", 1, 0),
                encoding("1920X1080", 1, 1), encoding("640X480", 0, 0)};
        EncodeInfoHeader header = new EncodeInfoHeader();
        // The header gives the size of each record, and the records follow it with no gaps.
        header.recordSize = VideoEncodeInfo.size();
        ByteBuffer reply = ByteBuffer.allocate(EncodeInfoHeader.size() + records.length * VideoEncodeInfo.size()).put(header.toBytes());
        for (VideoEncodeInfo record : records) {
            reply.put(record.toBytes());
        }
        // The whole buffer is passed from offset 0, tied to the window's session.
        live.onEncodeInfo(reply.array(), reply.capacity(), 0, window.getServerClient());

        // the smallest is asked for first (the window's picture is smaller than all), at its full frame rate
        assertEquals("352X288", new String(window.getEncodeInfo().resolution, StandardCharsets.US_ASCII).trim());
        assertEquals(25, window.getEncodeInfo().frameRate);
        assertEquals(256, window.getEncodeInfo().bitrate);
        List<String> labels = new ArrayList<>();
        for (ClarityItem item : live.menuCallback.getRateList()) {
            labels.add(item.m_strServerName + (item.m_bCheckState ? " *" : ""));
        }
        // The menu lists the usable sizes smallest first, with the chosen one starred, then Very
        // clear and Custom. 1920X1080 and 640X480 are left out.
        assertEquals(Arrays.asList("Low-CIF(352X288) *", "SD-D1(704X576)", "HD-720P(1280X720)", "Very clear", "Custom"), labels);

        // HD is asked for with the bitrate of its size; very clear switches to the main stream
        live.menuCallback.onResolutionChanged(2, "HD-720P(1280X720)");
        assertEquals("1280X720", new String(window.getEncodeInfo().resolution, StandardCharsets.US_ASCII).trim());
        assertEquals(512, window.getEncodeInfo().bitrate);
        live.menuCallback.onResolutionChanged(3, "Very clear");
        // Very clear sets the main-stream flag and saves it as CodeStreamType in the prefs named
        // after app_name; new frames must then arrive on that stream.
        assertTrue(GlobalUnit.useMainStream);
        assertTrue(app.getSharedPreferences(app.getString(R.string.app_name), 0).getBoolean("CodeStreamType", false));
        long frames = window.getFrameCount();
        waitFor("frames of the main stream", () -> window.getFrameCount() > frames);
    }
}
