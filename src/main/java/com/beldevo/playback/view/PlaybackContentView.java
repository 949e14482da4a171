package com.beldevo.playback.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.beldevo.skin.playback.BackupTimeBar;
import com.beldevo.video.VideoManagerLayout;
import com.comelitgroup.tvtappandroid.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import unnamed.BackupItem;
import unnamed.ContentCallback;
import unnamed.DeviceUtil;
import unnamed.GlobalUnit;
import unnamed.RecordRange;
import unnamed.RecordSegment;
import unnamed.TimeBarCallback;

/**
 * The day shown and its timeline: a row with the date (and the previous / next day) above a
 * BackupTimeBar that draws the selected window's recordings in the colours of their types, the
 * play position, and two handles that mark a span to back up. Dragging the timeline seeks: the
 * time the bar commits goes to the playback screen.
 */
public class PlaybackContentView extends LinearLayout {
    private final TextView dateText;
    private final BackupTimeBar timeBar;
    private final ArrayList<RecordRange> records = new ArrayList<>();
    private final ArrayList<BackupItem> needRestore = new ArrayList<>();
    private TimeBarCallback callback;
    private ContentCallback contentHelper;
    private VideoManagerLayout videoManager;
    private Date playbackDate = dayStart(new Date());
    private String[] recDates = new String[0];
    private float progress;
    private boolean dragging;
    private boolean autoPlay;
    private int playbackIndex;
    private PopupWindow popup;

    public PlaybackContentView(Context context) {
        this(context, null);
    }

