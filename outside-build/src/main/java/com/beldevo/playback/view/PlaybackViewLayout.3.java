package com.beldevo.playback.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.constraintlayout.widget.ConstraintLayout;
import com.beldevo.push.bean.PushMessageInfo;
import com.beldevo.video.VideoManagerLayout;
import com.beldevo.video.VideoView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import unnamed.AppLog;
import unnamed.BackupItem;
import unnamed.BackupManager;
import unnamed.DeviceInfo2;
import unnamed.FishEyeControl;
import unnamed.GlobalUnit;
import unnamed.NotifyCallback;
import unnamed.NvrData;
import unnamed.PlaybackCloseListener;
import unnamed.PlaybackMenuPanel;
import unnamed.PlaybackRequest;
import unnamed.PlayerCallback;
import unnamed.RecordContent;
import unnamed.RecordQueryMessage;
import unnamed.SafeHandler;
import unnamed.ServerBase;
import unnamed.SpeedPlayRequest;
import unnamed.StringRes;
import unnamed.TipDialogBuilder;
import unnamed.ToastHelper;
import unnamed.ToastUtils;

@SuppressLint("NewApi")
public class PlaybackViewLayout extends ConstraintLayout implements PlayerCallback, NotifyCallback {
    private static final String TAG = "Playback-->";
    public Context context;
    public ReentrantLock m_pPlaybackSection = new ReentrantLock();
    public ArrayList<PlaybackRequest> m_pPlaybackList = new ArrayList<>();
    public NvrData m_myNvrData = null;
    public MediaPlayer m_mp = null;
    public PushMessageInfo m_PushMessageInfo = null;
    public RecordContent m_RecContent = null;
    public long dlTime = 0L;
    public boolean isEnableHighClarity = false;
    public int iEventType = 0;

    /**
     * Messages are forwarded to the static dispatchMessage together with this layout.
     */
    public Handler mHandle = new SafeHandler(new SafeHandler.Callback() {
        @Override
        public void handleMessage(Message msg) {
            PlaybackViewLayout.dispatchMessage(PlaybackViewLayout.this, msg);
        }
    });
    public PlaybackControlView controlView;

    public PlaybackOperationView operationView;

    public FishEyeControl fishEyeControl;

    public PlaybackContentView contentView;

    public PlaybackCloseListener eventListener;

    public PlaybackMenuPanel menuView;

    public VideoManagerLayout videoManager;

