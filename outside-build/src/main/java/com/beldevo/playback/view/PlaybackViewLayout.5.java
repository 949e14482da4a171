package com.beldevo.playback.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import com.beldevo.push.PushPlayInfo;
import com.beldevo.push.bean.PushMessageInfo;
import com.beldevo.video.VideoManagerLayout;
import com.beldevo.video.VideoView;
import com.beldevo.view.CommonTitleBarView;
import java.util.ArrayList;

import unnamed.AppLog;
import unnamed.Channel;
import unnamed.DeviceInfo2;
import unnamed.DeviceManager;
import unnamed.FishEyeController;
import unnamed.FishEyeMenuView;
import unnamed.GlobalUnit;
import unnamed.IdRes;
import unnamed.LayoutRes;
import unnamed.NotifyCallback;
import unnamed.PlaybackHelper;
import unnamed.RotationSensorHelper;
import unnamed.ScreenUtils;
import unnamed.ServerBase;
import unnamed.StringRes;
import unnamed.ThreadUtils;
import unnamed.ToastUtils;
import unnamed.VideoManageCallback;
import unnamed.WeakHandler;

/**
 * 回放主界面
 */
@SuppressLint("NewApi")
public class PlaybackViewLayout extends ConstraintLayout implements VideoManageCallback, NotifyCallback {
    /**
     * 待返回的截图回调数
     */
    public int layoutState = 0;
    /**
     * 当前context
     */
    public Context context;
    /**
     * 子界面管理器
     */
    public VideoManagerLayout videoManager;
    /**
     * 标题，顶部导航栏
     */
    public CommonTitleBarView titleBar;
    public PlaybackControlView controlView;
    public PlaybackOperationView operationView;
    /**
     * 横屏鱼眼菜单
     */
    public FishEyeMenuView menuView;
    /**
     * 竖屏鱼眼控制
     */
    public FishEyeController fishEyeController;
    /**
     * 推送信息
     */
    public PushMessageInfo pushInfo = null;
    /**
     * 根布局
     */
    public ConstraintLayout overlayLayout = null;
    public boolean clarityEnabled = false;
    public int eventType = 0;
    /**
     * 是否自动播放
     */
    public boolean autoStart = false;
    public RotationSensorHelper orientationHelper;
    public PlaybackContentView contentView;

    /**
     * Every message goes to processMessage. This class posts 4885 from postVideoMessage and 5889
     * from reconnectDisconnected.
     */
    public Handler messageHandler = new WeakHandler(new WeakHandler.Callback() {
        @Override
        public void handleMessage(Message message) {
            PlaybackViewLayout.processMessage(PlaybackViewLayout.this, message);
        }
    });
    public long jumpTimeSeconds = 0L;
    public PlaybackHelper contentCallback = null;
    public boolean isRecoverable = false;
    public final Object lock = new Object();

    public final void initTitleBar() {
        String title = this.getResources().getString(StringRes.Playback_Remote);
        this.titleBar = (CommonTitleBarView)this.overlayLayout.findViewById(IdRes.playback_title);
        this.titleBar.setTitle(title).setOnBackClickListener((View v) -> this.onViewClicked(v));
        View panelView = this.overlayLayout.findViewById(IdRes.iv_tyco_quick_panel);
        panelView.setVisibility(View.GONE);
        panelView = this.overlayLayout.findViewById(IdRes.iv_tyco_panel_list);
        panelView.setOnClickListener((View v) -> this.showNotice(v));
        // The panel list is shown only while GlobalUnit.isAddingChannel is set; the quick panel is
        // always hidden.
        if(GlobalUnit.isAddingChannel) {
            panelView.setVisibility(View.VISIBLE);
            return;
        }

        panelView.setVisibility(View.GONE);
    }

