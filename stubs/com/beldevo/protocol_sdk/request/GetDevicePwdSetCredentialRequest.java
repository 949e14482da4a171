// Stand-in for the vendor cloud-protocol SDK's request bean of /sdk/getDeviceTragetValueSetCredential.
package com.beldevo.protocol_sdk.request;

public class GetDevicePwdSetCredentialRequest {
    public static class GetDevicePwdSetCredential {
        public String devId;
        public String targetValue;
        public String userPwd;
    }
}
