package com.beldevo.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.beldevo.push.bean.PushMessageInfo;
import com.comelitgroup.tvtappandroid.R;
import com.sdk.mediacodec.H264Decode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import unnamed.AppLog;
import unnamed.Channel;
import unnamed.NotifyCallback;
import unnamed.PlaybackTimeInfo;
import unnamed.RecordRange;
import unnamed.ServerBase;
import unnamed.StorageUtil;
import unnamed.VideoEncodeInfo;
import unnamed.VideoLayoutCallback;

/**
 * One window of the video manager. It shows the pictures of the channel it plays with a line of
 * state (loading, no recording, failed; in the live view opening, offline, no authority...), and
 * its own recording, which writes the frames it receives to a file. It keeps what the live view
 * asks of a window (the device's name and data id, the channel's encodings, the digital zoom) and
 * what the playback screen asks of a window: the
 * device session and channel (1-based, -1 for none), the stream's sequence id (the slot its frames
 * come back in), the day it plays (dayStartTime, seconds since 1970, local midnight), the day's
 * recordings (RecordRange, seconds from the day's start), the play position (playTime,
 * microseconds since 1970), the play state (4608 play, 4609 paused, 4610 fast forward, 4611 fast
 * backward, 4615 no recording, 4616/4617 paused fast play) and its selection, audio and record
 * state.
 */
public class VideoView extends View {
    private static final String TAG = "VideoView";
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private VideoLayoutCallback callback;
    private int windowIndex;

    private ServerBase serverClient;
    private String serverAddress = "";
    private String serverName = "";
    private String curDevDataId = "";
    private int playerIndex = -1;
    private String playerID = "";
    private String preServerAddr = "";
    private int prePlayerIndex = -1;

    private boolean selected;
    private boolean audioOn;
    private boolean started;
    private boolean opened;
    private boolean cruising;
    private boolean ipcTalkState;
    private int decodeMode;
    /** Set while the window waits for its device to come back. */
    public boolean awaitingDevice;
    private ArrayList<VideoEncodeInfo> encodeInfoList;
    private VideoEncodeInfo currentEncodeInfo;
    private boolean running = true;
    private boolean decoding = true;
    private boolean timeUpdateEnabled = true;
    private boolean connected;
    private boolean preCodeStream;
    private boolean touchState;
    private boolean autoCruise;
    private boolean pushPlayback;
    private boolean playbackMode;
    public boolean waitingResume;

    private int playStatus = 4608;
    private int sequenceId;
    private int streamType;
    private int eventType = -1;
    private int speed = 1;
    private int moveDirectionType = 5120;
    private int pendingSeekCount;
    private int renderModel;
    private int statusCode;
    private int cacheFrameCount = 30;
    private int recordFlag;
    private int dayStartTime;
    private long playTime;
    private long pushTime;
    private long lastFrameTime;
    private final ArrayList<RecordRange> records = new ArrayList<>();
    private PushMessageInfo faceMessageInfo;
    private float[] rotationMatrix;

    private final H264Decode decoder = new H264Decode(false);
    private int videoWidth;
    private int videoHeight;
    private int[] pixels;
    private Bitmap picture;
    private long frameCount;
    private Matrix zoom;
    private int stateText;

    private File recordFile;
    private AviWriter recorder;
    private int playbackFrameRate;
    private boolean playbackKeyFrame;

