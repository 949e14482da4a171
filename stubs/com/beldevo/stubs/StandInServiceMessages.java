// Stand-in for the cloud platform's service-message centre (reached through
// com.beldevo.protocol_sdk.TVTOpenSDK.request): the notices the platform has sent the account. It
// keeps them in service-messages.json in the folder named by the system property "stubs.data",
// read at each request and written back when the app changes a message's status:
//   [{"msgId": "m1", "msgType": "system", "title": "..", "content": "..", "time": 1700000000, "status": 0}]
// - /sdk/GetServiceMsgList {msgType, startTime, endTime, pageNum, pageSize}: {"total": n, "list": [..]},
//   the messages of msgType (all when empty) sent in the time range, newest first, page pageNum from 1
// - /sdk/SetServiceMsgListStatus {msgIdList, status}: sets their status; 7404 when none is kept.
package com.beldevo.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public final class StandInServiceMessages {
    private static final String FILE = "service-messages.json";

    private StandInServiceMessages() {
    }

    /** The reply to a service-message action, or null for another action or when the run has no messages file. */
    public static synchronized String answer(File dir, String action, String body) {
        File file = new File(dir, FILE);
        if (!file.isFile() || !action.equals("/sdk/GetServiceMsgList") && !action.equals("/sdk/SetServiceMsgListStatus")) {
            return null;
        }
        JsonArray all;
        try {
            all = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonArray();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + file, e);
        }
        JsonObject request = JsonParser.parseString(body).getAsJsonObject();
        JsonObject reply = new JsonObject();
        if (action.equals("/sdk/SetServiceMsgListStatus")) {
            JsonArray ids = request.getAsJsonArray("msgIdList");
            int changed = 0;
            for (JsonElement msg : all) {
                if (ids.contains(msg.getAsJsonObject().get("msgId"))) {
                    msg.getAsJsonObject().add("status", request.get("status"));
                    changed++;
                }
            }
            if (changed == 0) {
                reply.addProperty("code", StandInCloudRecords.CODE_NO_RECORD);
                reply.addProperty("msg", "no such message");
                return reply.toString();
            }
            try {
                Files.write(file.toPath(), all.toString().getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new IllegalStateException("cannot write " + file, e);
            }
            reply.addProperty("code", 0);
            return reply.toString();
        }
        String type = request.has("msgType") && !request.get("msgType").isJsonNull() ? request.get("msgType").getAsString() : "";
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : all) {
            JsonObject msg = element.getAsJsonObject();
            long time = msg.get("time").getAsLong();
            if ((type.isEmpty() || type.equals(msg.get("msgType").getAsString()))
                    && time >= request.get("startTime").getAsLong() && time <= request.get("endTime").getAsLong()) {
                found.add(msg);
            }
        }
        found.sort((a, b) -> Long.compare(b.get("time").getAsLong(), a.get("time").getAsLong()));
        int size = request.get("pageSize").getAsInt();
        int from = (Math.max(request.get("pageNum").getAsInt(), 1) - 1) * size;
        JsonArray page = new JsonArray();
        for (int i = from; i < found.size() && i < from + size; i++) {
            page.add(found.get(i));
        }
        JsonObject data = new JsonObject();
        data.addProperty("total", found.size());
        data.add("list", page);
        reply.addProperty("code", 0);
        reply.add("data", data);
        return reply.toString();
    }
}
