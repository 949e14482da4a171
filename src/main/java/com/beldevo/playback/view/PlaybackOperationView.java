/*
 * Builds a vertical bar with a row of four buttons above a day wheel (PlaybackDateView) that
 * starts gone. The split, backup list and close-all taps go to the OperationCallback as operation
 * codes. The date button toggles the wheel, and each open or close is reported through
 * onPanelToggled. Picking a day closes the wheel and reports the date. Whenever the wheel's size
 * changes, it is rebuilt and centred on the callback's playback date, with the stored recording
 * days marked. setCallback and bindViews must come first, or centring, refresh and the audio mark
 * do nothing.
 */
package com.beldevo.playback.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.beldevo.skin.PlaybackDateView;
import com.beldevo.video.VideoManagerLayout;
import com.comelitgroup.tvtappandroid.R;

import java.util.ArrayList;
import java.util.Date;

import unnamed.ChannelItem;
import unnamed.DeviceInfo2;
import unnamed.GlobalUnit;

/**
 * The operation bar under the timeline: the day to play (a wheel of the last 30 days, the days
 * with recordings marked), one or four windows, the list of backups and closing every channel.
 */
public class PlaybackOperationView extends LinearLayout {
    /**
     * Codes sent unchanged through OperationCallback.onOperation, one per button.
     */
    public static final int OP_SPLIT = 1;
    public static final int OP_CLOSE_ALL = 2;
    public static final int OP_BACKUP_LIST = 3;

    /** What the operation bar asks of the playback screen. */
    public interface OperationCallback {
        void onOperation(int operation);

        int getEventType();

        void onPanelToggled(boolean open);

        void onDateSelected(Date date);

        void onRecordTypeSelected(int type);

        DeviceInfo2 getCurDeviceItem();

        int getCurPlayIndex();

        void onRecordSelected(String address, int start, int end);

        ArrayList<ChannelItem> getChannelItems(String address);

        int getWindowCount();

        void onPlayChannelList(ArrayList<ChannelItem> list, int index);

        int getControlHeight();

        int getContentHeight();

        int getPlayState();

        long getPlaybackTime();

        Date getPlaybackDate();
    }

    private final Button dateButton;
    private final PlaybackDateView dateView;
    private OperationCallback callback;
    private PlaybackControlView controlView;
    private VideoManagerLayout videoManager;
    private String[] recDates = new String[0];
    /**
     * -1 stands for no event type until setEventType is called; reset sets it back.
     */
    private int eventType = -1;
    private boolean audioSelected;

    public PlaybackOperationView(Context context) {
        this(context, null);
    }

    public PlaybackOperationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout buttons = new LinearLayout(context);
        dateButton = addButton(buttons, R.id.playback_date_button, R.string.Playback_Date);
        // Toggles the wheel: a visible wheel closes, and a gone one opens.
        dateButton.setOnClickListener(v -> showDates(getDateView().getVisibility() != VISIBLE));
        addButton(buttons, R.id.playback_split, R.string.Playback_Split).setOnClickListener(v -> operation(OP_SPLIT));
        addButton(buttons, R.id.playback_backup_list, R.string.Backup_File_List).setOnClickListener(v -> operation(OP_BACKUP_LIST));
        addButton(buttons, R.id.playback_close_all, R.string.Playback_Close_All).setOnClickListener(v -> operation(OP_CLOSE_ALL));
        addView(buttons, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        dateView = new PlaybackDateView(context, null);
        dateView.setId(R.id.playback_date_view);
        // Fills the wheel's date list from its visible dates before initItems builds its items.
        dateView.dates.addAll(dateView.visibleDates);
        dateView.initItems();
        dateView.setVisibility(GONE);
        dateView.setOnSelectListener(new PlaybackDateView.OnSelectListener() {
            @Override
            public void onDateScrolled(int index, long date, int viewId) {
            }

            @Override
            public void onDateSelected(int index, long date, int viewId) {
                showDates(false);
                if (callback != null) {
                    callback.onDateSelected(new Date(date));
                }
            }
        });
        // Acts only on a real size change. For example, the first layout going from 0 to 720 wide
        // records the new size and recentres the wheel. A relayout at the same size leaves the
        // wheel where the user scrolled it.
        dateView.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> {
            if (r - l != or - ol || b - t != ob - ot) {
                dateView.viewWidth = r - l;
                dateView.viewHeight = b - t;
                centerPlaybackDate();
            }
        });
        // The height fits visibleCount rows; for example, a spacing of 40 and a count of 5 give
        // 200 px. The int cast drops any fraction.
        addView(dateView, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (dateView.itemSpacing * dateView.visibleCount)));
    }

    private Button addButton(LinearLayout row, int id, int text) {
        Button button = new Button(getContext());
        button.setId(id);
        button.setText(text);
        button.setAllCaps(false);
        row.addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    private void operation(int operation) {
        if (callback != null) {
            callback.onOperation(operation);
        }
    }

    /** Opens or closes the wheel of days, which starts on the day played. */
    private void showDates(boolean show) {
        dateView.setVisibility(show ? VISIBLE : GONE);
        if (callback != null) {
            callback.onPanelToggled(show);
        }
    }

    private void centerPlaybackDate() {
        // Skips this until a callback can supply the date and the wheel has a height. A later size
        // change runs it again.
        if (callback != null && dateView.viewHeight > 0) {
            dateView.initItems();
            dateView.setRecDate(recDates);
            dateView.setDefault(callback.getPlaybackDate());
        }
    }

    public PlaybackDateView getDateView() {
        return dateView;
    }

    public void setCallback(OperationCallback callback) {
        this.callback = callback;
    }

    public void bindViews(PlaybackControlView controlView, VideoManagerLayout videoManager) {
        this.controlView = controlView;
        this.videoManager = videoManager;
    }

    /** The days with recordings ("y-m-d"), marked in the wheel. */
    public void setRecDate(String[] dates) {
        // A null list is stored as an empty array, so centerPlaybackDate never hands null to the
        // wheel.
        recDates = dates == null ? new String[0] : dates;
        dateView.setRecDate(recDates);
        dateView.invalidate();
    }

    public int getEventType() {
        return eventType;
    }

    public void setEventType(int type) {
        eventType = type;
    }

    public void setAudioSelect(boolean selected) {
        audioSelected = selected;
        // Before bindViews there is no control bar, so only the flag is kept and no button is
        // marked.
        View audio = controlView == null ? null : controlView.findViewById(R.id.playback_audio);
        if (audio != null) {
            audio.setSelected(selected);
        }
    }

    /** Shows the day played. */
    public void refresh() {
        if (callback != null) {
            // Without a callback, the button keeps its old text.
            dateButton.setText(GlobalUnit.newDateFormat("yyyy-MM-dd").format(callback.getPlaybackDate()));
        }
    }

    public void reset() {
        eventType = -1;
        // Also reports onPanelToggled(false) to the callback, even when the wheel was already
        // closed.
        setAudioSelect(false);
        showDates(false);
    }

    public void dismissPopups() {
        // Unlike reset, this reports to the callback only when the wheel is actually open.
        if (dateView.getVisibility() == VISIBLE) {
            showDates(false);
        }
    }

    public void release() {
        dismissPopups();
    }
}
