package com.beldevo.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.comelitgroup.tvtappandroid.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import unnamed.DeviceInfo2;
import unnamed.DeviceManager;
import unnamed.FileStore;
import unnamed.NotifyCallback;
import unnamed.ServerBase;
import unnamed.ServerMessage;
import unnamed.VideoLayoutCallback;

/**
 * The windows (VideoView) of a video screen: 16 windows of which the split mode shows 1, 4, 9 or
 * 16 in a grid, or the selected one maximized. A tap selects a window, a double tap maximizes it
 * or gives the grid back. Frames of the device sessions reach the window whose stream they belong
 * to; snapshots are written to the app's storage folder and shown small for a few seconds, a tap
 * on them opens them (the owner hears it as onRemoteAction with the snapshot's path).
 */
public class VideoManagerLayout extends FrameLayout {
    public static final int WINDOWS = 16;

    private final VideoView[] views = new VideoView[WINDOWS];
    private final HashMap<String, String> monthRecords = new HashMap<>();
    private VideoLayoutCallback callback;
    private int splitCount = 1;
    private int selected;
    private boolean maximized;
    private boolean fullScreen;
    private boolean playEnabled = true;
    private boolean closeChannelEnabled;
    private GestureDetector gestures;
    private ImageView snapshotPreview;

    public VideoManagerLayout(Context context) {
        this(context, null);
    }

    public VideoManagerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoManageCallback(VideoLayoutCallback callback) {
        this.callback = callback;
        for (int i = 0; i < WINDOWS; i++) {
            if (views[i] != null) {
                views[i].attach(callback, i);
            }
        }
    }

