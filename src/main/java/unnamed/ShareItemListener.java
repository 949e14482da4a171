package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/** Taps on the received-share list. */
public interface ShareItemListener<T> {
    /** Accept the share shareId of device sn, in the group at position. */
    void onItemConnect(String sn, String shareId, int position, Function2<Integer, String, Unit> block);

    void onExpandChanged(String sn, boolean isExpand);

    void onItemDelete(int position, String shareId, Function2<Integer, String, Unit> block);

    void onItemClick(T bean);
}
