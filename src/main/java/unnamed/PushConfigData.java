package unnamed;

/**
 * A row of the list of push settings: a device.
 */
public class PushConfigData implements RecycleAdapter.Row<PushConfigItem> {
    private final PushConfigItem item;

    public PushConfigData(PushConfigItem item) {
        this.item = item;
    }

    @Override
    public int getItemType() {
        return 0;
    }

    @Override
    public PushConfigItem getItem() {
        return item;
    }
}
