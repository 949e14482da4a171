package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.comelitgroup.tvtappandroid.R;

/**
 * The talk panel: its title, the level of the captured sound, the microphone switch, the audio
 * mode (speaker) button, a doorbell's open-door button and close.
 */
public class TalkView extends FrameLayout {
    /** What the panel's buttons ask of its owner. */
    public interface Callback {
        void onClose();

        void onDoorBellClick();

        void onAudioModeClick();

        /** 256: the microphone is to be switched on; any other value: off. */
        void onStreamRequest(int param);
    }

    private static final int DOORBELL = 10;
    private final TextView titleView;
    private final ProgressBar volumeBar;
    private final View micButton;
    private final View settingButton;
    private final View doorButton;
    private Callback callback;
    private String defaultTitle = "";

    public TalkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_talk, this, true);
        titleView = findViewById(R.id.tv_talk_title);
        volumeBar = findViewById(R.id.pb_talk_volume);
        micButton = findViewById(R.id.btn_talk_mic);
        settingButton = findViewById(R.id.btn_talk_setting);
        doorButton = findViewById(R.id.btn_talk_door);
        micButton.setOnClickListener(v -> {
            if (callback != null) {
                callback.onStreamRequest(micButton.isSelected() ? 0 : 256);
            }
            micButton.setSelected(!micButton.isSelected());
        });
        settingButton.setOnClickListener(v -> {
            if (callback != null) {
                callback.onAudioModeClick();
            }
        });
        doorButton.setOnClickListener(v -> {
            if (callback != null) {
                callback.onDoorBellClick();
            }
        });
        findViewById(R.id.btn_talk_close).setOnClickListener(v -> {
            if (callback != null) {
                callback.onClose();
            }
        });
        setShowSettingBtn(false);
        doorButton.setVisibility(GONE);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setShowSettingBtn(boolean show) {
        settingButton.setVisibility(show ? VISIBLE : GONE);
    }

    /** micOn: the microphone is on; a doorbell (product type 10) shows the open-door button. */
    public void setDeviceInfo(boolean micOn, int productType) {
        micButton.setSelected(micOn);
        doorButton.setVisibility(productType == DOORBELL ? VISIBLE : GONE);
    }

    /** The captured sound's level in dB (0 to 100). */
    public void setVolume(double value) {
        volumeBar.setProgress((int) Math.max(0, Math.min(100, value)));
    }

    public void setTitle(String title) {
        titleView.setText(title == null || title.isEmpty() ? defaultTitle : title);
    }

    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }

    public void setDefaultTitle(String title) {
        defaultTitle = title;
    }

    /** Full width below the windows (portrait), or a side panel with a margin (landscape). */
    public void setFullWidth(boolean fullWidth) {
        int margin = fullWidth ? 0 : (int) (8 * getResources().getDisplayMetrics().density);
        setPadding(margin, margin, margin, margin);
    }
}