    /** Creates the windows; the first one is selected. */
    public void initViews() {
        removeAllViews();
        for (int i = 0; i < WINDOWS; i++) {
            views[i] = new VideoView(getContext());
            views[i].attach(callback, i);
            addView(views[i]);
        }
        views[0].setSelectState(true);
        selected = 0;
        snapshotPreview = new ImageView(getContext());
        snapshotPreview.setId(R.id.playback_snapshot_preview);
        snapshotPreview.setScaleType(ImageView.ScaleType.FIT_CENTER);
        snapshotPreview.setVisibility(GONE);
        addView(snapshotPreview);
        gestures = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                int index = windowAt(e.getX(), e.getY());
                if (index >= 0 && playEnabled) {
                    select(index);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                int index = windowAt(e.getX(), e.getY());
                if (index >= 0 && splitCount > 1) {
                    select(index);
                    toggleMaximize(index);
                    if (callback != null) {
                        callback.onDoubleTap(views[index]);
                    }
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures != null && gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }

    /** Selects window index; the owner hears of the newly selected window. */
    public void select(int index) {
        if (index < 0 || index >= WINDOWS || views[index] == null) {
            return;
        }
        for (int i = 0; i < WINDOWS; i++) {
            views[i].setSelectState(i == index);
        }
        selected = index;
        if (callback != null) {
            callback.onSelectedViewChanged(views[index]);
            callback.onSingleTap(views[index], true);
        }
    }

    private int windowAt(float x, float y) {
        for (int i = 0; i < WINDOWS; i++) {
            VideoView view = views[i];
            if (view != null && view.getVisibility() == VISIBLE && x >= view.getLeft() && x < view.getRight()
                    && y >= view.getTop() && y < view.getBottom()) {
                return i;
            }
        }
        return -1;
    }

    // ---- layout ----

    /** Shows count windows (1, 4, 9 or 16) in a grid. */
    public void setSplitMode(int count, boolean animate) {
        splitCount = count <= 1 ? 1 : count <= 4 ? 4 : count <= 9 ? 9 : WINDOWS;
        maximized = false;
        if (selected >= splitCount) {
            select(0);
        }
        requestLayout();
    }

    public int getSplitCount() {
        return splitCount;
    }

    public int getVideoViewCount() {
        return splitCount;
    }

    public int getViewCount() {
        return splitCount;
    }

    public int getWindowCount() {
        return splitCount;
    }

    public boolean isMaximized() {
        return maximized;
    }

    public void setMaximized(boolean maximized) {
        this.maximized = maximized && splitCount > 1;
        requestLayout();
    }

    /** Maximizes window index, or gives the grid back when one is maximized. */
    public void toggleMaximize(int index) {
        if (!maximized) {
            select(index);
        }
        setMaximized(!maximized);
    }

    public boolean isSingleScreen() {
        return maximized;
    }

    /** Windows follow the selected one only when it is maximized. */
    public boolean isLinkage() {
        return false;
    }

    public boolean isSinglePlayback() {
        return false;
    }

    /** The windows play the same moment of their recordings together. */
    public boolean isSyncEnabled() {
        return true;
    }

    public boolean isSyncPlay() {
        return true;
    }

    public boolean isLargeLayout() {
        return true;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
        requestLayout();
    }

    public void setPlayEnabled(boolean enabled) {
        playEnabled = enabled;
    }

    public void setEnableCloseChannel(boolean enabled) {
        closeChannelEnabled = enabled;
    }

    public void resetLayout() {
        maximized = false;
        requestLayout();
    }

    public void refreshLayout() {
        requestLayout();
        for (VideoView view : views) {
            if (view != null) {
                view.refresh();
            }
        }
    }

    public void updateLayout() {
        refreshLayout();
    }

    public void restoreViews() {
        for (VideoView view : views) {
            if (view != null) {
                view.setVisibility(VISIBLE);
            }
        }
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        int columns = (int) Math.round(Math.sqrt(splitCount));
        for (int i = 0; i < WINDOWS; i++) {
            VideoView view = views[i];
            if (view == null) {
                continue;
            }
            boolean shown = maximized || splitCount == 1 ? i == selected : i < splitCount;
            if (!shown) {
                view.layout(0, 0, 0, 0);
                continue;
            }
            if (maximized || splitCount == 1) {
                view.layout(0, 0, width, height);
            } else {
                int w = width / columns;
                int h = height / columns;
                int x = i % columns * w;
                int y = i / columns * h;
                view.layout(x, y, x + w, y + h);
            }
        }
        if (snapshotPreview != null) {
            snapshotPreview.layout(0, height * 3 / 4, width / 4, height);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (VideoView view : views) {
            if (view != null) {
                view.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.AT_MOST),
                        MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.AT_MOST));
            }
        }
    }

    // ---- windows ----

    public VideoView getVideoView(int index) {
        return index >= 0 && index < WINDOWS ? views[index] : null;
    }

    public VideoView getView(int index) {
        return getVideoView(index);
    }

    public VideoView getSelectedView() {
        return views[selected];
    }

    public VideoView getSelectedVideoView() {
        return views[selected];
    }

    public VideoView getCurrentView() {
        return views[selected];
    }

    public VideoView getCurrentVideoView() {
        return views[selected];
    }

    /** The selected window's index when it plays a channel, else -1. */
    public int getSelectedIndex() {
        return views[selected] != null && views[selected].getPlayerIndex() != -1 ? selected : -1;
    }

    /** The windows shown. */
    public VideoView[] getAllPlayer() {
        int count = maximized ? 1 : splitCount;
        VideoView[] shown = new VideoView[count];
        for (int i = 0; i < count; i++) {
            shown[i] = maximized ? views[selected] : views[i];
        }
        return shown;
    }

    /** The shown window that plays channel of the device at address. */
    public VideoView findVideoView(String address, int channel) {
        for (VideoView view : getAllPlayer()) {
            if (view.getPlayerIndex() == channel && view.getServerAddress().equals(address)) {
                return view;
            }
        }
        return null;
    }

    public VideoView matchVideoView(int channel, String address, boolean anyWindow) {
        return findVideoView(address, channel);
    }

