package unnamed;

/**
 * A device in the list of push settings.
 */
public class PushConfigItem {
    public final String name;
    public final String serverAddress;
    public final int productType;

    public PushConfigItem(String name, String serverAddress, int productType) {
        this.name = name;
        this.serverAddress = serverAddress;
        this.productType = productType;
    }
}
