package com.beldevo.push;

import android.text.TextUtils;

import com.beldevo.protocol_sdk.TVTOpenSDK;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.LinkedHashMap;
import java.util.Map;

import unnamed.AppLog;
import unnamed.PushListenerRegistry;

/**
 * Registers this phone for the logged-in user's push messages with the cloud platform
 * (TVTOpenSDK), and tells the platform the channel names that the messages carry.
 * <p>
 * Registration ("/sdk/PushRegister") sends phoneId, appName, userId, deviceToken and the push
 * token of an earlier registration; the reply {"code":0,"data":{"token":"..."}} gives the push
 * token, kept in the SDK's key store. The channel list ("/sdk/PushSyncChannels") is sent with that
 * token. The result of a registration reaches the PushMsgListeners as a LineResp.
 */
public class PushSdk {
    private static final String TAG = "PushSdk";
    /** Key-value store key of the push token the platform gave at registration. */
    private static final String KEY_PUSH_TOKEN = "keychain_push_token";
    private static final PushSdk INSTANCE = new PushSdk();

    private String phoneId = "";
    private String appName = "";
    private String userId = "";
    private String deviceToken = "";
    /** By dataId + "/" + channelType, in the order they were set. */
    private final Map<String, JsonObject> channels = new LinkedHashMap<>();

    public static PushSdk getInstance() {
        return INSTANCE;
    }

    /**
     * Drops the push token, so the next connect registers this phone anew.
     */
    public void clearToken() {
        TVTOpenSDK.getInstance().writeKeyValue(KEY_PUSH_TOKEN, "");
    }

    public synchronized void setPhoneId(String phoneId) {
        this.phoneId = phoneId == null ? "" : phoneId;
    }

    public synchronized void setAppName(String appName) {
        this.appName = appName == null ? "" : appName;
    }

    /**
     * userId is "" when nobody is logged in; deviceToken is the phone's push token ("" when it has
     * none).
     */
    public synchronized void setLoginInfo(String userId, String deviceToken) {
        this.userId = userId == null ? "" : userId;
        this.deviceToken = deviceToken == null ? "" : deviceToken;
    }

    /**
     * Registers with the platform; does nothing while no user is set.
     */
    public void connect() {
        JsonObject body = new JsonObject();
        synchronized (this) {
            if (userId.isEmpty()) {
                AppLog.warn(TAG, "connect without a user");
                return;
            }
            body.addProperty("phoneId", phoneId);
            body.addProperty("appName", appName);
            body.addProperty("userId", userId);
            body.addProperty("deviceToken", deviceToken);
        }
        body.addProperty("token", pushToken());
        TVTOpenSDK.getInstance().request("/sdk/PushRegister", body.toString(), (code, json) -> {
            String token = replyToken(json);
            if (!TextUtils.isEmpty(token)) {
                TVTOpenSDK.getInstance().writeKeyValue(KEY_PUSH_TOKEN, token);
            } else {
                AppLog.warn(TAG, "push registration failed: " + code + " " + json);
            }
            PushListenerRegistry.dispatchLineResp(new PushMsgHelper.LineResp(!TextUtils.isEmpty(token)));
        });
    }

    /**
     * Keeps the channel's new name and sends the channel list again.
     */
    public void updateChannel(String dataId, String channelName, int channelType) {
        JsonObject channel = new JsonObject();
        channel.addProperty("dataId", dataId);
        channel.addProperty("channelName", channelName);
        channel.addProperty("channelType", channelType);
        synchronized (this) {
            channels.put(dataId + "/" + channelType, channel);
        }
        syncAll();
    }

    /**
     * Sends the channel names to the platform; does nothing before a registration gave a token.
     */
    public void syncAll() {
        String token = pushToken();
        if (token.isEmpty()) {
            AppLog.info(TAG, "syncAll before registration");
            return;
        }
        JsonObject body = new JsonObject();
        body.addProperty("token", token);
        JsonArray list = new JsonArray();
        synchronized (this) {
            for (JsonObject channel : channels.values()) {
                list.add(channel);
            }
        }
        body.add("channels", list);
        TVTOpenSDK.getInstance().request("/sdk/PushSyncChannels", body.toString(), (code, json) -> {
            if (replyCode(json) != 0) {
                AppLog.warn(TAG, "channel sync failed: " + code + " " + json);
            }
        });
    }

    private static String pushToken() {
        String token = TVTOpenSDK.getInstance().readKeyValue(KEY_PUSH_TOKEN);
        return token == null ? "" : token;
    }

    private static JsonObject parse(String json) {
        try {
            JsonElement element = json == null ? null : JsonParser.parseString(json);
            return element != null && element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The reply's code, -1 when the reply has none. */
    private static int replyCode(String json) {
        JsonObject reply = parse(json);
        JsonElement code = reply == null ? null : reply.get("code");
        if (code == null || !code.isJsonPrimitive()) {
            return -1;
        }
        try {
            return code.getAsInt();
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** data.token of a successful reply, else null. */
    private static String replyToken(String json) {
        if (replyCode(json) != 0) {
            return null;
        }
        JsonElement data = parse(json).get("data");
        if (data == null || !data.isJsonObject()) {
            return null;
        }
        JsonElement token = data.getAsJsonObject().get("token");
        return token != null && token.isJsonPrimitive() ? token.getAsString() : null;
    }
}
