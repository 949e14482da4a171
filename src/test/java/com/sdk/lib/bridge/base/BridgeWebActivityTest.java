/*
 * Drives BridgeWebActivity in Robolectric the way an H5 page would. open() routes the
 * cloud-upgrade URL through RouterManager and builds the activity it starts. call() pushes a
 * handler name, data and a fresh callback id into the WebView's JavaScript channel, then drains
 * the main looper. answer() polls the last evaluated script for the matching _reply. Tests cover
 * navigation, cloud requests served from the folder named by the stubs.data property, and device
 * requests against a StandInNvr loaded into DeviceManager. tearDown clears the shared device cache
 * and stops any NVR, so no state carries into the next test.
 */
package com.sdk.lib.bridge.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.beldevo.protocol_sdk.TVTOpenSDK;
import com.beldevo.stubs.StandInNvr;
import com.comelitgroup.tvtappandroid.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sdk.bridge.jsbridge.BridgeWebView;
import com.sdk.router.RouterManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import unnamed.DeviceInfo2;
import unnamed.DeviceManager;
import unnamed.GlobalUnit;

/**
 * An H5 page in its container, opened as the app opens H5 pages, making the bridge calls a page
 * makes (WebViewJavascriptBridge.callHandler(name, data, callback)).
 */
@RunWith(RobolectricTestRunner.class)
public class BridgeWebActivityTest {
    /**
     * Appended to the SDK's DC URL; open() then requires the WebView to have loaded exactly that
     * combined address.
     */
    private static final String UPGRADE_PAGE = "/userapp/#/cloud/upgrade";

    /**
     * JUnit deletes this folder after each test, so the accounts and NVR files never outlive one
     * test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private StandInNvr nvr;
    /**
     * Source of callback ids; JUnit builds a new instance per test, so ids start again at cb_1 in
     * each test and stay unique within it.
     */
    private int callbacks;

    @After
    public void tearDown() {
        // DeviceManager is a singleton, so devices loaded by one test would otherwise still be
        // cached in the next.
        DeviceManager.INSTANCE.clearCache();
        // Only the device test starts an NVR; the other tests leave this null.
        if (nvr != null) {
            nvr.stop();
        }
    }

    /** The cloud-upgrade page, opened the way DeviceInfoActivity opens it. */
    private BridgeWebActivity open() {
        String url = TVTOpenSDK.getInstance().getDCUrl() + UPGRADE_PAGE;
        // The router must accept the URL and start an activity, whose intent is then taken from
        // the application shadow, so nothing else may start an activity in between.
        assertTrue(RouterManager.getInstance().open(app, url, true));
        Intent intent = shadowOf(app).getNextStartedActivity();
        // setup() runs create, start and resume, so the page's WebView exists and has loaded its
        // URL before the checks.
        BridgeWebActivity page = Robolectric.buildActivity(BridgeWebActivity.class, intent).setup().get();
        assertEquals(url, web(page).getLastLoadedUrl());
        return page;
    }

    private static ShadowWebView web(BridgeWebActivity page) {
        // The cast selects Robolectric's WebView shadow, which records loads, history, goBack
        // calls and evaluated JavaScript.
        return shadowOf((BridgeWebView) page.findViewById(R.id.bridge_web_view));
    }

    /** What the page's callHandler does; returns the id its callback waits under. */
    private String call(BridgeWebActivity page, String name, String data) {
        // Pre-increment, so the first call in a test is cb_1.
        String callbackId = "cb_" + (++callbacks);
        ((BridgeWebView.Channel) web(page).getJavascriptInterface(BridgeWebView.CHANNEL)).send(name, data, callbackId);
        // Handler work posted to the paused main looper runs only when it is idled; without this,
        // title or back effects would not yet show.
        shadowOf(Looper.getMainLooper()).idle();
        return callbackId;
    }

