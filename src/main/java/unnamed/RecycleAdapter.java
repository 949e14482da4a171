package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list whose rows are made by the subclass: each item's type picks the row layout
 * (generateLayoutId) and the holder that shows it (createViewHolder). Set mOnClickItemListener
 * before the items.
 */
public abstract class RecycleAdapter<T extends RecycleItem, VH extends BaseViewHolder<?>> extends RecyclerView.Adapter<VH> {
    public final List<T> mItems = new ArrayList<>();
    public OnClickItemListener<T> mOnClickItemListener;

    public abstract VH createViewHolder(int type, View itemView, RecycleAdapter<?, ?> adapter);

    public abstract int generateLayoutId(int type);

    public void setOnClickItemListener(OnClickItemListener<T> listener) {
        mOnClickItemListener = listener;
    }

    public void setItems(List<? extends T> items) {
        mItems.clear();
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        return mItems.get(position).getType();
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int type) {
        View view = LayoutInflater.from(parent.getContext()).inflate(generateLayoutId(type), parent, false);
        return createViewHolder(type, view, this);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(VH holder, int position) {
        ((BaseViewHolder<T>) holder).bind(mItems.get(position));
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }
}
