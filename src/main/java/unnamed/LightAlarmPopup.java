package unnamed;

import android.content.Context;
import android.widget.LinearLayout;

import com.comelitgroup.tvtappandroid.R;

/** The light alarm of a camera: its flashing light started or stopped. */
public class LightAlarmPopup extends ChannelPopup {
    public LightAlarmPopup(Context context) {
        super(context);
    }

    @Override
    protected void build(LinearLayout panel) {
        addButton(panel, context.getString(R.string.menu_light_alarm_on), v -> session.setFlashingLightOn(channel));
        addButton(panel, context.getString(R.string.menu_light_alarm_off), v -> session.flashingLightOff(channel));
    }
}
