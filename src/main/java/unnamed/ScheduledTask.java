/*
 * A callback that runs some work for a given index and cannot throw checked exceptions.
 */
package unnamed;

public interface ScheduledTask {
    void execute(int index);
}
