/*
 * Hosts ReceiveSharedFragment in a plain activity and runs a received share through accepting and
 * deleting, against a local NVR server and a shares file under the stubs.data directory. The share
 * is accepted, confirmed in a dialog, added and connected, and saved with its new status; then it
 * is deleted. The fragment registers a login listener on DeviceManager while it is shown and
 * removes it when the activity is destroyed.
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.beldevo.stubs.StandInNvr;
import com.comelitgroup.tvtappandroid.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The shares sent to the account (the "my shares" screen that hosts the page is not in the first
 * commit, so a plain activity hosts it as Android would): one accepted is added and connects.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiveSharedFragmentTest {
    /**
     * Stays null if the test fails before the server starts; tearDown checks for that.
     */
    private StandInNvr nvr;
    /**
     * GlobalUnit.colorBitDepth as it was before the test, put back in tearDown because the test
     * sets it to 0.
     */
    private final int limit = GlobalUnit.colorBitDepth;

    @After
    public void tearDown() {
        GlobalUnit.colorBitDepth = limit;
        DeviceManager.INSTANCE.clearCache();
        if (nvr != null) {
            nvr.stop();
        }
        // The shares file and device live in the directory named by this property, so it is
        // cleared for later tests.
        System.clearProperty("stubs.data");
    }

    /**
     * Checks up to 250 times, 20 ms apart, about 5 s, running the main looper between checks, then
     * asserts once more.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static LinearLayout shares(RecyclerView list, int row) {
        // The row's expandable list of shares; the row must already be laid out, or
        // findViewHolderForAdapterPosition returns null.
        return list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.llShareChildren);
    }

    @Test
    public void anAcceptedShareOverTheLimitIsConfirmedThenAddedAndConnected() throws Exception {
        File data = Files.createTempDirectory("received").toFile();
        System.setProperty("stubs.data", data.getPath());
        File device = new File(data, "shop.json");
        // The device's serial SN9 matches the first share, so accepting it connects to this
        // server.
        Files.writeString(device.toPath(), "{\"port\":0,\"name\":\"Shop\",\"serial\":\"SN9\",\"user\":\"admin\",\"password\":\"secret\","
                + "\"version\":\"5.1.2\",\"channels\":[{\"name\":\"Till\"}]}");
        nvr = StandInNvr.start(device);
        File file = new File(data, "shares.json");
        // Share r1 is pending (status 0) and carries the server's address and port. Share r2 is
        // already accepted (status 1) and has no address.
        Files.writeString(file.toPath(), "{\"received\":[{\"id\":\"r1\",\"sn\":\"SN9\",\"devName\":\"Shop\",\"from\":\"ann\",\"status\":0,"
                + "\"address\":\"127.0.0.1\",\"port\":" + nvr.port() + ",\"user\":\"admin\",\"password\":\"secret\"},"
                + "{\"id\":\"r2\",\"sn\":\"SN8\",\"devName\":\"Barn\",\"from\":\"joe\",\"status\":1}]}");
        GlobalUnit.colorBitDepth = 0;
        ActivityController<AppCompatActivity> screen = Robolectric.buildActivity(AppCompatActivity.class).setup();
        AppCompatActivity host = screen.get();
        Field field = DeviceManager.class.getDeclaredField("loginListeners");
        field.setAccessible(true);
        // DeviceManager's private listener list is read by reflection to count the fragment's
        // registration.
        List<?> listeners = (List<?>) field.get(DeviceManager.INSTANCE);
        int heard = listeners.size();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, ReceiveSharedFragment.Companion.newInstance()).commitNow();
        RecyclerView list = host.findViewById(R.id.rvSendShared);
        // Two rows once the fragment has read both shares.
        await(() -> list.getAdapter().getItemCount() == 2);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Clicking row 0 opens only that row's shares; row 1's stay hidden.
        assertEquals(View.GONE, shares(list, 1).getVisibility());
        shares(list, 0).getChildAt(0).findViewById(R.id.tvShareAccept).performClick();

        Dialog limitTip = ShadowDialog.getLatestDialog();
        View commit = limitTip.findViewById(R.id.btn_dialog_commit);
        // The confirm button is still disabled after 1 s and enabled by 11 s, so the dialog makes
        // the user wait before confirming.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(commit.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(commit.isEnabled());
        commit.performClick();
        // Confirming leaves automatic connection off.
        assertFalse(ConnectConfig.isConnectAutomatic());
        // Waits for the device to be added and active, which needs its login to the server.
        await(() -> DeviceManager.INSTANCE.findDeviceBySn("SN9", false) != null
                && DeviceManager.INSTANCE.findDeviceBySn("SN9", false).isActive());
        await(() -> shares(list, 0).getChildAt(0).findViewById(R.id.tvShareAccept).getVisibility() == View.GONE);
        // The file keeps the share, now with status 1, in the same field order.
        assertTrue(Files.readString(file.toPath()).contains("\"id\":\"r1\",\"sn\":\"SN9\",\"devName\":\"Shop\",\"from\":\"ann\",\"status\":1"));

        shares(list, 0).getChildAt(0).findViewById(R.id.tvShareDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_commit).performClick();
        await(() -> list.getAdapter().getItemCount() == 1);
        // Deleting removes the share from both the list and the file.
        assertFalse(Files.readString(file.toPath()).contains("r1"));

        // the closed page hears the logins no longer
        assertEquals(heard + 1, listeners.size());
        screen.destroy();
        assertEquals(heard, listeners.size());
    }
}
