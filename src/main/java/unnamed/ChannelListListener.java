package unnamed;

/**
 * Hears the channel list (ChannelListPopWindow): a channel tapped, a channel dragged (start; drop
 * at screen position x, y of the dragged item's corner, with its device's name and data id and the
 * item's size; or cancel) and the list closed.
 */
public interface ChannelListListener {
    void onChannelClick(String serverAddress, int channel);

    void onDragStart();

    void onDragEnd(int x, int y, String serverName, String dataId, int itemWidth, int itemHeight);

    void onDragCancel();

    void onChannelListDismiss();
}
