/*
 * Shows one search result at a time and starts the playback screen for it. setPlaybackInfo or
 * playRecord stores the device address, channel and time span, describe turns them into the info
 * line, and play puts the address, a one-channel list and the start time into an intent. The
 * buttons that initView builds pass taps to the PlaybackCallback. setPreviousEnable, setNextEnable
 * and setPlayState only change those buttons. initView plays at once, so the result must be set
 * before it is called.
 */
package com.beldevo.search.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldevo.playback.PlaybackActivity;
import com.comelitgroup.tvtappandroid.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import unnamed.BaseView;
import unnamed.ServerBase;
import unnamed.ServerMessage;

/**
 * Plays search results one after another: it shows the result's channel and time with previous,
 * next, replay and close, and plays the result on the playback screen (PlaybackActivity with the
 * device, the channel and the start time).
 */
public class SearchResultView extends BaseView {
    /**
     * The view never moves to another result by itself: it only reports taps and the end of a
     * search here, and a new result arrives through setPlaybackInfo or playRecord.
     */
    public interface PlaybackCallback {
        void onPlayComplete();

        void onReplay();

        void onClose();

        void onNext();

        void onPrevious();
    }

    public String address = "";
    /**
     * Zero-based; describe shows it one higher, so channel 0 is shown as channel 1.
     */
    public int channel;
    /**
     * Milliseconds since the epoch, as Date(long) reads them; play uses startTime as the point
     * where playback begins, and endTime is only shown.
     */
    public long startTime;
    public long endTime;
    /**
     * Cleared by setPlaybackInfo for each new result; otherwise only setEndFlag changes it.
     */
    public boolean endFlag;
    /**
     * True from play until stopPlay or release; neither of those closes the playback screen.
     */
    public boolean playing;
    public PlaybackCallback callback;
    public TextView infoText;
    public Button previousButton;
    public Button nextButton;
    public Button replayButton;
    /**
     * The intent of the latest play call, kept before the screen is started.
     */
    public Intent lastIntent;

    public SearchResultView(Context context, AttributeSet attrs) {
        super(context);
    }

    public void setPlaybackInfo(String address, int channel, long startTime, long endTime) {
        this.address = address;
        this.channel = channel;
        this.startTime = startTime;
        this.endTime = endTime;
        endFlag = false;
        // infoText is null until initView, so this may be called earlier; initView then builds the
        // line from the stored values.
        if (infoText != null) {
            infoText.setText(describe());
        }
    }

    public void setCallback(PlaybackCallback callback) {
        this.callback = callback;
    }

    private String describe() {
        // Uses the device's default locale and time zone, so the same result can read differently
        // on two phones.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        // The result is the channel resource text, two spaces, the start, " - " and the end, each
        // as year-month-day hours:minutes:seconds.
        return getResources().getString(R.string.Search_Result_Channel, channel + 1) + "  " + format.format(new Date(startTime)) + " - "
                + format.format(new Date(endTime));
    }

    /** Builds the bar and plays the result set last. */
    public void initView() {
        LinearLayout bar = new LinearLayout(getContext());
        bar.setOrientation(LinearLayout.VERTICAL);
        infoText = new TextView(getContext());
        infoText.setId(R.id.tvSearchResultInfo);
        infoText.setText(describe());
        bar.addView(infoText);
        LinearLayout buttons = new LinearLayout(getContext());
        // These lambdas call callback without a check; button() wraps each one so a tap before
        // setCallback or after release is ignored.
        previousButton = button(buttons, R.id.btnSearchResultPrevious, R.string.Search_Result_Previous, v -> callback.onPrevious());
        replayButton = button(buttons, R.id.btnSearchResultReplay, R.string.Search_Result_Replay, v -> callback.onReplay());
        nextButton = button(buttons, R.id.btnSearchResultNext, R.string.Search_Result_Next, v -> callback.onNext());
        // The close button is not kept in a field, so it cannot be disabled or hidden later.
        button(buttons, R.id.btnSearchResultClose, R.string.Search_Result_Close, v -> callback.onClose());
        bar.addView(buttons);
        addView(bar, new AbsoluteLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0, 0));
        // Runs after infoText exists, so the info line that play refreshes is the new one.
        play();
    }

    private Button button(LinearLayout parent, int id, int text, View.OnClickListener listener) {
        Button button = new Button(getContext());
        button.setId(id);
        button.setText(text);
        button.setOnClickListener(v -> {
            if (callback != null) {
                listener.onClick(v);
            }
        });
        parent.addView(button);
        return button;
    }

    /** Opens the playback screen at the result's channel and start. */
    public void play() {
        Intent intent = new Intent(getContext(), PlaybackActivity.class);
        // Even a single channel goes in a list, because that is the form the playback extra takes.
        ArrayList<Integer> channels = new ArrayList<>();
        channels.add(channel);
        intent.putExtra("playback_address", address);
        intent.putIntegerArrayListExtra("playback_channel_list", channels);
        intent.putExtra("playback_start_time", startTime);
        intent.putExtra("playback_direction", 0);
        lastIntent = intent;
        playing = true;
        // From an Activity the screen opens for a result with request code 2, which comes back to
        // that activity; any other context needs FLAG_ACTIVITY_NEW_TASK to start an activity and
        // gets no result.
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).startActivityForResult(intent, 2);
        } else {
            getContext().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        if (infoText != null) {
            infoText.setText(describe());
        }
    }

    /** Plays channel of the device at address between begin and end. */
    public void playRecord(String address, int channel, long begin, long end) {
        // Stores the values before play so that the intent carries the new channel and start.
        setPlaybackInfo(address, channel, begin, end);
        play();
    }

    public void setEndFlag(boolean endFlag) {
        this.endFlag = endFlag;
    }

    public void stopPlay() {
        playing = false;
    }

    public void resetControls() {
        // Re-enables both step buttons; the replay button's visibility is left as it was.
        setPreviousEnable(true);
        setNextEnable(true);
    }

    /** At the end of the results only replay stays. */
    public void setPlayState(boolean ended) {
        if (replayButton != null) {
            // GONE also takes the button out of the row, so the other buttons close the gap.
            replayButton.setVisibility(ended ? VISIBLE : GONE);
        }
    }

    public void setPreviousEnable(boolean enable) {
        if (previousButton != null) {
            previousButton.setEnabled(enable);
        }
    }

    public void setNextEnable(boolean enable) {
        if (nextButton != null) {
            nextButton.setEnabled(enable);
        }
    }

    /** Back closes the result view. */
    public void onBack() {
        // Back does the same as a tap on close.
        if (callback != null) {
            callback.onClose();
        }
    }

    public void refresh() {
        if (infoText != null) {
            infoText.setText(describe());
        }
    }

    /** Frames of a search of the device; the playback screen shows them, this view keeps none. */
    public void showResults(int cmd, byte[] buffer, int length, long id, boolean finished, int start, int total, long uniqueId, ServerBase server,
            int page, int pageSize, int state, List<ServerMessage.FrameItem> frames) {
        // Frames before the finished one are ignored; only the last one ends the playback.
        if (finished && callback != null) {
            callback.onPlayComplete();
        }
    }

    public void onSearchUpdate(String key, int value, int status) {
        // The key, value and status are not used; only the info line is redrawn from the stored
        // values.
        refresh();
    }

    public void onImageData(ServerBase server, byte[] data, int start, int length) {
        refresh();
    }

    @Override
    public void release() {
        // After this the buttons still exist, but their taps are dropped because callback is null.
        playing = false;
        callback = null;
    }
}