    public VideoView findView(int channel, String address, boolean anyWindow) {
        return findVideoView(address, channel);
    }

    public boolean getIfPlayChs() {
        return getPlayChsCount() > 0;
    }

    public int getPlayChsCount() {
        int count = 0;
        for (VideoView view : getAllPlayer()) {
            if (view.getPlayerIndex() != -1) {
                count++;
            }
        }
        return count;
    }

    public int getMaxPlayerIndex() {
        int max = -1;
        for (VideoView view : getAllPlayer()) {
            max = Math.max(max, view.getPlayerIndex());
        }
        return max;
    }

    public int getMinPlayerIndex() {
        int min = -1;
        for (VideoView view : getAllPlayer()) {
            if (view.getPlayerIndex() != -1 && (min == -1 || view.getPlayerIndex() < min)) {
                min = view.getPlayerIndex();
            }
        }
        return min;
    }

    /** The latest day (seconds since 1970) among the windows that play a channel, 0 for none. */
    public int getMaxStartTime() {
        int max = 0;
        for (VideoView view : getAllPlayer()) {
            if (view.getPlayerIndex() != -1) {
                max = Math.max(max, view.getDayStartTime());
            }
        }
        return max;
    }

    /** The devices whose channels the windows play. */
    public ArrayList<DeviceInfo2> getPlayerDevice() {
        ArrayList<DeviceInfo2> devices = new ArrayList<>();
        for (VideoView view : getAllPlayer()) {
            DeviceInfo2 device = view.getPlayerIndex() == -1 ? null
                    : DeviceManager.INSTANCE.findDeviceByAddress(view.getServerAddress(), false);
            if (device != null && !devices.contains(device)) {
                devices.add(device);
            }
        }
        return devices;
    }

    /** The play position (microseconds since 1970) the windows keep in step with: the selected window's. */
    public long getCurrentTime(boolean selectedFirst, boolean playingOnly) {
        return views[selected].getPlayTime();
    }

    public long getCenterTime(boolean selectedFirst, boolean playingOnly) {
        return getCurrentTime(selectedFirst, playingOnly);
    }

    public long getCurrentPlayTime(boolean selectedFirst, boolean playingOnly) {
        return getCurrentTime(selectedFirst, playingOnly);
    }

    public long getSyncTime(boolean selectedFirst, boolean playingOnly) {
        return getCurrentTime(selectedFirst, playingOnly);
    }

    public long getSyncPlayTime(boolean selectedFirst, boolean playingOnly) {
        return getCurrentTime(selectedFirst, playingOnly);
    }

    // ---- playing ----

    /**
     * Binds view to channel of the device session client; the session's media and replies go to
     * the screen that owns the windows.
     */
    public void play(String deviceId, ServerBase client, int channel, VideoView view, String address) {
        view.bind(client, address, channel);
        if (callback instanceof NotifyCallback) {
            client.setNotifyCallback((NotifyCallback) callback);
        }
        view.refresh();
    }

    /** A frame of a session: it goes to the window whose stream (slot) it belongs to. */
    public void onVideoData(int channel, byte[] data, int length, long timestamp, boolean keyFrame, int width, int height,
            long timestampExt, ServerBase server, int frameRate, int slot, int recordFlag, int timeBase, int timeBase2,
            List<ServerMessage.FrameInfo> frameInfos) {
        for (VideoView view : views) {
            if (view != null && view.getServerClient() == server && view.getSequenceId() == slot && view.getPlayerIndex() != -1) {
                view.onFrame(data, length, width, height, timestamp);
                return;
            }
        }
    }

    public void pauseRender() {
        for (VideoView view : views) {
            if (view != null) {
                view.stopDecode();
            }
        }
    }

    public void resumeRender() {
        for (VideoView view : views) {
            if (view != null) {
                view.startDecode();
            }
        }
    }

