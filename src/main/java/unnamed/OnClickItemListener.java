package unnamed;

/**
 * A tap on a list row.
 */
public interface OnClickItemListener<T> {
    void onClickItem(T item, int position);
}
