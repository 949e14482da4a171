/*
 * Lists device groups of sent shares, and each expanded group shows its shares as child rows. The
 * expand state lives on the bean, so it survives rebinding. A cancel goes through the listener,
 * which calls back with the position and share id to drop that share from its group.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.beldevo.user.model.bean.MySendSharedBean;
import com.comelitgroup.tvtappandroid.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The sent shares by device: a row per device; a tap on it expands its shares (the account each
 * went to, with a cancel button), a tap on its name opens the device's shares.
 */
public class SendShareAdapter<T extends MySendSharedBean> extends RecyclerView.Adapter<SendShareAdapter.Holder> {
    /**
     * This is the very list passed to setItemList, not a copy, so removeItem changes the caller's
     * list too.
     */
    private List<T> itemList = new ArrayList<>();
    private SendShareListener<T> listener;

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final LinearLayout children;

        Holder(View view) {
            super(view);
            name = view.findViewById(R.id.tvShareDevName);
            children = view.findViewById(R.id.llShareChildren);
        }
    }

    public List<T> getItemList() {
        return itemList;
    }

    public void setItemList(List<T> list) {
        itemList = list == null ? new ArrayList<>() : list;
        notifyDataSetChanged();
    }

    public void setListener(SendShareListener<T> listener) {
        this.listener = listener;
    }

    public void removeItem(int position) {
        itemList.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_send_share, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        T group = itemList.get(position);
        List<MySendSharedBean> shares = group.childList == null ? new ArrayList<>() : group.childList;
        // Falls back to the serial when the device name is null or empty.
        holder.name.setText(group.devName == null || group.devName.isEmpty() ? group.sn : group.devName);
        holder.name.setOnClickListener(view -> listener.onItemClick(group));
        holder.itemView.setOnClickListener(view -> {
            group.expand = !group.expand;
            listener.onExpandChanged(group.sn, group.expand);
            // The position is read when the tap happens, since the position the row was bound at
            // may have shifted since.
            notifyItemChanged(holder.getBindingAdapterPosition());
        });
        // A recycled holder still has the child rows of its previous group, so they are cleared
        // before being rebuilt.
        holder.children.removeAllViews();
        holder.children.setVisibility(group.expand ? View.VISIBLE : View.GONE);
        for (MySendSharedBean share : shares) {
            View row = LayoutInflater.from(holder.itemView.getContext()).inflate(R.layout.item_send_share_child, holder.children, false);
            ((TextView) row.findViewById(R.id.tvShareTo)).setText(share.shareTo);
            // The listener decides when to run the block; a Java lambda must return Unit.INSTANCE
            // to implement Kotlin's Function2.
            row.findViewById(R.id.tvShareCancel).setOnClickListener(view -> listener.onCancelShare(
                    holder.getBindingAdapterPosition(), share.id, (pos, shareId) -> {
                        removeShare(pos, shareId);
                        return kotlin.Unit.INSTANCE;
                    }));
            holder.children.addView(row);
        }
    }

    /** Takes the cancelled share out of the group at position. */
    private void removeShare(int position, String shareId) {
        // The list may have changed between the tap and the reply, so an out-of-range position or
        // a group without shares is ignored.
        if (position < 0 || position >= itemList.size() || itemList.get(position).childList == null) {
            return;
        }
        // Filters a new list and puts it on the group rather than editing the old one. Every share
        // with that id is removed, and a group left with no shares stays in the list.
        List<MySendSharedBean> shares = new ArrayList<>(itemList.get(position).childList);
        shares.removeIf(share -> shareId.equals(share.id));
        itemList.get(position).childList = shares;
        notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }
}
