package unnamed;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs callbacks on a background thread after a delay.
 */
public class DelayedTaskRunner {
    private static final DelayedTaskRunner INSTANCE = new DelayedTaskRunner();
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

    public static DelayedTaskRunner getInstance() {
        return INSTANCE;
    }

    /**
     * The callback gets the given result code after delayMillis.
     */
    public void postDelayed(int delayMillis, int result, PostDelayCallback callback) {
        executor.schedule(() -> callback.onResult(result), delayMillis, TimeUnit.MILLISECONDS);
    }
}
