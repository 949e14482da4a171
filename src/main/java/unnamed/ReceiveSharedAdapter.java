/*
 * Lists the shares received by the account, one item per device: each item is a group bean whose
 * childList holds that device's shares. Binding rebuilds the share rows from childList every time
 * and shows them only while the group's expand flag is set. Taps on the device row, the accept
 * button, the delete button and the share row all go to the ShareItemListener, so it must be set
 * before any row can be tapped. The delete call passes a block that drops the share from the
 * group's childList when the listener runs it.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.beldevo.user.model.bean.MyReceiveSharedBean;
import com.comelitgroup.tvtappandroid.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The received shares by device: a row per device; a tap on it expands its shares (who sent each,
 * an accept button while it is pending, a delete button), a tap on a share opens it.
 */
public class ReceiveSharedAdapter extends RecyclerView.Adapter<ReceiveSharedAdapter.Holder> {
    private List<MyReceiveSharedBean> itemList = new ArrayList<>();
    private ShareItemListener<MyReceiveSharedBean> listener;

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final LinearLayout children;

        Holder(View view) {
            super(view);
            name = view.findViewById(R.id.tvShareDevName);
            children = view.findViewById(R.id.llShareChildren);
        }
    }

    public List<MyReceiveSharedBean> getItemList() {
        return itemList;
    }

    public void setItemList(List<MyReceiveSharedBean> list) {
        // A null list becomes an empty one, so getItemCount and binding never see null. A non-null
        // list is kept as it is, so later changes by the caller show after a notify.
        itemList = list == null ? new ArrayList<>() : list;
        notifyDataSetChanged();
    }

    public void setItemListener(ShareItemListener<MyReceiveSharedBean> listener) {
        this.listener = listener;
    }

    public void removeItem(int position) {
        // Positions out of range are ignored. For example, removeItem(3) on a list of 3 items does
        // nothing.
        if (position >= 0 && position < itemList.size()) {
            itemList.remove(position);
            notifyItemRemoved(position);
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_send_share, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        MyReceiveSharedBean group = itemList.get(position);
        // When devName is null or empty, the device's serial number is shown instead.
        holder.name.setText(group.devName == null || group.devName.isEmpty() ? group.sn : group.devName);
        holder.itemView.setOnClickListener(view -> {
            // The expand flag lives on the bean, so it survives view recycling and later rebinds.
            // The item is rebound at its current adapter position because the bound position may
            // be stale after removals.
            group.expand = !group.expand;
            listener.onExpandChanged(group.sn, group.expand);
            notifyItemChanged(holder.getBindingAdapterPosition());
        });
        // Holders are reused, so the rows of a previous group are cleared before this group's rows
        // are added.
        holder.children.removeAllViews();
        holder.children.setVisibility(group.expand ? View.VISIBLE : View.GONE);
        // A null childList counts as a device with no shares.
        for (MyReceiveSharedBean share : group.childList == null ? new ArrayList<MyReceiveSharedBean>() : group.childList) {
            View row = LayoutInflater.from(holder.itemView.getContext()).inflate(R.layout.item_receive_share_child, holder.children, false);
            ((TextView) row.findViewById(R.id.tvShareFrom)).setText(share.from);
            View accept = row.findViewById(R.id.tvShareAccept);
            // Only a share with status 0 gets an accept button.
            accept.setVisibility(share.status == 0 ? View.VISIBLE : View.GONE);
            // The block passed with accept returns without touching the adapter's list.
            accept.setOnClickListener(view -> listener.onItemConnect(group.sn, share.id, holder.getBindingAdapterPosition(),
                    (pos, shareId) -> kotlin.Unit.INSTANCE));
            row.findViewById(R.id.tvShareDelete).setOnClickListener(view -> listener.onItemDelete(holder.getBindingAdapterPosition(),
                    share.id, (pos, shareId) -> {
                        // This drops every child whose id matches from this group. It does not
                        // notify the adapter, so the row stays on screen until the item is
                        // rebound.
                        group.childList.removeIf(child -> shareId.equals(child.id));
                        return kotlin.Unit.INSTANCE;
                    }));
            row.setOnClickListener(view -> listener.onItemClick(share));
            holder.children.addView(row);
        }
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }
}