    public final void stopAllPlayers() {
        VideoView video_view;
        if(this.videoManager == null) {
            return;
        }

        int selectedPlayerIndex = this.videoManager.getSplitCount();
        ServerBase session;
        boolean isReplaced = true;
        if(this.videoManager.isSingleScreen()) {
            isReplaced = false;
        }

        for(int i = 0; i < selectedPlayerIndex; ++i) {
            // With one split, or in single-screen mode, the selected view is handled instead of
            // the view at index i.
            if(isReplaced && selectedPlayerIndex != 1) {
                video_view = this.videoManager.getVideoView(i);
            }
            else {
                video_view = this.videoManager.getSelectedView();
            }

            if(video_view == null) {
                continue;
            }

            int playerIndex = video_view.getPlayerIndex();
            if(playerIndex == -1) {
                continue;
            }

            if(video_view.getSelectState()) {
                this.setAudioSelect(false);
            }

            if(video_view.getRecordState()) {
                this.stopShortRecordWithTip(false, video_view);
            }

            boolean isAudioOn = video_view.getAudioState();
            // Current time is kept in microseconds, as set in applyTimeResponse, so dividing by
            // 1,000,000 gives seconds. The end time is the start plus 86,399, one second short of
            // a full day: a start of 0 gives an end of 86399.
            int startTimestamp = (int)(video_view.getCurrentTime() / 1000000L);
            this.requestPlayback(video_view.getServerClient(), playerIndex, isAudioOn, startTimestamp, video_view.getStartTime() + 86399, false, video_view.getSessionId(), video_view.getPreCodeStream(), video_view.getEventType());
            session = video_view.getServerClient();
            if(isAudioOn && session != null) {
                // These server types need audio turned off explicitly after the stop request. Type
                // 7 also drops its buffered data.
                if(session.getServerType2() == 10 || session.getServerType2() == 11 || session.getServerType2() == 7) {
                    session.requestAudio(video_view.getPlayerIndex(), false, 0, 0);
                }

                if(session.getServerType2() == 7) {
                    video_view.clearBuffer();
                }
            }

            video_view.setAudioState(false);
        }
    }

    @Override
    public void onCaptureResult(String path, String info) {
        // Only an empty path counts as a failed capture; a null path counts as success. The sound
        // plays once, when the last pending callback counted in capture() arrives and succeeded.
        int isValid = path != null && path.equals("") ? 0 : 1;
        --this.layoutState;
        if(this.layoutState == 0 && isValid != 0) {
            this.playSound();
        }
    }

    public final void initVideoManager() {
        this.videoManager = (VideoManagerLayout)this.overlayLayout.findViewById(IdRes.playback_video);
        this.videoManager.setVideoManageCallback(this);
        this.videoManager.initViews();
        // Starts with a single view.
        this.videoManager.setSplitMode(1, false);
    }

    public final void stopPlayback() {
        if(!this.canPlayAudio()) {
            AppLog.warn("Playback-->", "stop failed");
            return;
        }

        VideoView video_view = this.videoManager.getSelectedView();
        ServerBase session = video_view.getServerClient();
        int playerIndex = video_view.getPlayerIndex();
        int serverType = this.getDeviceByAddress(video_view.getServerAddress(), true).getServerType();
        // For these server types, audio is switched off by stopping the stream and restarting it
        // without audio under a fresh sequence id. Types 10, 11, 7 and 13 turn audio off directly.
        if(serverType != 10 && serverType != 11 && serverType != 7 && serverType != 13) {
            this.requestPlayback(session, playerIndex, false, (int)(video_view.getCurrentTime() / 1000000L), video_view.getStartTime() + 86399, false, video_view.getSessionId(), video_view.getPreCodeStream(), video_view.getEventType());
            int newSession = GlobalUnit.nextSequenceId();
            video_view.setSessionId(newSession);
            this.requestPlayback(session, playerIndex, false, (int)(video_view.getCurrentTime() / 1000000L), video_view.getStartTime() + 86399, true, newSession, video_view.getPreCodeStream(), video_view.getEventType());
        }
        else {
            session.requestAudio(playerIndex, false, 0, 0);
        }

        this.setAudioSelect(false);
        video_view.setAudioState(false);
        video_view.resetAudio();
    }

