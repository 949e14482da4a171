package unnamed;

import java.util.ArrayList;

/**
 * Hears the push service (PushMessageService.setPushListener): its alarms, including those that
 * came before the listener was set, and the state of its link.
 */
public interface PushListener {
    void onPushMessage(DevAlarmMessage message, boolean notified);

    void onConnectionState(int state);

    void onPushBatch(int nPushType, ArrayList<PushBatchItem> list);
}
