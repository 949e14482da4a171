/*
 * Called by TaskScheduler.schedule with the index given there.
 */
package unnamed;

public interface TaskCallback {
    void onTick(int arg);
}
