package unnamed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** A row of a RecycleAdapter list: shows one item and tells the listener when the row is tapped. */
public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {
    private T item;

    public BaseViewHolder(View itemView, final OnClickItemListener<T> listener) {
        super(itemView);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null && item != null) {
                    listener.onClickItem(item, getBindingAdapterPosition());
                }
            }
        });
    }

    public final void bind(T item) {
        this.item = item;
        show(item);
    }

    protected abstract void show(T item);
}
