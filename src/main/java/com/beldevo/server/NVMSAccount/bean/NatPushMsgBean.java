package com.beldevo.server.NVMSAccount.bean;

import com.beldevo.push.event.DeviceEventMessage;

/**
 * A message from the NAT server link: its url says what it is ("/device/bind", "/device/event",
 * "/message/publish"...), basic carries the result code, and data the device event.
 */
public class NatPushMsgBean {
    private String url;
    private Basic basic;
    private DeviceEventMessage data;

    public static class Basic {
        private int code;

        public int getCode() {
            return code;
        }
    }

    public String getUrl() {
        return url;
    }

    public Basic getBasic() {
        return basic;
    }

    public DeviceEventMessage getData() {
        return data;
    }
}
