/*
 * Keeps its own rows in mList, and setList replaces them and refreshes the whole list. Each row's
 * getItemType becomes the view type, which chooses both the layout (generateLayoutId) and the
 * holder (createViewHolder). Binding hands the row's item to the holder's bind.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over rows of type D: each row names its view type and the item its
 * holder shows. A subclass gives the layout and the holder of each view type.
 */
public abstract class RecycleAdapter<D extends RecycleAdapter.Row<?>, VH extends BaseViewHolder<?>> extends RecyclerView.Adapter<VH> {
    public interface Row<T> {
        int getItemType();

        T getItem();
    }

    protected final List<D> mList = new ArrayList<>();
    protected OnClickItemListener<?> mOnClickItemListener;

    public abstract VH createViewHolder(int viewType, View view, RecycleAdapter adapter);

    public abstract int generateLayoutId(int viewType);

    public void setList(List<D> list) {
        // The rows are copied into mList, so later changes to the caller's list do not show. A
        // null list clears all rows.
        mList.clear();
        if (list != null) {
            mList.addAll(list);
        }
        notifyDataSetChanged();
    }

    public List<D> getList() {
        // This is the live internal list: edits to it need a notify to show.
        return mList;
    }

    public void setOnClickItemListener(OnClickItemListener<?> listener) {
        mOnClickItemListener = listener;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(generateLayoutId(viewType), parent, false);
        return createViewHolder(viewType, view, this);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(VH holder, int position) {
        ((BaseViewHolder<Object>) holder).bind(mList.get(position).getItem());
    }

    @Override
    public int getItemViewType(int position) {
        return mList.get(position).getItemType();
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
}
