package unnamed;

/**
 * One entry of assets/config.json.
 */
public class ConfigInfo {
    public String name;
    public String value;
}