    public final void initPlayback(long timeSeconds) {
        // inflate with a non-null root attaches the layout to this view and returns the root, so
        // overlayLayout is this layout itself.
        this.overlayLayout = (ConstraintLayout)LayoutInflater.from(this.context).inflate(LayoutRes.view_playback_layout, this);
        DeviceManager.instance.addListener(this, true);
        this.initTitleBar();
        this.initVideoManager();
        this.initControlView();
        this.initContentView(timeSeconds);
        this.initOperationView();
        this.initHelpers();
        // This must run after the title bar, control, content and operation views exist, because
        // hideControls uses all of them.
        this.updateOrientation(ScreenUtils.isLandscape());
        // With isTablet set, applyTimeResponse seeks every view rather than only the selected one.
        GlobalUnit.isTablet = true;
        this.playDefaultChannel(timeSeconds);
        for(DeviceInfo2 device : DeviceManager.instance.getDeviceList(true)) {
            DeviceInfo2 activeDevice = DeviceManager.instance.findDevice(device.getDataId(), false);
            if(activeDevice == null || activeDevice.getSession() == null || !activeDevice.isActive()) {
                continue;
            }

            // Only active devices of server types 10, 11 and 7 that have a session get their items
            // fetched.
            if(activeDevice.getServerType() != 10 && activeDevice.getServerType() != 11 && activeDevice.getServerType() != 7) {
                continue;
            }

            activeDevice.getSession().getItems();
        }

        this.querySdCardStatus();
        this.orientationHelper = new RotationSensorHelper(this.context, new RotationSensorHelper.Listener() {
            @Override
            public void onRotationChanged(float[] matrix) {
                // Orientation 2 is landscape. The Y and minus-X axes are remapped so the matrix
                // follows the turned screen.
                if(PlaybackViewLayout.this.getResources().getConfiguration().orientation == 2) {
                    SensorManager.remapCoordinateSystem(matrix, 2, 129, matrix);
                }

                // Index 9 requires the 16-element 4x4 form of the rotation matrix. Elements 0, 1,
                // 4, 5, 8 and 9 are the first two columns of the three rotation rows, so both of
                // those axes change sign.
                matrix[0] = -matrix[0];
                matrix[1] = -matrix[1];
                matrix[4] = -matrix[4];
                matrix[5] = -matrix[5];
                matrix[8] = -matrix[8];
                matrix[9] = -matrix[9];
                VideoView videoView = PlaybackViewLayout.getVideoManager(PlaybackViewLayout.this).getSelectedView();
                if(videoView == null) {
                    return;
                }

                videoView.setRotationMatrix(matrix);
            }
        });
    }

    public final void restartRecordPlayback() {
        if(this.videoManager == null) {
            return;
        }

        VideoView video_view = this.videoManager.getSelectedView();
        if(video_view == null) {
            return;
        }

        ServerBase session = video_view.getServerClient();
        if(session == null) {
            return;
        }

        // Only sessions of server type 7 are restarted here.
        if(session.getServerType2() != 7) {
            return;
        }

        int playerIndex = video_view.getPlayerIndex();
        if(playerIndex == -1) {
            return;
        }

        boolean isAudioOn = video_view.getAudioState();
        // eventType receives the current position in seconds, which the stop request below uses as
        // its start time.
        this.eventType = (int)(video_view.getCurrentTime() / 1000000L);
        this.requestPlayback(video_view.getServerClient(), playerIndex, isAudioOn, this.eventType, video_view.getStartTime() + 86399, false, video_view.getSessionId(), video_view.getPreCodeStream(), video_view.getEventType());
        session.setPlaybackCallback(null);
        int playState = video_view.getPlayStatus();
        // Maps each state to its paired state; other states pass through unchanged.
        // applyTimeResponse treats 4610 with 4616, and 4611 with 4617, as one mode each.
        if(playState == 4610) {
            playState = 4616;
        }
        else if(playState == 4611) {
            playState = 4617;
        }
        else if(playState == 4608) {
            playState = 4609;
        }

        this.setViewPlayState(video_view, playState);
    }

    public boolean isContentReady() {
        return this.contentView.isReady();
    }

    public final void stopAllRecording(boolean withTip) {
        VideoView[] videoViewArr = this.videoManager.getAllPlayer();
        boolean isRecording = false;

        for(int i = 0; i < videoViewArr.length; ++i) {
            VideoView videoView = videoViewArr[i];
            if(videoView != null && videoView.getRecordState()) {
                this.setViewStopped(false, videoView);
                isRecording = true;
            }
        }

        if(withTip && isRecording) {
            ToastUtils.showRes(StringRes.LiveView_Record_Stop_Tips);
        }
    }

    public void reconnectDisconnected() {
        VideoManagerLayout videoManagerLayout = this.videoManager;
        if(videoManagerLayout == null) {
            return;
        }

        int count = videoManagerLayout.getSplitCount();
        for(int i = 0; i < count; ++i) {
            VideoView videoView = this.videoManager.getVideoView(i);
            if(videoView == null) {
                continue;
            }

            String serverAddress = videoView.getServerAddress();
            if(serverAddress == null || TextUtils.isEmpty(serverAddress)) {
                continue;
            }

            DeviceInfo2 deviceInfo = this.getDeviceByAddress(serverAddress, true);
            // Only views whose device can no longer be found are posted as message 5889 to
            // processMessage.
            if(deviceInfo != null) {
                continue;
            }

            Message msg = this.messageHandler.obtainMessage();
            msg.obj = videoView;
            msg.what = 5889;
            this.messageHandler.sendMessage(msg);
        }
    }

    public final void stopShortRecordWithTip(boolean withTip, VideoView videoView) {
        Log.i("Playback-->", "stopShortRecordWithTip");
        this.setViewStopped(false, videoView);
        ToastUtils.showRes(StringRes.LiveView_Record_Stop_Tips);
    }

