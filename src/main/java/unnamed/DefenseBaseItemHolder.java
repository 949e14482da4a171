package unnamed;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.comelitgroup.tvtappandroid.R;

/** A switch row of the arming settings page: its title and switch; a tap on the row toggles. */
public class DefenseBaseItemHolder extends BaseViewHolder<DefenseItemDetailBean> {
    private final TextView title;
    private final CompoundButton toggle;

    public DefenseBaseItemHolder(View itemView, OnClickItemListener<DefenseItemDetailBean> listener) {
        super(itemView, listener);
        title = itemView.findViewById(R.id.tvDefenseItemTitle);
        toggle = itemView.findViewById(R.id.swDefenseItem);
    }

    @Override
    protected void onBind(DefenseItemDetailBean item) {
        title.setText(item.title);
        toggle.setChecked(item.checked);
    }
}
