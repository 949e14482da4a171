// Stand-in for the cloud platform's device-sharing service (reached through
// com.beldevo.protocol_sdk.TVTOpenSDK.request): the shares the account sent to other accounts. It
// keeps them in shares.json in the folder named by the system property "stubs.data", read at each
// request and written back when the app cancels one:
//   {"sent": [{"id": "s1", "sn": "SN1", "devName": "Office", "shareTo": "bob@example.com"}]}
// - /sdk/GetSendShareList: {"code": 0, "data": [share..]}
// - /sdk/CancelShare {"shareId": ..}: removes it; 7404 when it is not kept.
package com.beldevo.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class StandInShares {
    private static final String FILE = "shares.json";

    private StandInShares() {
    }

    /** The reply to a share action, or null for another action or when the run has no shares file. */
    public static synchronized String answer(File dir, String action, String body) {
        File file = new File(dir, FILE);
        if (!file.isFile() || !action.equals("/sdk/GetSendShareList") && !action.equals("/sdk/CancelShare")) {
            return null;
        }
        JsonObject all;
        try {
            all = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + file, e);
        }
        JsonArray sent = all.has("sent") ? all.getAsJsonArray("sent") : new JsonArray();
        JsonObject reply = new JsonObject();
        if (action.equals("/sdk/GetSendShareList")) {
            reply.addProperty("code", 0);
            reply.add("data", sent);
            return reply.toString();
        }
        JsonElement id = JsonParser.parseString(body).getAsJsonObject().get("shareId");
        for (int i = 0; i < sent.size(); i++) {
            if (sent.get(i).getAsJsonObject().get("id").equals(id)) {
                sent.remove(i);
                all.add("sent", sent);
                try {
                    Files.write(file.toPath(), all.toString().getBytes(StandardCharsets.UTF_8));
                } catch (IOException e) {
                    throw new IllegalStateException("cannot write " + file, e);
                }
                reply.addProperty("code", 0);
                return reply.toString();
            }
        }
        reply.addProperty("code", StandInCloudRecords.CODE_NO_RECORD);
        reply.addProperty("msg", "no such share");
        return reply.toString();
    }
}
