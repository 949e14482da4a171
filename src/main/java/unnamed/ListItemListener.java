package unnamed;

/** What the window-layout list (ListPopup) tells the landscape menu. */
public interface ListItemListener {
    /** The window count chosen (1, 4, 9 or 16). */
    void onItemClick(int position);

    void onDismiss();
}
