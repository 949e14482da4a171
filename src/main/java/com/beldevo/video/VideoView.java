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
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import unnamed.AppLog;
import unnamed.Channel;
import unnamed.ServerBase;
import unnamed.StorageUtil;
import unnamed.VideoEncodeInfo;

/**
 * One video window of the live view: the channel it is bound to (device session, address, name,
 * 1-based channel, -1 for none), the picture decoded from the channel's frames, a status line
 * (opening, offline, no authority...), and the window's own recording, which writes the frames it
 * receives to a file.
 */
public class VideoView extends View {
    private static final String TAG = "VideoView";

    private ServerBase serverClient;
    private String serverAddress = "";
    private String serverName = "";
    private String curDevDataId = "";
    private int playerIndex = -1;
    private int prePlayIndex = -1;
    private boolean selectState;
    private boolean opened;
    private boolean audioState;
    private int renderModel;
    private boolean autoCruise;
    private boolean cruising;
    private boolean touchState;
    private boolean preCodeStream;
    private boolean ipcTalkState;
    private boolean canPtzShow;
    private boolean canColorShow;
    private int decodeMode;
    /** Set while the window waits for its device to come back. */
    public boolean A;
    private PushMessageInfo faceMessageInfo;
    private ArrayList<VideoEncodeInfo> encodeInfoList;
    private VideoEncodeInfo currentEncodeInfo;
    private int status;

    private final H264Decode decoder = new H264Decode(false);
    private int videoWidth;
    private int videoHeight;
    private int[] pixels;
    private Bitmap picture;
    private long frameCount;
    private Matrix zoom;

    private File recordFile;
    private AviWriter recorder;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public VideoView(Context context, int windowIndex) {
        super(context);
        setId(View.generateViewId());
        setFocusable(true);
        setContentDescription("window " + windowIndex);
    }

    // ---- the channel the window plays ----

    public ServerBase getServerClient() {
        return serverClient;
    }

    public void setServerClient(ServerBase serverClient) {
        this.serverClient = serverClient;
    }

    public String getServerAddress() {
        return serverAddress;
    }

    public void setServerAddress(String serverAddress) {
        this.serverAddress = serverAddress == null ? "" : serverAddress;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName == null ? "" : serverName;
    }

    public int getPlayerIndex() {
        return playerIndex;
    }

    public void setPlayerIndex(int playerIndex) {
        this.playerIndex = playerIndex;
    }

    public void setPrePlayIndex(int prePlayIndex) {
        this.prePlayIndex = prePlayIndex;
    }

    /** The id of the bound channel on its device, null when unbound or unknown. */
    public String getPlayerID() {
        Channel channel = serverClient == null || playerIndex < 1 ? null : serverClient.getChannel(playerIndex - 1);
        return channel == null ? null : channel.getId();
    }

    public String getCurDevDataId() {
        return curDevDataId;
    }

    /** Sets the data id of the window's device. */
    public void j2(String dataId) {
        curDevDataId = dataId == null ? "" : dataId;
    }

    /** The device type of the bound session (6 for hybrid recorders), 0 when unbound. */
    public int h1() {
        return serverClient == null ? 0 : serverClient.getServerType();
    }

    /** The number of the device's own channels, which take the second stream on hybrid recorders. */
    public int W0() {
        return serverClient == null ? 0 : serverClient.getChannelCount();
    }

    /** The channel's device type as the current encoding reports it (1 for low-bitrate cameras). */
    public int N0() {
        return currentEncodeInfo == null ? 0 : currentEncodeInfo.h[0];
    }

    // ---- state ----

    public boolean getSelectState() {
        return selectState;
    }

    public void setSelectState(boolean selectState) {
        this.selectState = selectState;
        invalidate();
    }

    /** Marks whether a stream was asked for; false also clears the status. */
    public void E3(boolean opened) {
        this.opened = opened;
        if (!opened) {
            status = 0;
        }
    }

    /** True while the window has a stream asked for. */
    public boolean O0() {
        return opened && playerIndex > 0;
    }

    /** True once a picture of the current stream was drawn. */
    public boolean I3() {
        return picture != null;
    }

    /** Shows the opening status until the first picture. */
    public void E1() {
        status = R.string.VideoView_Opening;
        invalidate();
    }

    /** Shows that the channel is not offered to this user. */
    public void c2(boolean show) {
        status = show ? R.string.Configure_No_Authority : 0;
        opened = false;
        invalidate();
    }

    /** Shows that the device is logged out. */
    public void a2(boolean show) {
        status = show ? R.string.MediaPlayer_OffLine : 0;
        invalidate();
    }

    /** Shows that the channel went offline. */
    public void H1() {
        status = R.string.MediaPlayer_OffLine;
        invalidate();
    }

    /** Shows that the device has no resources for another stream. */
    public void b2() {
        status = R.string.No_Enough_Resource;
        invalidate();
    }

    /** Clears the status line. */
    public void Y1() {
        status = 0;
        invalidate();
    }

    public int getStatusText() {
        return status;
    }

    public boolean getAudioState() {
        return audioState;
    }

    public void setAudioState(boolean audioState) {
        this.audioState = audioState;
        invalidate();
    }

    public int getRenderModel() {
        return renderModel;
    }

    public void setRenderModel(int renderModel) {
        this.renderModel = renderModel;
    }

    public boolean getAutoCruise() {
        return autoCruise;
    }

