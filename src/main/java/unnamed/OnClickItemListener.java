package unnamed;

/** Hears a tap on a row of a RecycleAdapter list. */
public interface OnClickItemListener<T> {
    void onClickItem(T item, int position);
}
