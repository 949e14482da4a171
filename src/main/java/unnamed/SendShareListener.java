package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/** Taps on the sent-share list: a device group, its expander, a share's cancel button. */
public interface SendShareListener<T> {
    void onItemClick(T bean);

    void onExpandChanged(String sn, boolean expand);

    /** block(position, shareId) takes the share out of its group once it is cancelled. */
    void onCancelShare(int position, String shareId, Function2<Integer, String, Unit> block);
}
