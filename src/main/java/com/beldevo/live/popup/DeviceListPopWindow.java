/*
 * Wraps a PopupWindow holding a ListView of ChannelInfo entries and passes its events to one
 * DeviceListListener. A row tap gives onDeviceSelect with that row's dataId, a row's play button
 * gives onDevicePlay, the connect-all text gives onConnectAll, and any dismissal, an outside touch
 * included, gives onClose. The rows live in items, which setData replaces and the inner adapter
 * reads. Each row's name and selected state are looked up in DeviceManager when the row is drawn,
 * so they show the manager's state at that moment.
 */
package com.beldevo.live.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.comelitgroup.tvtappandroid.R;

import java.util.ArrayList;

import unnamed.ChannelInfo;
import unnamed.DeviceInfo2;
import unnamed.DeviceListListener;
import unnamed.DeviceManager;

/**
 * The list of connected devices under the device bar: a tap on a device shows its channels
 * (onDeviceSelect), its play button plays them (onDevicePlay), and "connect all" connects the
 * others (onConnectAll). Entries name devices by data id.
 */
public class DeviceListPopWindow {
    private final Context context;
    private final PopupWindow popupWindow;
    /**
     * The popup's own list of entries; the adapter and the row click handler both index into it by
     * position.
     */
    private final ArrayList<ChannelInfo> items = new ArrayList<>();
    private final DeviceAdapter adapter = new DeviceAdapter();
    private DeviceListListener listener;

    public DeviceListPopWindow(Context context, boolean focusable, ArrayList<ChannelInfo> data) {
        this.context = context;
        View content = LayoutInflater.from(context).inflate(R.layout.popup_device_list, null);
        ListView list = content.findViewById(R.id.lv_device_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (listener != null) {
                listener.onDeviceSelect(items.get(position).dataId);
            }
        });
        content.findViewById(R.id.tv_connect_all).setOnClickListener(v -> {
            if (listener != null) {
                listener.onConnectAll();
            }
        });
        // Full width, with the height fitted to the rows until setHeight gives a fixed one;
        // focusable goes straight to the PopupWindow.
        popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, focusable);
        // A touch outside dismisses the popup, which also reaches onClose through the dismiss
        // listener.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(() -> {
            if (listener != null) {
                listener.onClose();
            }
        });
        setData(data);
    }

    public void setListener(DeviceListListener listener) {
        this.listener = listener;
    }

    public void setData(ArrayList<ChannelInfo> data) {
        // The rows are a copy, so later changes to the caller's list do not reach the adapter
        // unnoticed; null gives an empty list.
        ArrayList<ChannelInfo> copy = data == null ? new ArrayList<>() : new ArrayList<>(data);
        items.clear();
        items.addAll(copy);
        adapter.notifyDataSetChanged();
    }

    public void setHeight(int height) {
        // A zero or negative height is ignored and the previous height stays.
        if (height > 0) {
            popupWindow.setHeight(height);
        }
    }

    public void show(View anchor) {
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

    private class DeviceAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled through convertView, and the play listener is set again on every
            // bind, so a recycled button reports the row it now shows.
            View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.item_device_list, parent, false);
            String dataId = items.get(position).dataId;
            DeviceInfo2 device = DeviceManager.INSTANCE.getDevice(dataId, false);
            // A dataId that DeviceManager does not know is shown as the name itself and is also
            // what onDevicePlay receives as the name.
            String name = device == null ? dataId : device.getServerName();
            TextView nameView = view.findViewById(R.id.tv_device_name);
            nameView.setText(name);
            // The selected state follows DeviceManager.isPlaying for this dataId when the row is
            // drawn; it changes only when the list is redrawn, for example after setData.
            nameView.setSelected(DeviceManager.INSTANCE.isPlaying(dataId));
            view.findViewById(R.id.tv_device_play).setOnClickListener(v -> {
                if (listener != null) {
                    listener.onDevicePlay(name, dataId);
                }
            });
            return view;
        }
    }
}
