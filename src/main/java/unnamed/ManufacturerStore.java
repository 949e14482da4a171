package unnamed;

/**
 * Keeps the maker of the open panel (as its panel_info names it) in the app's settings.
 */
public class ManufacturerStore {
    private static final String KEY = "TycoPanelManufacturer";

    public static void save(String manufacturer) {
        PrefsReader.put(KEY, manufacturer == null ? "" : manufacturer);
    }
}
