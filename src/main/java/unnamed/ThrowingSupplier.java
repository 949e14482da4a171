/*
 * Supplier-style functional interface whose get may throw any Throwable, checked ones included.
 */
package unnamed;

@FunctionalInterface
public interface ThrowingSupplier<T> {
    T get() throws Throwable;
}
