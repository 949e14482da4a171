/*
 * Contract for borrowing arrays by size and class, returning them with put, and releasing pooled
 * memory.
 */
package unnamed;

public interface ArrayPool {
    void clearMemory();

    <T> T get(int size, Class<T> arrayClass);

    <T> T getExact(int size, Class<T> arrayClass);

    <T> void put(T array);

    void trimMemory(int amount);
}
