package unnamed;

/**
 * One entry of a batch delivery (PushCallback.onPushBatch). The push server that PushClient
 * speaks to sends every message on its own, so no batch arrives.
 */
public class PushBatchItem {
}
