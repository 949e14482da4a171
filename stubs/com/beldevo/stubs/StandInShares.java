// Stand-in for the cloud platform's device-sharing service (reached through
// com.beldevo.protocol_sdk.TVTOpenSDK.request): the shares the account sent to other accounts and
// those it received. It keeps them in shares.json in the folder named by the system property
// "stubs.data", read at each request and written back when the app changes one:
//   {"sent": [{"id": "s1", "sn": "SN1", "devName": "Office", "shareTo": "bob@example.com"}],
//    "received": [{"id": "r1", "sn": "SN9", "devName": "Shop", "from": "ann", "status": 0,
//                  "address": "127.0.0.1", "port": 9008, "user": "admin", "password": "secret"}]}
// - /sdk/GetSendShareList, /sdk/GetReceiveShareList: {"code": 0, "data": [share..]}
// - /sdk/CancelShare, /sdk/DeleteReceiveShare {"shareId": ..}: removes it (a deleted received share
//   is the reply's data); 7404 when it is not kept
// - /sdk/AcceptShare {"shareIds": [..]}: sets the pending ones to status 1, the reply's data; 7096
//   when none of them is pending.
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
        if (!file.isFile() || !java.util.Arrays.asList("/sdk/GetSendShareList", "/sdk/CancelShare", "/sdk/GetReceiveShareList",
                "/sdk/AcceptShare", "/sdk/DeleteReceiveShare").contains(action)) {
            return null;
        }
        JsonObject all;
        try {
            all = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + file, e);
        }
        boolean received = action.contains("Receive") || action.equals("/sdk/AcceptShare");
        JsonArray sent = all.has(received ? "received" : "sent") ? all.getAsJsonArray(received ? "received" : "sent") : new JsonArray();
        JsonObject reply = new JsonObject();
        if (action.endsWith("ShareList")) {
            reply.addProperty("code", 0);
            reply.add("data", sent);
            return reply.toString();
        }
        if (action.equals("/sdk/AcceptShare")) {
            JsonArray ids = JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("shareIds");
            JsonArray accepted = new JsonArray();
            for (JsonElement share : sent) {
                if (ids.contains(share.getAsJsonObject().get("id")) && share.getAsJsonObject().get("status").getAsInt() == 0) {
                    share.getAsJsonObject().addProperty("status", 1);
                    accepted.add(share);
                }
            }
            if (accepted.size() == 0) {
                reply.addProperty("code", 7096);
                reply.addProperty("msg", "no pending share");
                return reply.toString();
            }
            write(file, all);
            reply.addProperty("code", 0);
            reply.add("data", accepted);
            return reply.toString();
        }
        JsonElement id = JsonParser.parseString(body).getAsJsonObject().get("shareId");
        for (int i = 0; i < sent.size(); i++) {
            if (sent.get(i).getAsJsonObject().get("id").equals(id)) {
                reply.add("data", sent.remove(i));
                all.add(received ? "received" : "sent", sent);
                write(file, all);
                reply.addProperty("code", 0);
                return reply.toString();
            }
        }
        reply.addProperty("code", StandInCloudRecords.CODE_NO_RECORD);
        reply.addProperty("msg", "no such share");
        return reply.toString();
    }

    private static void write(File file, JsonObject all) {
        try {
            Files.write(file.toPath(), all.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("cannot write " + file, e);
        }
    }
}
