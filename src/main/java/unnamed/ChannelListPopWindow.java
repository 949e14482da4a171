/*
 * Shows a recorder's channels as a drop-down list and turns taps and drags on its rows into
 * listener calls. The channels list and the adapter's labels are filled together, so a row
 * position indexes both, and setChannels must run before any row is used. A long press stores the
 * dragged item and its row view. The list's touch listener then owns the gesture until the finger
 * lifts, which is the drop, or the gesture is cancelled.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.comelitgroup.tvtappandroid.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The channel list of a recorder under the device bar: a tap plays a channel (onChannelClick); a
 * long press starts dragging it, and lifting the finger drops it there (onDragEnd with the corner
 * of the item centred on the finger, and its size).
 */
public class ChannelListPopWindow {
    private final PopupWindow popupWindow;
    private final ListView listView;
    private final ArrayList<ChannelItem> channels = new ArrayList<>();
    private final ArrayAdapter<String> adapter;
    private ChannelListListener listener;
    private ChannelItem dragged;
    private View draggedView;

    @SuppressLint("ClickableViewAccessibility")
    public ChannelListPopWindow(Context context) {
        listView = (ListView) LayoutInflater.from(context).inflate(R.layout.popup_channel_list, null);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            ChannelItem item = channels.get(position);
            if (listener != null) {
                listener.onChannelClick(item.m_strServerAddress, item.m_iChannel);
            }
        });
        listView.setOnItemLongClickListener((parent, view, position, id) -> {
            dragged = channels.get(position);
            draggedView = view;
            if (listener != null) {
                listener.onDragStart();
            }
            // Returning true consumes the long press, so the same touch does not also fire the
            // item click.
            return true;
        });
        listView.setOnTouchListener((v, event) -> {
            // With no drag under way the touch is left to the ListView, so scrolling and taps work
            // as usual.
            if (dragged == null) {
                return false;
            }
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_UP) {
                ChannelItem item = dragged;
                // Cleared before the listener runs, so later touches go back to normal list
                // handling.
                dragged = null;
                if (listener != null) {
                    DeviceInfo2 device = DeviceManager.INSTANCE.findDeviceByAddress(item.m_strServerAddress, false);
                    int width = draggedView.getWidth();
                    int height = draggedView.getHeight();
                    // The drop point is the finger's screen position less half the row size; for
                    // example, rawX 500 with a 400-wide row gives x 300. The server name and data
                    // id are blank when no device has that address.
                    listener.onDragEnd((int) event.getRawX() - width / 2, (int) event.getRawY() - height / 2,
                            device == null ? "" : device.getServerName(), device == null ? "" : device.getDataId(), width, height);
                }
                return true;
            }
            if (action == MotionEvent.ACTION_CANCEL) {
                dragged = null;
                if (listener != null) {
                    listener.onDragCancel();
                }
                return true;
            }
            // Moves during a drag are not consumed.
            return false;
        });
        popupWindow = new PopupWindow(listView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        popupWindow.setOutsideTouchable(true);
        // Runs on any dismissal, whether it comes through dismiss() or from the popup itself.
        popupWindow.setOnDismissListener(() -> {
            if (listener != null) {
                listener.onChannelListDismiss();
            }
        });
    }

    public void setListener(ChannelListListener listener) {
        this.listener = listener;
    }

    /** The channels to list, named by names where names has a name for them. */
    public void setChannels(List<ChannelItem> items, List<String> names) {
        channels.clear();
        channels.addAll(items);
        setChannelNames(names);
    }

    public void setChannelNames(List<String> names) {
        adapter.clear();
        for (int i = 0; i < channels.size(); i++) {
            ChannelItem item = channels.get(i);
            // A missing or short names list falls back to the item's own name. With three channels
            // and two names, the third row is built from m_strChannelName, as in "3 Door".
            String name = names != null && i < names.size() ? names.get(i) : item.m_strChannelName;
            adapter.add(item.m_iChannel + " " + (name == null ? "" : name));
        }
    }

    public void show(View anchor, int height) {
        // A height of zero or less keeps the height already set, which stays WRAP_CONTENT until
        // some call passes a positive one.
        if (height > 0) {
            popupWindow.setHeight(height);
        }
        popupWindow.showAsDropDown(anchor);
    }

    public void dismiss() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }
}
