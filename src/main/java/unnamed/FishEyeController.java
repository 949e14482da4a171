package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.beldevo.video.VideoManagerLayout;
import com.beldevo.video.VideoView;
import com.beldevo.view.CommonTitleBarView;

/**
 * The fish-eye panel of the portrait screen, under the title bar: the display modes (0 the
 * original picture, 1 to 5 corrected views, 6 cruise) of the selected window.
 */
public class FishEyeController {
    public static final int MODES = 7;

    private final Context context;
    private PlaybackControlCallback callback;
    private VideoManagerLayout videoManager;
    private PopupWindow window;
    private int displayMode;
    private boolean cruiseEnabled;
    private boolean recordState;
    private boolean highClarity;

    public FishEyeController(Context context) {
        this.context = context;
    }

    public void setCallback(PlaybackControlCallback callback) {
        this.callback = callback;
    }

    public void setVideoManager(VideoManagerLayout videoManager) {
        this.videoManager = videoManager;
    }

    /** Opens the modes under anchor; a choice applies to the selected window. */
    public void show(CommonTitleBarView anchor) {
        if (anchor == null) {
            return;
        }
        dismiss();
        LinearLayout panel = new LinearLayout(context);
        for (int mode = 0; mode < MODES; mode++) {
            final int chosen = mode;
            Button button = new Button(context);
            button.setText(String.valueOf(mode));
            button.setSelected(mode == displayMode);
            button.setOnClickListener(v -> choose(chosen));
            panel.addView(button);
        }
        window = new PopupWindow(panel, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        window.showAsDropDown(anchor);
    }

    private void choose(int mode) {
        VideoView view = videoManager == null ? null : videoManager.getSelectedView();
        if (view == null) {
            return;
        }
        if (mode == MODES - 1) {
            setAutoCruise(!cruiseEnabled);
            view.setAutoCruise(cruiseEnabled);
        } else {
            setDisplayMode(mode);
            view.setRenderModel(mode);
        }
        view.refresh();
        dismiss();
    }

    public boolean isShowing() {
        return window != null && window.isShowing();
    }

    public void dismiss() {
        if (isShowing()) {
            window.dismiss();
        }
        window = null;
    }

    public void close() {
        dismiss();
    }

    public void release() {
        dismiss();
    }

    public void setDisplayMode(int mode) {
        displayMode = mode;
    }

    public void setRenderModel(int model) {
        displayMode = model;
    }

    public int getDisplayMode() {
        return displayMode;
    }

    public void setAutoCruise(boolean cruise) {
        cruiseEnabled = cruise;
    }

    public void setCruiseEnabled(boolean cruise) {
        cruiseEnabled = cruise;
    }

    public boolean isCruiseEnabled() {
        return cruiseEnabled;
    }

    public void setRecordState(boolean recording) {
        recordState = recording;
    }

    public void setHighClarity(boolean high) {
        highClarity = high;
    }
}
