package unnamed;

/** An entry of a list view; its type picks the item layout. */
public interface RecycleItem {
    int getType();
}
