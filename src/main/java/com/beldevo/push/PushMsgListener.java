package com.beldevo.push;

import com.beldevo.push.bean.PushMessageInfo;

/**
 * Receives what the push side delivers; registered with unnamed.PushListenerRegistry. Called on
 * the main thread.
 */
public interface PushMsgListener {
    /**
     * The push line went on or off line.
     */
    void onLineResp(PushMsgHelper.LineResp line);

    /**
     * A message arrived. history[0] is true for a message from a history sync; isEmpty is true
     * for a delivery that brought no new message.
     */
    void onMsgDelivery(boolean[] history, PushMessageInfo message, boolean isEmpty);
}
