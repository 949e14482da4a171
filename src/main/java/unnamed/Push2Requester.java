package unnamed;

import com.beldevo.protocol_sdk.TVTOpenSDK;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Reads and changes a device's push settings on the cloud platform (TVTOpenSDK.request), one
 * action per Push2OpType ("/sdk/" + its name). The gets send {"sn": ..}; the modifies send the
 * setting's JSON. A reply {"code":0,"data":..} reaches the callback's onReqSuccess with the data's
 * JSON, any other reply its onReqError with the app's message for the reply's code.
 */
public class Push2Requester {
    private volatile Push2RequestCallback<?> callback;

    /** null: results are dropped. */
    public void setCallback(Push2RequestCallback<?> callback) {
        this.callback = callback;
    }

    /** The switches of a doorbell or battery camera (a Push2ConfigBean.Data). */
    public void getPushConfig(String devId, String sn) {
        request(Push2OpType.getDevPushCfg, new Push2DeviceInfo(devId, sn), snBody(sn));
    }

    /** json: a Push2ConfigBean. */
    public void modifyPushConfig(String devId, String sn, String json) {
        request(Push2OpType.modifyDevPushCfg, new Push2DeviceInfo(devId, sn), json);
    }

    /** json: a Push2EventBean. */
    public void modifyPushEvents(String sn, String json) {
        request(Push2OpType.modifyDevPush2Cfg, new Push2DeviceInfo(sn, sn), json);
    }

    /** The event filter of a device (a Push2EventBean). */
    public void requestConfig(String sn) {
        request(Push2OpType.getDevPush2Cfg, new Push2DeviceInfo(sn, sn), snBody(sn));
    }

    /** json: a Push2EventBean. */
    public void editConfig(String sn, String json) {
        modifyPushEvents(sn, json);
    }

    private static String snBody(String sn) {
        JsonObject body = new JsonObject();
        body.addProperty("sn", sn);
        return body.toString();
    }

    private void request(Push2OpType type, Push2DeviceInfo device, String body) {
        TVTOpenSDK.getInstance().request("/sdk/" + type.name(), body, (code, json) -> {
            JsonObject reply = parse(json);
            int replyCode = codeOf(reply);
            JsonElement data = reply == null ? null : reply.get("data");
            ThreadUtils.runOnUi(() -> deliver(type, device, replyCode, data));
        });
    }

    @SuppressWarnings("unchecked")
    private void deliver(Push2OpType type, Push2DeviceInfo device, int code, JsonElement data) {
        Push2RequestCallback<Object> target = (Push2RequestCallback<Object>) callback;
        if (target == null) {
            AppLog.d("Push2Requester", type + " of " + device.deviceSn() + ": " + code + ", no callback");
        } else if (code == 0) {
            target.onReqSuccess(type, code, data == null ? "" : data.toString(), device);
        } else {
            target.onReqError(type, code, ErrorCode.getStatusMsg(code), device);
        }
    }

    private static JsonObject parse(String json) {
        try {
            JsonElement element = json == null ? null : JsonParser.parseString(json);
            return element != null && element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** -1 for a reply without a numeric code. */
    private static int codeOf(JsonObject reply) {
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
}
