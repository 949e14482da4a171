package com.beldevo.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import unnamed.AppLog;
import unnamed.DeviceInfo2;
import unnamed.DeviceManager;
import unnamed.GlobalUnit;
import unnamed.ImageFileUtils;
import unnamed.LiveViewCallback;
import unnamed.ServerBase;
import unnamed.ServerMessage;

/**
 * The video windows of the live view: up to 16 VideoViews shown 1, 2, 4, 6, 8, 9, 13 or 16 at a
 * time in a grid, one of them selected. It binds windows to channels, hands each window the
 * frames of its channel, takes snapshots and recordings of windows, and tells the live view
 * (LiveViewCallback) what the user does with the windows: a tap selects a window, a double tap
 * shows it alone (maximized), a horizontal swipe moves it to the next or previous channel.
 */
public class VideoManagerLayout extends ViewGroup {
    private static final String TAG = "VideoManagerLayout";
    public static final int MAX_WINDOWS = 16;

    private final ArrayList<VideoView> windows = new ArrayList<>();
    private LiveViewCallback callback;
    private int windowCount = 1;
    private int selectedIndex = 0;
    private boolean maximized;
    private boolean fullScreen;
    private boolean livePlaying = true;
    private final ImageView snapshotPreview;
    private String lastSnapshot;
    private Bitmap devicePicture;
    private final GestureDetector gestures;
    private VideoView touched;

    public VideoManagerLayout(Context context) {
        this(context, null);
    }

