package unnamed;

import android.content.Context;
import android.widget.LinearLayout;

import com.comelitgroup.tvtappandroid.R;

/** The PTZ panel of a window: moves the camera up, down, left or right, and stops it, at the chosen speed. */
public class PanControl extends ChannelPopup {
    private PanControlListener listener;
    private int speed = 4;

    public PanControl(Context context) {
        super(context);
    }

    public void setListener(PanControlListener listener) {
        this.listener = listener;
    }

    /** The kind of video (1 live) and the speed the live view asks for (0: the panel keeps its own). */
    public void setMode(int videoType, int panMode) {
        if (panMode > 0) {
            setSpeed(panMode);
        }
    }

    public void setSpeed(int speed) {
        this.speed = Math.max(1, Math.min(8, speed));
    }

    @Override
    protected void build(LinearLayout panel) {
        int[] labels = {R.string.menu_ptz_up, R.string.menu_ptz_down, R.string.menu_ptz_left, R.string.menu_ptz_right, R.string.menu_ptz_stop};
        String[] directions = {"up", "down", "left", "right", "stop"};
        for (int i = 0; i < labels.length; i++) {
            String direction = directions[i];
            addButton(panel, context.getString(labels[i]), v -> move(direction));
        }
    }

    private void move(String direction) {
        if (session == null || !session.isPtzSupported(channel)) {
            if (listener != null) {
                listener.showTip(context.getString(R.string.No_Support));
            }
            return;
        }
        session.ptzControl(channel, direction, speed);
    }
}
