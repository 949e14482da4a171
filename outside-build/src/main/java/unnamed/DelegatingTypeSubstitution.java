/*
 * Wraps another yk4 and forwards every overridden call to it unchanged, after passing each
 * argument and its name to zi1.f; the result is always whatever the wrapped object returns.
 */
package unnamed;

public class DelegatingTypeSubstitution extends yk4 {
    /**
     * Set once in the constructor; a subclass can override single methods and still reach this
     * object for the rest.
     */
    public final yk4 substitution;

    public DelegatingTypeSubstitution(yk4 substitution) {
        zi1.f(substitution, "substitution");
        this.substitution = substitution;
    }

    @Override
    public boolean a() {
        return this.substitution.a();
    }

    @Override
    public y6 d(y6 annotations) {
        zi1.f(annotations, "annotations");
        return this.substitution.d(annotations);
    }

    @Override
    public sk4 e(bt1 key) {
        zi1.f(key, "key");
        return this.substitution.e(key);
    }

    @Override
    public boolean f() {
        return this.substitution.f();
    }

    @Override
    public bt1 g(bt1 topLevelType, et4 position) {
        zi1.f(topLevelType, "topLevelType");
        zi1.f(position, "position");
        return this.substitution.g(topLevelType, position);
    }
}
