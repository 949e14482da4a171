/*
 * One fixed pool per thread count, made on the first request and then reused.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Shared pools of daemon threads by size. */
public class ThreadPool {
    private static final Map<Integer, ExecutorService> POOLS = new HashMap<>();

    public static synchronized ExecutorService of(int threads) {
        // synchronized, so two callers asking for the same count get the same pool; its threads
        // are daemons named pool-n.
        return POOLS.computeIfAbsent(threads, n -> Executors.newFixedThreadPool(n, r -> {
            Thread t = new Thread(r, "pool-" + n);
            t.setDaemon(true);
            return t;
        }));
    }
}
