package com.beldevo.playback.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.beldevo.filemanager.BigImageActivity;
import com.beldevo.filemanager.bean.ImageDayItem;
import com.beldevo.network.bean.ImageData;
import com.beldevo.video.VideoManagerLayout;
import com.beldevo.video.VideoView;
import com.beldevo.view.CommonTitleBarView;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.io.SAXReader;

import unnamed.AppLog;
import unnamed.ContentCallback;
import unnamed.DateUtils;
import unnamed.DebugLog;
import unnamed.DeviceInfo2;
import unnamed.FishEyeController;
import unnamed.GlobalUnit;
import unnamed.ImageFileUtils;
import unnamed.NotifyCallback;
import unnamed.PlaybackMenu;
import unnamed.RawRes;
import unnamed.ResponseListener;
import unnamed.ServerBase;
import unnamed.SoundSettings;
import unnamed.StringRes;
import unnamed.ThreadUtils;
import unnamed.ToastUtils;
import unnamed.WeakHandler;

@SuppressLint("NewApi")
public class PlaybackViewLayout extends ConstraintLayout
        implements ResponseListener, NotifyCallback
{
    private static final String TAG = "Playback-->";

    public Context context;
    public CommonTitleBarView titleBar;
    public PlaybackOperationView operationView;
    public PlaybackControlView controlView;
    public PlaybackMenu menuView;
    public PlaybackContentView contentView;

    public FishEyeController fishEyeController;

    public List<Integer> channelIndexes = null;
    public MediaPlayer mediaPlayer = null;
    public ContentCallback contentCallback = null;

    public boolean isRecoverable = false;

    public VideoManagerLayout videoManager;
    public boolean clarityEnabled = false;

    public Handler messageHandler = new WeakHandler(new WeakHandler.Callback() {

        @Override
        public void handleMessage(Message msg) {
            PlaybackViewLayout.dispatchMessage(PlaybackViewLayout.this, msg);
        }

    });

    public String defaultServerAddress;

    public final void changeMode(int selectedCount) {
        Log.i(TAG, "mode:" + selectedCount);
        if (selectedCount == videoManager.getSplitCount()) {
            AppLog.info(TAG, "changeMode no change");
            return;
        }
        if (fishEyeController != null) {
            fishEyeController.close();
        }
        if (menuView != null) {
            menuView.hide();
        }
        this.stopAllRecording(true);
        if (videoManager == null) {
            return;
        }

        if (selectedCount == 1) {
            videoManager.toggleMaximize(videoManager.getSelectedView().getVideoWindowIndex());
        } else {
            contentView.clearRecords();
            if (videoManager.isMaximized()) {
                videoManager.toggleMaximize(videoManager.getSelectedView().getVideoWindowIndex());
            }
            VideoView selectedView = videoManager.getSelectedView();
            int viewState = selectedView.getPlayState();
            // Paused states fall back to normal play, the others keep their play direction
            if (viewState == 4609 || viewState == 4615) {
                viewState = 4608;
            }
            else if (viewState == 4616) {
                viewState = 4610;
            }
            else if (viewState == 4617) {
                viewState = 4611;
            }
            selectedView.setPlaying(true);
            setViewPlayState(selectedView, viewState);
            ServerBase serverClient = selectedView.getServerClient();
            int playerIndex = selectedView.getPlayerIndex();
            if (serverClient != null) {
                int channelCapacity = serverClient.getAnalogChannelCount() + serverClient.getIpChannelCount();
                int index = Math.min(selectedCount, channelCapacity);
                for (int i = 0; i < index; i++) {
                    VideoView videoView = videoManager.getVideoView(i);
                    if (videoView.getSelectState()) {
                        continue;
                    }
                    
                    if (videoView.getPlayerIndex() != -1) {
                        int prerecordTime = (int) (videoView.getCurrentTime() / 1000000);
                        if (prerecordTime == 0) {
                            prerecordTime = videoView.getStartTime();
                        }
                        boolean preCodeStream = videoView.getPreCodeStream();
                        requestPlayback(videoView.getServerClient(), videoView.getPlayerIndex(), videoView.getAudioState(), prerecordTime,
                                videoView.getStartTime() + 86399, false, videoView.getSequenceId(), preCodeStream, videoView.getEventType());
                    }
                    videoView.stop();
                    playerIndex++;
                    if (playerIndex > channelCapacity) {
                        playerIndex = 1;
                    }
                    videoView.setSequenceId(GlobalUnit.nextSequenceId());
                    playView(videoView, serverClient, playerIndex);
                    videoView.setPreCodeStream(true);
                    setViewPlayState(videoView, viewState);
                    videoView.setPlaying(true);
                    videoView.setEventType(selectedView.getEventType());
                }
            }
        }

        videoManager.resetLayout();
        videoManager.setSplitMode(selectedCount, false);

        if (selectedCount == 1) {
            VideoView selectedView = videoManager.getSelectedView();
            if (selectedView != null && selectedView.getServerClient() != null) {
                contentCallback.setServerClient(selectedView.getServerClient());
                contentCallback.setPlayerIndex(selectedView.getPlayerIndex());
            }
            contentView.clearRecords();
            contentView.moveTo(0, 0, false);
        }

        GlobalUnit.isTablet = videoManager.isSyncEnabled();
        switchOrientation(false);
        int reopenedPlayerIndex = 0;
        boolean preCodeStreamFlag = selectedCount == 1 && clarityEnabled && (GlobalUnit.retryTimes == 1);
        
        VideoView videoView;
        setVideoViewPlaySpeed(1);
        for (int i = 0; i < 16; i++) {
            videoView = videoManager.getVideoView(i);
            if (videoView == null) {
                continue;
            }
            
            int time = (int) (videoView.getCurrentTime() / 1000000);
            if (time == 0) {
                time = videoView.getStartTime();
            }
            if (videoView.getPlayerIndex() == -1) {
                videoView.setCurrentTime(0);
                continue;
            }
            
            if (i < selectedCount) {
                ServerBase serverClient = videoView.getServerClient();
                if (serverClient != null) {
                    if (videoView.getPreCodeStream() != preCodeStreamFlag) {
                        boolean isMainStream = preCodeStreamFlag;
                        if (!serverClient.hasSubStream(videoView.getPlayerIndex())) {
                            isMainStream = true;
                        }
                        if (videoView.getSelectState()) {
                            if ((serverClient.getServerType() == 10 || serverClient.getServerType() == 11) && videoView.getRecordList().size() > 0) {
                                reopenedPlayerIndex = videoView.getPlayerIndex();
                                requestPlayback(videoView.getServerClient(), videoView.getPlayerIndex(), videoView.getAudioState(), time,
                                        videoView.getStartTime() + 86399, false, videoView.getSequenceId(), isMainStream, videoView.getEventType());
                                videoView.resetDisplay();

                                videoView.setAudioState(false);
                                requestPlayback(videoView.getServerClient(), videoView.getPlayerIndex(), false, time,
                                        videoView.getStartTime() + 86399, true, videoView.getSequenceId(), isMainStream, videoView.getEventType());

                                int vViewState = videoView.getPlayState();
                                if (vViewState == 4610) {
                                    startFastPlay(serverClient, videoView.getPlayerIndex(), true, 9, videoView.getSequenceId(), time, videoView.getStartTime());
                                } else if (vViewState == 4611) {
                                    startFastPlay(serverClient, videoView.getPlayerIndex(), false, 9, videoView.getSequenceId(), time, videoView.getStartTime());
                                }
                            } else {
                                if (GlobalUnit.isTablet) {
                                    videoView.setCurrentTime(time * 1000000L);
                                }
                                videoView.resetDisplay();
                                videoView.setMoveDirectionType(5123);
                                searchRecords(serverClient, serverClient.getServerType(), videoView.getPlayerIndex(), videoView.getStartTime(),
                                        videoView.getStartTime() + 86399, videoView.getSequenceId(), videoView.getEventType());
                            }
                        } else {
                            if (GlobalUnit.isTablet) {
                                videoView.setCurrentTime(time * 1000000L);
                            }
                            videoView.resetDisplay();
                            videoView.setMoveDirectionType(5123);
                            searchRecords(serverClient, serverClient.getServerType(), videoView.getPlayerIndex(), videoView.getStartTime(),
                                    videoView.getStartTime() + 86399, videoView.getSequenceId(), videoView.getEventType());
                        }
                        videoView.setPreCodeStream(isMainStream);
                    }
                    else {
                        if (videoView.getAudioState()) {
                            ServerBase vServer = videoView.getServerClient();
                            if (serverClient.getServerType() == 6 || serverClient.getServerType() == 9) {
                                requestPlayback(serverClient, videoView.getPlayerIndex(), false, time,
                                        videoView.getStartTime() + 86399, false, videoView.getSequenceId(), videoView.getPreCodeStream(), videoView.getEventType());
                                videoView.setSequenceId(GlobalUnit.nextSequenceId());
                                requestPlayback(vServer, videoView.getPlayerIndex(), false, time,
                                        videoView.getStartTime() + 86399, true, videoView.getSequenceId(), preCodeStreamFlag, videoView.getEventType());
                            } else if (serverClient.getServerType() == 10 || serverClient.getServerType() == 11 || serverClient.getServerType() == 7) {
                                vServer.controlAudio(videoView.getPlayerIndex(), false, 0, 0);
                            }
                            videoView.setAudioState(false);
                        }
                    }
                    
                    if (selectedCount == 1 && videoView.getAbility() >= NotifyCallback.Ability.BASE_LEVEL
                            && (serverClient.getServerType() == 6 || serverClient.getServerType() == 9 || (!serverClient.hasSubStream(videoView.getPlayerIndex())))
                            && (videoView.getRenderModel() != 0)) {
                        videoView.resetRenderModel(true);
                    }

                    if (videoView.getRecordState()) {
                        videoView.stopRecord();
                    }
                    if (videoView.getSelectState()) {
                        setAudioSelect(false);
                        setTalkSelect(false);
                    }

                    updateRenderModel(videoView.getServerAddress(), false);
                }
            } else {
                DeviceInfo2 mDeviceNode = new DeviceInfo2();
                mDeviceNode.setServerAddress(videoView.getServerAddress());
                mDeviceNode.setChannel(videoView.getPlayerIndex());
                if (videoView.getServerClient() != null && videoView.getPlayerIndex() != reopenedPlayerIndex) {
                    requestPlayback(videoView.getServerClient(), videoView.getPlayerIndex(), videoView.getAudioState(), time,
                            videoView.getStartTime() + 86399, false, videoView.getSequenceId(), videoView.getPreCodeStream(), videoView.getEventType());

                    if (videoView.getRecordState()) {
                        videoView.stopRecord();
                    }
                    if (videoView.getAudioState()) {
                        videoView.setAudioState(false);
                    }
                    if (videoView.getSelectState()) {
                        setAudioSelect(false);
                        setTalkSelect(false);
                    }
                    videoView.setRecordList(new ArrayList<>());
                }
                videoView.setCurrentTime(0);
                videoView.setPreCodeStream(false);
                videoView.setVisibility(INVISIBLE);
                videoManager.releaseView(videoView);
            }
        }

        applyAutoLayout(selectedCount);

        VideoView selectedView = videoManager.getSelectedView();
        if (selectedView != null) {
            if (selectedCount == 1) {
                updateRecordList(selectedView.getRecordList(), selectedView.getRecordMode());
                int currentTime = (int) (selectedView.getCurrentTime() / 1000000);
                if (currentTime != 0) {
                    setPlaybackScale((int) (currentTime - contentView.getStartDate().getTime() / 1000));
                }
                setRecDate(selectedView.getServerClient());
            }
            refreshViewState();
        }
        applyTimeResponse(videoManager.getSelectedView().getCurrentTime() / 1000000, false);
    }
    
    public final void openBigImage(Activity activity, String imagePath) {
        ArrayList<ImageData> imageList = new ArrayList<>();
        List<ImageDayItem> dayItems = ImageFileUtils.loadDayItems(ImageFileUtils.getImageDir());
        
        int selectedIndex = 0;
        int currentIndex = 0;
        for (ImageDayItem dayItem : dayItems) {
            for (ImageDayItem.ImageItem item : dayItem.mList) {
                currentIndex++;
                ImageData data = new ImageData();
                data.strImagePath = item.mPath;
                data.strTitle = item.strInfo;
                imageList.add(data);
                if (TextUtils.equals(imagePath, item.mPath)) {
                    selectedIndex = currentIndex;
                }
            }
        }
        
        if (!TextUtils.isEmpty(imagePath)) {
            BigImageActivity.start(activity, imageList, selectedIndex, 2);
        } else {
            BigImageActivity.start(activity, imageList, 0, 2);
        }
    }
    
    public final void refreshViewState() {
        if (!contentView.isDragging()) {
            stopHelpers();
        }
        controlView.refresh();
        operationView.refresh();
        menuView.refresh();
        if (videoManager.getSelectedView() != null) {
            fishEyeController.setRecordState(videoManager.getSelectedView().getRecordState());
            menuView.setRecordState(videoManager.getSelectedView().getRecordState());
        }
    }

    public final void pausePlayback() {
        if (videoManager == null) {
            return;
        }
        VideoView videoView = videoManager.getSelectedView();
        if (videoView == null) {
            return;
        }
        if (videoView.getPlayerIndex() != -1 && hasPlayingView()) {
            if (videoView.getRecordList().size() == 0) {
                return;
            }
            setViewPlayState(videoView, 4609);
            videoView.setPlaying(false);
            // In synchronized playback the other unselected windows pause too
            if (GlobalUnit.isTablet) {
                int count = videoManager.getSplitCount();
                for (int i = 0; i < count; i++) {
                    VideoView otherView = videoManager.getVideoView(i);
                    if (otherView != null && !otherView.getSelectState()) {
                        setViewPlayState(otherView, 4609);
                        otherView.setPlaying(false);
                    }
                }
            }
        }
    }

    @Override
    public void onStateChanged() {
        ThreadUtils.runOnUiThread(new Runnable()
        {
            @Override
            public void run() {
                PlaybackViewLayout.refreshRecordState(PlaybackViewLayout.this);
            }
        });
    }

    public final void showViews() {
        titleBar.setVisibility(VISIBLE);
        videoManager.setFullScreen(false);
        controlView.setVisibility(VISIBLE);
        contentView.setVisibility(VISIBLE);
        operationView.setVisibility(VISIBLE);
    }

    @Override
    public void onPlayChannelChanged(final VideoView videoView, final ServerBase serverClient, final int playerIndex, final boolean moveDirection) {
        if (videoView == null || serverClient == null) {
            return;
        }
        videoView.setPlaying(true);
        int nTargetState = 4608;
        videoView.setPlaying(true);
        if (GlobalUnit.isTablet) {
            videoView.setCurrentTime(videoManager.getSyncTime(true, false));
            VideoView selectedView = videoManager.getSelectedView();
            if (selectedView != null) {
                nTargetState = selectedView.getPlayState();
            }
        }
        setViewPlayState(videoView, nTargetState);
        int playTimeStamp = videoView.getStartTime();
        int nSID = GlobalUnit.nextSequenceId();
        int eventType = videoView.getEventType();
        long currentTime = videoView.getCurrentTime();
        videoView.setSequenceId(nSID);
        playView(videoView, serverClient, playerIndex);
        videoView.setStartTime(playTimeStamp);
        videoView.setMoveDirectionType(5123);
        videoView.setPreCodeStream(videoView.getPreCodeStream());
        videoView.setEventType(eventType);
        videoView.setCurrentTime(currentTime);

        searchRecords(serverClient, serverClient.getServerType(), playerIndex, videoView.getStartTime(),
                videoView.getStartTime() + 86399, nSID, videoView.getEventType());
        videoView.resetDisplay();
        if (videoView.getSelectState()) {
            setRecDate(serverClient);
        }
    }

    @Override
    public void onRefresh() {
        refreshViewState();
    }

    public final void switchDevice(boolean keepMode) {
        if (videoManager == null) {
            return;
        }
        stopAllRecording(true);
        VideoView videoView = videoManager.getSelectedView();
        if (videoView == null) {
            return;
        }
        setVideoViewPlaySpeed(1);
        VideoView view = videoManager.getSelectedView();
        if (view == null) {
            return;
        }
        DeviceInfo2 node = getDeviceByAddress(view.getServerAddress(), false);
        if (node == null) {
            return;
        }
        String address = videoView.getServerAddress();
        boolean checkFlag;
        if (videoManager.getSplitCount() != 1) {
            ArrayList<DeviceInfo2> list = videoManager.getPlayerDevice();
            if (list != null && list.size() == 1) {
                checkFlag = true;
                address = list.get(0).getServerAddress();
            } else {
                checkFlag = false;
            }
        } else {
            checkFlag = true;
        }

        if (checkFlag) {
            if (node.getServerAddress().equals(address)) {
                playMultiChannels(false, node, keepMode);
            } else {
                playMultiChannels(true, node, keepMode);
            }
        } else {
            playMultiChannels(true, node, keepMode);
        }
    }
    
    public final void playSound() {
        if (SoundSettings.Companion.isSilentMode()) {
            AppLog.warn(TAG, "isSilentMode no audio");
            return;
        }
        
        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayer.create(context, RawRes.captureaudio);
            if (mediaPlayer == null) {
                mediaPlayer = MediaPlayer.create(context,
                        RawRes.captureaudio1);
            }
            if (mediaPlayer != null) {
                mediaPlayer.start();
            }
        } else {
            try {
                mediaPlayer.start();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                mediaPlayer.release();
                mediaPlayer = null;
                mediaPlayer = MediaPlayer.create(context, RawRes.captureaudio);
                if (mediaPlayer == null) {
                    mediaPlayer = MediaPlayer.create(context,
                            RawRes.captureaudio1);
                }
                if (mediaPlayer != null) {
                    mediaPlayer.start();
                }
            }
        }
    }
    
    public void resetOperations(boolean synchronization) {
        if (operationView != null) {
            operationView.reset();
        }
        if (menuView != null) {
            menuView.reset();
        }
    }

    @Override
    public void onResponse(String cmd, int errCode, String xmlMsg) {
        DebugLog.log("doorbelltest", "cmd = " + cmd + " ;;; errCode = " + errCode);
        String mSdCardStatus = "";
        SAXReader reader = new SAXReader();
        Document document = null;
        reader.setEncoding("UTF-8");
        if (cmd.equals("GetSdCardStatus")) {
            try {
                document = reader.read(new StringReader(xmlMsg));
                mSdCardStatus = document.getRootElement().element("sdCardInfo").element("status").getStringValue();
                if (mSdCardStatus.equals("unformat") || mSdCardStatus.equals("uninit")) {
                    showSdCardFormatDialog();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    public final void playChannel(String iServerNode, int iChannel, int lastSelectedVideoViewIndex, boolean saveFishEyeMode) {
        Log.i(TAG, "iChannel:" + iChannel);
        setVideoViewPlaySpeed(1);
        if (videoManager == null) {
            return;
        }

        String pvCurrentDate = contentView.getDateStr();
        setJumpTime(new Date(DateUtils.parseDate(pvCurrentDate)));
        messageHandler.sendEmptyMessageDelayed(4897, 200);

        VideoView iVideoView = null;
        boolean isMainMode = false;
        int iMode = videoManager.getSplitCount();
        DeviceInfo2 node = getDeviceByAddress(iServerNode, false);
        if (node == null) {
            return;
        }
        int deviceType = node.getDeviceType();

        if (deviceType != 6
                && deviceType != 9
                && deviceType != 10
                && deviceType != 11
                && node.getServerClient() != null
                && !node.getServerClient().supportsPlayback()) {
            ToastUtils.show(getResources().getString(StringRes.Playback_Not_Support_Playback));
            return;
        }
        videoManager.resetLayout();
        iVideoView = (lastSelectedVideoViewIndex == -1 ? videoManager.getSelectedView() : videoManager.getVideoView(lastSelectedVideoViewIndex));
        if (iVideoView == null) {
            return;
        }

        VideoView target = videoManager.findView(iChannel, iServerNode, true);
        if (target != null) {
            ToastUtils.show(getResources().getString(StringRes.Serverlist_Same_Channel));
            return;
        }
        switchOrientation(false);

        if (videoManager.isMaximized()) {
            videoManager.setMaximized(false);
        }

        if (GlobalUnit.isTablet) {
            int viewState = 0;
            if (iVideoView.getPlayerIndex() != -1 && iVideoView.getPlayState() != 4615) {
                viewState = iVideoView.getPlayState();
                if (viewState == 4616 || viewState == 4617 || viewState == 4609) {
                    resumePausedPlayback();
                }
            } else {
                if (iMode != 1) {
                    // Take over the play state of the first window that is already playing
                    boolean isDone = false;
                    for (int i = 0; i < iMode; i++) {
                        VideoView videoView = videoManager.getVideoView(i);
                        if (videoView == null) {
                            continue;
                        }
                        if (videoView.getSelectState()) {
                            continue;
                        }
                        if (videoView.getPlayerIndex() != -1 && videoView.getPlayState() != 4615) {
                            isDone = true;
                            viewState = videoView.getPlayState();
                            break;
                        }
                    }
                    if (!isDone) {
                        setViewPlayState(iVideoView, 4608);
                    } else {
                        setViewPlayState(iVideoView, viewState);
                    }
                } else {
                    setViewPlayState(iVideoView, 4608);
                }
            }
        }

        Log.i(TAG, "iVideoView.getPlayerIndex():" + iVideoView.getPlayerIndex());
        Log.i(TAG, "iVideoView.GetPlaybackTime().size() :" + iVideoView.getRecordList().size());

        int preRecordTime = 0;
        if (iVideoView.getPlayerIndex() != -1 && iVideoView.getRecordList().size() > 0) {
            preRecordTime = (int) (iVideoView.getCurrentTime() / 1000000);
            if (preRecordTime == 0) {
                preRecordTime = iVideoView.getStartTime();
            }

            requestPlayback(iVideoView.getServerClient(), iVideoView.getPlayerIndex(), iVideoView.getAudioState(), iVideoView.getStartTime(),
                    iVideoView.getStartTime() + 86399, false, iVideoView.getSequenceId(), iVideoView.getPreCodeStream(), iVideoView.getEventType());

            if (iVideoView.getRecordState()) {
                stopShortRecordWithTip(false, iVideoView);
            }

            if (iVideoView.getAudioState()) {
                iVideoView.setAudioState(false);
            }
            if (iVideoView.getSelectState()) {
                setTalkSelect(false);
                setAudioSelect(false);
                updateRecordList(new ArrayList<>(), iVideoView.getRecordMode());
            }
        }

        int iEventType = iVideoView.getEventType();
        videoManager.refreshLayout();
        videoManager.releaseView(iVideoView);
        iVideoView.setCurrentTime(0);
        contentView.clearRecords();
        operationView.setEventType(-1);
        iVideoView.setPlaying(true);

        int playerIndex = iChannel;
        iVideoView.setPlaying(true);

        if (node.getServerClient() == null) {
            return;
        }

        int nSID = GlobalUnit.nextSequenceId();
        playView(iVideoView, node.getServerClient(), playerIndex);

        isMainMode = iMode == 1 && GlobalUnit.retryTimes == 1 && clarityEnabled;
        if (!isMainMode) {
            if ((deviceType == 10 || deviceType == 11)
                    && !node.getServerClient().hasSubStream(playerIndex)) {
                isMainMode = true;
            }
        }
        
        boolean oldIsTable = GlobalUnit.isTablet;
        GlobalUnit.isTablet = videoManager.isSyncEnabled();
        if (!oldIsTable && GlobalUnit.isTablet) {
            int maxstarttime = videoManager.getMaxStartTime();
            iVideoView.setStartTime(maxstarttime);
            startSyncPlayback();
        }
        else if (!GlobalUnit.isTablet) {
            setViewPlayState(iVideoView, 4608);
        }
        
        if (iMode == 1) {
            setViewPlayState(iVideoView, 4608);
            if (saveFishEyeMode) {
                iVideoView.setCurrentTime(preRecordTime * 1000000L);
            }
        }
        else if(iMode == 4) {
            if (oldIsTable && GlobalUnit.isTablet) {
                iVideoView.setEventType(iEventType);
                setEventType(iEventType);
            }
        }
        iVideoView.setSequenceId(nSID);
        iVideoView.setPreCodeStream(isMainMode);
        searchRecords(node.getServerClient(), deviceType, playerIndex, iVideoView.getStartTime(), iVideoView.getStartTime() + 86399, nSID, iVideoView.getEventType());
        iVideoView.resetDisplay();
        if (iVideoView.getSelectState()) {
            setRecDate(node.getServerClient());
        }
        querySdCardStatus();
        refreshViewState();
    }
    
    public final void playDefaultChannel(long time) {
        Log.i(TAG, "PlayDefaultChannel time:" + time);
        if (channelIndexes.size() == 0 || defaultServerAddress == null || videoManager == null) {
            return;
        }
        
        videoManager.setSplitMode(1, false);
        DeviceInfo2 node = getDeviceByAddress(defaultServerAddress, false);
        if (node == null) {
            resetControls();
            return;
        }
        if (!node.isOnline()) {
            playPushRecord(time);
            return;
        }
        
        int deviceType = node.getDeviceType();
        
        if (deviceType == 7) {
            if (node.getServerClient() != null) {
                if (!node.getServerClient().supportsPlayback()) {
                    ToastUtils.show(getResources().getString(StringRes.Playback_Not_Support_Playback));
                    return;
                }
            }
        }

        if (node.getServerClient() == null) {
            return;
        }
        
        int iCount = 1;
        boolean isMainStream = false;
        if (time > 0) {
            iCount = channelIndexes.size();
            if (iCount > 4) {
                iCount = 4;
            }
            videoManager.setSplitMode(getSplitMode(iCount), false);
        }
        
        isMainStream = iCount == 1 && (GlobalUnit.retryTimes == 1) && clarityEnabled;
        VideoView videoView = null;
        Date date;
        int j = 0;
        int channelIndex = 0;
        for (int i = 0; i < iCount; i++) {
            channelIndex = channelIndexes.get(i) + 1;
            videoView = videoManager.getVideoView(j++);
            if (videoView == null) {
                continue;
            }
            setViewPlayState(videoView, 4608);
            videoView.setBoxBehavior(1, false);

            videoView.setPlaying(true);
            int nSID = GlobalUnit.nextSequenceId();
            videoView.setSequenceId(nSID);
            playView(videoView, node.getServerClient(), channelIndex);

            boolean preCodeStream = isMainStream;
            if (!isMainStream) {
                if ((deviceType == 10 || deviceType == 11)
                        && !node.getServerClient().hasSubStream(channelIndex)) {
                    preCodeStream = true;
                }
            }

            videoView.setPreCodeStream(preCodeStream);
            if (time != 0) {
                date = new Date(time);
                date.setHours(0);
                date.setMinutes(0);
                date.setSeconds(0);
                int stime = (int)(date.getTime() / 1000);
                videoView.setStartTime(stime);
                videoView.setCurrentTime(time * 1000);
                videoView.setPushTime(time * 1000);
            }

            searchRecords(node.getServerClient(), deviceType, channelIndex,
            		videoView.getStartTime(), videoView.getStartTime() + 86399, nSID, videoView.getEventType());
            videoView.resetDisplay();
            
            if (videoView.getSelectState()) {
                setRecDate(node.getServerClient());
            }
        }
    }
    
    public final void resetTimeline() {
        contentView.clearTimeline();
        menuView.clearTimeline();
    }
    
    public final boolean canPlayAudio() {
        if (videoManager == null) {
            return false;
        }
        VideoView videoView = videoManager.getSelectedView();
        if (videoView == null || !videoView.isPlaying()) {
            return false;
        }
        ServerBase serverNode = videoView.getServerClient();
        if (serverNode == null) {
            return false;
        }
        int savePlayIndex = videoView.getPlayerIndex();
        if (savePlayIndex == -1) {
            return false;
        }
        
        DeviceInfo2 mDeviceNode = getDeviceByAddress(videoView.getServerAddress(), true);
        if (mDeviceNode == null) {
            return false;
        }

        int nServerType = mDeviceNode.getDeviceType();
        boolean isClientType = serverNode.getServerType() == 9;
        if (nServerType == 6 || isClientType) {
            if (mDeviceNode.getAudioInCount() > 0
                    && mDeviceNode.getAudioOutCount() > 0
                    && savePlayIndex > mDeviceNode.getChannelCount() && savePlayIndex <= mDeviceNode.getChannelCount()) {
                ToastUtils.show(getResources().getString(StringRes.Live_View_No_Audio_Author));
                return false;
            }
        }
        
        if (nServerType == 10 || nServerType == 11) {
            if (!serverNode.hasAudioAuthority(savePlayIndex)) {
                ToastUtils.show(getResources().getString(StringRes.Configure_No_Authority));
                return false;
            }
        }
        
        return true;
    }
}
