/*
 * Merges the name sets of all scopes into one new HashSet.
 */
package unnamed;

import java.util.HashSet;
import java.util.Set;

public final class SetUnionKt {
    public static final Set<ii2> union(Iterable<? extends k92> iterable) {
        zi1.f(iterable, "<this>");
        HashSet hashSet = new HashSet();
        for (k92 scope : iterable) {
            Set<ii2> names = scope.g();
            // One null set makes the whole result null, discarding names already gathered; an
            // empty iterable gives an empty set.
            if (names == null) {
                return null;
            }
            gy.w(hashSet, names);
        }
        return hashSet;
    }
}
