package com.beldevo.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.comelitgroup.tvtappandroid.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import unnamed.AppLog;
import unnamed.DeviceInfo2;
import unnamed.DeviceManager;
import unnamed.FileStore;
import unnamed.ImageFileUtils;
import unnamed.LiveViewCallback;
import unnamed.NotifyCallback;
import unnamed.ServerBase;
import unnamed.ServerMessage;
import unnamed.VideoLayoutCallback;

/**
 * The windows (VideoView) of a video screen, of the playback screen (VideoLayoutCallback) and of
 * the live view (LiveViewCallback): 16 windows shown 1 to 16 at a time in a grid (playback: 1, 4,
 * 9 or 16), or the selected one maximized. A tap selects a window, a double tap maximizes it or
 * gives the grid back; in the live view a horizontal swipe moves a window to the next or previous
 * channel. Frames of the device sessions reach the window that plays them; snapshots are written
 * as JPEG files and shown small for a few seconds, a tap on them opens them. Live windows record
 * what they play.
 */
public class VideoManagerLayout extends FrameLayout {
    private static final String TAG = "VideoManagerLayout";
    public static final int WINDOWS = 16;
    public static final int MAX_WINDOWS = WINDOWS;

    private final VideoView[] views = new VideoView[WINDOWS];
    private final HashMap<String, String> monthRecords = new HashMap<>();
    private VideoLayoutCallback callback;
    private LiveViewCallback liveCallback;
    private int splitCount = 1;
    private int selected;
    private boolean maximized;
    private boolean fullScreen;
    private boolean playEnabled = true;
    private boolean livePlaying = true;
    private boolean closeChannelEnabled;
    private GestureDetector gestures;
    private final GestureDetector windowGestures;
    private VideoView touched;
    private ImageView snapshotPreview;
    private String lastSnapshot;
    private String lastSnapshotAddress = "";
    private Bitmap devicePicture;

    public VideoManagerLayout(Context context) {
        this(context, null);
    }

