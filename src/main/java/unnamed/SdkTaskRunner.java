package unnamed;

/**
 * Runs SdkTasks on the shared background executor; a task that fails is reported to the error
 * listener on the main thread.
 */
public class SdkTaskRunner {
    private final SdkTask.ErrorListener errorListener;

    public SdkTaskRunner(SdkTask.ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void execute(String taskName, int serverId, SdkTask task) {
        ThreadUtils.getExecutor().execute(() -> {
            try {
                task.run();
            } catch (Exception e) {
                ThreadUtils.runOnUi(() -> errorListener.onError(taskName, serverId, String.valueOf(e.getMessage())));
            }
        });
    }
}
