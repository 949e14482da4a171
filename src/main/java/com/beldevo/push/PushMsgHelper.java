package com.beldevo.push;

import android.content.Context;
import android.text.TextUtils;

import com.beldevo.push.bean.PushMessageInfo;
import com.comelitgroup.tvtappandroid.R;

/**
 * Texts of a push message as the banner and the message list show them.
 */
public class PushMsgHelper {

    /**
     * The state of the push line, delivered through PushMsgListener.onLineResp.
     */
    public static class LineResp {
        public final boolean online;

        public LineResp(boolean online) {
            this.online = online;
        }
    }

    /**
     * The device name (its serial number when it has none), followed by the channel name when
     * the message has one. A system message is titled as one, followed by its own title.
     */
    public static String buildTitle(Context context, PushMessageInfo message) {
        if ("SystemMsg".equals(message.PushMsgSubType)) {
            String label = context.getString(R.string.Push_System_Msg);
            return TextUtils.isEmpty(message.DevName) ? label : context.getString(R.string.push_msg_title_format, label, message.DevName);
        }
        String device = TextUtils.isEmpty(message.DevName) ? message.DevSN : message.DevName;
        if (device == null) {
            device = "";
        }
        if (TextUtils.isEmpty(message.ChlName)) {
            return device;
        }
        return context.getString(R.string.push_msg_title_format, device, message.ChlName);
    }

    /**
     * The description of the event; the event type when the message has no description.
     */
    public static String buildContent(Context context, PushMessageInfo message) {
        if (!TextUtils.isEmpty(message.PushMsgDes)) {
            return message.PushMsgDes;
        }
        return message.PushMsgSubType == null ? "" : message.PushMsgSubType;
    }
}
