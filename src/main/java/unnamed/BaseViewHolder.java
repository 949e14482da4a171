package unnamed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView row showing an item of type T; a tap on the row reaches the listener with the
 * item shown.
 */
public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {
    protected T item;

    public BaseViewHolder(View itemView, OnClickItemListener<T> listener) {
        super(itemView);
        itemView.setOnClickListener(v -> {
            if (listener != null && item != null) {
                listener.onClickItem(item, getAdapterPosition());
            }
        });
    }

    public void bind(T item) {
        this.item = item;
        onBind(item);
    }

    protected abstract void onBind(T item);
}
