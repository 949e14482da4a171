package com.beldevo.playback.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;

import com.beldevo.video.VideoManagerLayout;
import com.beldevo.video.VideoView;
import com.comelitgroup.tvtappandroid.R;

import unnamed.ContentViewCallback;

/**
 * The playback control bar: pause / play, speed (x1, x2), snapshot, record what the selected window
 * plays (start / stop), back up the span marked on the timeline, and sound. It mirrors the play
 * state of the selected window (4608 playing, 4609
 * paused, 4610 fast forward, 4611 fast backward, 4615 no recording, 4616 and 4617 paused fast play)
 * and the speed; the buttons go to the playback screen as play actions.
 */
public class PlaybackControlView extends LinearLayout {
    public static final int ACTION_NORMAL_SPEED = 1;
    public static final int ACTION_SPEED = 2;
    public static final int ACTION_CAPTURE = 3;
    public static final int ACTION_BACKUP = 4;
    public static final int ACTION_AUDIO = 5;

    private final Button pauseButton;
    private final Button speedButton;
    private final Button recordButton;
    private ContentViewCallback callback;
    private VideoManagerLayout anchor;
    private int playState = 4608;
    private int playSpeed = 1;

    public PlaybackControlView(Context context) {
        this(context, null);
    }

    public PlaybackControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        pauseButton = addButton(R.id.playback_pause, R.string.Playback_Pause);
        pauseButton.setOnClickListener(v -> {
            if (callback != null) {
                callback.onPauseStateChanged(!isPaused());
            }
        });
        speedButton = addButton(R.id.playback_speed, R.string.Playback_Speed_Normal);
        speedButton.setOnClickListener(v -> action(playSpeed == 1 ? ACTION_SPEED : ACTION_NORMAL_SPEED));
        addButton(R.id.playback_capture, R.string.Playback_Capture).setOnClickListener(v -> action(ACTION_CAPTURE));
        recordButton = addButton(R.id.playback_record, R.string.live_record);
        recordButton.setOnClickListener(v -> {
            if (callback != null) {
                callback.onVideoAction();
            }
            refresh();
        });
        addButton(R.id.playback_backup, R.string.Playback_Backup).setOnClickListener(v -> action(ACTION_BACKUP));
        addButton(R.id.playback_audio, R.string.Playback_Audio).setOnClickListener(v -> action(ACTION_AUDIO));
    }

    private Button addButton(int id, int text) {
        Button button = new Button(getContext());
        button.setId(id);
        button.setText(text);
        button.setAllCaps(false);
        // six buttons share the width: no side padding, so that a word such as "Snapshot" keeps to one line
        button.setPadding(0, button.getPaddingTop(), 0, button.getPaddingBottom());
        addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    private void action(int action) {
        if (callback != null) {
            callback.onPlayAction(action);
        }
    }

    public void setCallback(ContentViewCallback callback) {
        this.callback = callback;
    }

    /** The windows whose selected one the bar mirrors. */
    public void setAnchor(VideoManagerLayout anchor) {
        this.anchor = anchor;
    }

    public boolean isPaused() {
        return playState == 4609 || playState == 4616 || playState == 4617;
    }

    public int getPlayState() {
        return playState;
    }

    public void setPlayState(int state) {
        playState = state;
        refresh();
    }

    /** The state a tap on pause / play leads to: paused states play again, playing states pause. */
    public int getPlayNextState() {
        switch (playState) {
            case 4609:
                return 4608;
            case 4616:
                return 4610;
            case 4617:
                return 4611;
            case 4608:
                return 4609;
            case 4610:
                return 4616;
            case 4611:
                return 4617;
            default:
                return playState;
        }
    }

    public int getPlaySpeed() {
        return playSpeed;
    }

    public void setPlaySpeed(int speed) {
        playSpeed = speed;
        refresh();
    }

    public void showControls() {
        setVisibility(VISIBLE);
    }

    public void hideControls() {
        setVisibility(GONE);
    }

    /** Shows the state of the selected window. */
    public void refresh() {
        VideoView view = anchor == null ? null : anchor.getSelectedView();
        if (view != null && view.getPlayerIndex() != -1) {
            playState = view.getPlayState();
        }
        pauseButton.setText(isPaused() ? R.string.Playback_Play : R.string.Playback_Pause);
        pauseButton.setEnabled(playState != 4615);
        speedButton.setText(playSpeed == 1 ? R.string.Playback_Speed_Normal : R.string.Playback_Speed_Double);
        recordButton.setText(view != null && view.getRecordState() ? R.string.Playback_Record_Stop : R.string.live_record);
    }

    public void reset() {
        playState = 4608;
        playSpeed = 1;
        refresh();
    }

    /** The bar holds no popups or timers; nothing to free. */
    public void release() {
    }
}
