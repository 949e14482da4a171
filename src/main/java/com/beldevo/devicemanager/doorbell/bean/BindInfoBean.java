package com.beldevo.devicemanager.doorbell.bean;

/**
 * The cloud's answer to a bind query: whether the device is bound, and to which account.
 */
public class BindInfoBean {
    private boolean bound;
    private BindInfo bindInfo;

    public boolean getBound() {
        return bound;
    }

    /** null while the device is not bound. */
    public BindInfo getBindInfo() {
        return bindInfo;
    }

    public static class BindInfo {
        private String userId;
        private String nickname;

        public String getUserId() {
            return userId;
        }

        public String getNickname() {
            return nickname;
        }
    }
}
