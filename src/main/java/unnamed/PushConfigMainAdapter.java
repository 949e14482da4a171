/*
 * Adapter for push config rows: every view type inflates push_config_main_item_view, and each
 * holder is a PushConfigMainViewHolder given the inherited item click listener.
 */
package unnamed;

import android.view.View;

import com.comelitgroup.tvtappandroid.R;

public class PushConfigMainAdapter extends RecycleAdapter<PushConfigData, BaseViewHolder<PushConfigItem>> {
    @Override
    public BaseViewHolder<PushConfigItem> createViewHolder(int viewType, View view, RecycleAdapter adapter) {
        return new PushConfigMainViewHolder(view, mOnClickItemListener);
    }

    @Override
    public int generateLayoutId(int viewType) {
        return R.layout.push_config_main_item_view;
    }
}
