package unnamed;

import android.content.Context;
import android.widget.LinearLayout;

import com.comelitgroup.tvtappandroid.R;

/** The audio alarm of a camera: the device plays its alarm sound. */
public class AudioAlarmPopup extends ChannelPopup {
    public AudioAlarmPopup(Context context) {
        super(context);
    }

    @Override
    protected void build(LinearLayout panel) {
        addButton(panel, context.getString(R.string.menu_audio_alarm_play), v -> session.setAudioAlarm(channel));
    }
}