    @Override
    public boolean onSlideChannel(VideoView videoView, int state, boolean isRecording) {
        if(videoView == null) {
            return false;
        }

        // Any state other than 1 is accepted without switching channels.
        if(state == 1) {
            int channelIndex0 = videoView.getPlayerIndex();
            if(channelIndex0 == -1) {
                return false;
            }
            DeviceInfo2 deviceInfo = this.getDeviceByAddress(videoView.getServerAddress(), true);
            if(deviceInfo != null && deviceInfo.getSession() != null) {
                int channelIndex1;
                if(isRecording) {
                    // Channels are 1-based, and the total includes the session's extra channels.
                    // The flag steps forward, otherwise backward, wrapping at both ends: with 8
                    // channels, forward from 8 gives 1 and backward from 1 gives 8.
                    channelIndex1 = channelIndex0 == deviceInfo.getTotalChannelCount() + deviceInfo.getSession().getExtraChannelCount() ? 1 : channelIndex0 + 1;
                }
                else {
                    channelIndex1 = channelIndex0 == 1 ? deviceInfo.getTotalChannelCount() + deviceInfo.getSession().getExtraChannelCount() : channelIndex0 - 1;
                }

                this.switchOrientation(false);
                this.playChannel(videoView.getServerAddress(), channelIndex1, -1, true);
                return true;
            }

            return false;
        }

        return true;
    }

    public final void playMultiChannels(boolean isScreenMode, DeviceInfo2 deviceInfo, boolean isSwitchDirection) {
        if(deviceInfo != null && deviceInfo.getSession() != null && this.videoManager != null) {
            if(deviceInfo.getServerType() == 0) {
                return;
            }

            // Paging forward continues from the highest channel on screen, and paging back
            // continues from the lowest.
            int channelIndex = isSwitchDirection ? this.videoManager.getMaxPlayerIndex() : this.videoManager.getMinPlayerIndex();
            int playBackingChannelNum = this.videoManager.getPlayChsCount();
            // Outside screen mode, paging stops with a tip when every channel of the device, extra
            // channels included, is already playing.
            if(!isScreenMode && deviceInfo.getTotalChannelCount() + deviceInfo.getSession().getExtraChannelCount() <= playBackingChannelNum) {
                ToastUtils.showText(this.getResources().getString(StringRes.LiveView_Device_All_Playing));
                return;
            }

            int layoutGridCount = this.videoManager.getSplitCount();
            int selectedStartTime = 0;
            for(int i = 0; i < layoutGridCount; ++i) {
                VideoView oldgroupView = this.videoManager.getVideoView(i);
                if(layoutGridCount == 1) {
                    oldgroupView = this.videoManager.getSelectedView();
                }

                if(oldgroupView == null) {
                    continue;
                }

                int oldPlayerIndex = oldgroupView.getPlayerIndex();
                ServerBase oldgroupSession = oldgroupView.getServerClient();
                if(oldPlayerIndex != -1 && oldgroupSession != null) {
                    if(oldgroupView.getRecordState()) {
                        oldgroupView.stopRecord();
                    }

                    if(oldgroupView.getAudioState()) {
                        oldgroupView.setAudioState(false);
                    }

                    if(oldgroupView.getSelectState()) {
                        this.setAudioSelect(false);
                        this.setRecordSelect(false);
                    }

                    if(oldgroupView.getSelectState()) {
                        selectedStartTime = oldgroupView.getStartTime();
                    }

                    // As in stopPlayback, the call with false ends the stream under the old
                    // session id before the view is reset.
                    this.requestPlayback(oldgroupSession, oldPlayerIndex, oldgroupView.getAudioState(), oldgroupView.getStartTime(), oldgroupView.getStartTime() + 86399, false, oldgroupView.getSessionId(), oldgroupView.getPreCodeStream(), oldgroupView.getEventType());
                }

                this.videoManager.resetVideoView(oldgroupView);
            }

            // Falls back to the content view's date when no selected view supplied a start time.
            // getTime() is in milliseconds, so 1,700,000,000,000 becomes 1,700,000,000 seconds.
            int curTimeSeconds = selectedStartTime == 0 ? (int)(this.contentView.getPlaybackDate().getTime() / 1000L) : selectedStartTime;
            int totalChannelCount = deviceInfo.getTotalChannelCount() + deviceInfo.getSession().getExtraChannelCount();
            // Screen mode always starts a fresh page at channel 1, going forward.
            if(isScreenMode) {
                isSwitchDirection = true;
                channelIndex = 0;
            }

            int playCount;
            // playCount is the smaller of the grid size and the device's channel count, so a
            // 4-channel device on a 9-view grid fills only four views.
            if(totalChannelCount >= layoutGridCount) {
                playCount = layoutGridCount;
            }
            else {
                playCount = totalChannelCount;
            }

            ArrayList<Integer> channelNos = new ArrayList<>();
            // 越界时从另一端开始
            int firstChannel = (isSwitchDirection ? 1 : -1) + channelIndex;
            // With 16 channels, moving forward from channel 16 gives 17 here, so counting restarts
            // from 0 and yields 1 to 4 for four views. Moving back from channel 1 gives 0, so
            // counting restarts from 17 and yields 16, 15, 14, 13.
            if(firstChannel > totalChannelCount) {
                channelIndex = 0;
            }
            else if(firstChannel <= 0) {
                channelIndex = totalChannelCount + 1;
            }

            for(int i = 0; i < playCount; ++i) {
                channelIndex += isSwitchDirection ? 1 : -1;
                // Stops at either end instead of wrapping again, so a page can hold fewer than
                // playCount channels. Moving forward from channel 14 of 16 yields only 15 and 16.
                if(channelIndex > totalChannelCount || channelIndex <= 0) {
                    break;
                }

                channelNos.add(channelIndex);
            }

            for(int i = 0; i < channelNos.size(); ++i) {
                // Backward pages were collected in descending order. Reading them reversed puts
                // the channels in ascending order across the views, for example 13, 14, 15, 16.
                int channelNo = isSwitchDirection ? channelNos.get(i).intValue() : channelNos.get(channelNos.size() - 1 - i).intValue();
                VideoView videoView = layoutGridCount == 1 ? this.videoManager.getSelectedView() : this.videoManager.getVideoView(i);
                if(videoView == null) {
                    continue;
                }

                videoView.setTimeUpdateEnabled(true);
                this.setViewPlayState(videoView, 4608);
                videoView.setTimeUpdateEnabled(true);
                ServerBase session = deviceInfo.getSession();
                this.playView(videoView, session, channelNo);
                int sessionId = GlobalUnit.nextSequenceId();
                videoView.setSessionId(sessionId);
                // The pre-coded stream is used only for a single view with clarity enabled and
                // retryTimes equal to 1.
                videoView.setPreCodeStream(playCount == 1 && this.clarityEnabled && GlobalUnit.retryTimes == 1);
                int serverType;
                if(session != null) {
                    serverType = session.getServerType2();
                }
                else {
                    serverType = 0;
                }

                int endTime = curTimeSeconds + 86399;
                this.startRemotePlayback(session, serverType, channelNo, curTimeSeconds, endTime, sessionId, videoView.getEventType());
                videoView.showLoading();
                if(videoView.getSelectState()) {
                    this.setRecDate(session);
                    this.setRecordSelect(false);
                }
            }

            this.refreshViewState();
        }
    }

