package com.beldevo.push.bean;

import com.google.gson.annotations.SerializedName;

/**
 * A system message published to the user ("/message/publish" on the NAT server link). busJson
 * and extension are JSON texts nested as strings and are parsed on their own.
 */
public class SystemMessageInfo {
    @SerializedName("data")
    public DataBean dataBean;

    public static class DataBean {
        public Long id;
        public String time;
        public String title;
        public String content;
        /** 4 is an authorization request, whose busJson is an AuthBusJson. */
        public int type;
        public String busJson;
    }

    public static class AuthBusJson {
        public String sourceId;
        public String sn;
        public String devName;
        public String extension;
    }

    public static class Extension {
        public int authIndex;
    }
}
