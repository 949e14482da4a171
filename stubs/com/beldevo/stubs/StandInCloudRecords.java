// Stand-in for the cloud platform's cloud-recording service (reached through
// com.beldevo.protocol_sdk.TVTOpenSDK.request): the clips each device has stored in the cloud. It
// keeps them in cloud-records.json in the folder named by the system property "stubs.data", read
// at each request and written back when the app removes clips:
//   {"SN1": [{"id": "r1", "channel": 1, "startTime": 1700000000, "endTime": 1700000060,
//             "alarmType": "motion", "dcUrl": "http://127.0.0.1:8080", "url": "http://127.0.0.1:8080/r1.mp4"}]}
// (times in seconds). Replies are {"code": 0, "data": ...} or {"code": <error>, "msg": ...}:
// - /sdk/getValidCloudStorageChlList (body: the serial): the channels with clips, [1, 2]
// - /sdk/GetCloudRecordDate: the days ("yyyy-MM-dd", this machine's time zone) with clips of the
//   channel between startTime and endTime
// - /sdk/GetCloudRecordList: {"list": [clip..], "lastId": ".."}, the channel's clips in the time
//   range (of alarmType unless it is empty) by start time, pageSize of them after the clip lastId
// - /sdk/GetCloudVideoList: {"list": [{"id", "url", "startTime", "endTime"}]}, the videos of the
//   channel's clips kept at dcUrl in the time range
// - /sdk/RemoveCloudRecord {"recordIds": [..]}: removes those clips; 7404 when none of them is kept.
package com.beldevo.stubs;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public final class StandInCloudRecords {
    private static final String FILE = "cloud-records.json";
    public static final int CODE_NO_RECORD = 7404;

    private StandInCloudRecords() {
    }

    /** The reply to a cloud-record action, or null for another action or when the run has no clips file. */
    public static synchronized String answer(File dir, String action, String body) {
        File file = new File(dir, FILE);
        if (!file.isFile()) {
            return null;
        }
        JsonObject all = read(file);
        if (action.equals("/sdk/getValidCloudStorageChlList")) {
            TreeSet<Integer> channels = new TreeSet<>();
            for (JsonElement clip : clipsOf(all, body)) {
                channels.add(clip.getAsJsonObject().get("channel").getAsInt());
            }
            JsonArray data = new JsonArray();
            channels.forEach(data::add);
            return ok(data);
        }
        if (action.equals("/sdk/RemoveCloudRecord")) {
            JsonArray ids = JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("recordIds");
            boolean removed = false;
            for (Map.Entry<String, JsonElement> device : all.entrySet()) {
                JsonArray kept = new JsonArray();
                for (JsonElement clip : device.getValue().getAsJsonArray()) {
                    if (ids.contains(clip.getAsJsonObject().get("id"))) {
                        removed = true;
                    } else {
                        kept.add(clip);
                    }
                }
                device.setValue(kept);
            }
            if (!removed) {
                return error(CODE_NO_RECORD, "no such record");
            }
            write(file, all);
            return ok(null);
        }
        if (!action.equals("/sdk/GetCloudRecordDate") && !action.equals("/sdk/GetCloudRecordList")
                && !action.equals("/sdk/GetCloudVideoList")) {
            return null;
        }
        JsonObject request = JsonParser.parseString(body).getAsJsonObject();
        List<JsonObject> clips = new ArrayList<>();
        for (JsonElement element : clipsOf(all, string(request, "sn"))) {
            JsonObject clip = element.getAsJsonObject();
            if (clip.get("channel").getAsInt() == request.get("channel").getAsInt()
                    && clip.get("endTime").getAsLong() >= request.get("startTime").getAsLong()
                    && clip.get("startTime").getAsLong() <= request.get("endTime").getAsLong()) {
                clips.add(clip);
            }
        }
        clips.sort((a, b) -> Long.compare(a.get("startTime").getAsLong(), b.get("startTime").getAsLong()));
        if (action.equals("/sdk/GetCloudRecordDate")) {
            TreeSet<String> days = new TreeSet<>();
            for (JsonObject clip : clips) {
                days.add(new SimpleDateFormat("yyyy-MM-dd").format(new Date(clip.get("startTime").getAsLong() * 1000)));
            }
            JsonArray data = new JsonArray();
            days.forEach(data::add);
            return ok(data);
        }
        JsonArray list = new JsonArray();
        if (action.equals("/sdk/GetCloudVideoList")) {
            for (JsonObject clip : clips) {
                if (string(clip, "dcUrl").equals(string(request, "dcUrl"))) {
                    JsonObject video = new JsonObject();
                    for (String key : new String[]{"id", "url", "startTime", "endTime"}) {
                        video.add(key, clip.get(key));
                    }
                    list.add(video);
                }
            }
        } else {
            String alarmType = string(request, "alarmType");
            String lastId = string(request, "lastId");
            int pageSize = request.get("pageSize").getAsInt();
            boolean after = lastId.isEmpty();
            for (JsonObject clip : clips) {
                if (after && (alarmType.isEmpty() || alarmType.equals(string(clip, "alarmType")))
                        && (pageSize <= 0 || list.size() < pageSize)) {
                    list.add(clip);
                }
                after |= string(clip, "id").equals(lastId);
            }
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.addProperty("lastId", list.size() == 0 ? "" : string(list.get(list.size() - 1).getAsJsonObject(), "id"));
        return ok(data);
    }

    private static JsonArray clipsOf(JsonObject all, String sn) {
        JsonElement clips = sn == null ? null : all.get(sn);
        return clips != null && clips.isJsonArray() ? clips.getAsJsonArray() : new JsonArray();
    }

    private static String string(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static String ok(JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        if (data != null) {
            reply.add("data", data);
        }
        return reply.toString();
    }

    private static String error(int code, String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("msg", msg);
        return reply.toString();
    }

    private static JsonObject read(File file) {
        try {
            return JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))
                    .getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + file, e);
        }
    }

    private static void write(File file, JsonObject all) {
        try {
            Files.write(file.toPath(), new GsonBuilder().setPrettyPrinting().create().toJson(all)
                    .getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("cannot write " + file, e);
        }
    }
}