    public final void postVideoMessage(VideoView videoView) {
        Message msg = this.messageHandler.obtainMessage();
        msg.obj = videoView;
        msg.what = 4885;
        this.messageHandler.sendMessage(msg);
    }

    public final void onPlaybackTimeUpdate(long tsInSeconds) {
        this.applyTimeResponse(tsInSeconds, true);
    }

    @Override
    public void onCameraStatus(int arg1, int arg2, int arg3) {
        if(this.videoManager != null) {
            this.videoManager.updateCameraStatus(arg1, arg2, arg3);
        }
    }

    public final void refreshChannelViews(DeviceInfo2 deviceInfo) {
        if(this.videoManager == null) {
            return;
        }

        if(deviceInfo != null && deviceInfo.getSession() != null) {
            int totalChannelCount = this.videoManager.getSplitCount();
            VideoView videoView = this.videoManager.getVideoView(0);
            boolean isPushMode;
            // Push mode means a single view is already showing the channel named in PushPlayInfo
            // on this device. pushInfo must then be non-null.
            if(videoView != null && totalChannelCount == 1 && videoView.getServerAddress().equals(deviceInfo.getServerAddress()) && videoView.getPlayerID().equals(PushPlayInfo.playerId) && videoView.getPlayerIndex() == PushPlayInfo.channelIndex) {
                isPushMode = true;
            }
            else {
                isPushMode = false;
            }

            if(isPushMode) {
                totalChannelCount = deviceInfo.getTotalChannelCount();
                totalChannelCount = this.getSplitMode(totalChannelCount);
                this.videoManager.setSplitMode(totalChannelCount, false);
                for(int i = 0; i < totalChannelCount; ++i) {
                    // Session channels are looked up 1-based, so view i takes channel i + 1.
                    this.pushInfo.RelationVideoChannels.add(deviceInfo.getSession().getChannelInfo(i + 1).getChannelId());
                }

                this.playPushRecord(0L);
            }

            // Every index below the count must have a view here.
            for(int i = 0; i < totalChannelCount; ++i) {
                VideoView chanelView = this.videoManager.getVideoView(i);
                if(chanelView.getServerAddress() == null || !chanelView.getServerAddress().equals(deviceInfo.getServerAddress())) {
                    continue;
                }

                int newIndex = deviceInfo.getSession().findChannelIndex(Channel.parseId(chanelView.getPlayerID()));
                // A result of 0 leaves the view's stored index unchanged.
                if(newIndex == 0) {
                    continue;
                }

                chanelView.setPlayerIndex(newIndex);
            }

            totalChannelCount = this.videoManager.getSplitCount();
            if(this.videoManager.isSingleScreen() || totalChannelCount == 1) {
                videoView = this.videoManager.getSelectedView();
                if(videoView == null) {
                    return;
                }

                int playChannel = videoView.getPlayerIndex();
                if(playChannel < 0 || videoView.getServerAddress() == null || !videoView.getServerAddress().equals(deviceInfo.getServerAddress())) {
                    return;
                }

                // Rebinds the view to the device's current session and a fresh sequence id before
                // restarting its stream.
                videoView.setServerClient(deviceInfo.getSession());
                int sessionId = GlobalUnit.nextSequenceId();
                videoView.setSessionId(sessionId);
                this.startRemotePlayback(deviceInfo.getSession(), deviceInfo.getServerType(), playChannel, videoView.getStartTime(), videoView.getStartTime() + 86399, sessionId, videoView.getEventType());
                videoView.showLoading();
            }
            else {
                for(int i = 0; i < totalChannelCount; ++i) {
                    videoView = this.videoManager.getVideoView(i);
                    if(videoView != null) {
                        int playChannel = videoView.getPlayerIndex();
                        if(playChannel >= 0 && videoView.getServerAddress() != null && videoView.getServerAddress().equals(deviceInfo.getServerAddress())) {
                            videoView.setServerClient(deviceInfo.getSession());
                            int sessionId = GlobalUnit.nextSequenceId();
                            videoView.setSessionId(sessionId);
                            this.startRemotePlayback(deviceInfo.getSession(), deviceInfo.getServerType(), playChannel, videoView.getStartTime(), videoView.getStartTime() + 86399, sessionId, videoView.getEventType());
                            videoView.showLoading();
                        }
                    }
                }
            }

            this.refreshViewState();
        }
    }

