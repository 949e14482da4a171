package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists made from arrays.
 */
public class ListUtils {
    /** A new list that can be changed, holding the array's elements in order. */
    public static <T> List<T> of(T[] array) {
        return new ArrayList<>(Arrays.asList(array));
    }

    /** A new list that can be changed, holding the values in order. */
    @SafeVarargs
    public static <T> List<T> listOf(T... values) {
        return new ArrayList<>(Arrays.asList(values));
    }
}