    public VideoManagerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        snapshotPreview = new ImageView(context);
        snapshotPreview.setId(R.id.playback_snapshot_preview);
        snapshotPreview.setScaleType(ImageView.ScaleType.FIT_CENTER);
        snapshotPreview.setContentDescription("snapshot");
        snapshotPreview.setVisibility(GONE);
        snapshotPreview.setOnClickListener(v -> openSnapshot());
        windowGestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (touched != null) {
                    select(touched);
                    maximizeSelected(!maximized);
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (touched == null || e1 == null || Math.abs(e2.getX() - e1.getX()) < Math.abs(e2.getY() - e1.getY())) {
                    return false;
                }
                return liveCallback != null && liveCallback.onGesture(touched, 1, velocityX < 0);
            }
        });
    }

    public void setCallback(LiveViewCallback callback) {
        this.liveCallback = callback;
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
            views[i] = new VideoView(getContext(), i);
            views[i].attach(callback, i);
            addView(views[i]);
        }
        views[0].setSelectState(true);
        selected = 0;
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
                    if (callback != null) {
                        callback.onWindowTapped(views[index]);
                    }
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
        boolean changed = index != selected;
        for (int i = 0; i < WINDOWS; i++) {
            views[i].setSelectState(i == index);
        }
        selected = index;
        if (maximized && changed) {
            requestLayout();
        }
        VideoView view = views[index];
        if (callback != null) {
            callback.onSelectedViewChanged(view);
            callback.onSingleTap(view, true);
        }
        if (liveCallback != null) {
            liveCallback.showSelectedWindowState(view);
            liveCallback.onRecordStateChanged(view);
            liveCallback.onWindowSelected(view, false);
            // a tap on a window whose channel could not be shown (offline, no resources) opens it again
            if (view.getPlayerIndex() > 0 && view.getServerClient() != null && !view.hasPicture() && view.getStatusText() != 0) {
                liveCallback.reopenChannel(view, view.getServerClient(), view.getPlayerIndex(), true);
            }
        }
    }

    private void select(VideoView view) {
        for (int i = 0; i < WINDOWS; i++) {
            if (views[i] == view) {
                select(i);
            }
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
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int[] grid = grid(splitCount);
        boolean alone = maximized || splitCount == 1;
        for (VideoView view : views) {
            if (view != null) {
                view.measure(MeasureSpec.makeMeasureSpec(alone ? width : width / grid[0], MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(alone ? height : height / grid[1], MeasureSpec.EXACTLY));
            }
        }
        snapshotPreview.measure(MeasureSpec.makeMeasureSpec(width / 4, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height / 4, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        int[] grid = grid(splitCount);
        boolean alone = maximized || splitCount == 1;
        for (int i = 0; i < WINDOWS; i++) {
            VideoView view = views[i];
            if (view == null) {
                continue;
            }
            boolean shown = alone ? i == selected : i < splitCount;
            view.setVisibility(shown ? VISIBLE : INVISIBLE);
            if (!shown) {
                view.layout(0, 0, 0, 0);
            } else if (alone) {
                view.layout(0, 0, width, height);
            } else {
                int w = width / grid[0];
                int h = height / grid[1];
                int x = i % grid[0] * w;
                int y = i / grid[0] * h;
                view.layout(x, y, x + w, y + h);
            }
        }
        snapshotPreview.layout(8, height - height / 4 - 8, 8 + width / 4, height - 8);
    }

    /** Columns and rows of a layout of count windows. */
    static int[] grid(int count) {
        int columns = (int) Math.ceil(Math.sqrt(count));
        int rows = (int) Math.ceil(count / (double) columns);
        return new int[]{columns, rows};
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

    /** The number of shown windows bound to a channel. */
    public int getPlayChsCount() {
        int count = 0;
        for (int i = 0; i < splitCount; i++) {
            if (views[i] != null && views[i].getPlayerIndex() > 0) {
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

    /**
     * The devices of the shown windows, one entry each (address, name, session) with the channels
     * the windows play in getPlayCHList().
     */
    public ArrayList<DeviceInfo2> getPlayerDevice() {
        ArrayList<DeviceInfo2> devices = new ArrayList<>();
        for (int i = 0; i < splitCount; i++) {
            VideoView view = views[i];
            if (view == null || view.getPlayerIndex() <= 0 || view.getServerAddress().isEmpty()) {
                continue;
            }
            DeviceInfo2 device = null;
            for (DeviceInfo2 known : devices) {
                if (known.getServerAddress().equals(view.getServerAddress())) {
                    device = known;
                }
            }
            if (device == null) {
                device = new DeviceInfo2();
                device.setServerAddress(view.getServerAddress());
                device.setServerName(view.getServerName());
                device.setSession(view.getServerClient());
                devices.add(device);
            }
            if (device.getSession() == null) {
                device.setSession(view.getServerClient());
            }
            if (!device.getPlayCHList().contains(view.getPlayerIndex())) {
                device.getPlayCHList().add(view.getPlayerIndex());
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

    /** A frame of a session: it goes to the window of its channel and stream (slot). */
    public void onVideoData(int channel, byte[] data, int length, long timestamp, boolean keyFrame, int width, int height,
            long timestampExt, ServerBase server, int frameRate, int slot, int recordFlag, int timeBase, int timeBase2,
            List<ServerMessage.FrameInfo> frameInfos) {
        for (int i = 0; i < views.length; i++) {
            VideoView view = views[i];
            if (view != null && view.getServerClient() == server && view.getSequenceId() == slot && view.getPlayerIndex() == channel) {
                view.onFrame(data, length, width, height, timestamp, frameRate, keyFrame);
                if (view.getRecordState() && callback != null) {
                    callback.onRecordData(i, data, length, timestamp, timestampExt);
                }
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

    /** Sends a PTZ command of channel (0 when stop is set) to its device through the session. */
    public void ptzControl(int command, int stop, int speed, ServerBase client, int channel, int type, int card) {
        client.sendPtzCommand(stop != 0 ? 0 : command, speed, channel, type);
    }

    public void prepareStreamSwitch() {
        views[selected].clearBuffer();
    }

    /** Starts or stops recording the window of the playback screen, as toggleRecord does for the live view. */
    public void stopView(ServerBase client, VideoView view) {
        toggleRecord(client, view);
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
        lastSnapshot = path;
        lastSnapshotAddress = view.getServerAddress();
        snapshotPreview.setImageBitmap(view.getPicture());
        snapshotPreview.setVisibility(VISIBLE);
        snapshotPreview.bringToFront();
        removeCallbacks(hideSnapshot);
        postDelayed(hideSnapshot, 3000);
    }

    private final Runnable hideSnapshot = () -> snapshotPreview.setVisibility(GONE);

    public ImageView getSnapshotPreview() {
        return snapshotPreview;
    }

    /** Opens the snapshot shown: the live view opens it by its name, the playback screen by its device. */
    private void openSnapshot() {
        snapshotPreview.setVisibility(GONE);
        if (lastSnapshot == null) {
            return;
        }
        if (liveCallback != null) {
            liveCallback.onSnapshotPreviewClick(new File(lastSnapshot).getName(), lastSnapshot, "");
        } else if (callback != null) {
            callback.onRemoteAction(lastSnapshotAddress, lastSnapshot, "");
        }
    }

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

    /** A frame of the recording that window index plays, written to the window's recording. */
    public void writeRecordData(int index, byte[] data, int length, long timestamp, long ptsTime) {
        VideoView view = getVideoView(index);
        if (view != null) {
            view.writeRecordData(data, length);
        }
    }

    // ---- the live view's windows ----

    /** Creates the windows, the first one selected; focus moves up from them to the live view's view above. */
    public void initWindows() {
        if (views[0] != null) {
            return;
        }
        initViews();
        for (VideoView view : views) {
            view.setOnClickListener(v -> select((VideoView) v));
            view.setOnTouchListener((v, event) -> {
                touched = (VideoView) v;
                return windowGestures.onTouchEvent(event) && event.getActionMasked() != MotionEvent.ACTION_DOWN;
            });
            if (liveCallback != null) {
                view.setNextFocusUpId(liveCallback.getParentFocusViewId());
            }
        }
    }

    /** The number of windows there are. */
    public int getAllWindowCount() {
        return views[0] == null ? 0 : WINDOWS;
    }

    public VideoView getFirstVideoView() {
        return views[0];
    }

    /** The player index of the selected window (-1 when unbound). */
    public int getSelectedChannel() {
        VideoView view = getSelectedView();
        return view == null ? -1 : view.getPlayerIndex();
    }

    /** The window showing channel of the device at address, null when none does. */
    public VideoView findWindow(String address, int channel) {
        for (VideoView view : views) {
            if (view != null && view.getPlayerIndex() == channel && view.getServerAddress().equals(address)) {
                return view;
            }
        }
        return null;
    }

    /** Selects the first window. */
    public void selectFirstWindow() {
        select(0);
    }

    /**
     * Shows count windows (the layout); the selection moves to the first window when it is no
     * longer shown. Returns false for a count the layout has no grid for.
     */
    public boolean showWindows(int count, boolean keepMaximized) {
        if (count < 1 || count > WINDOWS || views[0] == null) {
            return false;
        }
        splitCount = count;
        if (!keepMaximized) {
            maximized = false;
        }
        if (selected >= count) {
            selectFirstWindow();
        }
        requestLayout();
        if (liveCallback != null) {
            liveCallback.raiseControls();
        }
        return true;
    }

    /** True while the selected window is shown alone in a layout of several. */
    public boolean isShownAlone() {
        return maximized && splitCount > 1;
    }

    /** Shows the selected window alone (true) or back in the grid. */
    public void maximizeSelected(boolean maximize) {
        if (maximized == maximize) {
            return;
        }
        maximized = maximize;
        requestLayout();
        if (liveCallback != null) {
            liveCallback.onLayoutChanged(getSelectedView());
        }
    }

    /** Lays the windows out again. */
    public void relayout() {
        requestLayout();
    }

    /** Refreshes the selection after the layout changed. */
    public void refreshSelection() {
        if (selected >= splitCount) {
            selectFirstWindow();
        } else {
            for (VideoView view : views) {
                view.setSelectState(view == getSelectedView());
            }
        }
    }

    /** Redraws every window. */
    public void redrawWindows() {
        for (VideoView view : views) {
            view.invalidate();
        }
    }

    /** Ends the digital zoom of the selected window; true when one was on. */
    public boolean endSelectedZoom() {
        VideoView view = getSelectedView();
        return view != null && view.endZoom();
    }

    /** Ends the digital zoom of every window. */
    public void endAllZooms() {
        for (VideoView view : views) {
            view.endZoom();
        }
    }

    /** Hides the snapshot preview before the windows change. */
    public void hideSnapshotPreview() {
        snapshotPreview.setVisibility(GONE);
    }

    /** Shows the windows in the grid again, the first one selected. */
    public void resetToGrid() {
        maximizeSelected(false);
        selectFirstWindow();
    }

    /** Hides the snapshot preview and ends every zoom (the screen turned). */
    public void resetForRotation() {
        hideSnapshotPreview();
        endAllZooms();
    }

    /** Stops showing frames (false) or shows them again. */
    public void setLivePlaying(boolean playing) {
        livePlaying = playing;
    }

    /** Binds window to channel of the device session at address. */
    public void bindWindow(String serverName, ServerBase server, int channel, VideoView window, String address) {
        if (window == null) {
            return;
        }
        window.bind(server, address, channel);
        window.setServerName(serverName);
        DeviceInfo2 device = DeviceManager.INSTANCE.findDeviceByAddress(address, false);
        window.setCurDevDataId(device == null ? "" : device.getDataId());
        window.clearStatus();
        window.clearPicture();
    }

    /** Unbinds a window: its recording stops and the picture and status are cleared. */
    public void unbindWindow(VideoView window) {
        if (window == null) {
            return;
        }
        window.finishRecord();
        window.closeStream();
        window.setServerClient(null);
        window.setServerAddress("");
        window.setServerName("");
        window.setCurDevDataId("");
        window.setPlayerIndex(-1);
        window.setAudioState(false);
        window.clearEncodeInfos();
        window.clearStatus();
        window.setOpened(false);
    }

    /** Unbinds a window whose device is gone. */
    public void unbindRemovedWindow(VideoView window) {
        unbindWindow(window);
        if (liveCallback != null) {
            liveCallback.onChannelsChanged();
        }
    }

    /** Unbinds every window. */
    public void unbindAllWindows() {
        for (VideoView view : views) {
            unbindWindow(view);
        }
    }

    /** The highest channel the shown windows play (0 when none): the next page starts after it. */
    public int getHighestChannel() {
        int highest = 0;
        for (int i = 0; i < splitCount; i++) {
            highest = Math.max(highest, views[i].getPlayerIndex());
        }
        return highest;
    }

    /** The lowest channel the shown windows play (0 when none): the previous page ends before it. */
    public int getLowestChannel() {
        int lowest = 0;
        for (int i = 0; i < splitCount; i++) {
            int channel = views[i].getPlayerIndex();
            if (channel > 0 && (lowest == 0 || channel < lowest)) {
                lowest = channel;
            }
        }
        return lowest;
    }

    /** Sets the decode mode of the window playing the 0-based channel position of server. */
    public void setDecodeMode(ServerBase server, int position, int mode) {
        for (VideoView view : views) {
            if (view.getServerClient() == server && view.getPlayerIndex() == position + 1) {
                view.setDecodeMode(mode);
            }
        }
    }

    /** Marks the talk state of the window at windowIndex when it plays a channel of server. */
    public void setTalkState(ServerBase server, int windowIndex, boolean talking) {
        VideoView view = getVideoView(windowIndex);
        if (view != null && view.getServerClient() == server) {
            view.setIPCTalkState(talking);
        }
    }

    /** The sound now comes from channel player of server (none when server is null). */
    public void setAudioChannel(ServerBase server, int player) {
        for (VideoView view : views) {
            view.setAudioState(server != null && view.getServerClient() == server && view.getPlayerIndex() == player);
        }
    }

    /** Applies a render mode change to the selected window. */
    public void setRenderMode(int mode, int oldSelectMode, int curSelectMode) {
        VideoView view = getSelectedView();
        if (view != null) {
            view.setRenderModel(mode);
        }
    }

    /** Keeps the position (PTZ) report of a channel on its window. */
    public void setPtzPosition(String address, int channel, String position) {
        VideoView view = findWindow(address, channel);
        if (view != null) {
            view.setTag(position);
        }
    }

    /** A picture the device sent (JPEG), kept as the latest device picture. */
    public void onDevicePicture(int width, byte[] image, int length, long sequence1, long sequence2) {
        if (image != null && length > 0) {
            devicePicture = BitmapFactory.decodeByteArray(image, 0, length);
        }
    }

    /** The format of the frames that follow for channel of server. */
    public void onVideoFormat(int channel, int width, int height, ServerBase server, int bitCount, int colorspace, int slot) {
        for (VideoView view : views) {
            if (view.getServerClient() == server && view.getPlayerIndex() == channel) {
                view.setVideoFormat(width, height);
            }
        }
    }

    /** A live frame of channel of server, handed to the windows that play it. */
    public void onLiveFrame(int channel, byte[] data, int length, long timestamp, boolean keyFrame, int width, int height,
            long timestampExt, ServerBase server, int frameRate, int slot, int recordFlag, int timeBase, int timeBase2,
            List<ServerMessage.FrameInfo> frameInfos) {
        if (!livePlaying) {
            return;
        }
        for (VideoView view : views) {
            if (view != null && view.getServerClient() == server && view.getPlayerIndex() == channel && view.isOpened()) {
                long start = System.currentTimeMillis();
                boolean first = !view.hasPicture();
                view.onFrame(data, length, width, height, frameRate, keyFrame);
                if (first && view.hasPicture() && liveCallback != null) {
                    liveCallback.onStatInfo(view, 1, "{\"decodeCost\":" + (System.currentTimeMillis() - start) + ",\"renderCost\":0}");
                }
            }
        }
    }

    /** True when the selected window has no picture to save. */
    public boolean isSelectedPictureEmpty() {
        VideoView view = getSelectedView();
        return view == null || !view.hasPicture();
    }

    /** True when no shown window has a picture to save. */
    public boolean isNoPictureShown() {
        for (int i = 0; i < splitCount; i++) {
            if (views[i].hasPicture()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Saves the picture of every shown window that has one (all) or of the selected window as a
     * JPEG in the snapshot folder, tells the live view of each (onSnapshotSaved) and shows the last one as a
     * preview that opens it. Returns the number saved.
     */
    public int capture(boolean all) {
        int saved = 0;
        for (int i = 0; i < splitCount; i++) {
            VideoView view = views[i];
            if ((all || i == selected) && saveSnapshot(view)) {
                saved++;
                if (liveCallback != null) {
                    liveCallback.onSnapshotSaved(view.getServerName(), view.getCurDevDataId());
                }
            }
        }
        return saved;
    }

    private boolean saveSnapshot(VideoView view) {
        Bitmap picture = view.getPicture();
        if (picture == null) {
            return false;
        }
        File folder = new File(ImageFileUtils.getImageDir());
        if (!folder.isDirectory() && !folder.mkdirs()) {
            AppLog.e(TAG, "cannot create " + folder);
            return false;
        }
        String name = (view.getServerName() + "_" + view.getPlayerIndex() + "_"
                + new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date())).replaceAll("[^A-Za-z0-9_-]", "_") + ".jpg";
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            AppLog.e(TAG, "cannot save " + file + ": " + e);
            return false;
        }
        showSnapshot(view, file.getAbsolutePath());
        return true;
    }

    /** Starts or stops recording window; a stop reports the file written (onRecordEnd). */
    public void toggleRecord(ServerBase server, VideoView window) {
        if (window == null || window.getServerClient() == null || window.getServerClient() != server) {
            return;
        }
        if (window.getRecordState()) {
            String path = window.finishRecord();
            if (liveCallback != null) {
                liveCallback.onRecordEnd(path);
            }
        } else {
            window.startRecord();
        }
        if (liveCallback != null) {
            liveCallback.onRecordStateChanged(window);
        }
    }

    /** The number of windows recording. */
    public int getRecordingCount() {
        int count = 0;
        for (VideoView view : views) {
            if (view.getRecordState()) {
                count++;
            }
        }
        return count;
    }

    /** Stops every recording; with audio the windows' sound marks are cleared too. */
    public void stopAllRecords(boolean audio) {
        for (VideoView view : views) {
            view.finishRecord();
            if (audio) {
                view.setAudioState(false);
            }
        }
    }
}