    public void handleConfigChange(Configuration configuration) {
        this.updateOrientation(configuration.orientation == 2);
    }

    public final void applyTimeResponse(long tsInSeconds, boolean isTimeResponse) {
        Log.i("Playback-->", "TimeResponse:" + tsInSeconds + "   转化；" + GlobalUnit.newDateFormat("yyyy-MM-dd HH:mm:ss").format(Long.valueOf(1000L * tsInSeconds)));
        if(this.videoManager == null) {
            return;
        }

        if(this.videoManager.getSelectedView() == null) {
            return;
        }

        VideoView videoView;
        int viewCount = this.videoManager.getSplitCount();
        for(int i = 0; i < viewCount; ++i) {
            if(!this.videoManager.isSingleScreen() && viewCount != 1) {
                videoView = this.videoManager.getVideoView(i);
            }
            else {
                videoView = this.videoManager.getSelectedView();
            }

            if(videoView == null) {
                continue;
            }

            // Off tablet, only the selected view seeks. initPlayback sets isTablet, so normally
            // every view does.
            if(!GlobalUnit.isTablet && !videoView.getSelectState()) {
                continue;
            }

            ServerBase videoSession = videoView.getServerClient();
            if(videoSession == null) {
                continue;
            }

            int playerIndex = videoView.getPlayerIndex();
            if(playerIndex == -1) {
                continue;
            }

            // Recording is stopped before the stream is torn down for the seek.
            this.stopAllRecording(true);
            int playState = this.controlView.getPlayState();
            int startTime = videoView.getStartTime();
            boolean isAudioOn = videoView.getAudioState();
            int endTime = startTime + 86399;
            this.requestPlayback(videoSession, playerIndex, isAudioOn, startTime, endTime, false, videoView.getSessionId(), videoView.getPreCodeStream(), videoView.getEventType());
            videoView.clearBuffer();
            if(!videoSession.hasPlaybackRight(playerIndex)) {
                // The pause call takes a 0-based channel, hence the minus one.
                this.pauseChannelPlayer(videoView.getServerAddress(), videoView.getPlayerIndex() - 1);
            }
            else if(isTimeResponse && (tsInSeconds - startTime > videoView.getRecordEndOffset() || videoView.getRecordEndOffset() == 0L)) {
                videoView.resetPlayer();
                videoView.setCacheFrameCount(5);
                videoView.setCurrentTime(tsInSeconds * 1000000L);
                videoView.setTimeUpdateEnabled(false);
                videoView.showNoRecordTip();
                this.setVideoViewPlaySpeed(1);
                this.setViewPlayState(videoView, 4615);
            }
            else {
                // The paired states 4610/4616 and 4611/4617 flush the buffer and cache only 5
                // frames; any other state caches 30.
                if(playState != 4610 && playState != 4616 && playState != 4611 && playState != 4617) {
                    videoView.setCacheFrameCount(30);
                }
                else {
                    videoView.clearBuffer();
                    videoView.setCacheFrameCount(5);
                }

                // After the seek the paired states collapse back: 4616 resumes as 4610, 4617 as
                // 4611, and anything else restarts as 4608.
                if(playState != 4610 && playState != 4616) {
                    if(playState != 4611 && playState != 4617) {
                        this.requestPlayback(videoSession, playerIndex, videoView.getAudioState(), (int)tsInSeconds, endTime, true, videoView.getSessionId(), videoView.getPreCodeStream(), videoView.getEventType());
                        this.setViewPlayState(videoView, 4608);
                    }
                    else {
                        if(videoSession.getServerType2() != 10 && videoSession.getServerType2() != 11) {
                            this.requestRemoteData(videoSession, playerIndex, videoView.getAudioState(), (int)tsInSeconds, endTime, true, videoView.getSessionId(), videoView.getPreCodeStream(), videoView.getEventType(), false, true);
                        }
                        else {
                            this.requestRemoteData(videoSession, playerIndex, videoView.getAudioState(), (int)tsInSeconds, endTime, true, videoView.getSessionId(), videoView.getPreCodeStream(), videoView.getEventType(), false, true);
                        }

                        this.setViewPlayState(videoView, 4611);
                    }
                }
                else {
                    this.requestRemoteData(videoSession, playerIndex, videoView.getAudioState(), (int)tsInSeconds, endTime, true, videoView.getSessionId(), videoView.getPreCodeStream(), videoView.getEventType(), true, true);
                    this.setViewPlayState(videoView, 4610);
                }

                videoView.showLoading();
                videoView.setTimeUpdateEnabled(true);
                // Stored in microseconds, matching the division used when stopping streams.
                videoView.setCurrentTime(tsInSeconds * 1000000L);
                if(videoView.getSelectState()) {
                    this.refreshViewState();
                }
            }
        }
    }