    public void setAutoCruise(boolean autoCruise) {
        this.autoCruise = autoCruise;
    }

    /** Starts the fish-eye cruise. */
    public void H3() {
        cruising = autoCruise;
    }

    /** Stops the fish-eye cruise. */
    public void F3() {
        cruising = false;
    }

    public void setTouchState(boolean touchState) {
        this.touchState = touchState;
    }

    public boolean getIfScaleWithTwoFingers() {
        return zoom != null;
    }

    /** Zooms the picture with the 3x3 matrix values. */
    public void m3(float[] values) {
        zoom = new Matrix();
        zoom.setValues(values);
        invalidate();
    }

    /** Ends the digital zoom; true when one was on. */
    public boolean Q2() {
        boolean zoomed = zoom != null;
        zoom = null;
        invalidate();
        return zoomed;
    }

    public boolean getPreCodeStream() {
        return preCodeStream;
    }

    public void setPreCodeStream(boolean preCodeStream) {
        this.preCodeStream = preCodeStream;
    }

    public boolean getIPCTalkState() {
        return ipcTalkState;
    }

    public void setIPCTalkState(boolean ipcTalkState) {
        this.ipcTalkState = ipcTalkState;
    }

    public PushMessageInfo getFaceMessageInfo() {
        return faceMessageInfo;
    }

    public void setFaceMessageInfo(PushMessageInfo faceMessageInfo) {
        this.faceMessageInfo = faceMessageInfo;
    }

    public void setCanPtzShow(boolean canPtzShow) {
        this.canPtzShow = canPtzShow;
    }

    public void setCanColorShow(boolean canColorShow) {
        this.canColorShow = canColorShow;
    }

    public void setDecodeMode(int decodeMode) {
        this.decodeMode = decodeMode;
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
    public VideoEncodeInfo R0() {
        return currentEncodeInfo;
    }

    /** Keeps the encoding asked for; applied tells whether it came from the device's list. */
    public void N1(VideoEncodeInfo info, boolean applied) {
        currentEncodeInfo = info;
    }

    /** Forgets the channel's encodings. */
    public void t1() {
        encodeInfoList = null;
        currentEncodeInfo = null;
    }

    // ---- picture ----

    public int U0() {
        return videoWidth;
    }

    public int T0() {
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

    /** Decodes a frame of the bound channel and shows it; records it while recording. */
    public void onFrame(byte[] data, int length, int width, int height, int frameRate, boolean keyFrame) {
        setVideoFormat(width, height);
        writeRecord(data, length, width, height, frameRate, keyFrame);
        if (pixels == null || decoder.decodeVideo(data, length, pixels) == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, videoWidth, videoHeight, Bitmap.Config.ARGB_8888);
        synchronized (this) {
            picture = bitmap;
            frameCount++;
        }
        post(() -> {
            if (status == R.string.VideoView_Opening) {
                status = 0;
            }
            invalidate();
        });
    }

    public synchronized Bitmap getPicture() {
        return picture;
    }

    public synchronized long getFrameCount() {
        return frameCount;
    }

    /** Clears the picture. */
    public void G1() {
        synchronized (this) {
            picture = null;
        }
        invalidate();
    }

    /** Stops showing the stream: the decoder is released and the picture cleared. */
    public void k2() {
        opened = false;
        decoder.destroyVideoDecoder();
        videoWidth = 0;
        videoHeight = 0;
        pixels = null;
        zoom = null;
        G1();
    }

    /** Clears the window before it is bound again: picture, status and zoom. */
    public void g3() {
        status = 0;
        k2();
    }

    /** Redraws the window with its current binding. */
    public void V1() {
        invalidate();
    }

    // ---- recording ----

    public boolean getRecordState() {
        return recordFile != null;
    }

    /**
     * Starts recording the frames of the bound channel to an AVI file in the recordings folder
     * (Record in the app's storage folder, where the file manager lists it); the file is written
     * from the next frame on.
     */
    public void u3() {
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
    public String r3() {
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
    public void t3() {
        invalidate();
    }

    /** Clears the record hint before the record state changes. */
    public void T2() {
        invalidate();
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

    // ---- drawing ----

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.BLACK);
        Bitmap bitmap = getPicture();
        if (bitmap != null) {
            RectF target = new RectF(0, 0, getWidth(), getHeight());
            Matrix matrix = new Matrix();
            matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), target, Matrix.ScaleToFit.CENTER);
            if (zoom != null) {
                matrix.postConcat(zoom);
            }
            canvas.drawBitmap(bitmap, matrix, paint);
        }
        paint.setColor(Color.WHITE);
        paint.setTextSize(getResources().getDisplayMetrics().density * 12);
        if (playerIndex > 0) {
            canvas.drawText(serverName + " - " + playerIndex, 8, paint.getTextSize() + 4, paint);
        }
        if (status != 0) {
            String text = getResources().getString(status);
            canvas.drawText(text, (getWidth() - paint.measureText(text)) / 2, getHeight() / 2f, paint);
        }
        if (recordFile != null) {
            paint.setColor(Color.RED);
            canvas.drawCircle(getWidth() - 16, 16, 6, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(selectState ? 4 : 1);
        paint.setColor(selectState ? Color.rgb(0x1e, 0x88, 0xe5) : Color.DKGRAY);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        paint.setStyle(Paint.Style.FILL);
    }
}
