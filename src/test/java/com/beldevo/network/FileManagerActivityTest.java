/*
 * Each test first walks the launch chain up to MainViewActivity. It then writes fixture files with
 * chosen modification times under StorageUtil's root path and opens screens through their static
 * launchers, building each started intent into the next activity. Grids are read by binding every
 * adapter position into a fresh view holder, so checks cover all items whether laid out or not.
 * After each click the main looper is idled one second of looper time so posted work and dialogs
 * settle.
 */
package com.beldevo.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.comelitgroup.tvtappandroid.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import unnamed.MediaItem;
import unnamed.StorageUtil;
import unnamed.VideoPlayerView;

/**
 * The file manager as the live view's menu opens it, over the snapshots and recordings in the
 * app's storage folder: the grid by day, the full-screen viewer, deleting, searching and playing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-land-xhdpi")
public class FileManagerActivityTest {
    /**
     * Set by startApp before each test; the activity the file manager and viewer are launched
     * from.
     */
    private MainViewActivity main;
    /**
     * The folder the file manager lists; save writes every fixture under it.
     */
    private File root;

    @Before
    public void startApp() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = null;
        // No step limit here, unlike AppStart: the chain must reach MainViewActivity for setup to
        // finish.
        while (!(activity instanceof MainViewActivity)) {
            activity = start(intent);
            intent = shadowOf(activity).getNextStartedActivity();
        }
        main = (MainViewActivity) activity;
        root = new File(StorageUtil.getRootPath());
    }

    private static Activity start(Intent intent) throws Exception {
        // Needs an explicit component in the intent, since no resolution through the package
        // manager is done here.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** A 64x32 picture (or some bytes for a recording) saved on day/hour of December 2026. */
    private File save(String name, int day, int hour) throws Exception {
        File file = new File(root, name);
        // Names may hold a subfolder, as in "channel2/Cam2-1512.jpg", so parent folders are made
        // first.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Only .jpg names get a decodable picture; every other name gets the same eight fixed
            // bytes.
            if (name.endsWith(".jpg")) {
                Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            } else {
                out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
            }
        }
        // The times decide grouping and order: hours 12 and 9 on the 15th list Cam2-1512 before
        // Cam1-1509 under one heading.
        Calendar time = Calendar.getInstance();
        time.set(2026, Calendar.DECEMBER, day, hour, 0, 0);
        file.setLastModified(time.getTimeInMillis());
        return file;
    }

    private FileManagerActivity openFileManager() throws Exception {
        // Request code 1 is what the file manager later hands back as its result code.
        FileManagerActivity.launch(main, 1);
        return (FileManagerActivity) start(shadowOf(main).getNextStartedActivity());
    }

    /** The grid's rows as a user reads them: day headings and file titles. */
    private static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = holder(list, i).itemView;
            TextView name = row.findViewById(R.id.tv_file_name);
            // A row without a file-name view is a day heading or the empty note, whose root view
            // is itself the TextView read.
            rows.add(((TextView) (name != null ? name : row)).getText().toString());
        }
        return rows;
    }

    @SuppressWarnings("unchecked")
    private static RecyclerView.ViewHolder holder(RecyclerView list, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        // Each call creates and binds a new holder, so clicks on its itemView reach the listeners
        // set during binding without any RecyclerView layout.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    private static void confirm(Activity activity) {
        activity.findViewById(R.id.btn_confirm_ok).performClick();
        idle();
    }

    private static void pressBack(Activity activity) {
        // Only the key-down event is sent; the screens under test act on it alone.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    @Test
    public void snapshotsByDayOpenFullScreenTurnAndAreDeleted() throws Exception {
        File older = save("Cam1-1400.jpg", 14, 10);
        File newest = save("channel2/Cam2-1512.jpg", 15, 12);
        File morning = save("Cam1-1509.jpg", 15, 9);
        save("device_notes.txt", 15, 13);
        FileManagerActivity manager = openFileManager();
        // The text file never appears, while the file in a subfolder does; headings come newest
        // day first.
        assertEquals(Arrays.asList("2026-12-15", "Cam2-1512", "Cam1-1509", "2026-12-14", "Cam1-1400"), rows(manager.fileList));

        // Position 2 is Cam1-1509, after the heading at 0 and Cam2-1512 at 1.
        holder(manager.fileList, 2).itemView.performClick();
        BigImageActivity viewer = (BigImageActivity) start(shadowOf(manager).getNextStartedActivity());
        TextView title = viewer.findViewById(R.id.tv_center_title);
        assertEquals("Cam1-1509", title.getText().toString());
        ZoomImageView page = currentPage(viewer);
        viewer.findViewById(R.id.iv_big_img_right_rotation).performClick();
        // Rotating a quarter turn swaps the 64x32 picture to 32 wide and 64 high.
        assertEquals(32, page.bitmap.getWidth());
        assertEquals(64, page.bitmap.getHeight());

        ((ViewPager) viewer.findViewById(R.id.vp_big_img)).setCurrentItem(2, false);
        idle();
        assertEquals("Cam1-1400", title.getText().toString());
        viewer.findViewById(R.id.iv_big_img_delete).performClick();
        confirm(viewer);
        assertFalse(older.exists());
        // The file manager, still alive under the viewer, drops the deleted file from its grid.
        assertEquals(Arrays.asList("2026-12-15", "Cam2-1512", "Cam1-1509"), rows(manager.fileList));

        // select both files of the day, delete them: the folder and the grid are empty
        manager.editButton.performClick();
        // After the earlier delete, positions 1 and 2 are the two files of the 15th, so selecting
        // both checks the select-all view.
        holder(manager.fileList, 1).itemView.performClick();
        holder(manager.fileList, 2).itemView.performClick();
        assertTrue(manager.selectView.isChecked());
        manager.deleteParent.performClick();
        confirm(manager);
        assertFalse(newest.exists() || morning.exists());
        assertEquals(Arrays.asList(manager.getString(R.string.FileManager_Empty)), rows(manager.fileList));
        assertEquals(View.VISIBLE, manager.editButton.getVisibility());
    }

    @Test
    public void emptyFolderShowsANoteAndDeletingNothingAsksForASelection() throws Exception {
        FileManagerActivity manager = openFileManager();
        assertEquals(Arrays.asList(manager.getString(R.string.FileManager_Empty)), rows(manager.fileList));
        manager.editButton.performClick();
        manager.deleteParent.performClick();
        idle();
        assertEquals(manager.getString(R.string.FileManager_Delete_No_Selected), ShadowToast.getTextOfLatestToast());
        // back leaves select mode first, then the screen with the request code as result
        pressBack(manager);
        assertEquals(View.GONE, manager.selectView.getVisibility());
        assertFalse(manager.isFinishing());
        pressBack(manager);
        assertTrue(manager.isFinishing());
        // The result code equals the request code 1 passed by openFileManager.
        assertEquals(1, shadowOf(manager).getResultCode());
    }

    @Test
    public void searchByNameAndByDate() throws Exception {
        save("Cam1-1400.jpg", 14, 10);
        save("Cam2-1509.jpg", 15, 9);
        save("Door-1509.avi", 15, 10);
        FileManagerActivity manager = openFileManager();
        manager.searchButton.performClick();
        SearchFileActivity search = (SearchFileActivity) start(shadowOf(manager).getNextStartedActivity());
        EditText keyword = search.findViewById(R.id.et_keyword);
        // Matching ignores case: "cam" finds Cam1 and Cam2 but not Door.
        keyword.setText("cam");
        assertEquals(Arrays.asList("2026-12-15", "Cam2-1509", "2026-12-14", "Cam1-1400"), rows(search.resultList));
        keyword.append(" 2026 12 15");
        // The added words narrow by date, leaving only the 15th.
        assertEquals(Arrays.asList("2026-12-15", "Cam2-1509"), rows(search.resultList));
        // a letter typed inside an earlier word searches by every word again
        keyword.getText().insert(3, "x");
        assertEquals(Arrays.asList(), rows(search.resultList));
        // a lone space after a search shows every file
        keyword.setText("");
        keyword.append(" ");
        // Five rows are two day headings plus Cam2-1509, Door-1509 and Cam1-1400.
        assertEquals(5, search.resultList.getAdapter().getItemCount());

        // advanced: recordings of the 15th
        search.findViewById(R.id.iv_search_right).performClick();
        idle();
        ((EditText) search.findViewById(R.id.et_adv_start)).setText("2026-12-15");
        ((EditText) search.findViewById(R.id.et_adv_end)).setText("2026-12-15");
        search.findViewById(R.id.rb_adv_video).performClick();
        search.findViewById(R.id.btn_adv_search).performClick();
        idle();
        assertEquals(Arrays.asList("2026-12-15", "Door-1509"), rows(search.resultList));
        assertTrue(search.advancedSearchFragment.isHidden());

        search.findViewById(R.id.iv_search_right).performClick();
        idle();
        ((EditText) search.findViewById(R.id.et_adv_start)).setText("2026-12-16");
        search.findViewById(R.id.btn_adv_search).performClick();
        assertEquals(search.getString(R.string.FileManager_Selected_Time_Error), ShadowToast.getTextOfLatestToast());
    }

    /**
     * The page on screen is the child whose left edge equals the pager's scroll offset; null if
     * none matches yet.
     */
    private static ZoomImageView currentPage(BigImageActivity viewer) {
        ViewPager pager = viewer.findViewById(R.id.vp_big_img);
        for (int i = 0; i < pager.getChildCount(); i++) {
            ZoomImageView page = (ZoomImageView) pager.getChildAt(i);
            if (page.getLeft() == pager.getScrollX()) {
                return page;
            }
        }
        return null;
    }

    /** A finger taps the middle of the page; the page tells taps from double taps 200 ms later, in real time. */
    private static void tap(ZoomImageView page, BooleanSupplier done) throws Exception {
        page.draw(new Canvas(Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888)));
        float x = page.getWidth() / 2f;
        float y = page.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Down and up at one point 50 ms apart make a single tap.
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // Polls every 50 ms for up to 5000 ms of wall time, idling the looper each round; a
        // timeout does not fail here, so the caller's assertions catch it.
        for (int waited = 0; !done.getAsBoolean() && waited < 5000; waited += 50) {
            Thread.sleep(50);
            idle();
        }
        idle();
    }

    /**
     * The in-app player is added as a direct child of the root layout and is gone once closed.
     */
    private static VideoPlayerView player(BigImageActivity viewer) {
        ViewGroup root = viewer.findViewById(R.id.fl_rootview);
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof VideoPlayerView) {
                return (VideoPlayerView) root.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void aRecordingPlaysInTheAppAndAnMp4GoesToTheVideoPlayerOfTheSystem() throws Exception {
        File avi = save("Cam3-1510.avi", 15, 10);
        File mp4 = save("Cam4-1511.mp4", 15, 11);
        // An 8000 ms duration for the .avi gives the player's time label its "/ 00:08" ending.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(avi.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(8000, 0));
        ArrayList<MediaItem> items = new ArrayList<>();
        for (File file : new File[]{avi, mp4}) {
            MediaItem item = new MediaItem();
            item.path = file.getAbsolutePath();
            // The regex strips everything from the first dot, so "Cam3-1510.avi" becomes
            // "Cam3-1510".
            item.title = file.getName().replaceAll("\\..*", "");
            items.add(item);
        }
        BigImageActivity.openImageList(main, items, 1);
        BigImageActivity viewer = (BigImageActivity) start(shadowOf(main).getNextStartedActivity());
        // Rotation is disabled on a recording's page.
        assertFalse(viewer.findViewById(R.id.iv_big_img_left_rotation).isEnabled());

        tap(currentPage(viewer), () -> player(viewer) != null);
        VideoPlayerView player = player(viewer);
        assertNotNull(player);
        // The main screen's preview flag is set while the player is open and cleared once it
        // closes.
        assertTrue(main.previewPlaying);
        assertTrue(((TextView) player.findViewById(R.id.tv_player_time)).getText().toString().endsWith("/ 00:08"));
        // back hides the player's bars, then closes the player; the viewer stays
        pressBack(viewer);
        assertEquals(View.GONE, player.findViewById(R.id.ll_player_top).getVisibility());
        pressBack(viewer);
        assertNull(player(viewer));
        assertFalse(main.previewPlaying);
        assertFalse(viewer.isFinishing());

        ((ViewPager) viewer.findViewById(R.id.vp_big_img)).setCurrentItem(1, false);
        idle();
        // The .mp4 is not played in the app; the tap ends when the viewer has started another
        // activity.
        tap(currentPage(viewer), () -> shadowOf(viewer).peekNextStartedActivity() != null);
        Intent view = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/*", view.getType());
        // A content URI with a read grant lets the other app open the file without direct file
        // access.
        assertEquals("content", view.getData().getScheme());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
