/*
 * Hosts CloudShareFragment in a plain AppCompatActivity and checks the list of shares the account
 * sent. The list is read from shares.json in the folder named by stubs.data, and it groups shares
 * by device serial. Cancelling a share through its confirm dialog removes it from that file. await
 * polls while idling the main looper, shares() reaches a row's nested share container, and
 * cancel() clicks a share's cancel button and then the commit button of the latest dialog.
 * tearDown clears the JVM-wide property.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.comelitgroup.tvtappandroid.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * The shares the account sent (the "my shares" screen that hosts the page is not in the first
 * commit, so a plain activity hosts it as Android would): a share cancelled is gone from the cloud.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudShareFragmentTest {
    @After
    public void tearDown() {
        System.clearProperty("stubs.data");
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 250 rounds of 20 ms, about 5 s, then asserts, so a timeout fails the test.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static LinearLayout shares(RecyclerView list, int row) {
        // findViewHolderForAdapterPosition returns null for rows not laid out; both rows here are
        // on screen.
        return list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.llShareChildren);
    }

    private static void cancel(RecyclerView list, int row, int share) {
        shares(list, row).getChildAt(share).findViewById(R.id.tvShareCancel).performClick();
        // getLatestDialog returns the most recently shown dialog, so the confirm must be the last
        // one opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_dialog_commit).performClick();
    }

    @Test
    public void aCancelledShareLeavesItsDeviceAndTheCloud() throws Exception {
        File data = Files.createTempDirectory("shares").toFile();
        System.setProperty("stubs.data", data.getPath());
        File file = new File(data, "shares.json");
        // Three shares over two serials, two of them on SN1, which is why the list shows two rows.
        Files.writeString(file.toPath(), "{\"sent\":[{\"id\":\"s1\",\"sn\":\"SN1\",\"devName\":\"Office\",\"shareTo\":\"bob\"},"
                + "{\"id\":\"s2\",\"sn\":\"SN2\",\"devName\":\"Shop\",\"shareTo\":\"dave\"},"
                + "{\"id\":\"s3\",\"sn\":\"SN1\",\"devName\":\"Office\",\"shareTo\":\"carol\"}]}");
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, CloudShareFragment.Factory.newInstance()).commitNow();
        RecyclerView list = host.findViewById(R.id.rvSendShared);
        await(() -> list.getAdapter().getItemCount() == 2);
        // The first row's name view shows the serial SN1, and its shares start collapsed.
        assertEquals("SN1", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvShareDevName)).getText().toString());
        assertEquals(View.GONE, shares(list, 0).getVisibility());

        // Clicking the row expands its shares; the looper must be idled before the change is
        // visible.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, shares(list, 0).getVisibility());
        // The second child is s3, the file's third entry, grouped under SN1 after s1 with the file
        // order kept.
        assertEquals("carol", ((TextView) shares(list, 0).getChildAt(1).findViewById(R.id.tvShareTo)).getText().toString());
        cancel(list, 0, 0);
        // One share left under SN1, and the cancelled recipient is gone from the file.
        await(() -> shares(list, 0).getChildCount() == 1);
        assertFalse(Files.readString(file.toPath()).contains("bob"));

        // SN2 has a single share; cancelling it removes the whole row.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        cancel(list, 1, 0);
        await(() -> list.getAdapter().getItemCount() == 1);
        // The sent array must hold exactly s3, field for field.
        assertEquals("[{\"id\":\"s3\",\"sn\":\"SN1\",\"devName\":\"Office\",\"shareTo\":\"carol\"}]",
                com.google.gson.JsonParser.parseString(Files.readString(file.toPath())).getAsJsonObject().get("sent").toString());
    }
}
