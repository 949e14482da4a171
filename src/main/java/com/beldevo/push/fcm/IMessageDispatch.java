package com.beldevo.push.fcm;

/**
 * Takes part in FcmMessageTransform's dispatch of a Firebase message.
 */
public interface IMessageDispatch {
    void dispatch();
}
