package com.beldevo.playback.view;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.constraintlayout.widget.ConstraintLayout;
import com.beldevo.video.VideoManagerLayout;
import com.beldevo.video.VideoView;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.locks.ReentrantLock;

import unnamed.AppLog;
import unnamed.ContentCallback;
import unnamed.DeviceUtil;
import unnamed.FishEyeController;
import unnamed.GlobalUnit;
import unnamed.PlaybackMenuView;
import unnamed.RecordInfo;
import unnamed.RemoteRequest;
import unnamed.SafeHandler;
import unnamed.ServerBase;
import unnamed.ServerEventListener;
import unnamed.StringRes;
import unnamed.TimelineSegment;
import unnamed.ToastUtils;
import unnamed.VideoViewListener;

@SuppressLint("NewApi")
public class PlaybackViewLayout extends ConstraintLayout implements ServerEventListener,
        VideoViewListener {
    /**
     * Held while pendingItems is searched or changed in removeRemoteRequest.
     */
    public ReentrantLock listLock = new ReentrantLock();
    public ArrayList<RemoteRequest> pendingItems = new ArrayList<>();
    public Handler messageHandler = new SafeHandler(new SafeHandler.Callback() {
        @Override
        public void handleMessage(Message msg) {
            PlaybackViewLayout.onHandlerMessage(PlaybackViewLayout.this, msg);
        }
    });
    public ContentCallback contentCallback = null;
    public long lastClickTime = 0L;
    public boolean enableHighTimeline = false;
    public boolean enableAutoStart = false;
    public VideoManagerLayout videoManager;
    public PlaybackMenuView menuView;
    public PlaybackOperationView operationView;
    public PlaybackControlView controlView;
    public PlaybackContentView contentView;
    public FishEyeController fishEyeController;

    public final void applyRecordList(ServerBase serverBase, ArrayList<RecordInfo> recordList, int channelNo, boolean bExchangeChannelNo) {
        if (serverBase == null || recordList == null) {
            return;
        }
        // Seconds since the epoch from the device clock, until a type-0 record replaces it.
        int currentTime = (int) (System.currentTimeMillis() / 1000);
        ArrayList<TimelineSegment> timelineList = new ArrayList<>();
        int earliestRecordTime = 0;
        int latestRecordTime = 0;
        int baseTime = 0;
        int channelType = 0;
        // With channel exchange, the channel is resolved per record. The checks after the loop use
        // the channel of the last record that got this far.
        int channel = !bExchangeChannelNo ? channelNo : -1;
        int dropLatestRecordTime = 0;
        VideoView videoview = null;
        for (int i = 0; i < recordList.size(); i++) {
            RecordInfo recordInfo = recordList.get(i);
            if (recordInfo == null) {
                continue;
            }
            // A record of type 0 carries the current server time
            if (recordInfo.recordType == 0) {
                currentTime = recordInfo.endTime;
                continue;
            }
            if (bExchangeChannelNo) {
                channel = serverBase.getChannelNo(recordInfo.channelInfo.channelId);
                if (channel <= 0) {
                    continue;
                }
            }
            // A base time of 0 means no view has been resolved yet. The first record whose channel
            // maps to a view fixes the view, its stream id and its day start for all later
            // records. Records before that one are skipped.
            if (baseTime == 0) {
                videoview = videoManager.findVideoView(serverBase.getServerAddress(), channel);
                if (videoview == null) {
                    continue;
                }
                channelType = videoview.getStreamId();
                baseTime = videoview.getDayStartTime();
                // Play time is in microseconds, so dividing by 1000000 gives seconds, and
                // subtracting the day start gives the offset into the day. For example, a play
                // time of 1700003600000000 with a day start of 1700000000 gives 3600, which is one
                // hour in. A play time of 0 means there is no position and gives offset 0.
                dropLatestRecordTime = (int) (videoview.getPlayTime() / 1000000L - (long) baseTime);
                if (videoview.getPlayTime() == 0) {
                    dropLatestRecordTime = 0;
                }
                // Wraps the offset into 0..86400 so that a position from another day still lands
                // on this day's timeline. The value 86400 itself is kept.
                while (dropLatestRecordTime < 0) {
                    dropLatestRecordTime += 86400;
                }
                while (dropLatestRecordTime > 86400) {
                    dropLatestRecordTime -= 86400;
                }
            }

            // Record bounds become seconds from the day start, clamped to 0..86400. A record that
            // started the day before therefore begins at 0.
            int earliestRecordTime2 = recordInfo.startTime - baseTime;

            int latestRecordTime2 = recordInfo.endTime - baseTime;
            if (earliestRecordTime2 < 0) {
                earliestRecordTime2 = 0;
            }
            if (latestRecordTime2 > 86400) {
                latestRecordTime2 = 86400;
            }

            // An open record ends at the current server time
            if (latestRecordTime2 <= 0) {
                latestRecordTime2 = currentTime - baseTime;
            }

            if (earliestRecordTime > earliestRecordTime2) {
                earliestRecordTime = earliestRecordTime2;
            }
            if (latestRecordTime < latestRecordTime2) {
                latestRecordTime = latestRecordTime2;
            }
            long startTime = earliestRecordTime2;
            long endTime = latestRecordTime2;
            timelineList.add(new TimelineSegment(startTime, endTime, DeviceUtil.getRecordColor(serverBase, recordInfo.recordType)));
        }
        boolean preCodeStream = false;
        if (videoview != null) {
            preCodeStream = videoview.getPreCodeStream();
            videoview.setTimelineData(timelineList);
            // Only the selected view updates the shared record list, through the handler. The
            // message carries the same list that was set on the view.
            if (videoview.getSelectState()) {
                Message updateTLMsg = messageHandler.obtainMessage();
                updateTLMsg.obj = timelineList;
                updateTLMsg.what = 4871;
                messageHandler.sendMessage(updateTLMsg);
            }
        }
        if (removeTaskFlag(serverBase.getServerAddress(), channel)) {
            return;
        }
        // Nothing is started unless a view was found and it still shows this channel on this
        // server.
        if (videoview == null || videoview.getPlayerIndex() != channel || !videoview.getServerAddress().equals(serverBase.getServerAddress())) {
            return;
        }
        // An unsupported event type puts the view in state 4615 through the handler instead of
        // starting playback.
        if (!videoview.isEventTypeSupported(videoview.getEventType())) {
            Message msg = messageHandler.obtainMessage();
            msg.obj = videoview;
            msg.what = 4891;
            messageHandler.sendMessage(msg);
            return;
        }
        // Direction 5120 is what onPlayTimeChanged sets once no seek is pending. A leftover push
        // time is cleared in that direction.
        if (videoview.getMoveDirectionType() == 5120 && videoview.getPushTime() > 0) {
            videoview.setPushTime(0L);
        }
        // On a tablet the position comes from the manager's current play time, converted and
        // wrapped the same way as above.
        if (GlobalUnit.isTablet) {
            long lcurTime = videoManager.getCurrentPlayTime(true, false);
            int curTime = (int) (lcurTime / 1000000 - baseTime);
            if (curTime < 0) {
                curTime = 0;
            }
            if (lcurTime == 0) {
                curTime = 0;
            }
            while (curTime < 0) {
                curTime += 86400;
            }
            while (curTime > 86400) {
                curTime -= 86400;
            }
            dropLatestRecordTime = curTime;
        }
        // A position past the end of the recorded range, or a view with no record end, puts the
        // view into the no-record state instead of requesting data. The stored play time goes back
        // to microseconds: offset 3600 on day start 1700000000 gives 1700003600000000.
        if (dropLatestRecordTime > videoview.getRecordEndOffset() || videoview.getRecordEndOffset() == 0) {
            videoview.clearTimeline();
            setViewPlayState(videoview, 4615);
            videoview.setStatusCode(5);
            videoview.setPlayTime((dropLatestRecordTime + videoview.getDayStartTime()) * 1000000L);
            if (videoview.getSelectState()) {
                messageHandler.sendEmptyMessage(4890);
            }
            videoview.setIdle(false);
            videoview.showNoRecord();
            return;
        }
        int nState = controlView.getPlayState();
        // State 4610 requests forward from the position to the last second of the day. State 4611
        // requests the whole day and stops backward from one second before the position. In that
        // case a position of 0 is treated as the end of the day, 86399.
        if (nState == 4610) {
            int endTime = baseTime + 86399;
            // From here on the value is an absolute time in seconds, not an offset.
            dropLatestRecordTime = dropLatestRecordTime + baseTime;
            requestPlayback(serverBase, channel, false, dropLatestRecordTime, endTime, true, channelType, preCodeStream, videoview.getEventType());
            sendStopCommand(serverBase, channel, true, 9, videoview.getStreamId(), dropLatestRecordTime, endTime - 1);
        } else if (nState == 4611) {
            requestPlayback(serverBase, channel, false, baseTime, baseTime + 86399, true, channelType, preCodeStream, videoview.getEventType());
            if (dropLatestRecordTime == 0) {
                dropLatestRecordTime = 86399;
            }
            sendStopCommand(serverBase, channel, false, 9, videoview.getStreamId(), baseTime + dropLatestRecordTime - 1, baseTime);
        } else {
            requestPlayback(serverBase, channel, false, baseTime + dropLatestRecordTime, baseTime + 86399, true, channelType, preCodeStream, videoview.getEventType());
        }
        // Thumbnails are only requested when a single view is shown, and only for the first 30
        // seconds of the selected view's day.
        if (videoManager != null && videoManager.getVideoViewCount() == 1) {
            contentCallback.setServer(serverBase);
            contentCallback.setChannel(channel);
            AppLog.debug("Playback-->", "-----1---m_PBThumbnail.setChannel = " + channel);
            contentView.clearThumbnails();
            int startTime = videoManager.getSelectedVideoView().getDayStartTime();
            contentView.requestThumbnails(startTime, startTime + 30, false);
        }
        // Playback starts only after the data request and any stop command have been sent.
        videoview.startPlay();
    }

    public void releaseResources() {
        if (fishEyeController != null) {
            fishEyeController.release();
        }
        if (menuView != null) {
            menuView.release();
        }
        stopHelpers();
        if (operationView != null) {
            operationView.release();
        }
        if (contentView != null) {
            contentView.release();
        }
        if (controlView != null) {
            controlView.release();
        }
        if (videoManager != null) {
            videoManager.release();
        }
    }

    public final void startRecording(boolean bRecComStart) {
        if (videoManager == null) {
            return;
        }
        VideoView videoview = videoManager.getSelectedVideoView();
        if (videoview == null) {
            return;
        }
        if (videoview.isLocked()) {
            return;
        }
        int nState = videoview.getPlayStatus();
        // A recording cannot start in states 4610, 4611, 4616 or 4617. A locked view is ignored
        // without any message.
        if (nState == 4610 || nState == 4611 || nState == 4616 || nState == 4617) {
            ToastUtils.showToast(StringRes.Playback_Cannot_Record);
            return;
        }
        stopView(videoview, bRecComStart);
    }

    public final void resetPlayback() {
        // Speed, recordings, requests and playback are all reset before the views are cleared.
        // These calls run even when videoManager is null.
        setVideoViewPlaySpeed(1);
        stopAllRecording(true);
        clearRequests();
        stopAllPlayback();
        if (videoManager == null) {
            return;
        }
        int count = videoManager.getVideoViewCount();
        for (int i = 0; i < count; i++) {
            VideoView videoview = videoManager.getVideoView(i);
            if (videoview == null) {
                continue;
            }
            videoview.setPlayTime(0L);
            videoview.setTimelineData(new ArrayList<>());
            setViewPlayState(videoview, 4608);
        }
        videoManager.resetLayout();
        setPlaybackIndex(0);
        refreshViewState();
        videoManager.refreshLayout();
    }

    public final void stopSelectedPlayback() {
        if (videoManager != null) {
            VideoView videoview = videoManager.getSelectedVideoView();
            if (videoview != null) {
                videoview.stopPlay();
            }
        }
    }

    /**
     * Restarts playback of the players at the given date.
     */
    public final void playFromDate(Date Time) {
        setJumpTime(Time);
        stopAllRecording(true);
        contentView.updateDate(Time);
        setVideoViewPlaySpeed(1);
        AppLog.info("Playback-->", "DateResponse time " + GlobalUnit.newDateFormat("yyyy-MM-dd HH:mm:ss").format(Time));
        // A date at or after now has no record. The views get direction 5122 and the no-record
        // state, and an empty list clears the timeline.
        if (Time.getTime() >= System.currentTimeMillis()) {
            VideoView videoview = null;
            int count = videoManager.getVideoViewCount();
            for (int i = 0; i < count; i++) {
                // On a tablet only the selected view is handled, and only once.
                if (GlobalUnit.isTablet) {
                    videoview = videoManager.getSelectedVideoView();
                } else {
                    if (videoManager.isLinkage() || count == 1) {
                        videoview = videoManager.getSelectedVideoView();
                    } else {
                        videoview = videoManager.getVideoView(i);
                    }
                }
                if (videoview != null) {
                    videoview.setMoveDirectionType(5122);
                    Message msg = messageHandler.obtainMessage();
                    msg.obj = videoview;
                    msg.what = 4891;
                    messageHandler.sendMessage(msg);
                }
                if (GlobalUnit.isTablet) {
                    break;
                }
            }
            Message updateTLMsg = messageHandler.obtainMessage();
            updateTLMsg.obj = new ArrayList<>();
            updateTLMsg.what = 4871;
            messageHandler.sendMessage(updateTLMsg);
            return;
        } else {
            boolean setPlayTime = false;
            VideoView videoview = null;
            int count = videoManager.getVideoViewCount();
            for (int i = 0; i < count; i++) {
                if (videoManager.isLinkage() || count == 1) {
                    videoview = videoManager.getSelectedVideoView();
                } else {
                    videoview = videoManager.getVideoView(i);
                }
                // Off a tablet only the selected view is restarted. In linkage mode or with one
                // view, the loop keeps revisiting that same view.
                if (videoview != null && (GlobalUnit.isTablet || videoview.getSelectState())) {
                    int channel = videoview.getPlayerIndex();
                    if (channel == -1) {
                        continue;
                    }
                    ServerBase serverBase = videoview.getServerClient();
                    if (serverBase == null) {
                        continue;
                    }
                    // Stop the current playback of the player
                    int startTime = (int) (videoview.getPlayTime() / 1000000L);
                    int endTime = videoview.getDayStartTime() + 86399;
                    requestPlayback(videoview.getServerClient(),
                            videoview.getPlayerIndex(), videoview.getAudioState(), startTime,
                            endTime, false, videoview.getStreamId(), videoview.getPreCodeStream(), videoview.getEventType());
                    if (videoview.getRecordState()) {
                        videoview.stopRecord();
                    }
                    if (videoview.getAudioState()) {
                        videoview.setAudioState(false);
                    }
                    if (videoview.getSelectState()) {
                        setAudioSelect(false);
                        setSelectMode(false);
                    }
                    // Render model and auto cruise are read before resetRender. They are restored
                    // afterwards only for fish-eye channels.
                    int l_render = videoview.getRenderModel();
                    boolean l_autocru = videoview.getAutoCruise();
                    videoview.resetRender();
                    videoview.clearPts();
                    videoview.clearTimeline();
                    videoview.setIdle(true);
                    if (videoview.getPlayStatus() == 4609 || videoview.getPlayStatus() == 4615) {
                        setViewPlayState(videoview, 4608);
                    }
                    videoview.setTimelineData(new ArrayList<>());
                    // The new sequence number goes to both the view and the start request.
                    int seqNo = GlobalUnit.nextSequenceId();
                    videoview.setSequenceNo(seqNo);
                    videoview.setPrePlayIndex(-1);
                    // The event type is carried across playView and also applied to the layout.
                    int eventtype = videoview.getEventType();
                    playView(videoview, serverBase, channel);
                    videoview.setEventType(eventtype);
                    setEventType(eventtype);
                    // Start playback of the whole day
                    startTime = (int) (contentView.getStartDate().getTime() / 1000L);
                    // Milliseconds times 1000 gives the microsecond play time, so 1700003600000
                    // becomes 1700003600000000.
                    videoview.setPlayTime(Time.getTime() * 1000L);
                    videoview.setPreCodeStream(enableHighTimeline);
                    endTime = startTime + 86399;
                    startPlaybackChannel(serverBase, serverBase.getDeviceType(), channel, startTime, endTime, seqNo, videoview.getEventType());
                    videoview.startPlay();
                    videoview.setLastFrameTime(videoview.getPlayTime());
                    if (videoview.getServerClient() != null && videoview.getServerClient().getFishEyeType(videoview.getPlayerIndex()) > 0) {
                        videoview.setRenderModel(l_render);
                        videoview.setAutoCruise(l_autocru);
                        if (fishEyeController != null && videoview.getSelectState()) {
                            fishEyeController.setRenderModel(l_render);
                            menuView.setRenderModel(l_render);
                            fishEyeController.setAutoCruise(l_autocru);
                            menuView.setAutoCruise(l_autocru);
                        }
                    }
                    contentView.clearThumbnails();
                    if (videoview.getSelectState()) {
                        resetTimeline();
                    }
                    setPlayTime = true;
                }
            }
            // Even when no view was restarted, the timeline is still reset.
            if (!setPlayTime) {
                resetTimeline();
            }
        }
    }

    /**
     * Removes at most the first request that matches both server and channel, and reports whether
     * one was found. The list is changed only while listLock is held.
     */
    public final boolean removeRemoteRequest(String strServerIP, int iChannel) {
        if (pendingItems == null) {
            return false;
        }
        boolean flag = false;
        listLock.lock();
        for (int i = 0; i < pendingItems.size(); i++) {
            RemoteRequest requestItem = pendingItems.get(i);
            if (requestItem.getChannel() == iChannel && requestItem.getServerAddress().equals(strServerIP)) {
                pendingItems.remove(i);
                flag = true;
                break;
            }
        }
        listLock.unlock();
        return flag;
    }

    @Override
    public void onPlayerEvent(String strServerIP, int iChannel, int iActionNo) {
        if (videoManager == null) {
            return;
        }
        int count = videoManager.getVideoViewCount();
        boolean isLinkAge = videoManager.isLinkage();
        VideoView videoview = null;
        for (int index = 0; index < count; index++) {
            // In linkage mode, or with a single view, every pass checks the selected view.
            if (isLinkAge || (count == 1)) {
                videoview = videoManager.getSelectedVideoView();
            } else {
                videoview = videoManager.getVideoView(index);
            }
            if (videoview == null) {
                continue;
            }
            // Channel numbers above 1000 only refresh the thumbnails
            if (iChannel > 1000) {
                if (contentCallback != null) {
                    long[] timeRange = contentCallback.getTimeRange(videoview.getDayStartTime() + videoview.getRecordStartOffset(), videoview.getDayStartTime() + videoview.getRecordEndOffset());
                    if (timeRange != null) {
                        contentView.clearThumbnails();
                        Log.i("Playback-->", "RequestThumbnailData 4 iStartTime:" + timeRange[0] + "  iEndTime:" + timeRange[1]);
                        contentView.requestThumbnails((int) timeRange[0], (int) timeRange[1], false);
                    }
                }
                return;
            }
            if (!videoview.getServerAddress().equals(strServerIP)) {
                continue;
            }
            if (videoview.getPlayerIndex() != iChannel) {
                continue;
            }
            ServerBase serverBase = videoview.getServerClient();
            if (serverBase == null) {
                continue;
            }
            // An action number above 0 is a stream id and must match. An action number of 0 or
            // less matches any stream.
            if (iActionNo > 0 && iActionNo != videoview.getStreamId()) {
                continue;
            }
            boolean playAudio = videoview.getAudioState();
            int startTime = videoview.getDayStartTime();
            if (serverBase.getDeviceType() == 7) {
                videoview.clearPts();
            }
            int endTime = startTime + 86399;
            // A false bStart ends the whole-day playback before the handler resets the view
            // through 4884 and 4885.
            requestPlayback(serverBase, iChannel,
                    playAudio, startTime, endTime, false, videoview.getStreamId(), videoview.getPreCodeStream(), videoview.getEventType());
            if (videoview.getRecordState()) {
                stopShortRecordWithTip(false, videoview);
            }
            if (videoview.getAudioState()) {
                videoview.setAudioState(false);
            }
            if (videoview.getSelectState()) {
                messageHandler.sendEmptyMessage(4884);
            }
            Message delMsg = messageHandler.obtainMessage();
            delMsg.obj = videoview;
            delMsg.what = 4885;
            messageHandler.sendMessage(delMsg);
            // Only the first matching view is handled.
            return;
        }
    }

    /**
     * Sends a play command for the channel; the command code depends on the device type.
     */
    public final void sendPlayCommand(ServerBase serverBase, int channel, boolean bFrontReq, boolean bRealTime, int nBeginTime, int nEndTime, int nStreamID, boolean bMainStream, int nEventType) {
        if (serverBase == null) {
            return;
        }
        // The end is always after the start. A begin of 100 with an end of 100 or 90 becomes an
        // end of 101.
        int endTime = nBeginTime >= nEndTime ? nBeginTime + 1 : nEndTime;
        int deviceType = serverBase.getDeviceType();
        // Device types other than 6, 7, 9, 10, 11 and 13 get no command.
        if (deviceType != 6 && serverBase.getDeviceType() != 9) {
            if (deviceType != 10 && deviceType != 11 && deviceType != 13) {
                if (deviceType == 7) {
                    serverBase.sendPlayCommand(bRealTime ? 2312 : 2310, channel, bFrontReq, nBeginTime, endTime, nStreamID, bMainStream, nEventType);
                }
            } else {
                serverBase.sendPlayCommand(bRealTime ? 2055 : 2051, channel, bFrontReq, nBeginTime, endTime, nStreamID, bMainStream, nEventType);
            }
        } else {
            // These devices address channels as a bit mask
            serverBase.sendPlayCommand(bRealTime ? 1283 : 1284, 1 << channel - 1, bFrontReq, nBeginTime, endTime, nStreamID, bMainStream, nEventType);
        }
    }

    @Override
    public void onRecordFileInfo(String strServerIP, int channel, String MonthInfo, int Flag) {
        if (Flag > 0 && videoManager != null) {
            videoManager.setRecordFileInfo(strServerIP, channel, MonthInfo);
        }
    }

    public void updateVideoLayout() {
        if (videoManager != null) {
            videoManager.updateLayout();
        }
    }

    /**
     * Requests remote playback data for the channel.
     */
    public final void requestPlayback(ServerBase serverBase, int channel, boolean bOpenAudio, int nStartTime, int nEndTime, boolean bStart, int nStreamID, boolean bMainStream, int nEventType) {
        requestRemoteData(serverBase, channel, bOpenAudio, nStartTime, nEndTime, bStart, nStreamID, bMainStream, nEventType, false, false);
    }

    /**
     * Play position changed callback
     */
    @Override
    public void onPlayTimeChanged(VideoView videoView, int channel, long lPlayTime) {
        if (lPlayTime == 0) {
            return;
        }

        if (videoView == null) {
            return;
        }

        if (!videoView.getSelectState()) {
            return;
        }

        if (videoView.getPlayerIndex() != channel) {
            return;
        }

        if (videoView.getPlayStatus() == 4614) {
            return;
        }

        // The values -256 and -257 are signals, not times. They are handled before any progress is
        // computed.
        if (lPlayTime == -256) {
            messageHandler.sendEmptyMessage(4889);
            return;
        }

        if (lPlayTime == -257) {
            messageHandler.sendEmptyMessage(4890);
            return;
        }
        // Progress is seconds from the start of the shown date. A play time of 1700003600000000
        // with a start date at 1700000000 s gives 3600.
        int progress = (int) (lPlayTime / 1000000 - contentView.getStartDate().getTime() / 1000L);
        // While a seek in direction 5121 or 5122 is still pending, reported times are ignored so
        // that the progress does not jump back.
        if (videoView.getMoveDirectionType() == 5122 && videoView.getPendingSeekCount() > 0) {
            return;
        }
        if (videoView.getMoveDirectionType() == 5121 && videoView.getPendingSeekCount() > 0) {
            return;
        }
        // Once no seek is pending, the direction returns to 5120.
        videoView.setMoveDirectionType(5120);
        // Microseconds divided by 1000 gives the milliseconds Date expects.
        Date datePlayTime = new Date(lPlayTime / 1000L);
        Date playbackDate = contentView.getPlaybackDate();
        // In state 4611 on device types 6 and 9, a play time on a different calendar day from the
        // shown date posts a view message.
        if (!GlobalUnit.newDateFormat("yyyy-MM-dd").format(datePlayTime).equals(GlobalUnit.newDateFormat("yyyy-MM-dd").format(playbackDate))
                && videoView.getPlayStatus() == 4611) {
            if (videoView.getServerClient().getDeviceType() == 6 || videoView.getServerClient().getDeviceType() == 9) {
                postViewMessage(videoView);
            }
        }
        // Progress is posted only when the time has moved more than half a second (500000 µs) from
        // the last posted value. lastClickTime holds that last posted value.
        if (Math.abs(lPlayTime - lastClickTime) > 500000) {
            Log.d("Playback", "lPlayTime = " + lPlayTime + ", lstPlayTime = " + lastClickTime + ", cha = " + (lPlayTime - lastClickTime));
            lastClickTime = lPlayTime;
            Message msg = new Message();
            msg.arg1 = progress;
            msg.what = 4872;
            messageHandler.sendMessage(msg);
        }
    }

    public final void stopByServerAddress(String strServerIP) {
        if (videoManager != null && strServerIP != null) {
            for (int i = 0; i < videoManager.getVideoViewCount(); i++) {
                VideoView videoview = videoManager.getVideoView(i);
                if (videoview == null) {
                    continue;
                }
                String serverAddress = videoview.getServerAddress();
                if (serverAddress == null || !serverAddress.equals(strServerIP)) {
                    continue;
                }
                ServerBase serverBase = videoview.getServerClient();
                if (serverBase != null && videoview.getAudioState()) {
                    videoview.setAudioState(false);
                }
                if (videoview.getRecordState()) {
                    videoview.stopRecord();
                }
                if (videoview.getAudioState()) {
                    videoview.setAudioState(false);
                }
                if (videoview.getSelectState()) {
                    setSelectMode(false);
                }
                if (videoview.waitingResume) {
                    videoview.waitingResume = false;
                }
                // A view whose server is null sends no request here but is still stopped locally.
                requestPlayback(serverBase, videoview.getPlayerIndex(), false, (int) (videoview.getPlayTime() / 1000000L), videoview.getDayStartTime() + 86399,
                        false, videoview.getStreamId(), videoview.getPreCodeStream(), videoview.getEventType());
                videoview.stopPlay();
                videoview.resetOverlay();
                videoview.resetRender();
                videoview.setStopped(true);
            }
        }
    }

    public final void requestRemoteData(ServerBase serverBase, int channel, boolean bOpenAudio, int nStartTime, int nEndTime, boolean bStart, int nStreamID, boolean bMainStream, int nEventType, boolean bRefreshTimeline,
            boolean bRefreshThumbnail) {
        Log.i("Playback-->",
                "RequestRemoteData iChannel:" + channel + "  bOpenAudio:" + bOpenAudio + "  iStartTime:" + nStartTime + "  iEndTime:" + nEndTime
                + "  bStart:" + bStart + "  iStreamID:" + nStreamID + "  bMainStream:" + bMainStream + " iEventType:" + nEventType);
        // The end is always after the start, as in sendPlayCommand.
        int endTime = nStartTime >= nEndTime ? nStartTime + 1 : nEndTime;
        if (serverBase == null) {
            return;
        }
        int deviceType = serverBase.getDeviceType();
        if (deviceType != 6 && serverBase.getDeviceType() != 9) {
            if (deviceType != 10 && deviceType != 11 && deviceType != 13) {
                if (deviceType == 7) {
                    // A false bStart selects the code the stop paths in this class rely on. A true
                    // bStart selects the start code.
                    serverBase.requestPlayData(!bStart ? 2312 : 2307, channel, bOpenAudio, nStartTime, endTime, nStreamID, bMainStream, nEventType, bRefreshTimeline, bRefreshThumbnail);
                }
            } else {
                serverBase.requestPlayData(!bStart ? 2055 : 2051, channel, bOpenAudio, nStartTime, endTime, nStreamID, bMainStream, nEventType, bRefreshTimeline, bRefreshThumbnail);
            }
        } else {
            // These devices address channels as a bit mask
            serverBase.requestPlayData(!bStart ? 1287 : 1282, 1 << channel - 1, bOpenAudio, nStartTime, endTime, nStreamID, bMainStream, nEventType, bRefreshTimeline, bRefreshThumbnail);
            // Only the bit-mask devices get beginPlayback, and only when starting.
            if (bStart) {
                serverBase.beginPlayback();
            }
        }
        // The timeline refreshes after every request, including for device types that send
        // nothing. A null server returns before reaching this.
        contentView.refreshTimeline();
    }

    @Override
    public void onPlayerStop(VideoView videoview, ServerBase serverBase, int channel) {
        if (videoview == null || serverBase == null) {
            return;
        }
        // A false bStart ends playback from the current position to the end of the day.
        requestPlayback(serverBase, channel, videoview.getAudioState(), (int) (videoview.getPlayTime() / 1000000L), videoview.getDayStartTime() + 86399, false, videoview.getStreamId(),
                videoview.getPreCodeStream(), videoview.getEventType());
        contentView.clearThumbnails();
        setViewPlayState(videoview, 4608);
        videoview.setIdle(true);
        videoview.setTimelineData(new ArrayList<>());
        if (videoview.getSelectState()) {
            setAudioSelect(false);
            setSelectMode(false);
            setPlaybackIndex(videoview.getChannelIndex());
            // "0-0-0" clears the record date shown in the three views.
            String[] recDate = {"0-0-0"};
            operationView.setRecDate(recDate);
            menuView.setRecDate(recDate);
            contentView.setRecDate(recDate);
            videoview.setPlayTime(0L);
        }
        if (videoview.getRecordState()) {
            stopShortRecordWithTip(false, videoview);
        }
        if (videoview.getAudioState()) {
            videoview.setAudioState(false);
        }
        if (videoManager != null) {
            videoManager.removeVideoView(videoview);
            // The tablet flag is derived again from the layout once the view is removed. Switching
            // into the large layout clears the event filter.
            boolean wasTablet = GlobalUnit.isTablet;
            boolean isTablet = GlobalUnit.isTablet = videoManager.isLargeLayout();
            if (!wasTablet && isTablet) {
                operationView.setEventType(-1);
                resetEventFilter();
            }
        }
        checkPlayingViews(false);
    }

    public final void resetControls() {
        controlView.reset();
        operationView.reset();
    }

    public final void sendPendingCommand(ServerBase serverBase, ServerBase.StreamInfo streamChannel) {
        if (streamChannel == null) {
            return;
        }
        if (!streamChannel.pending) {
            return;
        }
        // The flag is cleared before sending, so each pending stream gets only one stop command.
        streamChannel.pending = false;
        serverBase.removeStreamInfo(streamChannel);
        sendStopCommand(serverBase, streamChannel.channel, streamChannel.forward, 9, streamChannel.streamId, streamChannel.startTime, streamChannel.endTime);
    }

    public final void handleMessage2(Message msg) {
        if (msg == null) {
            return;
        }
        switch (msg.what) {
            case 4867: {
                String serverAddress = (String) msg.obj;
                int channel = msg.arg1;
                if (videoManager != null) {
                    VideoView videoview = videoManager.matchVideoView(channel, serverAddress, false);
                    if (videoview != null) {
                        videoview.setConnected(false);
                        videoview.setTimelineData(new ArrayList<>());
                        videoview.clearTimeline();
                        videoview.resetOverlay();
                        videoview.setPtzEnabled(false);
                        videoview.setCanPtzShow(false);
                        videoview.setCanColorShow(false);
                        videoview.refreshView();
                        videoview.resetRender();
                        if (videoview.getSelectState()) {
                            setPlaybackIndex(videoview.getChannelIndex());
                            refreshViewState();
                        }
                    }
                }
                break;
            }
            case 4875:
                ToastUtils.showToastText(getResources().getString(StringRes.No_Use_Tip11));
                break;
            case 4894:
                updateControls();
                break;
            case 5634:
                stopAllPlayback();
                break;
            case 5889: {
                VideoView del = (VideoView) msg.obj;
                if (del != null) {
                    videoManager.clearVideoView(del);
                }
                break;
            }
            // obj is the timeline list posted by applyRecordList or playFromDate.
            case 4871: {
                int iChannel = 0;
                if (videoManager != null) {
                    iChannel = videoManager.getSelectedVideoView().getChannelIndex();
                }
                updateRecordList((ArrayList) msg.obj, iChannel);
                refreshViewState();
                break;
            }
            case 4872:
                updatePlayProgress(msg.arg1);
                break;
            case 4884:
                setSelectMode(false);
                setAudioSelect(false);
                break;
            case 4885: {
                VideoView playerView = (VideoView) msg.obj;
                if (playerView != null) {
                    playerView.clearTimeline();
                    playerView.clearPts();
                    playerView.resetFrameState();
                    playerView.resetErrorCount(1, false);
                    controlView.setPlaySpeed(1);
                    setViewPlayState(playerView, 4615);
                    if (playerView.getSelectState()) {
                        // Replays the last frame time so that the progress matches the view after
                        // the reset.
                        long lastFrameTime = playerView.getLastFrameTime();
                        onPlayTimeChanged(playerView, playerView.getPlayerIndex(), lastFrameTime);
                        refreshViewState();
                    }
                }
                break;
            }
            case 4896:
                refreshViewState();
                updateMenu();
                break;
            case 4897:
                refreshViewState();
                break;
            case 4889:
                resetControls();
                break;
            case 4890:
                refreshViewState();
                break;
            case 4891: {
                // obj must be a VideoView; both senders in this class pass a non-null one.
                VideoView videoViewP = (VideoView) msg.obj;
                videoViewP.setIdle(false);
                setViewPlayState(videoViewP, 4615);
                videoViewP.refreshView();
                if (videoViewP.getSelectState()) {
                    refreshViewState();
                    resetTimeline();
                }
                break;
            }
            case 5380:
                stopChannelPlayer((String) msg.obj, msg.arg1);
                break;
            case 5381:
                stopChannelAudio((String) msg.obj, msg.arg1);
                break;
            case 5382:
                pauseChannelPlayer((String) msg.obj, msg.arg1);
                break;
            default:
                break;
        }
    }
}
