/*
 * Tests which byte messages LaunchApplication.onNatTransData turns into PushMessageEvents on
 * RxBus. It feeds six messages that each lack some part, and none of them posts. Then it feeds one
 * /message/publish message whose nested busJson and extension strings supply the device's serial,
 * its name and authIndex.
 */
package com.beldevo.launch;

import static org.junit.Assert.assertEquals;

import com.beldevo.push.bean.PushMessageInfo;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;
import unnamed.GlobalUnit;
import unnamed.PushMessageEvent;
import unnamed.RxBus;

/**
 * What the NAT server link passes on as push messages.
 */
@RunWith(RobolectricTestRunner.class)
public class NatTransDataTest {
    @Test
    public void unreadableMessagesAreDroppedAndAuthorizationRequestsNameTheirDevice() {
        LaunchApplication app = (LaunchApplication) RuntimeEnvironment.getApplication();
        // GlobalUnit.dataRootPath is set to the app's files directory before any message is
        // delivered.
        GlobalUnit.dataRootPath = app.getFilesDir().getPath();
        List<PushMessageInfo> posted = new ArrayList<>();
        // Each posted event's message is kept; the subscription is disposed in finally, even when
        // an assert fails.
        Disposable subscription = RxBus.getInstance().toObservable(PushMessageEvent.class).subscribe(e -> posted.add(e.getMessage()));
        try {
            // Not JSON; a JSON array; no basic; no url; a code that is not a number; and url
            // /device/event with code 0 and data. None of them posts a message.
            String[] unreadable = {"not json", "[1,2]", "{\"url\":\"/device/event\",\"data\":{\"sn\":\"SN1\"}}",
                    "{\"basic\":{\"code\":0}}", "{\"url\":\"/device/event\",\"basic\":{\"code\":\"x\"}}",
                    "{\"url\":\"/device/event\",\"basic\":{\"code\":0},\"data\":{\"sn\":\"SN1\",\"eventType\":\"motion\"}}"};
            for (String message : unreadable) {
                deliver(app, message);
            }
            assertEquals(0, posted.size());

            // busJson is a JSON string inside data, and extension is a JSON string inside busJson,
            // so the code reading it must parse strings nested two levels deep.
            JsonObject extension = new JsonObject();
            extension.addProperty("authIndex", 3);
            JsonObject bus = new JsonObject();
            bus.addProperty("sn", "SN9");
            bus.addProperty("devName", "Door");
            bus.addProperty("extension", extension.toString());
            JsonObject data = new JsonObject();
            data.addProperty("id", 5);
            data.addProperty("time", "2026-12-16 10:00:00");
            data.addProperty("title", "Access request");
            data.addProperty("type", 4);
            data.addProperty("busJson", bus.toString());
            // Only this url, with code 0 and a data object, leads to a posted message.
            deliver(app, "{\"url\":\"/message/publish\",\"basic\":{\"code\":0},\"data\":" + data + "}");
            assertEquals(1, posted.size());
            // DevSN and DevName come from busJson, and authIndex 3 comes from the extension nested
            // in it.
            assertEquals("SN9", posted.get(0).DevSN);
            assertEquals("Door", posted.get(0).DevName);
            assertEquals(3, posted.get(0).authIndex);
        } finally {
            subscription.dispose();
        }
    }

    private static void deliver(LaunchApplication app, String message) {
        // The message is encoded as UTF-8, and the length passed is the byte count, not the
        // character count, so the whole message is delivered.
        byte[] bytes = message.getBytes(StandardCharsets.UTF_8);
        app.onNatTransData(bytes, bytes.length);
    }
}