    public void releaseResources2() {
        int jumpCount = 0;
        // Sleeps about 99 ms in 1 ms steps on the calling thread before stopping. An interrupt is
        // printed and the wait continues.
        while(++jumpCount < 100) {
            try {
                Thread.sleep(1L);
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        this.stopAllChannels();
        this.stopSelectedPlayback();
        this.videoManager.release();
        this.contentView.release();
        if(this.contentCallback != null) {
            this.contentCallback.release();
            // Cleared so a second call does not release the helper again.
            this.contentCallback = null;
        }
    }

    public void handleLoginResult(ServerBase session, DeviceInfo2 device, int result) {
        // The result is handled on the UI thread. Result 0 also loads the device items; 0 or 13
        // applies the device; 3 or 12296 applies its address. Both of those stop listening, and
        // other results keep the listener registered.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(result == 0) {
                    session.getItems();
                }

                if(result == 0 || result == 13) {
                    DeviceManager.instance.removeListener(PlaybackViewLayout.this);
                    PlaybackViewLayout.applyDevice(PlaybackViewLayout.this, device);
                }

                if(result == 3 || result == 12296) {
                    DeviceManager.instance.removeListener(PlaybackViewLayout.this);
                    PlaybackViewLayout.applyServerAddress(PlaybackViewLayout.this, device.getServerAddress());
                }
            }
        });
    }

    public final void updateRenderModel(String isSingleMode, boolean isChecked) {
        if(this.videoManager != null && isSingleMode != null) {
            boolean isTabletMode = this.videoManager.isSingleScreen();
            int viewCount = isTabletMode ? 1 : this.videoManager.getSplitCount();
            for(int i = 0; i < viewCount; ++i) {
                VideoView videoView = this.videoManager.getVideoView(i);
                if(isTabletMode) {
                    videoView = this.videoManager.getSelectedView();
                }

                if(videoView == null || videoView.getServerClient() == null || videoView.getServerClient().getFishEyeMode(videoView.getPlayerIndex()) == 0) {
                    continue;
                }

                // Unless isChecked, only views whose server address equals isSingleMode are
                // updated.
                if(!isChecked && !videoView.getServerAddress().equals(isSingleMode)) {
                    continue;
                }

                // Render model 0 pushes the defaults for the fish-eye type into both controls.
                // Otherwise the selected view takes its mode and cruise setting from the control
                // shown for the current orientation.
                if(videoView.getRenderModel() == 0) {
                    if(this.fishEyeController != null) {
                        if(this.getFishEyeType() == 2) {
                            this.fishEyeController.setDisplayMode(0);
                            this.menuView.setDisplayMode(0);
                            this.fishEyeController.setCruiseEnabled(false);
                            this.menuView.setCruiseEnabled(false);
                        }
                        else {
                            this.fishEyeController.setDisplayMode(1);
                            this.menuView.setDisplayMode(1);
                            this.fishEyeController.setCruiseEnabled(true);
                            this.menuView.setCruiseEnabled(true);
                        }
                    }
                }
                else if(videoView.getSelectState()) {
                    if(ScreenUtils.isLandscape()) {
                        videoView.setRenderModel(this.menuView.getDisplayMode());
                        videoView.setAutoCruise(this.menuView.isCruiseEnabled());
                    }
                    else {
                        videoView.setRenderModel(this.fishEyeController.getDisplayMode());
                        videoView.setAutoCruise(this.fishEyeController.isCruiseEnabled());
                    }
                }
            }
        }
    }

    public void setVideoPlayEnabled(boolean enabled) {
        if(this.videoManager != null) {
            this.videoManager.setPlayEnabled(enabled);
        }
    }

    public void stopPlaybackSession() {
        this.videoManager.restoreViews();
        this.videoManager.setPlayEnabled(true);
        this.resumeAllViews();
        this.videoManager.resumeRender();
        if(this.autoStart) {
            this.contentView.resumeAutoPlay();
        }
    }

    public final void hideControls() {
        this.titleBar.setVisibility(View.GONE);
        this.videoManager.setFullScreen(true);
        this.controlView.setVisibility(View.GONE);
        this.contentView.setVisibility(View.GONE);
        this.operationView.setVisibility(View.GONE);
    }

    public final void capture() {
        if(this.videoManager == null) {
            return;
        }

        boolean isInvalid = false;
        if(GlobalUnit.isOnline) {
            // One onCaptureResult is expected per playing channel, so the sound plays after the
            // last capture of the batch.
            layoutState = this.videoManager.getPlayChsCount();
            isInvalid = this.videoManager.captureAll();
        }
        else if(this.videoManager.getSelectedIndex() == -1) {
            return;
        }
        else {
            layoutState = GlobalUnit.loginMode;
            isInvalid = this.videoManager.captureSelected();
        }

        AppLog.info("Playback-->", "operation--->capture-m_bSegModeScreenShot=" + GlobalUnit.isOnline);
        if(isInvalid) {
            ToastUtils.showText(this.getResources().getString(StringRes.NO_Use_Tip2));
        }
    }

    public void resumePlayback() {
        // Saved before stopping so stopPlaybackSession can resume auto play.
        this.autoStart = this.contentView.isAutoPlay();
        if(this.videoManager != null) {
            this.videoManager.pauseRender();
        }

        this.stopAllPlayers();
        this.releaseResources();
    }

    public final void setViewPlayState(VideoView videoView, int state) {
        if(videoView != null) {
            videoView.setPlayStatus(state);
        }

        // The control bar only mirrors the selected view's state.
        if(this.controlView != null && videoView != null && videoView.getSelectState()) {
            this.controlView.setPlayState(state);
        }
    }

    public void pausePlayback() {
        this.pauseAllPlayback();
    }

    public final void updateOrientation(boolean isLandscape) {
        if(this.videoManager != null) {
            // Rendering is paused before resources are released. Landscape hides the bars and
            // shows video full screen.
            this.videoManager.pauseRender();
        }

        this.releaseResources();
        if(!isLandscape) {
            this.showViews();
        }
        else {
            this.hideControls();
        }

        if(this.videoManager != null) {
            VideoView videoView = this.videoManager.getSelectedView();
            if(videoView != null) {
                this.setRecDate(videoView.getServerClient());
            }
        }
    }
}
