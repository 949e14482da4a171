/*
 * Shows a text row of the arming settings list, filling its title and text views from the bound
 * item.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import com.comelitgroup.tvtappandroid.R;

/** A text row of the arming settings page: a title and its text. */
public class DefenseTextItemHolder extends BaseViewHolder<DefenseItemDetailBean> {
    private final TextView title;
    private final TextView text;

    public DefenseTextItemHolder(View itemView, OnClickItemListener<DefenseItemDetailBean> listener) {
        super(itemView, listener);
        title = itemView.findViewById(R.id.tvDefenseItemTitle);
        text = itemView.findViewById(R.id.tvDefenseItemText);
    }

    /**
     * Both views are set on every bind, because a recycled row would otherwise keep the previous
     * item's text.
     */
    @Override
    protected void onBind(DefenseItemDetailBean item) {
        title.setText(item.title);
        text.setText(item.text);
    }
}
