/*
 * Loads three devices into DeviceManager, subscribes each through SubscribePushUtil, and checks
 * the push settings stored per serial number in push-config.json in the folder the system property
 * "stubs.data" names. Requests are counted from the lines TVTOpenSDK passes to its log callback,
 * and time on the main looper is advanced with pass so 30 s retries fire quickly. tearDown resets
 * the log hooks, the device cache and the property, since these live in statically reached
 * instances and would otherwise carry into later tests.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.beldevo.protocol_sdk.TVTOpenSDK;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Subscribing added devices to push alarms (no code of the app calls SubscribePushUtil yet: the
 * device-add flow that would is not in the app). Each device kind sends its own switches to the
 * stand-in cloud platform; a refused subscription is tried again every 30 s.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscribePushUtilTest {
    /**
     * Synchronized because the log callback may add lines from other threads while the test counts
     * them; sent also holds the list's lock, as streaming a synchronized list requires.
     */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private File data;

    @After
    public void tearDown() {
        TVTOpenSDK.getInstance().setLogCallback(null);
        TVTOpenSDK.getInstance().setEnableLog(false);
        DeviceManager.INSTANCE.clearCache();
        System.clearProperty("stubs.data");
    }

    /** Adds the devices (as the device-add flow would) and subscribes each. */
    private static void subscribe(String... sns) {
        for (String sn : sns) {
            SubscribePushUtil.INSTANCE.enqueue(sn);
            SubscribePushUtil.INSTANCE.subscribeDevice(sn);
        }
    }

    private long sent(String action) {
        synchronized (requests) {
            return requests.stream().filter(line -> line.startsWith("request /sdk/" + action + " ")).count();
        }
    }

    /** Lets the stand-in answer and the main thread's clock run on by the given seconds, 1 s at a time. */
    private static void pass(int seconds) throws InterruptedException {
        // Each step sleeps 15 ms so answers from other threads can arrive, then moves the main
        // looper's clock on 1 s, running whatever falls due, so retries timed on it fire without
        // real waiting.
        for (int i = 0; i < seconds; i++) {
            Thread.sleep(15);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    /**
     * Polls up to 250 times, 20 ms apart (about 5 s), and fails if the condition still does not
     * hold.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private JsonObject stored(String sn, String setting) throws Exception {
        File file = new File(data, "push-config.json");
        // A missing file counts as empty, so polling can start before the first write; a device or
        // setting not yet stored gives null.
        JsonObject all = file.isFile() ? JsonParser.parseString(Files.readString(file.toPath())).getAsJsonObject() : new JsonObject();
        return all.has(sn) ? all.getAsJsonObject(sn).getAsJsonObject(setting) : null;
    }

    private JsonObject switches(String sn) throws Exception {
        return stored(sn, "push").getAsJsonObject("devInfo").getAsJsonObject("devSwitch");
    }

    @Test
    public void eachKindSendsItsSwitchesAndARefusalIsTriedFourTimesUnlessItsCodeEndsIt() throws Exception {
        data = Files.createTempDirectory("subscribe").toFile();
        System.setProperty("stubs.data", data.getPath());
        File devices = new File(data, "devices.json");
        // DB1 carries productType 10, CAM9 carries 9 and NVR1 none; the assertions below find the
        // first two stored under "push" and NVR1 under "push2".
        Files.writeString(devices.toPath(), "[{\"name\":\"Front door\",\"address\":\"DB1\",\"port\":9,\"user\":\"admin\",\"password\":\"\",\"autoConnect\":false,\"sn\":\"DB1\",\"productType\":10},"
                + "{\"name\":\"Garden\",\"address\":\"CAM9\",\"port\":9,\"user\":\"admin\",\"password\":\"\",\"autoConnect\":false,\"sn\":\"CAM9\",\"productType\":9},"
                + "{\"name\":\"Office\",\"address\":\"127.0.0.1\",\"port\":9,\"user\":\"admin\",\"password\":\"\",\"autoConnect\":false,\"sn\":\"NVR1\"}]");
        DeviceManager.INSTANCE.loadData(devices.getPath());
        // Logging is on and the callback set before any subscription, so every request line is
        // counted.
        TVTOpenSDK.getInstance().setEnableLog(true);
        TVTOpenSDK.getInstance().setLogCallback(requests::add);
        SubscribePushUtil.INSTANCE.registerCallback();

        subscribe("DB1", "CAM9", "NVR1");
        await(() -> {
            try {
                return stored("DB1", "push") != null && stored("CAM9", "push") != null && stored("NVR1", "push2") != null;
            } catch (Exception e) {
                return false;  // the stand-in may be writing the file just now
            }
        });
        JsonObject doorbell = switches("DB1");
        for (String on : new String[]{"doorbellVideoTalkInvite", "vFD", "doorbellOpenDoor", "offline", "motion", "personDetect"}) {
            assertEquals(on, 1, doorbell.get(on).getAsInt());
        }
        for (String sensorOnly : new String[]{"pir", "sceneChange", "clarityAbnormal", "colorAbnormal"}) {
            assertFalse(sensorOnly, doorbell.has(sensorOnly));
        }
        JsonObject camera = switches("CAM9");
        for (String on : new String[]{"offline", "motion", "personDetect", "pir", "sceneChange", "clarityAbnormal", "colorAbnormal"}) {
            assertEquals(on, 1, camera.get(on).getAsInt());
        }
        for (String doorbellOnly : new String[]{"doorbellVideoTalkInvite", "vFD", "doorbellOpenDoor"}) {
            assertFalse(doorbellOnly, camera.has(doorbellOnly));
        }
        JsonObject filter = stored("NVR1", "push2");
        assertEquals(1, filter.get("mainSwitch").getAsInt());
        assertEquals("[\"motion\",\"smd\",\"ai_\",\"sys_\"]", filter.getAsJsonObject("chlEventList").getAsJsonObject("default")
                .getAsJsonObject("message").get("events").toString());
        // 35 s passes the 30 s retry mark, yet the subscription that succeeded is sent only once.
        pass(35);
        assertEquals(1, sent("modifyDevPush2Cfg"));

        // refused: 21120 ends the doorbell's subscription, any other code is tried again
        Files.writeString(new File(data, "cloud.json").toPath(), "{\"/sdk/modifyDevPushCfg\":{\"code\":21120},\"/sdk/modifyDevPush2Cfg\":{\"code\":7096}}");
        subscribe("NVR1", "DB1");
        pass(150);
        // Worked through: modifyDevPushCfg was sent twice before (DB1, CAM9) and once more now,
        // since 21120 ends DB1's subscription. NVR1's refused modifyDevPush2Cfg goes out four
        // times within 150 s after the first success, giving 1 + 4.
        assertEquals(2 + 1, sent("modifyDevPushCfg"));
        assertEquals(1 + 4, sent("modifyDevPush2Cfg"));
    }
}
