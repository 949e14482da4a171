/*
 * show rebuilds the panel from the callback's current state each time it opens, so labels always
 * match pause and speed. Each button closes the panel before running its action. refresh and reset
 * reopen an open panel against parentLayout. The remaining setters only store portrait-bar state
 * in fields.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.beldevo.playback.view.PlaybackControlView;
import com.beldevo.playback.view.PlaybackOperationView;
import com.comelitgroup.tvtappandroid.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The playback menu of the landscape screen, a panel at the side of the video: pause / play,
 * speed, snapshot, backups. It keeps what the portrait bars show (days with recordings, the
 * timeline's records and position, sound, record and fish-eye state) for when it opens.
 */
public class PlaybackMenuView {
    private final Context context;
    /**
     * Must be set before show; without it show does nothing.
     */
    private PlaybackControlCallback callback;
    private ConstraintLayout parentLayout;
    private PopupWindow window;
    /**
     * Never null: setRecDate stores an empty array for null.
     */
    private String[] recDates = new String[0];
    private final ArrayList<RecordRange> records = new ArrayList<>();
    private float scale;
    private int playbackIndex;
    /**
     * -1 at the start and again after reset.
     */
    private int eventType = -1;
    private int displayMode;
    private boolean cruiseEnabled;
    private boolean audioSelected;
    private boolean recordState;
    private boolean highClarity;

    public PlaybackMenuView(Context context) {
        this.context = context;
    }

    public void setCallback(PlaybackControlCallback callback) {
        this.callback = callback;
    }

    public void setParentLayout(ConstraintLayout parentLayout) {
        this.parentLayout = parentLayout;
    }

    /** Opens the panel at the right of parent. */
    public void show(ConstraintLayout parent) {
        if (parent == null || callback == null) {
            return;
        }
        // Closes any open panel first, so only one window exists.
        dismiss();
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        // Example: when paused, the label reads Play and a click sends onPauseStateChanged(false).
        addItem(panel, callback.isPaused() ? R.string.Playback_Play : R.string.Playback_Pause,
                () -> callback.onPauseStateChanged(!callback.isPaused()));
        // Example: at speed 1 the label offers double speed and sends ACTION_SPEED. At speed 2 it
        // offers normal speed and sends ACTION_NORMAL_SPEED.
        addItem(panel, callback.getPlaySpeed() == 1 ? R.string.Playback_Speed_Double : R.string.Playback_Speed_Normal,
                () -> callback.onPlayAction(callback.getPlaySpeed() == 1 ? PlaybackControlView.ACTION_SPEED
                        : PlaybackControlView.ACTION_NORMAL_SPEED));
        addItem(panel, R.string.Playback_Capture, () -> callback.onPlayAction(PlaybackControlView.ACTION_CAPTURE));
        addItem(panel, R.string.Backup_File_List, () -> callback.onOperation(PlaybackOperationView.OP_BACKUP_LIST));
        // Full height and just wide enough for the buttons. Focusable true lets a touch outside or
        // the back key close it.
        window = new PopupWindow(panel, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
        window.showAtLocation(parent, Gravity.END, 0, 0);
    }

    private void addItem(LinearLayout panel, int text, Runnable action) {
        Button button = new Button(context);
        button.setText(text);
        button.setAllCaps(false);
        button.setOnClickListener(v -> {
            // Dismisses before the action, so a refresh the action triggers finds the panel closed
            // and does not reopen it.
            dismiss();
            action.run();
        });
        panel.addView(button);
    }

    public boolean isShowing() {
        return window != null && window.isShowing();
    }

    public void dismiss() {
        if (isShowing()) {
            window.dismiss();
        }
        // Cleared even when the window was already closed by a touch outside.
        window = null;
    }

    public void hide() {
        dismiss();
    }

    public void release() {
        dismiss();
    }

    /** Opens again with the current state when open. */
    public void refresh() {
        if (isShowing()) {
            // Uses parentLayout, not the parent last passed to show. If it is null, show returns
            // at once and the open panel stays as it was.
            show(parentLayout);
        }
    }

    public void reset() {
        audioSelected = false;
        recordState = false;
        eventType = -1;
        // Reopens an open panel with the cleared state.
        refresh();
    }

    public void setRecDate(String[] dates) {
        recDates = dates == null ? new String[0] : dates;
    }

    /**
     * The list is copied, so later changes to the caller's list do not reach records. type is not
     * kept.
     */
    public void setRecordList(List<RecordRange> list, int type) {
        records.clear();
        if (list != null) {
            records.addAll(list);
        }
    }

    public void clearTimeline() {
        records.clear();
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setPlaybackIndex(int index) {
        playbackIndex = index;
    }

    public void setEventType(int type) {
        eventType = type;
    }

    public void setAudioSelect(boolean selected) {
        audioSelected = selected;
    }

    public void setRecordState(boolean recording) {
        recordState = recording;
    }

    public void setHighClarity(boolean high) {
        highClarity = high;
    }

    public void setRenderModel(int model) {
        // Same field as setDisplayMode.
        displayMode = model;
    }

    public void setDisplayMode(int mode) {
        displayMode = mode;
    }

    public int getDisplayMode() {
        return displayMode;
    }

    public void setAutoCruise(boolean cruise) {
        // Same field as setCruiseEnabled.
        cruiseEnabled = cruise;
    }

    public void setCruiseEnabled(boolean cruise) {
        cruiseEnabled = cruise;
    }

    public boolean isCruiseEnabled() {
        return cruiseEnabled;
    }
}
