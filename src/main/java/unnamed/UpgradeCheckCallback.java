package unnamed;

/** Hears the result of a firmware upgrade check. */
public interface UpgradeCheckCallback {
}
