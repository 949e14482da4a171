// Stand-in for the vendor cloud-protocol SDK's request bean of /sdk/SetServiceMsgListStatus.
package com.beldevo.protocol_sdk.request;

import java.util.List;

public class SetServiceMsgStatusRequest {
    public static class ServiceMsgStatus {
        public List<String> msgIdList;
        public int status;
    }
}
