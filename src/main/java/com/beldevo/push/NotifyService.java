package com.beldevo.push;

/**
 * The push heartbeat under the name PushMessageService starts it by before Android 5.
 */
public class NotifyService extends PushNotifyService {
}
