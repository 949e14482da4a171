package unnamed;

import com.beldevo.protocol_sdk.TVTOpenSDK;
import com.beldevo.user.model.bean.UserInfoBeanNew;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The cloud's device register and bind API. Each request answers on the main thread with the data
 * of the reply, or with its error code and message; a reply the app cannot read counts as error -1.
 */
public class DeviceBindApi {

    public interface ResultCallback<T> {
        void onSuccess(T data);

        void onFailure(int errCode, String errorMsg);
    }

    /** Whether the device is bound and to which account: the data is a BindInfoBean. */
    public void queryBind(String sn, ResultCallback<String> callback) {
        request("/device/bind/query", sn, callback);
    }

    /** Whether the device has registered with the cloud: {"sn": .., "registered": bool}. */
    public void queryRegister(String sn, ResultCallback<String> callback) {
        request("/device/register/query", sn, callback);
    }

    /** Binds the device to the signed-in account. */
    public void bind(String sn, ResultCallback<String> callback) {
        request("/device/bind", sn, callback);
    }

    private void request(String action, String sn, ResultCallback<String> callback) {
        JsonObject body = new JsonObject();
        body.addProperty("sn", sn);
        body.addProperty("userId", UserInfoBeanNew.Companion.getUserId());
        TVTOpenSDK.getInstance().request(action, body.toString(), (code, json) -> {
            JsonObject reply = parse(json);
            int errCode = reply == null ? -1 : intOf(reply.get("code"));
            JsonElement data = reply == null ? null : reply.get("data");
            JsonElement message = reply == null ? null : reply.get("msg");
            String msg = message != null && message.isJsonPrimitive() ? message.getAsString() : "";
            ThreadUtils.runOnUi(() -> {
                if (errCode == 0) {
                    callback.onSuccess(data == null ? "" : data.toString());
                } else {
                    callback.onFailure(errCode, msg);
                }
            });
        });
    }

    private static int intOf(JsonElement element) {
        try {
            return element != null && element.isJsonPrimitive() ? element.getAsInt() : -1;
        } catch (NumberFormatException e) {
            return -1;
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
}