    public final void queueRequest(ServerBase ss, int deviceType, int iChannel, int iStartTime, int iEndTime, int iStreamType, int iEventType) {
        if (ss == null) {
            return;
        }

        // An empty or reversed range is widened to one second; start 1000 and end 1000 become end
        // 1001.
        if (iStartTime >= iEndTime) {
            iEndTime = iStartTime + 1;
        }

        {
            PlaybackRequest obj = new PlaybackRequest();
            obj.setChannel(iChannel);
            obj.setDeviceId(ss.getDeviceId());
            // m_pPlaybackList is shared, so it is only changed while m_pPlaybackSection is held.
            m_pPlaybackSection.lock();
            m_pPlaybackList.add(obj);
            m_pPlaybackSection.unlock();
        }

        int iThumbChan = 0;

        // The first test reads the deviceType argument and the second reads the server's own type,
        // so either one selects the mask-based packet.
        if ((deviceType == 6) || (ss.getDeviceType() == 9)) {
            // The channel is 1-based and becomes one bit of a mask; channel 1 gives 1, channel 3
            // gives 1 << 2 = 4.
            iThumbChan = iThumbChan | (1 << (iChannel - 1));

            try {
                RecordQueryMessage msg = new RecordQueryMessage();

                msg.type = 0x0002;
                msg.sequence = GlobalUnit.nextSequenceId();
                msg.channelMask = iThumbChan;
                msg.reserved = 0x0;
                msg.startTime = iStartTime;
                msg.endTime = iEndTime;
                msg.option = 0x0;
                msg.maxCount = -1;
                msg.mode = 0;

                ss.sendPacket(msg.toBytes());
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (deviceType == 10) {
            // These device types take a 0-based channel index, so channel 1 is sent as 0.
            ss.requestRecordList(iChannel - 1, iStartTime, iEndTime);
        } else if (deviceType == 7) {
            ss.requestRecordList(iChannel - 1, iStartTime, iEndTime);
        } else if (deviceType == 11) {
            ss.requestRecordList(iChannel - 1, iStartTime, iEndTime);
        } else if (deviceType == 13) {
            ss.requestRecordList(iChannel - 1, iStartTime, iEndTime);
        }
    }

    @Override
    public void onSelectedViewChanged(VideoView videoView) {
        if (videoView == null) {
            return;
        }
        // The audio state and view state are refreshed before the timeline is recalculated for the
        // new selection.
        setAudioSelect(videoView.getAudioState());
        refreshViewState();
        int curTime = videoView.getCurTime();
        // A view with no player (index -1) falls back to the playback date shown in contentView.
        if (videoView.getPlayerIndex() == -1) {
            curTime = 0;
        }
        if (curTime == 0) {
            curTime = (int) (contentView.getPlaybackDate().getTime() / 1000);
            videoView.setCurTime(curTime);
        }
        // curTime is in seconds and Date expects milliseconds. The setters then move the date to
        // local midnight of the same day, so 14:30:15 becomes 00:00:00.
        Date pbDate = new Date((long) curTime * 1000);
        pbDate.setHours(0);
        pbDate.setMinutes(0);
        pbDate.setSeconds(0);

        updateRecordList(videoView.getRecordList(), videoView.getRecordFlag());
        contentView.setPlaybackDate(pbDate);

        // getPlayTime is divided by 1000000 to get seconds, the same scale as pbDate.getTime() /
        // 1000.
        int iRecStartTime = (int) (videoView.getPlayTime() / 1000000);

        int offset = 0;
        if (iRecStartTime == 0) {
            offset = videoView.getCurTime();
            // With no record start, the scale is placed 12 hours (43200 s) after the view's
            // current time.
            offset = offset + 3600 * 12;
        } else {
            offset = iRecStartTime;
        }

        // The scale position is in seconds since local midnight of pbDate; a record starting at
        // 10:00 gives 36000.
        setPlaybackScale((int) (offset - pbDate.getTime() / 1000));
        // The record date is only refreshed once the view has a current time.
        if (videoView.getCurTime() != 0) {
            setRecDate(videoView.getServerClient());
        }
    }

    @Override
    public void onRecordData(int iDeviceIndex, byte[] data, int len, long iTimestamp, long nPtsTime) {
        if (videoManager != null)
            videoManager.writeRecordData(iDeviceIndex, data, len, iTimestamp, nPtsTime);
    }

    public final void showAdapterTips() {
        if (videoManager == null) return;
        VideoView videoView = videoManager.getSelectedView();
        if (videoView == null) {
            return;
        }
        // A view on the pre-code stream is switched back to normal clarity, with a network-adapter
        // tip.
        if (videoView.getPreCodeStream() == true) {
            switchClarity(false);
            ToastHelper.show(context, context.getString(StringRes.Guide_Video_NetWork_Adapter_Tips));
        }
    }

    /**
     * Sends a speed-play request whose format depends on the server's device type. The range is
     * widened to at least one second first, as in queueRequest.
     */
    public final void requestSpeedData(ServerBase server, int iChannel, boolean isCurrentSelect, int iMulSpeed, int multiRTime, int iStartTime, int iEndTime) {
        AppLog.write(TAG, "RequestSpeedData iChannel:" + iChannel + "  bForward:" + isCurrentSelect + "  iSpeedModel:" + iMulSpeed + ", iStartTime = " + iStartTime + ", iEndTime = " + iEndTime);
        if (server == null) {
            return;
        }

        if (iStartTime >= iEndTime) {
            iEndTime = iStartTime + 1;
        }

        int iDeviceType = server.getDeviceType();

        if ((iDeviceType == 6) || (server.getDeviceType() == 9)) {
            int sub = 0;
            if (isCurrentSelect) {
                sub = 1285;
            } else {
                sub = 1286;
            }

            int iThumbChan = 0;
            iThumbChan = iThumbChan | (1 << (iChannel - 1));

            // the device expects times relative to the start of the playback day
            int dayStart = (int) (contentView.getPlaybackDate().getTime() / 1000);
            // Example: with the day starting at local midnight, an absolute start at 08:00 becomes
            // 28800.
            iStartTime = iStartTime - dayStart;
            iEndTime = iEndTime - dayStart;

            server.requestSpeedPlay(sub, iThumbChan, iMulSpeed, multiRTime, iStartTime, iEndTime);
        } else if ((iDeviceType == 10)) {
            if (videoManager == null) return;
            VideoView videoView = videoManager.findVideoView(server.getDeviceId(), iChannel);

            if (videoView == null) return;

            int subType = 2059;

            SpeedPlayRequest msg = new SpeedPlayRequest();

            int iDayStartTime = videoView.getCurTime();

            // With forward play, the range ends at the last second of the day that starts at
            // curTime (curTime + 86399). Backward play instead ends at the day start, with
            // getCurDayStartTime converted from milliseconds to seconds.
            msg.endTime = iDayStartTime + 3600 * 24 - 1;

            if (!isCurrentSelect) {
                subType = 2061;
                msg.endTime = (int) (videoView.getCurDayStartTime() / 1000);
            }
            // The start time is stored as iStartTime * 1000.
            msg.startTime.set(iStartTime * 1000L);
            AppLog.write(TAG, "speed time = " + msg.startTime.get() / 1000000 + ", endTime = " + msg.endTime + ", bForward = " + isCurrentSelect + ", curTime = " + videoView.getCurTime() + ", curDayStartTime = " + videoView.getCurDayStartTime());
            try {
                server.sendCommand(subType, iChannel, msg.toBytes());
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (iDeviceType == 11) {
            int subType = 2;

            if (videoManager == null) return;
            VideoView videoView = videoManager.findVideoView(server.getDeviceId(), iChannel);

            if (videoView == null) return;

            if (isCurrentSelect) {
                subType = 1;
            }

            // This branch passes iChannel unchanged rather than as a bit mask. Forward play uses
            // subType 1, anything else uses 2.
            server.requestSpeedPlay(subType, iChannel, iMulSpeed, multiRTime, iStartTime, iEndTime);
        }
    }

    /**
     * With one view, the record content is bound to that view's server and player, the fisheye is
     * closed and thumbnails are requested again. With several views, thumbnails are only cleared.
     */
    @Override
    public void onViewLayoutChanged(VideoView currentVideoView) {
        if (videoManager == null) return;
        int eViewCount = videoManager.getViewCount();

        if (eViewCount == 1) {
            if (currentVideoView != null && currentVideoView.getServerClient() != null) {
                m_RecContent.setServerClient(currentVideoView.getServerClient());
                m_RecContent.setPlayerIndex(currentVideoView.getPlayerIndex());
            }
            contentView.clearThumbnail();
            stopFishEye(false);
            contentView.requestThumbnailData(0, 0, false);
        } else {
            contentView.clearThumbnail();
        }

        // High clarity is honoured only with a single view and when GlobalUnit.retryTimes is 1; in
        // every other case the preferred stream flag is false.
        boolean isEnablePreClarity = false;
        if (eViewCount == 1) {
            if (GlobalUnit.retryTimes == 1) {
                isEnablePreClarity = isEnableHighClarity;
            }
        }

        if (currentVideoView != null) {
            ServerBase ss = currentVideoView.getServerClient();
            if (ss == null) {
                return;
            }
            int index = currentVideoView.getPlayerIndex();
            if (index == -1) {
                return;
            }
            //update video state
            boolean playCommandStream = currentVideoView.getPreCodeStream();
            // Only device types 10 and 11 reopen the stream, and only when the view's stream flag
            // differs from the preferred one.
            if ((playCommandStream != isEnablePreClarity) && ((ss.getDeviceType() == 10) || (ss.getDeviceType() == 11))) {
                if (ss.isChannelAvailable(index)) {

                    int iRecStartTime = (int) (currentVideoView.getPlayTime() / 1000000);

                    int offset = 0;
                    if (iRecStartTime == 0) {
                        offset = currentVideoView.getCurTime();
                    } else {
                        offset = iRecStartTime;
                    }

                    sendCommand(currentVideoView.getServerClient(), index, currentVideoView.getAudioState(), offset, offset + 86400 - 1, false, currentVideoView.getVideoQuality(), playCommandStream, currentVideoView.getEventType());
                    // The stream is closed with the flag the view currently plays (false,
                    // playCommandStream) and reopened with the new one (true, isEnablePreClarity);
                    // the two calls must stay in this order.
                    sendCommand(currentVideoView.getServerClient(), index, currentVideoView.getAudioState(), offset, offset + 86400 - 1, true, currentVideoView.getVideoQuality(), isEnablePreClarity, currentVideoView.getEventType());

                    currentVideoView.startDecode();
                    int iViewPlayState = currentVideoView.getPlayState();
                    if (iViewPlayState == 4610) {
                        // The same offset is passed as start and end; requestSpeedData widens the
                        // end to offset + 1.
                        requestSpeedData(ss, index, true, 9, currentVideoView.getVideoQuality(), offset, offset);
                    } else if (iViewPlayState == 4611) {
                        requestSpeedData(ss, index, false, 9, currentVideoView.getVideoQuality(), offset, offset);
                    }

                    // The view's flag is updated only after both commands, so the comparison above
                    // sees the old stream until it has been swapped.
                    currentVideoView.setPreCodeStream(isEnablePreClarity);
                }
            }

            if (eViewCount == 1 && currentVideoView.getDecodeVersion() >= NotifyCallback.Version.MIN) {
                // Rendering is re-enabled only for a non-zero render model, when the device is
                // type 6 or 9 or the channel is not available.
                if (((ss.getDeviceType() == 6) || (ss.getDeviceType() == 9)) || (ss.isChannelAvailable(currentVideoView.getPlayerIndex())) == false) {
                    if (currentVideoView.getRenderModel() != 0) {
                        currentVideoView.setRenderEnabled(true);
                    }
                }
            }

            refreshViewState();
            updateRenderModel(currentVideoView.getServerAddress(), true);
        }
    }

    public final void applyEventType(int iEventType) {
        Log.i(TAG, "iEventType:" + iEventType);
        if (videoManager == null) return;
        stopAllRecording(true);
        setEventType(iEventType);
        setVideoViewPlaySpeed(1);
        int eViewCount = videoManager.getViewCount();
        // In single playback the loop runs once, on the selected view.
        boolean isonlySDCPlayBack = videoManager.isSinglePlayback();
        if (isonlySDCPlayBack) {
            eViewCount = 1;
        }

        // The centre time is divided by 1000000 to get seconds. On tablets this one time restarts
        // every view so they stay in step.
        long iCenterTime = (long) (videoManager.getCenterTime(true, false));
        iCenterTime = iCenterTime / 1000000;
        for (int i = 0; i < eViewCount; i++) {
            VideoView videoView = videoManager.getVideoView(i);
            if (isonlySDCPlayBack) {
                videoView = videoManager.getSelectedView();
            }
            // On phones only the selected view is restarted; on tablets every view is.
            if (videoView == null || (!(GlobalUnit.isTablet || videoView.getSelectState()) == true)) {
                continue;
            }
            ServerBase ss = videoView.getServerClient();
            if (ss == null) {
                continue;
            }
            if ((ss.getDeviceType() != 10) && (ss.getDeviceType() != 11)) {
                continue;
            }
            int index = videoView.getPlayerIndex();
            // This stop command runs before setEventType below, so it carries the view's old event
            // type and matches the stream already open.
            sendCommand(ss, index, videoView.getAudioState(), videoView.getCurTime(), videoView.getCurTime() + 86400 - 1, false, videoView.getVideoQuality(), videoView.getPreCodeStream(), videoView.getEventType());
            videoView.stopDecode();
            videoView.setEventType(iEventType);
            videoView.setSequenceId(GlobalUnit.nextSequenceId());
            videoView.setMoveDirectionType(5123);
            int iViewPlayState = videoView.getPlayState();
            int iRecStartTime = (int) (videoView.getPlayTime() / 1000000);
            if (GlobalUnit.isTablet) {
                iRecStartTime = (int) iCenterTime;
            }
            // The end is the last second of the view's day, curTime + 86399.
            int iRecEndTime = videoView.getCurTime() + 86399;

            // A view without records is reset, parked in state 4615 and left not playing, with the
            // seek position at its play time.
            if (videoView.getRecordList().size() == 0) {
                //Filter the item without record
                videoView.resetRecord();
                setViewPlayState(videoView, 4615);
                videoView.setSpeed(5);
                videoView.setSeekTime(videoView.getPlayTime());
                videoView.setPlaying(false);
                videoView.refreshView();
            } else {
                boolean isExist = videoView.hasEventRecord(iEventType);
                if (isExist == true) {//exist current event type record
                    // These paused states map to their playing counterparts: 4609 and 4615 to
                    // 4608, 4616 to 4610, 4617 to 4611. Any other state is kept.
                    if (iViewPlayState == 4609
                            || iViewPlayState == 4615) {
                        setViewPlayState(videoView, 4608);
                        videoView.setPlaying(true);
                    } else if (iViewPlayState == 4616) {
                        setViewPlayState(videoView, 4610);
                        videoView.setPlaying(true);
                    } else if (iViewPlayState == 4617) {
                        setViewPlayState(videoView, 4611);
                        videoView.setPlaying(true);
                    }
                    // The state is read again because the branch above may have changed it.
                    iViewPlayState = videoView.getPlayState();
                    sendCommand(ss, index, videoView.getAudioState(), iRecStartTime, iRecEndTime, true, videoView.getVideoQuality(), videoView.getPreCodeStream(), videoView.getEventType());
                    if (iViewPlayState == 4610) {//multi speed
                        requestSpeedData(ss, index, true, 9, videoView.getVideoQuality(), iRecStartTime, iRecEndTime);
                    } else if (iViewPlayState == 4611) {//multi speed
                        requestSpeedData(ss, index, false, 9, videoView.getVideoQuality(), iRecStartTime, iRecEndTime);
                    }
                    contentView.clearThumbnail();
                    Log.i(TAG, "RequestThumbnailData 6 iStartTime:" + 0 + "  iEndTime:" + 0);
                    contentView.requestThumbnailData(0, 0, false);
                } else {
                    videoView.setPlaying(false);
                    setViewPlayState(videoView, 4615);
                    videoView.clearDisplay();
                    contentView.clearThumbnail();
                }

                // Only the selected view updates the shared record list and control state.
                if (videoView.getSelectState() == true) {
                    refreshViewState();
                    updateRecordList(videoView.getRecordList(), videoView.getRecordFlag());
                    if (videoView.getRecordList().size() > 0) {
                        videoView.setPlaying(true);
                    }
                }

            }
        }
    }

    /**
     * Restarts every unselected view that has a player, aligned to the shared timeline. Nothing
     * happens with a single view or in single playback.
     */
    public final void restoreUnselectedViews() {
        if (this.videoManager == null) return;
        int viewCount = videoManager.getViewCount();
        if (viewCount == 1) return;
        if (videoManager.isSinglePlayback()) return;
        int iCurrentTime = videoManager.getMaxStartTime();
        int iOffSetTime = 0;
        long curRecTime = (long) (videoManager.getCenterTime(true, false));
        iOffSetTime = (int) (curRecTime / 1000000 - iCurrentTime);
        // A centre time of 0 means there is nothing to align to, so playback resumes at the start
        // of the day.
        if (curRecTime == 0) {
            iOffSetTime = 0;
        }
        // Wraps the offset into the range 0..86400 so it stays within one day; for example -3600
        // becomes 82800. A value of exactly 86400 is left as it is.
        while (iOffSetTime < 0) {
            iOffSetTime = iOffSetTime + 86400;
        }

        while (iOffSetTime > 86400) {
            iOffSetTime = iOffSetTime - 86400;
        }

        for (int i = 0; i < viewCount; i++) {//disable unselected
            VideoView videoView = videoManager.getVideoView(i);
            if (videoView == null) {
                continue;
            }
            // Selected views and views without a player are left untouched.
            if (videoView.getPlayerIndex() == -1 || videoView.getSelectState()) {
                continue;
            }
            ServerBase myNvr = videoView.getServerClient();
            int index = videoView.getPlayerIndex();
            sendCommand(myNvr, index, videoView.getAudioState(), videoView.getCurTime(), videoView.getCurTime() + 86400 - 1, false, videoView.getVideoQuality(), videoView.getPreCodeStream(), videoView.getEventType());
            videoView.setSequenceId(GlobalUnit.nextSequenceId());
            setViewPlayState(videoView, 4608);

            // A view on a different day than iCurrentTime is restarted and its record list queried
            // again for that day. A view on the same day resumes at iCurrentTime plus the shared
            // offset.
            if (iCurrentTime != videoView.getCurTime()) {
                playView(videoView, myNvr, index);
                queueRequest(myNvr, myNvr != null ? myNvr.getDeviceType() : 0, index, iCurrentTime, iCurrentTime + 86400 - 1, videoView.getVideoQuality(), videoView.getEventType());
            } else {
                videoView.setEventType(operationView.getEventType());
                sendCommand(myNvr, index, videoView.getAudioState(), iCurrentTime + iOffSetTime, iCurrentTime + 86400 - 1, true, videoView.getVideoQuality(), videoView.getPreCodeStream(), videoView.getEventType());
            }
        }
    }

    public final void stopFishEye(boolean isBackToMain) {
        if (fishEyeControl != null) {
            fishEyeControl.close();
        }
    }

    /**
     * Restores every pending backup except the last IPC backup, then clears the pending list. Only
     * for device type 7 with an active player is the disk queried, with this class receiving the
     * answer in onDiskStatus.
     */
    public final void restoreBackupAndSync() {
        List<BackupItem> list = contentView.getNeedRestoreNvrBackup();
        if (!list.isEmpty()) {
            for (BackupItem item : list) {
                if (item.identify.equals(contentView.getLastIPCBackupIdentify()))
                    continue;

                BackupManager.getInstance().restore(item.identify);
            }
            contentView.clearNeedRestoreBackup();
        }
        if (videoManager == null) {
            return;
        }
        VideoView videoView = videoManager.getSelectedView();
        if (videoView == null) {
            return;
        }
        ServerBase ss = videoView.getServerClient();
        if (ss == null) {
            return;
        }
        if (ss.getDeviceType() != 7) {
            return;
        }
        if (videoView.getPlayerIndex() == -1) {
            return;
        }
        ss.queryDiskState(this);

        syncPlaybackTime(iEventType);
    }

    /**
     * Render model 6 only toggles cruise and leaves the model alone. Model 5 is applied only if
     * switchOrientation(true) succeeds; otherwise the controls are set back to the view's current
     * model.
     */
    public final void changeRenderModel(int renderModel, boolean isAutoCruise) {
        VideoView videoView = videoManager.getSelectedView();
        if (videoView == null) {
            return;
        }
        if (renderModel == 6 && videoView.getRenderModel() != 0) {
            videoView.setAutoCruise(isAutoCruise);
            if (isAutoCruise) {
                videoView.startCruise();
            } else {
                videoView.stopCruise();
            }

        } else if (renderModel == 5) {
            boolean result = switchOrientation(true);
            if (result == true) {
                videoView.setRenderModel(renderModel);
            } else {
                fishEyeControl.setRenderModel(videoView.getRenderModel());
                menuView.setRenderModel(videoView.getRenderModel());
                ToastUtils.show(getResources().getString(StringRes.No_Support));
            }
        } else {
            int iPreRenderModel = videoView.getRenderModel();
            videoView.setRenderModel(renderModel);
            // Leaving model 0 turns cruise on in the view, fisheye control and menu; returning to
            // 0 stops cruise.
            if (iPreRenderModel == 0 && renderModel != 0) {
                fishEyeControl.setAutoCruise(true);
                menuView.setAutoCruise(true);
                videoView.setAutoCruise(true);
                videoView.startCruise();
            } else if (iPreRenderModel != 0 && renderModel == 0) {
                videoView.stopCruise();
            }
            switchOrientation(false);
        }
    }

    /**
     * Nothing is closed while the menu is showing. A running backup or ready content asks for
     * confirmation; otherwise playback stops and the listener is told to close.
     */
    public final void checkStopState() {
        if (menuView != null && menuView.isShowing()) {
            return;
        }
        boolean isBackup = BackupManager.getInstance().isBackingUp();
        if (isBackup || isContentReady()) {
            confirmStopAll();
        } else {
            if (videoManager != null) {
                videoManager.stopAll();
            }
            if (eventListener != null)
                eventListener.onClose();
        }
    }

    /**
     * A view at model 0 picks its model from the server's render type: type 2 keeps model 0
     * without cruise, any other type gives model 1 with cruise. The fisheye control and menu are
     * then synced from the view.
     */
    public final void initRenderModel() {
        if (videoManager != null) {
            VideoView videoView = videoManager.getSelectedView();
            if (videoView != null) {
                videoView.setTouchState(true);
                if (videoView.getRenderModel() == 0) {
                    int renderType = videoView.getServerClient().getRenderType(videoView.getPlayerIndex());
                    boolean isAutoCruise = false;
                    int renderModel = 0;
                    if (renderType == 2) {
                        renderModel = 0;
                        isAutoCruise = false;
                    } else {
                        renderModel = 1;
                        isAutoCruise = true;
                    }
                    videoView.setAutoCruise(isAutoCruise);
                    videoView.setRenderModel(renderModel);
                }
                fishEyeControl.setRenderModel(videoView.getRenderModel());
                menuView.setRenderModel(videoView.getRenderModel());
                fishEyeControl.setAutoCruise(videoView.getAutoCruise());
                menuView.setAutoCruise(videoView.getAutoCruise());

                if (videoView.getAutoCruise()) {
                    videoView.startCruise();
                }

                if (videoView.getRenderModel() == 5) {
                    switchOrientation(true);
                }
            }
        }
    }

    public final void requestPlaybackSpeed(boolean isSpeedUpOrDown) {
        if (videoManager == null) return;
        VideoView videoView = videoManager.getSelectedView();
        if (videoView == null) {
            return;
        }
        if (videoView.getPlayerIndex() == -1 || !hasPlayingView()) {
            return;
        }

        int iControlBarState = controlView.getPlayState();
        // No speed change is made from these control-bar states.
        if (iControlBarState == 4609
                || iControlBarState == 4617
                || iControlBarState == 4616
                || iControlBarState == 4615) {
            return;
        }

        List<PlaybackRequest> recList = videoView.getRecordList();
        if (recList.size() == 0) {//Filter the item without record
            return;
        }

        int recordFlag = videoView.getRecordFlag();
        if (recordFlag == 7) {
            return;
        }

        // Recording is stopped before the speed changes, and a toast explains that recording is
        // not possible during speed play.
        if (videoView.getRecordState()) {
            ToastUtils.show(getResources().getString(StringRes.Playback_Cannot_Record));
            stopAllRecording(false);
        }

        // Speeding up uses state 4608 with speed 6; slowing down uses 4611 with speed 9.
        int iMoveDirection = 4608;
        int iMulSpeed = 6;
        if (isSpeedUpOrDown == false) {
            iMoveDirection = 4611;
            iMulSpeed = 9;
        }
        setVideoViewPlaySpeed(1);
        setViewPlayState(videoView, iMoveDirection);

        int eViewCount = videoManager.getViewCount();
        // Tablets take the manager's centre time; phones take the selected view's display time.
        long iCenterTime = (long) (videoManager.getCenterTime(false, true));
        if (!GlobalUnit.isTablet) {
            iCenterTime = videoView.getDisplayTime();
        }
        for (int i = 0; i < eViewCount; i++) {//change state
            VideoView videoInfo = videoManager.isSinglePlayback() ? videoManager.getSelectedView() : videoManager.getVideoView(i);
            if (videoInfo == null || (!(GlobalUnit.isTablet || videoInfo.getSelectState()) == true)) {
                continue;
            }
            setViewPlayState(videoInfo, iMoveDirection);
            if (videoInfo.getRecordList().size() == 0) {
                continue;
            }
            ServerBase ss = videoInfo.getServerClient();

            if (ss == null) {
                continue;
            }
            int iSubIndex = videoInfo.getVideoQuality();
            int iRecStartTime = (int) (iCenterTime / 1000000);
            // A start earlier than the view's day start is pushed 60 s later; start 990 with
            // curTime 1000 becomes 1050.
            iRecStartTime = (iRecStartTime < videoInfo.getCurTime()) ? (iRecStartTime + 60) : iRecStartTime;
            int iRecEndTime = videoInfo.getCurTime();

            if (iMulSpeed == 6) {//quick
                videoInfo.stopDecode();
                int iDeviceType = ss.getDeviceType();
                boolean isAudio = videoInfo.getAudioState();
                if ((iDeviceType == 6) || (ss.getDeviceType() == 9)) {
                    sendLegacyCommand(ss, videoInfo.getPlayerIndex(), isAudio, false, iRecStartTime, videoInfo.getCurTime() + 86400 - 1, iSubIndex, videoInfo.getPreCodeStream(), videoInfo.getEventType());
                } else if (iDeviceType == 10) {
                    boolean preCodeStream = videoInfo.getPreCodeStream();
                    int index = videoInfo.getPlayerIndex();
                    int eventType = videoInfo.getEventType();
                    // Device type 10 closes the stream (false) and reopens it (true) over the same
                    // range.
                    sendCommand(ss, index, isAudio, iRecStartTime, iRecEndTime + 86400 - 1, false, iSubIndex, preCodeStream, eventType);
                    sendCommand(ss, videoInfo.getPlayerIndex(), isAudio, iRecStartTime, iRecEndTime + 86400 - 1, true, iSubIndex, preCodeStream, videoInfo.getEventType());
                    videoInfo.startDecode();
                } else if (iDeviceType == 11) {
                    int subIndex = 3;
                    ss.requestSpeedPlay(subIndex, videoInfo.getPlayerIndex(), iMulSpeed, iSubIndex, iRecStartTime, iRecEndTime + 86400 - 1);
                }
            } else {//back quick
                videoInfo.stopDecode();
                requestSpeedData(ss, videoInfo.getPlayerIndex(), false, iMulSpeed, iSubIndex, iRecStartTime, iRecEndTime + 86400 - 1);
                videoInfo.startDecode();
            }
        }
    }

    @Override
    public void onDiskStatus(String oldPassword, String method) {
        // Only "unformat" and "uninit" lead to the format prompt; other values are ignored.
        if (method.equals("unformat") || method.equals("uninit")) {
            showFormatDialog();
        }
    }

    public final void showFormatDialog() {
        // The dialog and view updates run through mHandle rather than on the caller's thread.
        mHandle.post(new Runnable() {

            @Override
            public void run() {

                VideoView videoView = getVideoManager(PlaybackViewLayout.this).getSelectedView();
                if (videoView != null) {
                    videoView.setPlaying(false);
                    videoView.refreshView();
                }
                new TipDialogBuilder(getContext())
                        .setMessage(getResources().getString(StringRes.TF_Format_Error_UnFormat)).setCancelable(false)
                        .setConfirmText(getResources().getString(StringRes.Configure_Alarm_Trigger_OK))
                        .setCancelText(getResources().getString(StringRes.Free_Version_Alert_Cancel))
                        .setCallback(new TipDialogBuilder.Callback() {

                            @Override
                            public void onCommit() {
                                DeviceInfo2 item = findDeviceItem(PlaybackViewLayout.this, getSavedServerAddress(PlaybackViewLayout.this), false);

                                if (item == null) {
                                    return;
                                }

                                if (item.getClient() == null) {
                                    return;
                                }

                                // Device type 13 formats through a named request, type 7 through
                                // formatDisk.
                                if (item.getDeviceType() == 13) {
                                    item.getClient().sendRequest("FormatSdCard", "FormatSdCard", "", null);
                                } else if (item.getDeviceType() == 7) {
                                    item.getClient().formatDisk();
                                }
                                ToastHelper.show(getAppContext(PlaybackViewLayout.this), getResources().getString(StringRes.TF_Format_Success));
                            }

                            @Override
                            public void onCancel() {

                            }
                        })
                        .show();

            }
        });
    }

    public final void refreshRecDate() {
        if (videoManager == null) {
            return;
        }
        VideoView videoView = videoManager.getSelectedView();
        if (videoView != null) {
            setRecDate(videoView.getServerClient());
        }
    }
}
