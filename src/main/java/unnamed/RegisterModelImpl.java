package unnamed;

import com.beldevo.login.model.bean.AccountRegisterResp;
import com.beldevo.protocol_sdk.TVTOpenSDK;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Asks the cloud (TVTOpenSDK action /sdk/CheckAccountExist with the account and its type) whether
 * an account exists. The cloud answers {"code":0,"data":{"isExist":...}} or an error code with its
 * msg; the callback hears the answer on the main thread, an answer without data as an error.
 */
public class RegisterModelImpl implements RegisterModel {
    public static final String ACTION = "/sdk/CheckAccountExist";

    @Override
    public void requestRegister(String account, int accountType, ResponseCallback<AccountRegisterResp> callback) {
        JsonObject body = new JsonObject();
        body.addProperty("account", account);
        body.addProperty("accountType", accountType);
        TVTOpenSDK.getInstance().request(ACTION, body.toString(),
                (code, json) -> ThreadUtils.runOnUi(() -> answer(code, json, callback)));
    }

    private static void answer(String code, String json, ResponseCallback<AccountRegisterResp> callback) {
        int replyCode = -1;
        String message = "";
        JsonElement data = null;
        try {
            JsonObject reply = JsonParser.parseString(json == null ? "" : json).getAsJsonObject();
            message = reply.has("msg") ? reply.get("msg").getAsString() : "";
            data = reply.get("data");
            replyCode = reply.get("code").getAsInt();
        } catch (RuntimeException e) {
            // not an answer of the cloud: replyCode stays -1
        }
        if (!TVTOpenSDK.CODE_OK.equals(code) || replyCode != 0) {
            callback.onError(replyCode, message);
        } else if (data == null || !data.isJsonObject()) {
            callback.onError(-1, "no data in the answer");
        } else {
            callback.onSuccess(JsonUtils.fromJson(data.toString(), AccountRegisterResp.class));
        }
    }
}
