package unnamed;

import android.view.View;

public class PushConfigMainAdapter extends BaseListAdapter<PushConfigData, ItemViewHolder<PushConfigItem>> {
    @Override
    public ItemViewHolder<PushConfigItem> createViewHolder(int viewType, View view, BaseListAdapter adapter) {
        // Every view type gets this holder and layout, with the listener value current at
        // creation.
        return new PushConfigMainViewHolder(view, mOnClickItemListener);
    }

    @Override
    public int generateLayoutId(int viewType) {
        return LayoutRes.push_config_main_item_view;
    }
}
