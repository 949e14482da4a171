package unnamed;

import com.beldevo.cloudstorage.CloudStorageSDK;
import com.beldevo.cloudstorage.bean.CloudStorageTokenBean;
import com.beldevo.protocol_sdk.TVTOpenSDK;
import com.google.gson.JsonObject;

/**
 * Asks the cloud for a cloud-storage access token and hands the answer, with the request it
 * answers, to the callback. A failed or unreadable answer gives the callback a null bean.
 */
public class CloudTokenManager {
    private final CloudTokenCallback callback;

    public CloudTokenManager(CloudTokenCallback callback) {
        this.callback = callback;
    }

    public void requestToken(String deviceSn, int channelId, int tokenType, String userId, CloudStorageSDK.TokenRequest request) {
        JsonObject body = new JsonObject();
        body.addProperty("deviceSn", deviceSn);
        body.addProperty("channelId", channelId);
        body.addProperty("tokenType", tokenType);
        body.addProperty("userId", userId);
        TVTOpenSDK.getInstance().request("/sdk/GetCloudStorageToken", body.toString(), (code, json) -> {
            CloudStorageTokenBean bean = TVTOpenSDK.CODE_OK.equals(code) ? JsonUtils.fromJson(json, CloudStorageTokenBean.class) : null;
            callback.onTokenReceived(bean, request);
        });
    }
}
