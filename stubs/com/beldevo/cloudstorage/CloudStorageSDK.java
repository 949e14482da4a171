// Stand-in for the vendor cloud-storage SDK (com.beldevo.cloudstorage.CloudStorageSDK, native/OSS),
// which no public registry serves. It keeps the storage token set for each token request.
package com.beldevo.cloudstorage;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class CloudStorageSDK {
    private static final CloudStorageSDK INSTANCE = new CloudStorageSDK();

    /** Asked for a storage token; the argument is a TokenRequest as JSON. */
    public interface TokenListener {
        void onStorageTokenInfo(String json);
    }

    public static class TokenRequest {
        public String deviceSn;
        public int channelId;
        public int tokenType;
        public String userId;
    }

    public static class TokenInfo {
        public String storageUrl;
        public String protocol;
        public String port;
        public String bucketName;
        public String accessKeyId;
        public String accessKeySecret;
        public String securityToken;
        public String tokenTimeout;
        public String region;
        public String server;
    }

    private final Map<String, String> tokens = new HashMap<>();
    private Context context;
    private boolean logDebug;

    public static CloudStorageSDK getInstance() {
        return INSTANCE;
    }

    public synchronized void GlobalInit(Context context) {
        this.context = context.getApplicationContext();
    }

    public synchronized void setLogDebug(boolean debug) {
        logDebug = debug;
    }

    /** Keeps tokenJson (a TokenInfo as JSON) for the request given as JSON, replacing an older one. */
    public synchronized void OSSSetTokenInfo(String requestJson, String tokenJson) {
        tokens.put(requestJson, tokenJson);
        if (logDebug) {
            Log.d("CloudStorageSDK", "token set, " + tokens.size() + " request(s) hold a token");
        }
    }
}
