package unnamed;

/**
 * Where an ApiCallback is run.
 */
public interface CallbackExecutor {
    void execute(Runnable task);
}
