package unnamed;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs tasks on a background thread after a delay in milliseconds; each task gets the index it
 * was posted with.
 */
public class TaskScheduler {
    private static final TaskScheduler INSTANCE = new TaskScheduler();
    private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(2);

    public static TaskScheduler getInstance() {
        return INSTANCE;
    }

    public void post(int delayMillis, int index, ScheduledTask task) {
        executor.schedule(() -> task.execute(index), delayMillis, TimeUnit.MILLISECONDS);
    }

    public void schedule(int index, long delayMillis, TaskCallback callback) {
        executor.schedule(() -> callback.onTick(index), delayMillis, TimeUnit.MILLISECONDS);
    }
}
