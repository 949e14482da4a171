/*
 * Exposes one shared instance, built through the mask constructor, plus a Companion whose
 * getInstance returns that same instance.
 */
package unnamed;

public final class DefaultBuiltIns extends ms1 {
    public static final DefaultBuiltIns instance = new DefaultBuiltIns(false, 1, null);
    public static final Companion Companion = new Companion(null);

    public DefaultBuiltIns(boolean createModule, int mask, t90 marker) {
        // Bit 1 of mask forces createModule to true. The shared instance passes (false, 1, null),
        // so it gets true and its constructor calls f(false).
        this((mask & 1) != 0 ? true : createModule);
    }

    public static final DefaultBuiltIns getInstance() {
        return instance;
    }

    public DefaultBuiltIns(boolean createModule) {
        super(new f22("DefaultBuiltIns"));
        if (createModule) {
            f(false);
        }
    }

    public static final class Companion {
        public Companion() {
        }

        public final DefaultBuiltIns getInstance() {
            return DefaultBuiltIns.getInstance();
        }

        public Companion(t90 marker) {
            this();
        }
    }
}
