// Stand-in for the vendor cloud-protocol SDK (com.beldevo.protocol_sdk.TVTOpenSDK, native/JNI),
// which no public registry serves, and for the cloud platform behind it.
// - The key-value store keeps its values in a JSON file under the folder of the context given to
//   initContext/init (its files dir), so they survive a restart of the app in the same run.
// - request(action, json, callback) is the cloud platform: it answers on a background thread from
//   the file cloud.json in the folder named by the system property "stubs.data" (an object mapping
//   each action path, e.g. "/sdk/GetCloudRecordList", to its reply JSON). An action with no data
//   there is answered with CODE_NO_DATA. The device register/bind actions (/device/...) are
//   answered by com.beldevo.stubs.StandInDeviceCloud, which keeps the bindings; the cloud-record
//   actions that cloud.json does not answer by com.beldevo.stubs.StandInCloudRecords, which keeps the clips,
//   the service-message actions by com.beldevo.stubs.StandInServiceMessages, which keeps the messages,
//   and the share actions by com.beldevo.stubs.StandInShares, which keeps the shares.
// - The devices' push settings: a push-setting action (PUSH_READS, PUSH_CHANGES) that cloud.json
//   does not answer is answered from push-config.json in the same folder, an object keeping each
//   device's settings under its serial: {"<sn>": {"push": <switches>, "push2": <event filter>}}.
//   A read ({"sn": ..}) replies {"code":0,"data":<the setting>}, or CODE_NO_DATA when the device
//   has none; a change stores the setting it sends under its serial (the switches' data.sn, the
//   event filter's sn) and writes the file back, so the next read returns it.
// - The account check (/sdk/CheckAccountExist, {"account": ..}) that cloud.json does not answer
//   is answered from accounts.json in the same folder, the accounts the cloud holds (["ann@example.com"]):
//   {"code":0,"data":{"isExist":<the account is one of them>}}, CODE_NO_DATA without that file.
//   A reply for it in cloud.json (e.g. an error code) makes the cloud refuse every check.
// - requestWebWithUrl(service, path, body) appends the post to web-posts.json in the same folder.
// - getDCUrl() gives the system property "stubs.cloud.url" (default "http://127.0.0.1").
package com.beldevo.protocol_sdk;

import android.content.Context;
import android.util.Log;

import com.beldevo.stubs.StandInCloudRecords;
import com.beldevo.stubs.StandInDeviceCloud;
import com.beldevo.stubs.StandInServiceMessages;
import com.beldevo.stubs.StandInShares;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicLong;

public class TVTOpenSDK {
    /** Reply code of a request the platform answered. */
    public static final String CODE_OK = "0";
    /** Reply code of a request the platform has no answer for. */
    public static final String CODE_NO_DATA = "-1";

    private static final String TAG = "TVTOpenSDK";
    private static final String STORE_FILE = "tvt_open_sdk_store.json";
    private static final TVTOpenSDK INSTANCE = new TVTOpenSDK();
    private static final Gson GSON = new Gson();
    /** The actions reading and changing a push setting, by the setting's key in push-config.json. */
    private static final Map<String, String> PUSH_READS = new HashMap<>();
    private static final Map<String, String> PUSH_CHANGES = new HashMap<>();

    static {
        PUSH_READS.put("/sdk/getDevPushCfg", "push");
        PUSH_READS.put("/sdk/getDevPush2Cfg", "push2");
        PUSH_CHANGES.put("/sdk/modifyDevPushCfg", "push");
        PUSH_CHANGES.put("/sdk/modifyDevPush2Cfg", "push2");
    }

