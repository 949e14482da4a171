package unnamed;

import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;

import com.comelitgroup.tvtappandroid.R;

/** The white light of a camera: switched on or off on the device (its white-light alarm output). */
public class WhiteLightController extends ChannelPopup {
    private boolean on;

    public WhiteLightController(Context context) {
        super(context);
    }

    @Override
    protected void build(LinearLayout panel) {
        Button button = addButton(panel, context.getString(R.string.menu_white_light), null);
        button.setSelected(on);
        button.setOnClickListener(v -> {
            on = !on;
            button.setSelected(on);
            session.setWhiteLightAlarmOutConfig(channel, on);
        });
    }
}
