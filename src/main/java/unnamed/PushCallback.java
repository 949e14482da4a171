package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * What the push client (com.beldevo.push.PushClient) needs from the service that runs it, and
 * where it delivers. The deliveries run on the client's reader thread.
 */
public interface PushCallback {
    /** The key the push server knows the logged-in user by. */
    String getSessionKey();

    /** The push server's address, "host:port". */
    String getPath();

    String getAppKey();

    /** The devices whose alarms this phone wants. */
    List<XmlMessageParser.Channel> getEnabledChannels();

    void onPushMessage(DevAlarmMessage message);

    void onPushNotification(AdMessage message);

    /** One of PushClient.STATE_*. */
    void onConnectionState(int state);

    void onAlarm(long triggerAtTime);

    void onPushBatch(int nPushType, ArrayList<PushBatchItem> list);
}
