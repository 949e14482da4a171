/*
 * Checks StorageUtil's listing, day grouping, and keyword and date search over empty files in a
 * JUnit temporary folder whose modification times are set to chosen days of December 2026. names
 * flattens the day groups into headings, each followed by its entries, so one list comparison
 * checks order and grouping together. The second test then hands the search result to
 * SearchResultAdapter to see rows and headings drop as files go.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.beldevo.filemanager.bean.ImageDayItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The rules the file screens rest on: which files count, how they group by day, what a search keeps. */
@RunWith(RobolectricTestRunner.class)
public class StorageUtilTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Parent folders are made so names such as "rec/Yard-noon.avi" land in a subfolder; the time
     * goes through a local Calendar, so the day follows the local zone.
     */
    private File save(String name, int day, int hour, int minute) throws Exception {
        File file = new File(folder.getRoot(), name);
        file.getParentFile().mkdirs();
        file.createNewFile();
        Calendar time = Calendar.getInstance();
        time.set(2026, Calendar.DECEMBER, day, hour, minute, 0);
        file.setLastModified(time.getTimeInMillis());
        return file;
    }

    private static List<String> names(List<ImageDayItem> days) {
        List<String> names = new ArrayList<>();
        for (ImageDayItem day : days) {
            names.add(day.mDay);
            for (ImageDayItem.ImageItem item : day.mList) {
                names.add(item.strInfo);
            }
        }
        return names;
    }

    @Test
    public void filesGroupByLocalDayNewestFirstAndOnlyPicturesAndRecordingsCount() throws Exception {
        assertTrue(StorageUtil.listFiles(new File(folder.getRoot(), "missing").getPath()).isEmpty());
        save("Gate-late.jpg", 14, 23, 59);
        save("Gate-night.JPG", 15, 0, 1);
        save("rec/Yard-noon.avi", 15, 12, 0);
        save("backup/1.dat", 15, 13, 0);
        save("device_data.json", 15, 14, 0);
        // Worked through: Gate-late (14th, 23:59) and Gate-night (15th, 00:01) are two minutes
        // apart but fall under different days. On the 15th, Yard-noon at 12:00 comes before
        // Gate-night. The subfolder is searched, .JPG counts despite its case, extensions are
        // dropped, and the .dat and .json files are left out.
        assertEquals(List.of("2026-12-15", "Yard-noon", "Gate-night", "2026-12-14", "Gate-late"),
                names(StorageUtil.listFiles(folder.getRoot().getPath())));
    }

    @Test
    public void keywordsMatchNameOrDateIgnoringCaseAndEmptyTokens() throws Exception {
        // The search reads from the FileStore root, and the cache is cleared so an earlier listing
        // is not reused.
        FileStore.getInstance().setRootPath(folder.getRoot().getPath());
        StorageUtil.clearCache();
        save("Gate-a.jpg", 14, 9, 30);
        save("gate-b.mp4", 15, 9, 30);
        save("Yard-c.jpg", 15, 10, 0);
        ArrayList<SearchFileInfo> all = StorageUtil.getAllFiles();
        assertEquals(2, StorageUtil.filterByKeyword(all, "GATE").size());
        // Every token must match: "gate" fits Gate-a and gate-b, "15" fits gate-b and Yard-c, and
        // the empty token is skipped, leaving gate-b alone.
        assertEquals(1, StorageUtil.filterByKeywords(all, new String[]{"gate", "", "15"}).size());
        // Both 09:30 files match, so the time text is searched as well as the name.
        assertEquals(2, StorageUtil.filterByKeywords(all, new String[]{"09:30"}).size());
        assertEquals(1, StorageUtil.filterByDate(all, "2026-12-15", "2026-12-15", 1).size());

        // a deleted file leaves the search, and its day's heading goes with its last file
        new File(folder.getRoot(), "Gate-a.jpg").delete();
        SearchResultAdapter results = new SearchResultAdapter(RuntimeEnvironment.getApplication());
        results.setData(StorageUtil.toResultItems(StorageUtil.getAllFiles()));
        assertEquals(3, results.getItemCount());
        results.removeItem(new File(folder.getRoot(), "Yard-c.jpg").getPath());
        assertEquals(2, results.getItemCount());
        results.removeItem(new File(folder.getRoot(), "gate-b.mp4").getPath());
        assertEquals(0, results.getItemCount());
    }
}
