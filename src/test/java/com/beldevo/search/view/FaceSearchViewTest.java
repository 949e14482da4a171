/*
 * Exercises FaceSearchView end to end under Robolectric against a device served by StandInNvr.
 * Each test calls openSearch, which writes a JSON device description, starts the server from it,
 * writes the app's device list pointing at the server's port, and walks the launcher activities to
 * MainViewActivity. Once the device reports active, openSearch builds a FaceSearchView inside the
 * main screen's content layout. The tests then click entries, dialogs and result rows, and poll
 * the view's adapters with waitFor while advancing the main looper, since the device answers on
 * its own threads. stop runs after every test and undoes what openSearch set up, so the next test
 * starts from an empty device state.
 */
package com.beldevo.search.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.beldevo.network.MainViewActivity;
import com.beldevo.stubs.StandInNvr;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowDialog;
import android.app.Dialog;
import android.app.AlertDialog;
import android.widget.EditText;
import com.beldevo.tyco.view.pick.wheelview.view.WheelView;
import com.comelitgroup.tvtappandroid.R;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import unnamed.DeviceInfo2;
import unnamed.DeviceManager;
import unnamed.ServerMessage;

/**
 * Smart search inside the main screen (no line of the app opens it yet) against a stand-in IP
 * camera or NVR that holds faces, face snapshots, plates and events of today.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class FaceSearchViewTest {
    /** The picture of each event: a small red PNG. */
    private static final String PICTURE = "iVBORw0KGgoAAAANSUhEUgAAABAAAAAMCAIAAADkharWAAAAFUlEQVR42mM4oaFBEmIY1TCqATsCALRr0gFFOljnAAAAAElFTkSuQmCC";
    /**
     * Shared application whose files directory receives device_data.json and the PNG written by
     * the picture search.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Formatted once per test instance and prefixed to every record time, so all snapshots, plates
     * and events fall on the day the test runs; the US locale keeps the digits ASCII whatever the
     * default locale is.
     */
    private final String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    /**
     * Set by openSearch and stopped in stop; it stays null when a test fails before the server
     * starts.
     */
    private StandInNvr nvr;
    /**
     * The last view openSearch built, kept so stop can cancel its refresh timer.
     */
    private FaceSearchView opened;

    @After
    public void stop() {
        // The null check covers a test that fails before any view exists.
        if (opened != null) {
            opened.cancelRefreshTimer(); // a request the stopped device leaves unanswered would toast its time-out in a later test
        }
        // DeviceManager.INSTANCE outlives each test, so its cache is cleared before the next
        // openSearch reads getDeviceList().get(0).
        DeviceManager.INSTANCE.clearCache();
        if (nvr != null) {
            nvr.stop();
        }
    }

    /**
     * Polls at most 100 times; each round sleeps 50 ms of real time so server threads can answer,
     * then runs 50 ms of main-looper time so posted callbacks and timers fire. That gives about 5
     * s in all before the final check fails the test.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Starts the device (7 a camera, 10 an NVR) and the app to its main screen, and opens smart search there. */
    private FaceSearchView openSearch(int type) throws Exception {
        // Two faces: the first is allow-listed and limited to channel 1, the second is
        // block-listed with no channel limit.
        return openSearch(type, "[{\"id\":1,\"name\":\"Alice\",\"group\":\"whiteList\",\"channels\":\"1\"},{\"id\":2,\"name\":\"Bob\",\"group\":\"blackList\"}]");
    }

    private FaceSearchView openSearch(int type, String faces) throws Exception {
        // A fresh temporary directory on each call, so no description left by an earlier test is
        // read.
        File file = new File(Files.createTempDirectory("stubs").toFile(), "office.json");
        // Port 0 lets the server pick a free port, which nvr.port() reports later. The two
        // channels are named for the results' channel names. The three snapshots on channel 1
        // differ in similarity (90, 40, 95) for the similarity filters, and the five events are
        // spread over both channels for the channel filter.
        Files.writeString(file.toPath(), "{\"port\":0,\"name\":\"Office\",\"user\":\"admin\",\"password\":\"secret\",\"version\":\"5.1.2\","
                + "\"channels\":[{\"name\":\"Door\"},{\"name\":\"Yard\"}],"
                + "\"settings\":{\"SdCardStatus\":\"<sdCardInfo><status>normal</status><capacity>1024</capacity></sdCardInfo>\"},"
                + "\"faces\":" + faces + ","
                + "\"snapshots\":["
                + snap(7, "Alice", "09:00:00", 90) + "," + snap(8, "Alice", "09:30:00", 40) + "," + snap(9, "Bob", "10:00:00", 95) + "],"
                + "\"plates\":[{\"id\":3,\"plate\":\"AB123CD\",\"list\":\"whiteList\",\"channel\":1,\"channelName\":\"Door\",\"time\":\"" + today + " 11:00:00\"},"
                + "{\"id\":4,\"plate\":\"ZZ999ZZ\",\"channel\":1,\"channelName\":\"Door\",\"time\":\"" + today + " 11:05:00\"},"
                + "{\"id\":5,\"plate\":\"AB123CD\",\"channel\":1,\"channelName\":\"Door\",\"time\":\"" + today + " 15:00:00\"}],"
                + "\"events\":[" + event(11, 1, "faceMatchWhiteList", "08:00:00") + "," + event(12, 2, "faceMatchStranger", "08:10:00") + ","
                + event(13, 2, "intrusion", "08:20:00") + "," + event(14, 1, "tripwire", "08:30:00") + "," + event(15, 2, "tripwire", "08:40:00") + "]}");
        // Starts the server from the file; the port it chose is read back for device_data.json.
        nvr = StandInNvr.start(file);
        // The app reads its device list from this file; type 7 or 10 is the only field that
        // differs between tests.
        Files.writeString(new File(app.getFilesDir(), "device_data.json").toPath(),
                "[{\"name\":\"Office\",\"address\":\"127.0.0.1\",\"port\":" + nvr.port() + ",\"user\":\"admin\",\"password\":\"secret\",\"type\":" + type + "}]");
        // Follows at most three started activities from the launcher. Each is set up and idled so
        // it can start the next one, and the loop ends early once none is started.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        for (int step = 0; intent != null && step < 3; step++) {
            Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(activity).getNextStartedActivity();
        }
        // The single device written to device_data.json above.
        DeviceInfo2 device = DeviceManager.INSTANCE.getDeviceList().get(0);
        // The device's connection completes on another thread, so the search would otherwise see
        // an inactive device.
        waitFor(device::isActive);
        // MainViewActivity keeps a static instance that the view uses as its context and host.
        MainViewActivity main = MainViewActivity.instance;
        FaceSearchView view = new FaceSearchView(main, main);
        opened = view;
        // Attaching the view to the content layout lets it lay out and show its dialogs and
        // toasts.
        main.contentLayout.addView(view);
        // Points the search at the same address as the device entry written above.
        view.setSearchParams("127.0.0.1", "", 0);
        return view;
    }

    /**
     * The end is the start with its seconds replaced by 05: "09:30:00".substring(0, 6) is
     * "09:30:", giving "09:30:05", which later shows as the end of the person's track.
     */
    private String snap(int id, String name, String time, int similarity) {
        return "{\"id\":" + id + ",\"name\":\"" + name + "\",\"group\":\"whiteList\",\"channel\":1,\"channelName\":\"Door\",\"time\":\"" + today + " " + time
                + "\",\"end\":\"" + today + " " + time.substring(0, 6) + "05\",\"similarity\":" + similarity + "}";
    }

    /**
     * Channel 1 is named Door and any other channel Yard, matching the device's channel list;
     * every event carries the same PICTURE.
     */
    private String event(int id, int channel, String type, String time) {
        return "{\"id\":" + id + ",\"eventType\":\"" + type + "\",\"channel\":" + channel + ",\"channelName\":\"" + (channel == 1 ? "Door" : "Yard")
                + "\",\"time\":\"" + today + " " + time + "\",\"picture\":\"" + PICTURE + "\"}";
    }

    /** Taps Play on the detail page of the result of that time; playback starts the connect time-out (10 s) before it. */
    private static Intent play(FaceSearchView view, String time) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the pager lays out its pages
        // The time text sits in a child of the page, so its parent is searched for the Play
        // button.
        View page = find(view.detailPager, time);
        ((View) page.getParent()).findViewById(R.id.btnFaceDetailPlay).performClick();
        // Robolectric records the started activity instead of launching it, so its intent can be
        // inspected.
        Intent playback = shadowOf(MainViewActivity.instance).getNextStartedActivity();
        assertEquals("com.beldevo.playback.PlaybackActivity", playback.getComponent().getClassName());
        // The time is parsed in the default time zone, so 11:00:00 expects a start of 10:59:50 in
        // epoch milliseconds.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(time).getTime() - 10000, playback.getLongExtra("playback_start_time", 0));
        return playback;
    }

    /** The first view under root showing text. */
    private static View find(View root, String text) {
        // Depth-first and pre-order, so a parent's text wins over its children's; contentEquals
        // compares characters, so styled text still matches. It returns null when no view shows
        // the text.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The same depth-first search, for the first EditText; the save dialog's name field is reached
     * this way without an id.
     */
    private static EditText editText(View root) {
        if (root instanceof EditText) {
            return (EditText) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) root).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps a time row and sets hours and minutes on the wheels of the dialog it opens. */
    private static void pickTime(View row, int hours, int minutes) {
        // Idling lets the tap's dialog show before ShadowDialog.getLatestDialog() picks it up.
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((WheelView) dialog.findViewById(R.id.wv_hours)).setCurrentItem(hours);
        ((WheelView) dialog.findViewById(R.id.wv_minutes)).setCurrentItem(minutes);
        // The commit button writes the wheels' values into the row's time field.
        dialog.findViewById(R.id.btn_dialog_commit).performClick();
    }

    @Test
    public void aPlateSearchListsTheMatchingVehicles() throws Exception {
        // Type 7 opens the search against a camera.
        FaceSearchView view = openSearch(7);
        view.initEventSearchView();
        view.carSearchEntry.performClick();
        // Lower case and only part of the plate, yet the result below is the upper-case full
        // plate.
        view.plateNumberEdit.setText("ab123");

        // an empty time range or one over 31 days is refused with the search's own message
        view.startTimeText.setText(today + " 12:00:00");
        // Equal start and end times make an empty range, which is refused.
        view.endTimeText.setText(today + " 12:00:00");
        find(view.absLayoutB, "Search").performClick();
        assertEquals("The start time must be before the end time", ShadowToast.getTextOfLatestToast());
        // A start decades earlier makes the range far longer than 31 days.
        view.startTimeText.setText("2000-01-01 00:00:00");
        find(view.absLayoutB, "Search").performClick();
        assertEquals("The time range cannot exceed 31 days", ShadowToast.getTextOfLatestToast());

        // the time range set on the wheels of the time dialog, on the day of each field
        view.startTimeText.setText(today + " 00:00:00");
        pickTime(view.startTimeRow, 10, 0);
        pickTime(view.endTimeRow, 11, 2);
        assertEquals(today + " 10:00:00", view.startTimeText.getText().toString());
        assertEquals(today + " 11:02:00", view.endTimeText.getText().toString());
        // The range 10:00 to 11:02 leaves exactly one plate: the 11:05 plate does not contain
        // "ab123", and the 15:00 match falls after the range.
        find(view.absLayoutB, "Search").performClick();

        waitFor(() -> view.eventListAdapter != null && view.eventListAdapter.items.size() == 1);
        assertEquals("AB123CD", ((ServerMessage.SearchData.SearchResult) view.eventListAdapter.items.get(0)).plate);
        view.eventListAdapter.getAdapter().getView(0, null, view.eventListAdapter).performClick();
        // Device channel 1 is sent as index 0 in the playback channel list.
        assertEquals(0, (int) play(view, today + " 11:00:00").getIntegerArrayListExtra("playback_channel_list").get(0));

        // the search saved under a name runs again from the search page
        view.handleBack();
        // handleBack has returned from the detail page to the search page that holds this button.
        find(view.absLayoutB, "Save search").performClick();
        AlertDialog save = ShadowAlertDialog.getLatestAlertDialog();
        editText(save.getWindow().getDecorView()).setText("Gate");
        save.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Search saved", ShadowToast.getTextOfLatestToast());
        // A second back shows the saved-search list in sliderList.
        view.handleBack();
        assertEquals(1, view.sliderList.getAdapter().getCount());
        // Emptying the results first means the wait below can only pass once the saved search has
        // run again.
        view.eventListAdapter.resetData();
        view.sliderList.getAdapter().getView(0, null, view.sliderList).performClick();
        waitFor(() -> view.eventListAdapter.items.size() == 1);
    }

    @Test
    public void anNvrsEventSearchesListTheEventsOfTheChosenChannelAndOnePlays() throws Exception {
        // Type 10 opens the search against an NVR.
        FaceSearchView view = openSearch(10);
        view.initEventSearchView();
        View[] entries = {view.faceSearchEntry, view.groupContainer, view.carSearchEntry, view.bottomLayout2};
        // Expected times on channel 2 (Yard) for each entry, in order: face search finds the
        // stranger match at 08:10; person and vehicle searches find the intrusion at 08:20 and the
        // tripwire at 08:40; combined search finds all three.
        String[][] found = {{"08:10:00"}, {"08:20:00", "08:40:00"}, {"08:20:00", "08:40:00"}, {"08:10:00", "08:20:00", "08:40:00"}};
        int[] titles = {R.string.Face_Search, R.string.Pepole_Search, R.string.Vehicle_Search, R.string.Comb_Search};
        for (int i = 0; i < entries.length; i++) {
            entries[i].performClick();
            if (i >= 2) {
                // the vehicle search offers vehicles as targets, the combined search persons too
                assertEquals(i == 3, view.targetItems.stream().anyMatch(item -> item.iItemValue == 4097));
            }
            // the face, person, vehicle and combined searches on the second channel only
            ((View) view.cameraValue.getParent()).performClick();
            // Item 0 is the first channel; clicking it unticks Door, leaving the text asserted
            // below after OK.
            AlertDialog channels = ShadowAlertDialog.getLatestAlertDialog();
            // idleFor lets the list show its checks before the click.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the list shows its checks
            shadowOf(channels).clickOnItem(0);
            channels.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Yard,Deleted channel", view.cameraValue.getText().toString());
            // No adapter exists before the first search; later rounds clear the previous results
            // so the wait counts only this search's.
            if (view.eventListAdapter != null) {
                view.eventListAdapter.resetData();
            }
            find(view.absLayoutB, "Search").performClick();
            // Copied into a local so the lambda can read it.
            int count = found[i].length;
            waitFor(() -> view.eventListAdapter != null && view.eventListAdapter.items.size() == count);
            for (int j = 0; j < count; j++) {
                ServerMessage.SearchData.SearchResult result = (ServerMessage.SearchData.SearchResult) view.eventListAdapter.items.get(j);
                assertEquals(today + " " + found[i][j], result.startTime);
                assertEquals("Yard", result.channelName);
            }
            if (i == 1) {
                // a person's event plays on its channel at its time
                view.eventListAdapter.getAdapter().getView(1, null, view.eventListAdapter).performClick();
                // its detail shows the event's picture, which the device sends
                waitFor(() -> view.controller.results.get(1).imageData != null);
                // The detail's image bytes must equal PICTURE decoded from Base64, byte for byte.
                assertArrayEquals(Base64.getDecoder().decode(PICTURE), view.controller.results.get(1).imageData);
                // Device channel 2 is sent as index 1 in the playback channel list.
                assertEquals(1, (int) play(view, today + " 08:40:00").getIntegerArrayListExtra("playback_channel_list").get(0));
                view.handleBack(); // from its detail to the results
            }
            view.handleBack();
            // back from the results to the search's conditions, under its title
            assertEquals(app.getString(titles[i]), view.titleBar.getTitle().toString());
            // Back once more from the conditions to the entries, so the next round's entry can be
            // tapped.
            view.handleBack();
        }
    }

    @Test
    public void anNvrsEventKeepsItsChannelAndTypeOnItsDetailOnceItsPictureArrives() throws Exception {
        FaceSearchView view = openSearch(10);
        view.initEventSearchView();
        // On all channels the person search finds the 08:20 intrusion (Yard), the 08:30 tripwire
        // (Door) and the 08:40 tripwire (Yard); row 1 is therefore the Door event.
        view.groupContainer.performClick(); // a person search on every channel
        find(view.absLayoutB, "Search").performClick();
        waitFor(() -> view.eventListAdapter != null && view.eventListAdapter.items.size() == 3);
        view.eventListAdapter.getAdapter().getView(1, null, view.eventListAdapter).performClick();
        waitFor(() -> view.controller.results.get(1).imageData != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the pager lays out its pages
        // The page is found through its time text, since the pager may hold several pages.
        View page = (View) find(view.detailPager, today + " 08:30:00").getParent();
        assertEquals("Door", ((TextView) page.findViewById(R.id.tvFaceDetailChannel)).getText().toString());
        assertEquals("tripwire", ((TextView) page.findViewById(R.id.tvFaceDetailInfo)).getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // pictures decoded as the app's start decodes them
    public void aSearchByAPngPictureListsTheSnapshotsLikeIt() throws Exception {
        FaceSearchView view = openSearch(7);
        File png = new File(app.getFilesDir(), "face.png");
        // A 40 by 60 RGB image with every pixel left at zero, written as a real PNG file.
        ImageIO.write(new BufferedImage(40, 60, BufferedImage.TYPE_INT_RGB), "png", png);
        view.setFacePath(png.getPath());
        // Shows the search page for the picture set by setFacePath.
        view.enterViewMode();
        find(view.absLayoutB, "Search").performClick();
        // the similarity shown, Normal, leaves out the 40 % snapshot
        waitFor(() -> view.eventListAdapter != null && view.eventListAdapter.items.size() == 2);
        // Two results remain (similarities 90 and 95), and the 09:00 snapshot comes first.
        assertEquals(today + " 09:00:00", ((ServerMessage.SearchData.SearchResult) view.eventListAdapter.items.get(0)).startTime);
    }

    @Test
    public void theNameSearchOfACameraWithoutFacesOpensAgain() throws Exception {
        // An empty face list, so the camera has no names to offer.
        FaceSearchView view = openSearch(7, "[]");
        view.enterSearchMode();
        // The first enterSearchMode loads names and groups; the wait lets both loads finish.
        waitFor(() -> view.allNamesLoaded && view.groupListLoaded && !view.isBusy());
        // The second entry into search mode must work without any faces loaded.
        view.enterSearchMode();
        view.searchInput.setText("ali");
        assertEquals(0, view.faceList.getAdapter().getCount());
    }

    @Test
    public void twoPersonsOfANameEachShowOnceToPickFrom() throws Exception {
        // Two faces with the same name but different ids.
        FaceSearchView view = openSearch(7, "[{\"id\":1,\"name\":\"Alice\",\"group\":\"whiteList\"},{\"id\":2,\"name\":\"Alice\",\"group\":\"whiteList\"}]");
        view.enterSearchMode();
        waitFor(() -> view.allNamesLoaded && view.groupListLoaded && !view.isBusy());
        view.searchInput.setText("ali");
        // The name gives one suggestion row, which is tapped.
        view.faceList.getAdapter().getView(0, null, view.faceList).performClick();
        // Waiting for at least two results and then asserting exactly two makes a result shown
        // twice fail the test.
        waitFor(() -> view.faceResultView != null && view.faceResultView.items.size() >= 2 && !view.isBusy());
        assertEquals(2, view.faceResultView.items.size());
    }

    @Test
    public void aPersonsSnapshotsShowInTheListAndTheDayGridAndOnePlays() throws Exception {
        FaceSearchView view = openSearch(7);
        view.enterSearchMode();
        waitFor(() -> view.allNamesLoaded && view.groupListLoaded && !view.isBusy());

        // the face groups of the camera to search in (strangers, allow and block lists): without the block list, Bob is not offered
        view.defaultTitleLayout.performClick();
        // Three face groups are listed; row 2 is the block list.
        assertEquals(3, view.groupListView.getAdapter().getCount());
        ((CheckBox) view.groupListView.getAdapter().getView(2, null, view.groupListView)).setChecked(false);
        // Tapping the group title applies the ticks, and groupNameText then lists the groups left.
        view.groupTitleText.performClick();
        assertEquals("stranger,whiteList", view.groupNameText.getText().toString());
        // With the block list excluded, "b" matches no name.
        view.searchInput.setText("b");
        assertEquals(0, view.faceList.getAdapter().getCount());

        // a name typed picks the person, whose picture comes from the camera
        view.searchInput.setText("ali");
        assertEquals(1, view.faceList.getAdapter().getCount());
        view.faceList.getAdapter().getView(0, null, view.faceList).performClick();
        // The person's page is ready once its Search button appears in bottomLayout.
        waitFor(() -> view.bottomLayout != null && find(view.bottomLayout, "Search") != null);

        // similarity High leaves out the 40 % snapshot
        ((View) find(view.bottomLayout, "Similarity").getParent()).performClick();
        // Item 0 of the similarity dialog is High.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        find(view.bottomLayout, "Search").performClick();
        // Only the 90 % snapshot of the chosen person passes; the 40 % one is below High.
        waitFor(() -> view.eventListAdapter != null && view.eventListAdapter.items.size() == 1);
        ServerMessage.SearchData.SearchResult found = (ServerMessage.SearchData.SearchResult) view.eventListAdapter.items.get(0);
        assertEquals(today + " 09:00:00", found.startTime);
        assertEquals("Door", found.channelName);

        // a result opens its detail
        view.eventListAdapter.getAdapter().getView(0, null, view.eventListAdapter).performClick();
        assertEquals(View.VISIBLE, view.detailLayout2.getVisibility());

        // back closes the detail and shows the results again
        view.handleBack();
        // The detail is hidden with INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, view.detailLayout2.getVisibility());
        assertEquals(app.getString(R.string.FaceFeature_Search_Result), view.titleBar.getTitle().toString());

        // the track of the person: every snapshot, grouped by day and channel
        view.titleBar.getRightView().performClick();
        waitFor(() -> view.groupList != null && view.groupLayout != null);
        assertEquals(1, view.groupList.size());
        assertEquals(today, view.groupList.get(0).name);
        // One day group whose id runs from the first snapshot's start, 09:00:00, to the last one's
        // end, 09:30:05, followed by the channel name; the track holds both snapshots, including
        // the 40 % one.
        assertEquals("09:00:00-09:30:05 Door", view.groupList.get(0).id);
        assertEquals(2, view.groupList.get(0).items.size());

        // a snapshot of a day plays from its start on its channel
        view.showRecordPage(0);
        // Grid item 1 is the 09:30 snapshot.
        view.gridView.getAdapter().getView(1, null, view.gridView).performClick();
        Intent playback = shadowOf(MainViewActivity.instance).getNextStartedActivity();
        assertEquals("127.0.0.1", playback.getStringExtra("playback_address"));
        assertEquals(0, (int) playback.getIntegerArrayListExtra("playback_channel_list").get(0));
        // Unlike play from the detail page, the grid starts playback exactly at the snapshot's
        // start, with no 10 s lead.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(today + " 09:30:00").getTime(),
                playback.getLongExtra("playback_start_time", 0));
        assertEquals(0, playback.getIntExtra("playback_direction", -1));
    }
}