    /** The answer the page's callback gets, waiting for it up to 10 s. */
    private static JsonObject answer(BridgeWebActivity page, String callbackId) throws InterruptedException {
        // 200 rounds with a 50 ms sleep give the 10 s bound; each round idles first so replies
        // posted from worker threads reach the WebView.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String js = web(page).getLastEvaluatedJavascript();
            String prefix = "window.WebViewJavascriptBridge._reply(";
            if (js != null && js.startsWith(prefix)) {
                // The reply script is _reply(id, json); dropping the prefix and the final
                // parenthesis and adding brackets lets Gson read the arguments as a two-element
                // array.
                JsonArray args = JsonParser.parseString("[" + js.substring(prefix.length(), js.length() - 1) + "]").getAsJsonArray();
                // Only the latest evaluated script is visible, so a reply for another id is
                // skipped and polling continues.
                if (args.get(0).getAsString().equals(callbackId)) {
                    // The second argument is itself JSON text, parsed again into the object with
                    // code, data and msg.
                    return JsonParser.parseString(args.get(1).getAsString()).getAsJsonObject();
                }
            }
            Thread.sleep(50);
        }
        // fail throws AssertionError, so the return after it exists only because Java requires one
        // on this path.
        fail("no answer to " + callbackId);
        return null;
    }

    @Test
    public void pageSetsTheTitleGoesBackAndClosesOnBackWhenItAsks() {
        BridgeWebActivity page = open();
        // The user agent must end with the app's markers, including the UI style currently held in
        // GlobalUnit.
        assertTrue(page.<BridgeWebView>findViewById(R.id.bridge_web_view).getSettings().getUserAgentString().endsWith(" aName/plus aUI/" + GlobalUnit.uiStyle + " aLang/en aType/TOC"));

        call(page, "setTitle", "{\"title\":\"Cloud upgrade\"}");
        assertEquals("Cloud upgrade", page.<TextView>findViewById(R.id.bridge_web_title).getText().toString());

        // Two history entries let the WebView go back, so the following back calls goBack once and
        // the page stays open.
        web(page).pushEntryToHistory("http://127.0.0.1:0/userapp/#/cloud/upgrade");
        web(page).pushEntryToHistory("http://127.0.0.1:0/userapp/#/cloud/upgrade/log");
        call(page, "back", "");
        assertEquals(1, web(page).getGoBackInvocations());
        assertFalse(page.isFinishing());

        // With history present again, the switch set to "1" makes back finish the page; the goBack
        // count staying at 1 shows no second goBack ran.
        web(page).pushEntryToHistory("http://127.0.0.1:0/userapp/#/cloud/upgrade/log");
        call(page, "setBackToClose", "{\"setBackToCloseSwitch\":\"1\"}");
        call(page, "back", "");
        assertEquals(1, web(page).getGoBackInvocations());
        assertTrue(page.isFinishing());
    }

    @Test
    public void closeClosesAndBackClosesOnlyWithoutHistoryUnlessTheSwitchIsExactlyOne() {
        BridgeWebActivity page = open();
        web(page).pushEntryToHistory("http://127.0.0.1:0/a");
        web(page).pushEntryToHistory("http://127.0.0.1:0/b");
        // "true" does not count as the switch, so back still uses history while there is any.
        call(page, "setBackToClose", "{\"setBackToCloseSwitch\":\"true\"}");
        call(page, "back", "");
        assertEquals(1, web(page).getGoBackInvocations());
        assertFalse(page.isFinishing());
        // The goBack above left one entry, so nothing remains to go back to and this back finishes
        // the page.
        call(page, "back", "");
        assertTrue(page.isFinishing());

        // A second page is needed because the first is finishing; close finishes it without any
        // history being involved.
        BridgeWebActivity other = open();
        call(other, "close", "");
        assertTrue(other.isFinishing());
    }

    @Test
    public void cloudRequestsGetTheCloudsReplyAndItsRefusals() throws Exception {
        // One account in accounts.json under the stubs.data folder; the check below expects
        // CheckAccountExist to report it as existing.
        Files.write(folder.newFile("accounts.json").toPath(), "[\"ann@example.com\"]".getBytes(StandardCharsets.UTF_8));
        // A JVM-wide property, cleared in finally so later tests are not served this folder.
        System.setProperty("stubs.data", folder.getRoot().getPath());
        try {
            BridgeWebActivity page = open();
            // params is JSON text nested inside the request JSON, hence the doubled escaping.
            JsonObject reply = answer(page, call(page, "requestCloud",
                    "{\"url\":\"/sdk/CheckAccountExist\",\"params\":\"{\\\"account\\\":\\\"ann@example.com\\\"}\"}"));
            assertEquals("0", reply.get("code").getAsString());
            // data carries the cloud's reply body as a string, not as a nested object.
            assertEquals("{\"code\":0,\"data\":{\"isExist\":true}}", reply.get("data").getAsString());
            // An action with no data answers TVTOpenSDK.CODE_NO_DATA and a message naming the
            // path.
            reply = answer(page, call(page, "requestCloud", "{\"url\":\"/sdk/NoSuchAction\",\"params\":\"{}\"}"));
            assertEquals(TVTOpenSDK.CODE_NO_DATA, reply.get("code").getAsString());
            assertTrue(reply.get("msg").getAsString().contains("no cloud data for /sdk/NoSuchAction"));
        } finally {
            System.clearProperty("stubs.data");
        }
    }

    @Test
    public void deviceRequestsGetTheDevicesAnswerAndBadOnesTheFailCallback() throws Exception {
        File deviceFile = folder.newFile("nvr.json");
        Files.write(deviceFile.toPath(), ("{\"port\":0,\"name\":\"Gate\",\"model\":\"IPC-7\",\"serial\":\"SN0007\","
                + "\"user\":\"admin\",\"password\":\"pw\",\"channels\":[{\"name\":\"Door\",\"width\":320,\"height\":180,\"fps\":5}]}")
                .getBytes(StandardCharsets.UTF_8));
        // Port 0 in the file; the port the NVR listens on is read back through nvr.port() for the
        // saved entry.
        nvr = StandInNvr.start(deviceFile);
        // Built by plain concatenation with GlobalUnit.dataFileName, the same path loadData reads
        // next.
        String devices = app.getFilesDir().getAbsolutePath() + GlobalUnit.dataFileName;
        Files.write(new File(devices).toPath(), ("[{\"name\":\"Gate\",\"address\":\"127.0.0.1\",\"port\":" + nvr.port()
                + ",\"user\":\"admin\",\"password\":\"pw\",\"sn\":\"SN0007\"}]").getBytes(StandardCharsets.UTF_8));
        GlobalUnit.loadData(devices);
        DeviceInfo2 device = DeviceManager.INSTANCE.findDeviceBySn("SN0007", false);
        // Waits up to 200 rounds of 50 ms, idling the looper, for the device to log in before any
        // request needs it.
        for (int i = 0; i < 200 && !device.isActive(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(device.isActive());
        BridgeWebActivity page = open();

        // requestDevice finds the device by serial and requestDeviceByIP by address; both return
        // the device's XML text in data.
        JsonObject reply = answer(page, call(page, "requestDevice", "{\"devId\":\"SN0007\",\"url\":\"GetDeviceInfo\",\"params\":\"\"}"));
        assertEquals("0", reply.get("code").getAsString());
        assertTrue(reply.get("data").getAsString().contains("<model>IPC-7</model>"));
        reply = answer(page, call(page, "requestDeviceByIP", "{\"ip\":\"127.0.0.1\",\"url\":\"GetDeviceInfo\",\"params\":\"\"}"));
        assertTrue(reply.get("data").getAsString().contains("<serialNumber>SN0007</serialNumber>"));

        // Truncated JSON that cannot be parsed gets CODE_BAD_REQUEST.
        reply = answer(page, call(page, "requestDevice", "{\"devId\":"));
        assertEquals(BridgeWebActivity.CODE_BAD_REQUEST, reply.get("code").getAsString());
        // An unknown serial also gets CODE_BAD_REQUEST, with the localized device-not-exist text
        // as msg.
        reply = answer(page, call(page, "requestDevice", "{\"devId\":\"SN9\",\"url\":\"GetDeviceInfo\",\"params\":\"\"}"));
        assertEquals(BridgeWebActivity.CODE_BAD_REQUEST, reply.get("code").getAsString());
        assertEquals(app.getString(R.string.ErrorCode_Device_Not_Exist), reply.get("msg").getAsString());
    }
}