    public VideoManagerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        snapshotPreview = new ImageView(context);
        snapshotPreview.setVisibility(GONE);
        snapshotPreview.setScaleType(ImageView.ScaleType.CENTER_CROP);
        snapshotPreview.setContentDescription("snapshot");
        snapshotPreview.setOnClickListener(v -> openSnapshot());
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (touched != null) {
                    select(touched);
                    v1(!maximized);
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (touched == null || e1 == null || Math.abs(e2.getX() - e1.getX()) < Math.abs(e2.getY() - e1.getY())) {
                    return false;
                }
                return callback != null && callback.g(touched, 1, velocityX < 0);
            }
        });
    }

    public void setCallback(LiveViewCallback callback) {
        this.callback = callback;
    }

    /** Creates the windows, the first one selected; focus moves up from them to the live view's view above. */
    public void y1() {
        if (!windows.isEmpty()) {
            return;
        }
        for (int i = 0; i < MAX_WINDOWS; i++) {
            VideoView view = new VideoView(getContext(), i);
            view.setOnClickListener(v -> select((VideoView) v));
            view.setOnTouchListener((v, event) -> {
                touched = (VideoView) v;
                return gestures.onTouchEvent(event) && event.getActionMasked() != MotionEvent.ACTION_DOWN;
            });
            if (callback != null) {
                view.setNextFocusUpId(callback.getParentFocusViewId());
            }
            windows.add(view);
            addView(view);
        }
        addView(snapshotPreview);
        windows.get(0).setSelectState(true);
    }

    // ---- windows ----

    /** The number of windows shown. */
    public int P0() {
        return windowCount;
    }

    /** The number of windows there are. */
    public int a1() {
        return windows.size();
    }

    /** The window at index, null past the windows. */
    public VideoView d1(int index) {
        return index >= 0 && index < windows.size() ? windows.get(index) : null;
    }

    public VideoView getFirstVideoView() {
        return d1(0);
    }

    /** The selected window. */
    public VideoView Y0() {
        return d1(selectedIndex);
    }

    /** The player index of the selected window (-1 when unbound). */
    public int Z0() {
        VideoView view = Y0();
        return view == null ? -1 : view.getPlayerIndex();
    }

    /** The window showing channel of the device at address, null when none does. */
    public VideoView c1(String address, int channel) {
        for (VideoView view : windows) {
            if (view.getPlayerIndex() == channel && view.getServerAddress().equals(address)) {
                return view;
            }
        }
        return null;
    }

    /** Selects the first window. */
    public void N0() {
        select(windows.get(0));
    }

    private void select(VideoView view) {
        if (view == null) {
            return;
        }
        int index = windows.indexOf(view);
        if (index < 0) {
            return;
        }
        boolean changed = index != selectedIndex;
        for (VideoView window : windows) {
            window.setSelectState(window == view);
        }
        selectedIndex = index;
        if (maximized && changed) {
            requestLayout();
        }
        if (callback != null) {
            callback.J(view);
            callback.m(view);
            callback.y(view, false);
            // a tap on a window whose channel could not be shown (offline, no resources) opens it again
            if (view.getPlayerIndex() > 0 && view.getServerClient() != null && !view.I3() && view.getStatusText() != 0) {
                callback.n(view, view.getServerClient(), view.getPlayerIndex(), true);
            }
        }
    }

    /**
     * Shows count windows (the layout); the selection moves to the first window when it is no
     * longer shown. Returns false for a count the layout has no grid for.
     */
    public boolean E1(int count, boolean keepMaximized) {
        if (count < 1 || count > MAX_WINDOWS || windows.isEmpty()) {
            return false;
        }
        windowCount = count;
        if (!keepMaximized) {
            maximized = false;
        }
        for (int i = 0; i < windows.size(); i++) {
            windows.get(i).setVisibility(i < count ? VISIBLE : INVISIBLE);
        }
        if (selectedIndex >= count) {
            N0();
        }
        requestLayout();
        if (callback != null) {
            callback.t();
        }
        return true;
    }

    /** True while the selected window is shown alone in a layout of several. */
    public boolean R0() {
        return maximized && windowCount > 1;
    }

    /** Shows the selected window alone (true) or back in the grid. */
    public void v1(boolean maximize) {
        if (maximized == maximize) {
            return;
        }
        maximized = maximize;
        requestLayout();
        if (callback != null) {
            callback.K(Y0());
        }
    }

    /** Lays the windows out again. */
    public void J0() {
        requestLayout();
    }

    /** Whether the windows take the whole screen (the other controls hidden). */
    public void G1(boolean full) {
        fullScreen = full;
        requestLayout();
    }

    /** Refreshes the selection after the layout changed. */
    public void Y1() {
        if (selectedIndex >= windowCount) {
            N0();
        } else {
            for (VideoView window : windows) {
                window.setSelectState(window == Y0());
            }
        }
    }

    /** Redraws every window. */
    public void X1() {
        for (VideoView window : windows) {
            window.invalidate();
        }
    }

    /** Ends the digital zoom of the selected window; true when one was on. */
    public boolean t1() {
        VideoView view = Y0();
        return view != null && view.Q2();
    }

    /** Ends the digital zoom of every window. */
    public void M1() {
        for (VideoView window : windows) {
            window.Q2();
        }
    }

    /** Hides the snapshot preview before the windows change. */
    public void s1() {
        snapshotPreview.setVisibility(GONE);
    }

    /** Shows the windows in the grid again, the first one selected. */
    public void O0() {
        v1(false);
        N0();
    }

    /** Hides the snapshot preview and ends every zoom (the screen turned). */
    public void G0() {
        s1();
        M1();
    }

    /** Stops showing frames (false) or shows them again. */
    public void K1(boolean playing) {
        livePlaying = playing;
    }

    // ---- channels ----

    /** Binds window to channel of the device session at address. */
    public void x1(String serverName, ServerBase server, int channel, VideoView window, String address) {
        if (window == null) {
            return;
        }
        window.setServerName(serverName);
        window.setServerClient(server);
        window.setServerAddress(address);
        window.setPlayerIndex(channel);
        DeviceInfo2 device = DeviceManager.INSTANCE.findDeviceByAddress(address, false);
        window.j2(device == null ? "" : device.getDataId());
        window.Y1();
        window.G1();
    }

    /** Unbinds a window: its recording stops and the picture and status are cleared. */
    public void E0(VideoView window) {
        if (window == null) {
            return;
        }
        if (window.getRecordState()) {
            window.r3();
        }
        window.k2();
        window.setServerClient(null);
        window.setServerAddress("");
        window.setServerName("");
        window.j2("");
        window.setPlayerIndex(-1);
        window.setAudioState(false);
        window.t1();
        window.Y1();
        window.E3(false);
    }

    /** Unbinds a window whose device is gone. */
    public void V1(VideoView window) {
        E0(window);
        if (callback != null) {
            callback.p();
        }
    }

    /** Unbinds every window. */
    public void C0() {
        for (VideoView window : windows) {
            E0(window);
        }
    }

    /** The number of shown windows bound to a channel. */
    public int getPlayChsCount() {
        int count = 0;
        for (int i = 0; i < windowCount; i++) {
            if (windows.get(i).getPlayerIndex() > 0) {
                count++;
            }
        }
        return count;
    }

    /**
     * The devices of the shown windows, one entry each (address, name, session) with the channels
     * the windows play in getPlayCHList().
     */
    public ArrayList<DeviceInfo2> getPlayerDevice() {
        ArrayList<DeviceInfo2> devices = new ArrayList<>();
        for (int i = 0; i < windowCount; i++) {
            VideoView view = windows.get(i);
            if (view.getPlayerIndex() <= 0 || view.getServerAddress().isEmpty()) {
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

    /** The highest channel the shown windows play (0 when none): the next page starts after it. */
    public int S0() {
        int highest = 0;
        for (int i = 0; i < windowCount; i++) {
            highest = Math.max(highest, windows.get(i).getPlayerIndex());
        }
        return highest;
    }

    /** The lowest channel the shown windows play (0 when none): the previous page ends before it. */
    public int T0() {
        int lowest = 0;
        for (int i = 0; i < windowCount; i++) {
            int channel = windows.get(i).getPlayerIndex();
            if (channel > 0 && (lowest == 0 || channel < lowest)) {
                lowest = channel;
            }
        }
        return lowest;
    }

    /** Sets the decode mode of the window playing the 0-based channel position of server. */
    public void b2(ServerBase server, int position, int mode) {
        for (VideoView view : windows) {
            if (view.getServerClient() == server && view.getPlayerIndex() == position + 1) {
                view.setDecodeMode(mode);
            }
        }
    }

    /** Marks the talk state of the window at windowIndex when it plays a channel of server. */
    public void c2(ServerBase server, int windowIndex, boolean talking) {
        VideoView view = d1(windowIndex);
        if (view != null && view.getServerClient() == server) {
            view.setIPCTalkState(talking);
        }
    }

    /** The sound now comes from channel player of server (none when server is null). */
    public void a2(ServerBase server, int player) {
        for (VideoView view : windows) {
            view.setAudioState(server != null && view.getServerClient() == server && view.getPlayerIndex() == player);
        }
    }

    /** Applies a render mode change to the selected window. */
    public void h1(int mode, int oldSelectMode, int curSelectMode) {
        VideoView view = Y0();
        if (view != null) {
            view.setRenderModel(mode);
        }
    }

    /** Keeps the position (PTZ) report of a channel on its window. */
    public void i1(String address, int channel, String position) {
        VideoView view = c1(address, channel);
        if (view != null) {
            view.setTag(position);
        }
    }

    /** A picture the device sent (JPEG), kept as the latest device picture. */
    public void g1(int width, byte[] image, int length, long sequence1, long sequence2) {
        if (image != null && length > 0) {
            devicePicture = BitmapFactory.decodeByteArray(image, 0, length);
        }
    }

    /** The format of the frames that follow for channel of server. */
    public void l1(int channel, int width, int height, ServerBase server, int bitCount, int colorspace, int slot) {
        for (VideoView view : windows) {
            if (view.getServerClient() == server && view.getPlayerIndex() == channel) {
                view.setVideoFormat(width, height);
            }
        }
    }

    /** A frame of channel of server, handed to the windows that play it. */
    public void j1(int channel, byte[] data, int length, long timestamp, boolean keyFrame, int width, int height,
            long timestampExt, ServerBase server, int frameRate, int slot, int recordFlag, int timeBase, int timeBase2,
            List<ServerMessage.FrameInfo> frameInfos) {
        if (!livePlaying) {
            return;
        }
        for (VideoView view : windows) {
            if (view.getServerClient() == server && view.getPlayerIndex() == channel && view.O0()) {
                long start = System.currentTimeMillis();
                boolean first = !view.I3();
                view.onFrame(data, length, width, height, frameRate, keyFrame);
                if (first && view.I3() && callback != null) {
                    callback.U(view, 1, "{\"decodeCost\":" + (System.currentTimeMillis() - start) + ",\"renderCost\":0}");
                }
            }
        }
    }

    // ---- snapshots and recordings ----

    /** True when the selected window has no picture to save. */
    public boolean u0() {
        VideoView view = Y0();
        return view == null || !view.I3();
    }

    /** True when no shown window has a picture to save. */
    public boolean v0() {
        for (int i = 0; i < windowCount; i++) {
            if (windows.get(i).I3()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Saves the picture of every shown window that has one (all) or of the selected window as a
     * JPEG in the snapshot folder, tells the live view of each (c) and shows the last one as a
     * preview that opens it. Returns the number saved.
     */
    public int capture(boolean all) {
        int saved = 0;
        for (int i = 0; i < windowCount; i++) {
            VideoView view = windows.get(i);
            if ((all || i == selectedIndex) && saveSnapshot(view)) {
                saved++;
                if (callback != null) {
                    callback.c(view.getServerName(), view.getCurDevDataId());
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
        lastSnapshot = file.getAbsolutePath();
        snapshotPreview.setImageBitmap(picture);
        snapshotPreview.setVisibility(VISIBLE);
        snapshotPreview.bringToFront();
        return true;
    }

    public ImageView getSnapshotPreview() {
        return snapshotPreview;
    }

    private void openSnapshot() {
        snapshotPreview.setVisibility(GONE);
        if (callback != null && lastSnapshot != null) {
            callback.T(new File(lastSnapshot).getName(), lastSnapshot, "");
        }
    }

    /** Starts or stops recording window; a stop reports the file written (b). */
    public void W1(ServerBase server, VideoView window) {
        if (window == null || window.getServerClient() == null || window.getServerClient() != server) {
            return;
        }
        if (window.getRecordState()) {
            String path = window.r3();
            if (callback != null) {
                callback.b(path);
            }
        } else {
            window.u3();
        }
        if (callback != null) {
            callback.m(window);
        }
    }

    /** The number of windows recording. */
    public int X0() {
        int count = 0;
        for (VideoView window : windows) {
            if (window.getRecordState()) {
                count++;
            }
        }
        return count;
    }

    /** Stops every recording; with audio the windows' sound marks are cleared too. */
    public void F1(boolean audio) {
        for (VideoView window : windows) {
            if (window.getRecordState()) {
                window.r3();
            }
            if (audio) {
                window.setAudioState(false);
            }
        }
    }

    // ---- layout ----

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int[] grid = grid(windowCount);
        int cellWidth = R0() ? width : width / grid[0];
        int cellHeight = R0() ? height : height / grid[1];
        for (VideoView window : windows) {
            window.measure(MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY));
        }
        snapshotPreview.measure(MeasureSpec.makeMeasureSpec(width / 4, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height / 4, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        int[] grid = grid(windowCount);
        for (int i = 0; i < windows.size(); i++) {
            VideoView window = windows.get(i);
            if (R0()) {
                window.setVisibility(i == selectedIndex ? VISIBLE : INVISIBLE);
                window.layout(0, 0, width, height);
                continue;
            }
            window.setVisibility(i < windowCount ? VISIBLE : INVISIBLE);
            int column = i % grid[0];
            int row = i / grid[0];
            int cellWidth = width / grid[0];
            int cellHeight = height / grid[1];
            window.layout(column * cellWidth, row * cellHeight, (column + 1) * cellWidth, (row + 1) * cellHeight);
        }
        snapshotPreview.layout(8, height - height / 4 - 8, 8 + width / 4, height - 8);
    }

    /** Columns and rows of a layout of count windows. */
    static int[] grid(int count) {
        int columns = (int) Math.ceil(Math.sqrt(count));
        int rows = (int) Math.ceil(count / (double) columns);
        return new int[]{columns, rows};
    }
}
