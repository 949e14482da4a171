/*
 * Binds one device of the push-settings list, showing its name and server address, and passes item
 * clicks to the listener.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import com.comelitgroup.tvtappandroid.R;

/**
 * A device row of the list of push settings (push_config_main_item_view): its name and address.
 */
public class PushConfigMainViewHolder extends BaseViewHolder<PushConfigItem> {
    private final TextView name;
    private final TextView address;

    @SuppressWarnings("unchecked")
    public PushConfigMainViewHolder(View itemView, OnClickItemListener<?> listener) {
        // Unchecked cast: the listener given here must accept PushConfigItem clicks.
        super(itemView, (OnClickItemListener<PushConfigItem>) listener);
        name = itemView.findViewById(R.id.tvPushConfigDeviceName);
        address = itemView.findViewById(R.id.tvPushConfigDeviceAddress);
    }

    @Override
    protected void onBind(PushConfigItem item) {
        // Both views are set on each bind, so a recycled row never keeps the previous device's
        // text.
        name.setText(item.name);
        address.setText(item.serverAddress);
    }
}
