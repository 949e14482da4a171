package com.beldevo.push.bean;

/**
 * One push message as the app keeps and shows it: an alarm of a device channel or a system
 * message. Field names follow the wire names the rest of the app reads.
 */
public class PushMessageInfo {
    public String MsgID;
    /** "yyyy-MM-dd HH:mm:ss", local time. */
    public String PushMsgTime;
    /** The event type, e.g. "ai_face_match", or "SystemMsg" for system messages. */
    public String PushMsgSubType;
    public String PushMsgDes;
    /** The ids of the channels the alarm concerns. */
    public java.util.List<String> RelationVideoChannels = new java.util.ArrayList<>();
    /** Extra data of the device as JSON (PushTransDataBean), empty when there is none. */
    public String TransData = "";
    public String DevName;
    public String DevId;
    public String DevSN;
    public String ChlName;
    /** PushMsgTime in milliseconds, 0 when it could not be parsed. */
    public long startTime;
    public String eventSourceId;
    public int authIndex;
    public int systemMsgType;
    /** Never null: an empty sound means the message is silent. */
    public String Sound = "";
    public Object extraObject;
    public String imgUrl;
    /** True for a message that came from a history sync rather than live. */
    public boolean history;
    /** Set once the user has handled the message (banner tap or message list). */
    public boolean read;

    public static class PushImageUrl {
        public final String imgUrl;

        public PushImageUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }
    }

    /**
     * Never null; imgUrl is null when the message has no picture.
     */
    public PushImageUrl getPushImageUrl() {
        return new PushImageUrl(imgUrl);
    }
}
