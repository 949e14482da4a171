/*
 * Shows a popup row of seven numbered buttons under an anchor view, with the button for the
 * current display mode marked selected. A tap takes one of two paths. With a listener set, the
 * controller updates its own mode or toggles cruise, then reports both values to the listener.
 * Without a listener, it applies the choice to the video manager's selected VideoView and
 * refreshes that view. displayMode and cruiseEnabled are read when the panel is built and written
 * when a button is chosen, and at most one popup is held in window at a time.
 */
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
    /**
     * Button count: indices 0 to 5 set the display mode directly, and the last index, 6, toggles
     * cruise instead. For example, tapping 6 while cruiseEnabled is false sets it to true.
     */
    public static final int MODES = 7;

    private final Context context;
    private PlaybackControlCallback callback;
    private VideoManagerLayout videoManager;
    private PopupWindow window;
    /**
     * The button with this index is drawn selected when the panel is built; choosing cruise leaves
     * this value unchanged.
     */
    private int displayMode;
    private boolean cruiseEnabled;
    private boolean recordState;
    private boolean highClarity;
    /**
     * When set, choices are reported here and the selected video view is not touched.
     */
    private FishEyeListener listener;

    public FishEyeController(Context context) {
        this.context = context;
    }

    public void setCallback(PlaybackControlCallback callback) {
        this.callback = callback;
    }

    public void setVideoManager(VideoManagerLayout videoManager) {
        this.videoManager = videoManager;
    }

    /** For a window menu: a choice goes to listener, which applies it. */
    public FishEyeController setListener(FishEyeListener listener) {
        this.listener = listener;
        return this;
    }

    /** Closes a panel still open before a new one is shown. */
    public FishEyeController prepare() {
        dismiss();
        return this;
    }

    /** Opens the modes of device's channel under anchor (a window menu's panel). */
    public void show(View anchor, DeviceInfo2 device, int channel, int height) {
        // Nothing opens without an anchor or a device, and onShow is called only after the panel
        // is shown.
        if (anchor == null || device == null) {
            return;
        }
        showPanel(anchor);
        if (listener != null) {
            listener.onShow();
        }
    }

    /** Opens the modes under anchor; a choice applies to the selected window. */
    public void show(CommonTitleBarView anchor) {
        if (anchor == null) {
            return;
        }
        showPanel(anchor);
    }

    private void showPanel(View anchor) {
        // Closes any earlier popup first, with its listener hearing onDismiss, so only one panel
        // exists at a time.
        dismiss();
        LinearLayout panel = new LinearLayout(context);
        for (int mode = 0; mode < MODES; mode++) {
            // Copies the loop index into a final local so each click lambda keeps its own mode.
            final int chosen = mode;
            Button button = new Button(context);
            button.setText(String.valueOf(mode));
            button.setSelected(mode == displayMode);
            button.setOnClickListener(v -> choose(chosen));
            panel.addView(button);
        }
        window = new PopupWindow(panel, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        // Runs when the user closes the popup, for example with a touch outside it; dismiss()
        // removes this listener first, so each close reports onDismiss once.
        window.setOnDismissListener(() -> {
            window = null;
            if (listener != null) {
                listener.onDismiss();
            }
        });
        window.showAsDropDown(anchor);
    }

    private void choose(int mode) {
        if (listener != null) {
            // Cruise is toggled from its current value, and the listener receives both the
            // unchanged mode and the new cruise state.
            if (mode == MODES - 1) {
                setAutoCruise(!cruiseEnabled);
            } else {
                setDisplayMode(mode);
            }
            listener.onFishEyeModeChanged(displayMode, cruiseEnabled);
            dismiss();
            return;
        }
        VideoView view = videoManager == null ? null : videoManager.getSelectedView();
        // With no selected view the tap does nothing, and the panel stays open because this
        // returns before dismiss.
        if (view == null) {
            return;
        }
        if (mode == MODES - 1) {
            setAutoCruise(!cruiseEnabled);
            view.setAutoCruise(cruiseEnabled);
        } else {
            setDisplayMode(mode);
            // The mode index is passed unchanged as the view's render model.
            view.setRenderModel(mode);
        }
        view.refresh();
        dismiss();
    }

    public boolean isShowing() {
        return window != null && window.isShowing();
    }

    public void dismiss() {
        // Taken before window is cleared, so onDismiss fires only when a popup was actually
        // showing; calling dismiss with nothing open tells the listener nothing.
        boolean shown = isShowing();
        if (shown) {
            // Detached first so the popup's own dismiss listener does not report a second
            // onDismiss.
            window.setOnDismissListener(null);
            window.dismiss();
        }
        window = null;
        if (shown && listener != null) {
            listener.onDismiss();
        }
    }

    /**
     * close and release only dismiss the panel; the mode and cruise state are kept for the next
     * show.
     */
    public void close() {
        dismiss();
    }

    public void release() {
        dismiss();
    }

    public void setDisplayMode(int mode) {
        displayMode = mode;
    }

    /**
     * Writes the same field as setDisplayMode.
     */
    public void setRenderModel(int model) {
        displayMode = model;
    }

    public int getDisplayMode() {
        return displayMode;
    }

    public void setAutoCruise(boolean cruise) {
        cruiseEnabled = cruise;
    }

    /**
     * Writes the same field as setAutoCruise.
     */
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
