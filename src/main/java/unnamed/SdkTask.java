package unnamed;

/**
 * A piece of work against a device (serverId) that SdkTaskRunner runs off the main thread.
 */
public interface SdkTask {
    void run() throws Exception;

    interface ErrorListener {
        void onError(String taskName, int serverId, String message);
    }
}