    public VideoView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
    }

    /** A window of the live view, focusable for remote controls. */
    public VideoView(Context context, int windowIndex) {
        this(context);
        this.windowIndex = windowIndex;
        setId(View.generateViewId());
        setFocusable(true);
        setContentDescription("window " + windowIndex);
    }

    void attach(VideoLayoutCallback callback, int windowIndex) {
        this.callback = callback;
        this.windowIndex = windowIndex;
    }

    /** Binds the window to a channel of a device session; the channel it showed before is kept as the previous one. */
    void bind(ServerBase client, String address, int channel) {
        preServerAddr = serverAddress;
        prePlayerIndex = playerIndex;
        serverClient = client;
        serverAddress = address == null ? "" : address;
        playerIndex = channel;
        connected = true;
    }

    /** Forgets the channel: no device, no recordings, no picture. */
    void unbind() {
        stopPlay();
        serverClient = null;
        serverAddress = "";
        playerIndex = -1;
        playerID = "";
        audioOn = false;
        records.clear();
        playTime = 0;
        clearDisplay();
    }

    // ---- the device and channel ----

    public ServerBase getServerClient() {
        return serverClient;
    }

    public void setServerClient(ServerBase client) {
        serverClient = client;
    }

    public String getServerAddress() {
        return serverAddress;
    }

    public void setServerAddress(String address) {
        serverAddress = address == null ? "" : address;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String name) {
        serverName = name == null ? "" : name;
    }

    public String getCurDevDataId() {
        return curDevDataId;
    }

    /** Sets the data id of the window's device. */
    public void setCurDevDataId(String dataId) {
        curDevDataId = dataId == null ? "" : dataId;
    }

    /** The device type of the bound session (6 for hybrid recorders), 0 when unbound. */
    public int getServerType() {
        return serverClient == null ? 0 : serverClient.getServerType();
    }

    /** The number of the device's own channels, which take the second stream on hybrid recorders. */
    public int getDeviceChannelCount() {
        return serverClient == null ? 0 : serverClient.getChannelCount();
    }

    /** The channel's device type as the current encoding reports it (1 for low-bitrate cameras). */
    public int getEncodeDeviceType() {
        return currentEncodeInfo == null ? 0 : currentEncodeInfo.deviceTypes[0];
    }

    public int getPlayerIndex() {
        return playerIndex;
    }

    public void setPlayerIndex(int channel) {
        playerIndex = channel;
    }

    /** The channel id the playback screen set, else the bound channel's id on its device ("" when unknown). */
    public String getPlayerID() {
        if (!playerID.isEmpty()) {
            return playerID;
        }
        Channel channel = serverClient == null || playerIndex < 1 ? null : serverClient.getChannel(playerIndex - 1);
        return channel == null ? "" : channel.getId();
    }

    public void setPlayerID(String id) {
        playerID = id == null ? "" : id;
    }

    public String getPreServerAddr() {
        return preServerAddr;
    }

    public int getPrePlayerIndex() {
        return prePlayerIndex;
    }

    public void setPrePlayIndex(int channel) {
        prePlayerIndex = channel;
    }

    /** The window's place in the manager (0-based). */
    public int getChannelIndex() {
        return windowIndex;
    }

    public int getVideoWindowIndex() {
        return windowIndex;
    }

    /** The type of the device behind the channel, as its session reports it (-1 unknown). */
    public int getDeviceType() {
        return serverClient == null ? -1 : serverClient.getDeviceType(serverClient.getChannel(playerIndex - 1));
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
        refreshView();
    }

    public void setIdle(boolean idle) {
        if (idle) {
            stateText = 0;
        }
        refreshView();
    }

    public void setStopped(boolean stopped) {
        if (stopped) {
            started = false;
        }
    }

    public void setManualStop(boolean manualStop) {
        waitingResume = !manualStop && waitingResume;
    }

    // ---- selection, audio, recording ----

    public boolean getSelectState() {
        return selected;
    }

    public void setSelectState(boolean selected) {
        this.selected = selected;
        invalidate();
    }

    public boolean getAudioState() {
        return audioOn;
    }

    public void setAudioState(boolean on) {
        audioOn = on;
        invalidate();
    }

    public void closeAudio() {
        if (serverClient != null && playerIndex != -1) {
            serverClient.requestAudio(playerIndex, false, 0, 0);
        }
        audioOn = false;
    }

    public void stopAudio() {
        closeAudio();
    }

    public void resetAudio() {
        audioOn = false;
    }

    public boolean getRecordState() {
        return recordFile != null;
    }

    public void stopRecord() {
        finishRecord();
    }

    /** A window without a running stream has nothing to record. */
    public boolean isLocked() {
        return !isPlaying();
    }

    // ---- play state ----

    public int getPlayStatus() {
        return playStatus;
    }

    public int getPlayState() {
        return playStatus;
    }

    public int getViewPlayState() {
        return playStatus;
    }

    public int getPlaybackState() {
        return playStatus;
    }

    public void setPlayStatus(int state) {
        playStatus = state;
        if (state == 4615) {
            statusCode = 5;
        }
        refreshView();
    }

    /** True while a stream of the window's channel is asked for. */
    public boolean isPlaying() {
        return started && playerIndex != -1;
    }

    public void startPlay() {
        started = true;
        stateText = R.string.Playback_Loading;
        refreshView();
    }

    public void restartPlay() {
        startPlay();
    }

    public void stopPlay() {
        started = false;
        stateText = 0;
        refreshView();
    }

    public void stop() {
        stopPlay();
    }

    public void closePlayback() {
        stopPlay();
        clearDisplay();
    }

    public void resetPlayback() {
        stopPlay();
        running = true;
        playStatus = 4608;
    }

    public void resetPlayer() {
        pendingSeekCount = 0;
        lastFrameTime = 0;
    }

    /**
     * Running (true) or paused (false); the device is told when a stream runs. The playback screen
     * sets a window running when it opens the window's channel, so frames are shown from then on.
     */
    public void setPlaying(boolean playing) {
        started |= playing;
        if (running == playing) {
            return;
        }
        running = playing;
        if (started && serverClient != null) {
            serverClient.setPlaybackState(playing ? speed : 0, playing, playerIndex, sequenceId);
        }
    }

    public void setPlayFlag(boolean playing) {
        setPlaying(playing);
    }

    public boolean getPlayFlag() {
        return running;
    }

    /** Plays the stream at speed (1 normal, 2 double...). */
    public void setPlaySpeed(int speed, boolean deviceControlled) {
        if (this.speed == speed) {
            return;
        }
        this.speed = speed;
        if (started && running && serverClient != null) {
            serverClient.setPlaybackState(speed, true, playerIndex, sequenceId);
        }
    }

    public int getPlaySpeed() {
        return speed;
    }

    public void startDecode() {
        decoding = true;
    }

    public void stopDecode() {
        decoding = false;
    }

    public void setTimeUpdateEnabled(boolean enabled) {
        timeUpdateEnabled = enabled;
    }

    public void setCacheFrameCount(int count) {
        cacheFrameCount = count;
    }

    public void setStatusCode(int code) {
        statusCode = code;
    }

    public void setSpeed(int code) {
        setStatusCode(code);
    }

    // ---- the stream ----

    public int getSequenceId() {
        return sequenceId;
    }

    public void setSequenceId(int id) {
        sequenceId = id;
    }

    public int getSessionId() {
        return sequenceId;
    }

    public void setSessionId(int id) {
        sequenceId = id;
    }

    public void setSequenceNo(int id) {
        sequenceId = id;
    }

    public int getStreamId() {
        return sequenceId;
    }

    public int getStreamMode() {
        return sequenceId;
    }

    public int getVideoQuality() {
        return sequenceId;
    }

    public int getRecordType() {
        return sequenceId;
    }

    public int getRecordStreamType() {
        return sequenceId;
    }

    public void setStreamType(int type) {
        streamType = type;
    }

    public boolean getPreCodeStream() {
        return preCodeStream;
    }

    public void setPreCodeStream(boolean preCodeStream) {
        this.preCodeStream = preCodeStream;
    }

    public int getEventType() {
        return eventType;
    }

    public void setEventType(int type) {
        eventType = type;
    }

    /** True when the day has recordings of the type (a type of 0 or less: every type). */
    public boolean isEventTypeSupported(int type) {
        return type <= 0 || hasEventRecord(type);
    }

    public int getMoveDirectionType() {
        return moveDirectionType;
    }

    /** 5120 play on, 5121/5122 a seek forward/backward that the next frame answers, 5123 restart. */
    public void setMoveDirectionType(int type) {
        moveDirectionType = type;
        pendingSeekCount = type == 5121 || type == 5122 ? 1 : 0;
    }

    public int getPendingSeekCount() {
        return pendingSeekCount;
    }

    public void setPlayMode(int mode) {
        playbackMode = mode == 2;
    }

    public void setPlaybackMode(boolean playbackMode) {
        this.playbackMode = playbackMode;
    }

    public void setPushPlayback(boolean pushPlayback) {
        this.pushPlayback = pushPlayback;
    }

    public PushMessageInfo getFaceMessageInfo() {
        return faceMessageInfo;
    }

    public void setFaceMessageInfo(PushMessageInfo info) {
        faceMessageInfo = info;
    }

    public boolean getIPCTalkState() {
        return ipcTalkState;
    }

    public void setIPCTalkState(boolean ipcTalkState) {
        this.ipcTalkState = ipcTalkState;
    }

    public void setDecodeMode(int decodeMode) {
        this.decodeMode = decodeMode;
    }

    // ---- the live view's state line ----

    /** Marks whether a stream was asked for; false also clears the status. */
    public void setOpened(boolean opened) {
        this.opened = opened;
        if (!opened) {
            stateText = 0;
        }
    }

    /** True while the window has a stream asked for. */
    public boolean isOpened() {
        return opened && playerIndex > 0;
    }

    /** True once a picture of the current stream was drawn. */
    public boolean hasPicture() {
        return getPicture() != null;
    }

    /** Shows the opening status until the first picture. */
    public void showOpening() {
        stateText = R.string.VideoView_Opening;
        invalidate();
    }

    /** Shows that the channel is not offered to this user. */
    public void showNoAuthority(boolean show) {
        stateText = show ? R.string.Configure_No_Authority : 0;
        opened = false;
        invalidate();
    }

    /** Shows that the device is logged out. */
    public void showLoggedOut(boolean show) {
        stateText = show ? R.string.MediaPlayer_OffLine : 0;
        invalidate();
    }

    /** Shows that the channel went offline. */
    public void showOffline() {
        stateText = R.string.MediaPlayer_OffLine;
        invalidate();
    }

    /** Shows that the device has no resources for another stream. */
    public void showNoResource() {
        stateText = R.string.No_Enough_Resource;
        invalidate();
    }

    /** Clears the status line. */
    public void clearStatus() {
        stateText = 0;
        invalidate();
    }

    public int getStatusText() {
        return stateText;
    }

    // ---- encodings ----

    /** The encodings the channel offers, never null. */
    public ArrayList<VideoEncodeInfo> getVideoEncodeInfoList() {
        return encodeInfoList == null ? new ArrayList<>() : encodeInfoList;
    }

    public void setVideoEncodeInfoList(ArrayList<VideoEncodeInfo> list) {
        encodeInfoList = list;
    }

    /** The encoding asked for last, null before any. */
    public VideoEncodeInfo getEncodeInfo() {
        return currentEncodeInfo;
    }

    /** Keeps the encoding asked for; applied tells whether it came from the device's list. */
    public void setEncodeInfo(VideoEncodeInfo info, boolean applied) {
        currentEncodeInfo = info;
    }

    /** Forgets the channel's encodings. */
    public void clearEncodeInfos() {
        encodeInfoList = null;
        currentEncodeInfo = null;
    }

    // ---- the day and the position ----

    public int getDayStartTime() {
        return dayStartTime;
    }

    public void setDayStartTime(int seconds) {
        dayStartTime = seconds;
    }

    public int getStartTime() {
        return dayStartTime;
    }

    public void setStartTime(int seconds) {
        dayStartTime = seconds;
    }

    public int getCurTime() {
        return dayStartTime;
    }

    public void setCurTime(int seconds) {
        dayStartTime = seconds;
    }

    public int getPlayDate() {
        return dayStartTime;
    }

    public int getDayStartSeconds() {
        return dayStartTime;
    }

    /** The day's start in milliseconds. */
    public long getCurDayStartTime() {
        return dayStartTime * 1000L;
    }

    public long getPlayTime() {
        return playTime;
    }

    public void setPlayTime(long microseconds) {
        playTime = microseconds;
    }

    public long getCurrentTime() {
        return playTime;
    }

    public void setCurrentTime(long microseconds) {
        playTime = microseconds;
    }

    public long getCurrentTimeUs() {
        return playTime;
    }

    public long getDisplayTime() {
        return playTime;
    }

    public void setSeekTime(long microseconds) {
        playTime = microseconds;
    }

    /** Seconds of the position from the day's start. */
    public int getPlayOffset() {
        return playTime == 0 ? 0 : (int) (playTime / 1000000L - dayStartTime);
    }

    public long getLastFrameTime() {
        return lastFrameTime;
    }

    public void setLastFrameTime(long microseconds) {
        lastFrameTime = microseconds;
    }

    public long getPushTime() {
        return pushTime;
    }

    public void setPushTime(long microseconds) {
        pushTime = microseconds;
    }

    // ---- the day's recordings ----

    /** The day's recordings (RecordRange). */
    @SuppressWarnings("rawtypes")
    public ArrayList getRecordList() {
        return records;
    }

    @SuppressWarnings("rawtypes")
    public ArrayList getRecordRanges() {
        return records;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public void setRecordList(ArrayList list) {
        records.clear();
        if (list != null) {
            records.addAll(list);
        }
        refreshView();
    }

    @SuppressWarnings("rawtypes")
    public void setRecordRanges(ArrayList list) {
        setRecordList(list);
    }

    @SuppressWarnings("rawtypes")
    public void setTimelineData(ArrayList list) {
        setRecordList(list);
    }

    public void clearTimeline() {
        records.clear();
    }

    public void resetRecord() {
        records.clear();
    }

    public boolean hasEventRecord(int type) {
        for (RecordRange range : records) {
            if (type <= 0 || (range.type & type) != 0) {
                return true;
            }
        }
        return false;
    }

    public int getRecordStartOffset() {
        int start = 0;
        for (int i = 0; i < records.size(); i++) {
            start = i == 0 ? records.get(i).startTime : Math.min(start, records.get(i).startTime);
        }
        return start;
    }

    public int getRecordEndOffset() {
        int end = 0;
        for (RecordRange range : records) {
            end = Math.max(end, range.endTime);
        }
        return end;
    }

    public int getRecordFlag() {
        return recordFlag;
    }

    public int getRecordMode() {
        return recordFlag;
    }

    public ArrayList<PlaybackTimeInfo> getPlaybackTimeInfoList() {
        ArrayList<PlaybackTimeInfo> list = new ArrayList<>();
        for (RecordRange range : records) {
            list.add(new PlaybackTimeInfo(dayStartTime + range.startTime, dayStartTime + range.endTime, range.type));
        }
        return list;
    }

    // ---- picture ----

    /**
     * A frame of the window's stream: decoded and shown unless paused; its time (milliseconds
     * since 1970) becomes the play position, which the owner hears. Its rate and key flag are kept
     * for the recording (writeRecordData).
     */
    void onFrame(byte[] data, int length, int width, int height, long timestamp, int frameRate, boolean keyFrame) {
        if (!started || !running || !decoding) {
            return;
        }
        playbackFrameRate = frameRate;
        playbackKeyFrame = keyFrame;
        if (width > 0 && height > 0) {
            synchronized (decoder) {
                setVideoFormat(width, height);
                if (decoder.decodeVideo(data, length, pixels) > 0) {
                    Bitmap next = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
                    synchronized (this) {
                        picture = next;
                    }
                }
            }
        }
        pendingSeekCount = 0;
        stateText = 0;
        statusCode = 0;
        playTime = timestamp * 1000L;
        lastFrameTime = playTime;
        postInvalidate();
        if (timeUpdateEnabled && callback != null) {
            callback.onPlayTimeChanged(this, playerIndex, playTime);
        }
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    /** The size of the pictures that follow. */
    public void setVideoFormat(int width, int height) {
        if (width <= 0 || height <= 0 || (width == videoWidth && height == videoHeight)) {
            return;
        }
        videoWidth = width;
        videoHeight = height;
        decoder.initVideoDecoder(width, height);
        pixels = new int[width * height];
    }

    /** Decodes a frame of the live channel and shows it; records it while recording. */
    public void onFrame(byte[] data, int length, int width, int height, int frameRate, boolean keyFrame) {
        writeRecord(data, length, width, height, frameRate, keyFrame);
        Bitmap bitmap;
        synchronized (decoder) {
            setVideoFormat(width, height);
            if (pixels == null || decoder.decodeVideo(data, length, pixels) == 0) {
                return;
            }
            bitmap = Bitmap.createBitmap(pixels, videoWidth, videoHeight, Bitmap.Config.ARGB_8888);
        }
        synchronized (this) {
            picture = bitmap;
            frameCount++;
        }
        post(() -> {
            if (stateText == R.string.VideoView_Opening) {
                stateText = 0;
            }
            invalidate();
        });
    }

    public synchronized long getFrameCount() {
        return frameCount;
    }

    /** Clears the picture. */
    public void clearPicture() {
        synchronized (this) {
            picture = null;
        }
        invalidate();
    }

    /** Stops showing the stream: the decoder is released and the picture cleared. */
    public void closeStream() {
        opened = false;
        synchronized (decoder) {
            decoder.destroyVideoDecoder();
            videoWidth = 0;
            videoHeight = 0;
            pixels = null;
        }
        zoom = null;
        clearPicture();
    }

    /** Clears the window before it is bound again: picture, status and zoom. */
    public void resetWindow() {
        stateText = 0;
        closeStream();
    }

    /** Redraws the window with its current binding. */
    public void redraw() {
        invalidate();
    }

    /** Writes the picture shown as a JPEG file in folder; returns its path, "" when there is none. */
    String capture(File folder, String name) {
        Bitmap shot;
        synchronized (this) {
            shot = picture;
        }
        if (shot == null) {
            return "";
        }
        folder.mkdirs();
        File file = new File(folder, name + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            return "";
        }
    }

    /** The picture shown, null before the first frame. */
    public synchronized Bitmap getPicture() {
        return picture;
    }

    /** The state line shown over the picture (a string resource, 0 for none). */
    public int getStateText() {
        if (playerIndex == -1) {
            return 0;
        }
        if (statusCode == 5 || (!connected && records.isEmpty())) {
            return R.string.Playback_No_Record;
        }
        return stateText;
    }

    public void showLoading() {
        stateText = R.string.Playback_Loading;
        refreshView();
    }

    public void showNoRecord() {
        statusCode = 5;
        refreshView();
    }

    public void showNoRecord(boolean show) {
        statusCode = show ? 5 : 0;
        refreshView();
    }

    public void showNoRecordTip() {
        showNoRecord();
    }

    public void showPlayFailed(boolean show) {
        stateText = show ? R.string.Playback_Failed : 0;
        refreshView();
    }

    public synchronized void clearDisplay() {
        picture = null;
        postInvalidate();
    }

    public void resetDisplay() {
        clearDisplay();
        stateText = R.string.Playback_Loading;
    }

    public void clearBuffer() {
        lastFrameTime = 0;
    }

    public void clearPts() {
        lastFrameTime = 0;
    }

    public void resetFrameState() {
        pendingSeekCount = 0;
    }

    public void resetErrorCount(int count, boolean reset) {
        stateText = 0;
    }

    public void resetOverlay() {
        stateText = 0;
        statusCode = 0;
    }

    public void resetView(boolean clear) {
        if (clear) {
            clearDisplay();
        }
        resetOverlay();
    }

    public void refresh() {
        postInvalidate();
    }

    public void refreshView() {
        postInvalidate();
    }

    public void refreshVideo() {
        postInvalidate();
    }

    public void refreshDisplay() {
        postInvalidate();
    }

    // ---- zoom and fish-eye rendering ----

    public boolean isZoomed() {
        return zoom != null;
    }

    public void resetZoom() {
        endZoom();
    }

    public void resetScale() {
        endZoom();
    }

    public void setTouchState(boolean touchState) {
        this.touchState = touchState;
    }

    public boolean getIfScaleWithTwoFingers() {
        return zoom != null;
    }

    /** Zooms the picture with the 3x3 matrix values. */
    public void setZoom(float[] values) {
        zoom = new Matrix();
        zoom.setValues(values);
        invalidate();
    }

    /** Ends the digital zoom; true when one was on. */
    public boolean endZoom() {
        boolean zoomed = zoom != null;
        zoom = null;
        invalidate();
        return zoomed;
    }

    public void setFitMode(boolean fit) {
        if (fit) {
            zoom = null;
        }
    }

    public void setBoxBehavior(int behavior, boolean animate) {
    }

    public void setCanColorShow(boolean show) {
    }

    public void setCanPtzShow(boolean show) {
    }

    public void setPtzEnabled(boolean enabled) {
    }

    public int getRenderModel() {
        return renderModel;
    }

    public void setRenderModel(int model) {
        renderModel = model;
    }

    public void resetRenderModel(boolean reset) {
        renderModel = 0;
    }

    public void resetRender() {
        renderModel = 0;
        autoCruise = false;
    }

    public void setRenderEnabled(boolean enabled) {
    }

    public boolean getAutoCruise() {
        return autoCruise;
    }

    public void setAutoCruise(boolean autoCruise) {
        this.autoCruise = autoCruise;
    }

    /** Starts the fish-eye cruise. */
    public void beginCruise() {
        cruising = autoCruise;
    }

    /** Stops the fish-eye cruise. */
    public void endCruise() {
        cruising = false;
    }

    // ---- recording ----

    /**
     * Starts recording the frames of the bound channel to an AVI file in the recordings folder
     * (Record in the app's storage folder, where the file manager lists it); the file is written
     * from the next frame on.
     */
    public void startRecord() {
        if (recordFile != null || playerIndex < 1) {
            return;
        }
        File folder = new File(StorageUtil.getRootPath(), "Record");
        if (!folder.isDirectory() && !folder.mkdirs()) {
            AppLog.e(TAG, "cannot create " + folder);
            return;
        }
        String name = serverName + "_" + playerIndex + "_" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
        recordFile = new File(folder, name.replaceAll("[^A-Za-z0-9_-]", "_") + ".avi");
        invalidate();
    }

    /** Stops recording; returns the file written, "" when no frame was recorded. */
    public String finishRecord() {
        File file;
        AviWriter writer;
        synchronized (this) {
            file = recordFile;
            writer = recorder;
            recordFile = null;
            recorder = null;
        }
        invalidate();
        if (writer == null) {
            return "";
        }
        try {
            writer.close();
        } catch (IOException e) {
            AppLog.e(TAG, "cannot close " + file + ": " + e);
            return "";
        }
        return writer.getFrames() > 0 ? file.getAbsolutePath() : "";
    }

    /** Refreshes the window after its recording ended. */
    public void refreshAfterRecord() {
        invalidate();
    }

    /** Clears the record hint before the record state changes. */
    public void clearRecordHint() {
        invalidate();
    }

    /** Records a frame of the recording that plays, which onFrame has just shown. */
    public void writeRecordData(byte[] data, int length) {
        writeRecord(data, length, videoWidth, videoHeight, playbackFrameRate, playbackKeyFrame);
    }

    private void writeRecord(byte[] data, int length, int width, int height, int frameRate, boolean keyFrame) {
        AviWriter writer;
        synchronized (this) {
            if (recordFile == null) {
                return;
            }
            if (recorder == null) {
                try {
                    recorder = new AviWriter(recordFile, width, height, frameRate, length == width * height);
                } catch (IOException e) {
                    AppLog.e(TAG, "cannot record to " + recordFile + ": " + e);
                    recordFile = null;
                    return;
                }
            }
            writer = recorder;
        }
        try {
            writer.writeFrame(data, length, keyFrame);
        } catch (IOException e) {
            AppLog.e(TAG, "record write failed: " + e);
        }
    }

    public void startCruise() {
        autoCruise = true;
    }

    public void stopCruise() {
        autoCruise = false;
    }

    public void setRotationMatrix(float[] matrix) {
        rotationMatrix = matrix;
    }

    /** The decoder's version and ability level, both at the base level here. */
    public int getDecodeVersion() {
        return NotifyCallback.Version.MIN;
    }

    public int getAbility() {
        return NotifyCallback.Ability.BASE_LEVEL;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap shown = getPicture();
        if (shown != null) {
            Matrix matrix = new Matrix();
            matrix.setRectToRect(new RectF(0, 0, shown.getWidth(), shown.getHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
            if (zoom != null) {
                matrix.postConcat(zoom);
            }
            canvas.drawBitmap(shown, matrix, paint);
        }
        paint.setColor(Color.WHITE);
        paint.setTextSize(getResources().getDisplayMetrics().density * 14);
        if (playerIndex > 0 && !serverName.isEmpty()) {
            canvas.drawText(serverName + " - " + playerIndex, 8, paint.getTextSize() + 4, paint);
        }
        int text = getStateText();
        if (text != 0) {
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(getResources().getString(text), getWidth() / 2f, getHeight() / 2f, paint);
            paint.setTextAlign(Paint.Align.LEFT);
        }
        if (recordFile != null) {
            paint.setColor(Color.RED);
            canvas.drawCircle(getWidth() - 16, 16, 6, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(selected ? 4 : 1);
        paint.setColor(selected ? getResources().getColor(R.color.common_button_click) : Color.DKGRAY);
        canvas.drawRect(2, 2, getWidth() - 2, getHeight() - 2, paint);
        paint.setStyle(Paint.Style.FILL);
    }
}
