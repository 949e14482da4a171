package unnamed;

/**
 * Holder of the app-wide configuration in GlobalUnit.configStore.
 */
public class ConfigStore {
}