    private final Map<String, String> values = new HashMap<>();
    private final Map<Long, Future<?>> tasks = new HashMap<>();
    private final AtomicLong nextTaskId = new AtomicLong();
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "tvt-open-sdk");
        t.setDaemon(true);
        return t;
    });
    private File storeFile;
    private String appId;
    private volatile boolean enableLog;
    private volatile TVTProtocolHttpLogCallback logCallback;
    private volatile long lastTaskId;

    public static TVTOpenSDK getInstance() {
        return INSTANCE;
    }

    /** Points the key-value store at the context's files dir and loads what is saved there. */
    public synchronized void initContext(Context context) {
        File file = new File(context.getFilesDir(), STORE_FILE);
        if (file.equals(storeFile)) {
            return;
        }
        if (storeFile != null) {
            // another app start with its own files dir: its store holds the values
            values.clear();
        }
        storeFile = file;
        if (file.isFile()) {
            try {
                String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                Map<String, String> saved = ProtocolGsonUtils.fromJson(text, new TypeToken<Map<String, String>>() {
                }.getType());
                if (saved != null) {
                    // values written before any store was known win over the saved ones
                    for (Map.Entry<String, String> e : saved.entrySet()) {
                        values.putIfAbsent(e.getKey(), e.getValue());
                    }
                }
            } catch (IOException e) {
                Log.w(TAG, "cannot read " + file, e);
            }
        }
        if (!values.isEmpty()) {
            save();
        }
    }

    public void init(Context context, String appId) {
        initContext(context);
        synchronized (this) {
            this.appId = appId;
        }
        log("init appId=" + appId);
    }

    public void setEnableLog(boolean enable) {
        enableLog = enable;
    }

    public void setLogCallback(TVTProtocolHttpLogCallback callback) {
        logCallback = callback;
    }

    /** The stored value, or "" when the key has none. */
    public synchronized String readKeyValue(String key) {
        String value = values.get(key);
        return value == null ? "" : value;
    }

    public synchronized void writeKeyValue(String key, String value) {
        values.put(key, value == null ? "" : value);
        save();
    }

    public String getDCUrl() {
        return System.getProperty("stubs.cloud.url", "http://127.0.0.1");
    }

    /**
     * Answers on the SDK's thread. The task id it gets is the one getRequestTaskId returns until the
     * next request; destoryTask drops it before it answers.
     */
    public void request(String action, String json, TVTOpenCallback callback) {
        long taskId = nextTaskId.incrementAndGet();
        lastTaskId = taskId;
        log("request " + action + " task " + taskId);
        synchronized (tasks) {
            tasks.put(taskId, worker.submit(() -> answer(taskId, action, json, callback)));
        }
    }

    public long getRequestTaskId() {
        return lastTaskId;
    }

    /** True when the task was still waiting for its answer and is now dropped. */
    public boolean destoryTask(long taskId) {
        Future<?> task;
        synchronized (tasks) {
            task = tasks.remove(taskId);
        }
        boolean cancelled = task != null && task.cancel(false);
        log("destroy task " + taskId + ": " + cancelled);
        return cancelled;
    }

    /** Records the post in the run's data folder and returns its task id. */
    public long requestWebWithUrl(String service, String path, String body) {
        long taskId = nextTaskId.incrementAndGet();
        lastTaskId = taskId;
        log("web request " + service + path + " task " + taskId);
        File dir = dataDir();
        if (dir == null) {
            log("no stubs.data folder: post of task " + taskId + " dropped");
            return taskId;
        }
        JsonObject post = new JsonObject();
        post.addProperty("taskId", taskId);
        post.addProperty("service", service);
        post.addProperty("path", path);
        post.addProperty("body", body);
        synchronized (TVTOpenSDK.class) {
            File file = new File(dir, "web-posts.json");
            JsonElement old = readJson(file);
            JsonArray posts = old != null && old.isJsonArray() ? old.getAsJsonArray() : new JsonArray();
            posts.add(post);
            try {
                Files.write(file.toPath(), posts.toString().getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                Log.w(TAG, "cannot write " + file, e);
            }
        }
        return taskId;
    }

    private void answer(long taskId, String action, String json, TVTOpenCallback callback) {
        synchronized (tasks) {
            // request() holds the lock until the task is listed; a task no longer listed was destroyed
            if (tasks.remove(taskId) == null) {
                return;
            }
        }
        File dir = dataDir();
        String deviceReply = dir == null ? null : StandInDeviceCloud.answer(action, json);
        JsonElement data = dir == null ? null : readJson(new File(dir, "cloud.json"));
        JsonElement reply = deviceReply != null ? JsonParser.parseString(deviceReply)
                : data != null && data.isJsonObject() ? data.getAsJsonObject().get(action) : null;
        if ((reply == null || reply.isJsonNull()) && dir != null) {
            String records = StandInCloudRecords.answer(dir, action, json);
            records = records != null ? records : StandInServiceMessages.answer(dir, action, json);
            records = records != null ? records : StandInShares.answer(dir, action, json);
            reply = records == null ? null : JsonParser.parseString(records);
        }
        if ((reply == null || reply.isJsonNull()) && dir != null) {
            File settings = new File(dir, "push-config.json");
            if (PUSH_READS.containsKey(action)) {
                reply = readPushSetting(settings, PUSH_READS.get(action), json);
            } else if (PUSH_CHANGES.containsKey(action)) {
                reply = storePushSetting(settings, PUSH_CHANGES.get(action), json);
            }
        }
        if ((reply == null || reply.isJsonNull()) && dir != null && "/sdk/CheckAccountExist".equals(action)) {
            reply = checkAccount(new File(dir, "accounts.json"), json);
        }
        String code;
        String body;
        if (reply == null || reply.isJsonNull()) {
            code = CODE_NO_DATA;
            JsonObject error = new JsonObject();
            error.addProperty("code", Integer.parseInt(CODE_NO_DATA));
            error.addProperty("msg", "no cloud data for " + action);
            body = error.toString();
        } else {
            code = CODE_OK;
            body = reply.isJsonPrimitive() ? reply.getAsString() : reply.toString();
        }
        log("reply " + action + " task " + taskId + " code " + code);
        if (callback != null) {
            callback.reply(code, body);
        }
    }

    /** {"code":0,"data":<the setting>} for a device that has it ({"sn": ..}), else null. */
    private static JsonElement readPushSetting(File file, String key, String json) {
        JsonObject request = object(parse(json));
        JsonElement sn = request == null ? null : request.get("sn");
        if (sn == null || !sn.isJsonPrimitive()) {
            return null;
        }
        JsonObject device;
        synchronized (TVTOpenSDK.class) {
            JsonObject all = object(readJson(file));
            device = all == null ? null : object(all.get(sn.getAsString()));
        }
        JsonElement setting = device == null ? null : device.get(key);
        if (setting == null || setting.isJsonNull()) {
            return null;
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        reply.add("data", setting);
        return reply;
    }

    /**
     * Keeps the setting sent under its serial (the switches' data.sn, the event filter's sn):
     * {"code":0}, or null when it names no serial.
     */
    private static JsonElement storePushSetting(File file, String key, String json) {
        JsonObject request = object(parse(json));
        JsonObject setting = request != null && key.equals("push") ? object(request.get("data")) : request;
        JsonElement sn = setting == null ? null : setting.get("sn");
        if (sn == null || !sn.isJsonPrimitive()) {
            return null;
        }
        synchronized (TVTOpenSDK.class) {
            JsonObject all = object(readJson(file));
            if (all == null) {
                all = new JsonObject();
            }
            JsonObject device = object(all.get(sn.getAsString()));
            if (device == null) {
                device = new JsonObject();
                all.add(sn.getAsString(), device);
            }
            device.add(key, setting);
            try {
                // written whole before it replaces the file, so a reader never sees half of it
                File part = new File(file.getPath() + ".part");
                Files.write(part.toPath(), all.toString().getBytes(StandardCharsets.UTF_8));
                Files.move(part.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (IOException e) {
                Log.w(TAG, "cannot write " + file, e);
                return null;
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        return reply;
    }

    /** {"code":0,"data":{"isExist":..}} for the account the request names, else null. */
    private static JsonElement checkAccount(File file, String json) {
        JsonObject request = object(parse(json));
        JsonElement account = request == null ? null : request.get("account");
        JsonElement accounts = readJson(file);
        if (account == null || !account.isJsonPrimitive() || accounts == null || !accounts.isJsonArray()) {
            return null;
        }
        JsonObject data = new JsonObject();
        data.addProperty("isExist", accounts.getAsJsonArray().contains(account));
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        reply.add("data", data);
        return reply;
    }

    private static JsonElement parse(String json) {
        try {
            return json == null ? null : JsonParser.parseString(json);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static JsonObject object(JsonElement element) {
        return element != null && element.isJsonObject() ? element.getAsJsonObject() : null;
    }

    private void save() {
        if (storeFile == null) {
            return;
        }
        try {
            Files.write(storeFile.toPath(), GSON.toJson(values).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.w(TAG, "cannot write " + storeFile, e);
        }
    }

    private void log(String line) {
        if (!enableLog) {
            return;
        }
        Log.d(TAG, line);
        TVTProtocolHttpLogCallback callback = logCallback;
        if (callback != null) {
            callback.log(line);
        }
    }

    private static File dataDir() {
        String dir = System.getProperty("stubs.data");
        return dir == null || dir.isEmpty() ? null : new File(dir);
    }

    private static JsonElement readJson(File file) {
        if (!file.isFile()) {
            return null;
        }
        try {
            return JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "cannot read " + file, e);
            return null;
        }
    }
}