    public PlaybackContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout dateRow = new LinearLayout(context);
        dateRow.setGravity(Gravity.CENTER_VERTICAL);
        Button previous = new Button(context);
        previous.setId(R.id.playback_day_previous);
        previous.setText("<");
        previous.setOnClickListener(v -> selectDay(-1));
        dateText = new TextView(context);
        dateText.setId(R.id.playback_date);
        dateText.setGravity(Gravity.CENTER);
        Button next = new Button(context);
        next.setId(R.id.playback_day_next);
        next.setText(">");
        next.setOnClickListener(v -> selectDay(1));
        dateRow.addView(previous);
        dateRow.addView(dateText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        dateRow.addView(next);
        addView(dateRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        timeBar = new BackupTimeBar(context);
        timeBar.setId(R.id.playback_timeline);
        timeBar.setOnSeekBarChangeListener(new BackupTimeBar.SeekListener() {
            @Override
            public void onPressed(BackupTimeBar bar, float xpos, float ypos) {
                dragging = true;
                if (callback != null) {
                    callback.onPause();
                }
            }

            @Override
            public void onProgressChanged(BackupTimeBar bar, float xpos, float ypos, long position, int pointers) {
            }

            @Override
            public void onTimeCommitted(BackupTimeBar bar, long committedTime, int windowIndex) {
                dragging = false;
                if (callback != null) {
                    callback.onPlaybackTimeChanged(committedTime);
                }
            }
        });
        addView(timeBar, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (64 * getResources().getDisplayMetrics().density)));
        timeBar.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> {
            if (r - l != or - ol || b - t != ob - ot) {
                timeBar.setSize(r - l, b - t);
                timeBar.setStartDate(playbackDate);
                timeBar.setCurrentDate(playbackDate);
                // a bar laid out anew (e.g. shown again) scrolls to the play position
                setScale(progress);
            }
        });
        showDate();
    }

    private static Date dayStart(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /** Asks for the day before (-1) or after (1) the one shown; none after today. */
    private void selectDay(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(playbackDate);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        if (calendar.getTimeInMillis() <= System.currentTimeMillis() && callback != null) {
            callback.onDateSelected(calendar.getTime());
        }
    }

    private void showDate() {
        String date = getDateStr();
        boolean recorded = false;
        for (String day : recDates) {
            String[] parts = day == null ? new String[0] : day.split("-");
            if (parts.length == 3 && GlobalUnit.formatString("%04d-%02d-%02d", Integer.parseInt(parts[0]),
                    Integer.parseInt(parts[1]), Integer.parseInt(parts[2])).equals(date)) {
                recorded = true;
            }
        }
        dateText.setText(recorded ? date + " \u25cf" : date);
    }

    public void setCallback(TimeBarCallback callback) {
        this.callback = callback;
    }

    /** Starts on the day of time (milliseconds since 1970; 0: today). */
    public void initContent(long time, ContentCallback helper, VideoManagerLayout videoManager) {
        this.contentHelper = helper;
        this.videoManager = videoManager;
        updateDate(new Date(time > 0 ? time : System.currentTimeMillis()));
    }

    // ---- the day ----

    public void updateDate(Date date) {
        playbackDate = dayStart(date);
        timeBar.setStartDate(playbackDate);
        timeBar.setCurrentDate(playbackDate);
        showDate();
    }

    public void setPlaybackDate(Date date) {
        updateDate(date);
    }

    public Date getPlaybackDate() {
        return playbackDate;
    }

    public Date getStartDate() {
        return playbackDate;
    }

    /** The day shown, "yyyy-MM-dd". */
    public String getDateStr() {
        return GlobalUnit.newDateFormat("yyyy-MM-dd").format(playbackDate);
    }

    /** The play position as a date. */
    public Date getCurDate() {
        return new Date(playbackDate.getTime() + (long) progress * 1000L);
    }

    /** The play position, seconds since 1970. */
    public long getPlaybackTime() {
        return playbackDate.getTime() / 1000L + (long) progress;
    }

    /** The days with recordings, "y-m-d". */
    public void setRecDate(String[] dates) {
        recDates = dates == null ? new String[0] : dates;
        showDate();
    }

    public String[] getRecDates() {
        return Arrays.copyOf(recDates, recDates.length);
    }

    // ---- the timeline ----

    /** The recordings of the selected window's day (seconds from the day's start). */
    public void setRecordList(List<RecordRange> list, int type) {
        records.clear();
        ArrayList<RecordSegment> segments = new ArrayList<>();
        if (list != null) {
            for (RecordRange range : list) {
                records.add(range);
                segments.add(new RecordSegment(range.startTime, range.endTime, DeviceUtil.timelineMask(range.type)));
            }
        }
        timeBar.setPlaybackTime(segments);
    }

    public List<RecordRange> getRecordList() {
        return new ArrayList<>(records);
    }

    public BackupTimeBar getTimeBar() {
        return timeBar;
    }

    public void clearRecords() {
        setRecordList(null, 0);
    }

    public void clearTimeline() {
        setRecordList(null, 0);
    }

    public void clearRecordInfo() {
        setRecordList(null, 0);
    }

    /** Shows the play position, seconds from the day's start, and keeps it in sight unless the user drags. */
    public void setScale(float seconds) {
        progress = Math.max(0, Math.min(seconds, 86400));
        timeBar.setProgress(progress);
        if (!dragging && timeBar.dayWidth > 0) {
            timeBar.scrollToTime(progress);
            timeBar.setProgress(progress);
        }
    }

    public float getProgress() {
        return progress;
    }

    public float getScale() {
        return timeBar.getCurScale();
    }

    public boolean isDragging() {
        return dragging;
    }

    /** Shows the records of one type mask only (-1: every type). */
    public void setEventType(int type) {
        timeBar.setEventType(type <= 0 ? -1 : DeviceUtil.timelineMask(type));
    }

    public void setTimeBarMode(int mode) {
        timeBar.setOrientation(mode);
        timeBar.invalidate();
    }

    /** Marks the span from start to end (seconds from the day's start) and shows position. */
    public void updateTimeBar(float scale, int start, int end, int position) {
        timeBar.setStartTime(start);
        timeBar.setEndTime(end);
        setScale(position);
    }

    public void moveTo(int start, int end, boolean animate) {
        timeBar.scrollToTime(start);
    }

    public void resetTimeBar() {
        timeBar.setStartDate(playbackDate);
        timeBar.invalidate();
    }

    public void refreshTimeline() {
        timeBar.postInvalidate();
    }

    public void hideTimeBar() {
        timeBar.setVisibility(GONE);
    }

    public void showTimeBar() {
        timeBar.setVisibility(VISIBLE);
    }

    public void setPlaybackIndex(int index) {
        playbackIndex = index;
    }

    public int getPlaybackIndex() {
        return playbackIndex;
    }

    /** The span marked to back up: its start and end, seconds since 1970. */
    public long getBackupStartTime() {
        return timeBar.getStartTime();
    }

    public long getBackupEndTime() {
        return timeBar.getEndTime();
    }

    /** Shows the play position next to anchor. */
    public void showPopup(int type, View anchor) {
        release();
        TextView text = new TextView(getContext());
        text.setText(GlobalUnit.newDateFormat("yyyy-MM-dd HH:mm:ss").format(getCurDate()));
        popup = new PopupWindow(text, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
        popup.showAsDropDown(anchor);
    }

    public void release() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
        popup = null;
    }

    // ---- backups to restore and auto play ----

    public List<BackupItem> getNeedRestoreNvrBackup() {
        return new ArrayList<>(needRestore);
    }

    public void addNeedRestoreBackup(BackupItem item) {
        needRestore.add(item);
    }

    public void clearNeedRestoreBackup() {
        needRestore.clear();
    }

    /** The backup of an IP camera made last (kept, not restored), "" when there is none. */
    public String getLastIPCBackupIdentify() {
        return needRestore.isEmpty() ? "" : needRestore.get(needRestore.size() - 1).identify;
    }

    /** True while backups made here wait to be restored. */
    public boolean isReady() {
        return !needRestore.isEmpty();
    }

    /** Playing on into the next recording when one ends. */
    public boolean isAutoPlay() {
        return autoPlay;
    }

    public void resumeAutoPlay() {
        autoPlay = true;
    }

    // ---- thumbnails ----

    public void requestThumbnails(int start, int end, boolean refresh) {
        if (contentHelper != null) {
            contentHelper.setRange(start, end);
        }
    }

    public void requestThumbnailData(int start, int end, boolean refresh) {
        requestThumbnails(start, end, refresh);
    }

    public void clearThumbnails() {
        if (contentHelper != null) {
            contentHelper.clear();
        }
    }

    public void clearThumbnail() {
        clearThumbnails();
    }
}
