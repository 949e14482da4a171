package unnamed;

import android.os.Handler;
import android.os.Looper;

/**
 * Executors for ApiCallback results.
 */
public class ExecutorProvider {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final CallbackExecutor MAIN_EXECUTOR = MAIN::post;

    /**
     * Posts each task to the main thread.
     */
    public static CallbackExecutor main() {
        return MAIN_EXECUTOR;
    }
}
