package unnamed;

/** A row of the arming settings page: type 1 a setting with a switch, 2 a line of text. */
public interface DefenseItem extends RecycleItem, RecycleAdapter.Row<DefenseItemDetailBean> {
    int TYPE_SWITCH = 1;
    int TYPE_TEXT = 2;
}
