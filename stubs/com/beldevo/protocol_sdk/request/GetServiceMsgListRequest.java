// Stand-in for the vendor cloud-protocol SDK's request bean of /sdk/GetServiceMsgList.
package com.beldevo.protocol_sdk.request;

public class GetServiceMsgListRequest {
    public static class ServiceMsgPage {
        public String msgType;
        public long startTime;
        public long endTime;
        public int pageNum;
        public int pageSize;
    }
}