    /** Turns the sound of channel on in the selected window. */
    public void openAudio(ServerBase client, int channel) {
        if (client == null) {
            return;
        }
        for (VideoView view : views) {
            if (view != null && view != views[selected]) {
                view.setAudioState(false);
            }
        }
        client.requestAudio(channel, true, 0, 0);
        views[selected].setAudioState(true);
    }

    /** Windows that play recordings take no PTZ commands: a recording cannot be turned. */
    public void ptzControl(int command, int stop, int speed, ServerBase client, int channel, int type, int card) {
    }

    public void prepareStreamSwitch() {
        views[selected].clearBuffer();
    }

    /** Stops the window's picture (its stream is ended by the owner). */
    public void stopView(ServerBase client, VideoView view) {
        view.stopPlay();
    }

    public void stopAll() {
        for (VideoView view : views) {
            if (view != null && view.getPlayerIndex() != -1) {
                view.stopPlay();
            }
        }
    }

    public void stopAllVideo() {
        stopAll();
    }

    public void releaseView(VideoView view) {
        if (view != null) {
            view.unbind();
        }
    }

    public void removeVideoView(VideoView view) {
        releaseView(view);
    }

    public void clearVideoView(VideoView view) {
        releaseView(view);
    }

    public void releaseAll() {
        for (VideoView view : views) {
            releaseView(view);
        }
    }

    public void resetVideoView(VideoView view) {
        if (view != null) {
            view.resetView(true);
        }
    }

    public void resetViews() {
        for (VideoView view : views) {
            resetVideoView(view);
        }
    }

    /** Drops the pictures of the windows that play nothing. */
    public void release() {
        for (VideoView view : views) {
            if (view != null && view.getPlayerIndex() == -1) {
                view.clearDisplay();
            }
        }
    }

    // ---- snapshots ----

    /** Saves the picture of every window that plays; true when none had a picture. */
    public boolean captureAll() {
        boolean none = true;
        for (VideoView view : getAllPlayer()) {
            if (view.getPlayerIndex() != -1 && capture(view)) {
                none = false;
            }
        }
        return none;
    }

    /** Saves the selected window's picture; true when it had none. */
    public boolean captureSelected() {
        return !capture(views[selected]);
    }

    private boolean capture(VideoView view) {
        String name = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date()) + "_" + view.getPlayerIndex();
        String path = view.capture(new File(FileStore.getInstance().getRootPath()), name);
        if (callback != null) {
            callback.onCaptureResult(path, view.getServerAddress());
        }
        if (!path.isEmpty()) {
            showSnapshot(view, path);
        }
        return !path.isEmpty();
    }

    /** Shows the snapshot small for 3 seconds; a tap on it opens it. */
    private void showSnapshot(VideoView view, String path) {
        snapshotPreview.setImageBitmap(view.getPicture());
        snapshotPreview.setOnClickListener(v -> {
            snapshotPreview.setVisibility(GONE);
            if (callback != null) {
                callback.onRemoteAction(view.getServerAddress(), path, "");
            }
        });
        snapshotPreview.setVisibility(VISIBLE);
        snapshotPreview.bringToFront();
        removeCallbacks(hideSnapshot);
        postDelayed(hideSnapshot, 3000);
    }

    private final Runnable hideSnapshot = () -> snapshotPreview.setVisibility(GONE);

    // ---- what the sessions report ----

    /** The days of a month with recordings of a channel (monthInfo as the device reports it). */
    public void setRecordFileInfo(String address, int channel, String monthInfo) {
        monthRecords.put(address + "#" + channel, monthInfo);
    }

    public String getRecordFileInfo(String address, int channel) {
        return monthRecords.get(address + "#" + channel);
    }

    public void updateCameraStatus(int channel, int status, int value) {
        VideoView view = getVideoView(channel);
        if (view != null) {
            view.refreshView();
        }
    }

    /** Windows of recordings make no recordings of their own: data for them is dropped. */
    public void writeRecordData(int index, byte[] data, int length, long timestamp, long ptsTime) {
    }
}
