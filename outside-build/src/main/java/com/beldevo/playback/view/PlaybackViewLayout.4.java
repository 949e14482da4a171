package com.beldevo.playback.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.constraintlayout.widget.ConstraintLayout;
import com.beldevo.video.VideoManagerLayout;
import com.beldevo.video.VideoView;
import com.beldevo.view.CommonTitleBarView;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import unnamed.ServerBase;
import unnamed.StringRes;
import unnamed.GlobalUnit;
import unnamed.ToastUtils;
import unnamed.BackupManager;
import unnamed.TipDialogBuilder;
import unnamed.ChannelInfo;
import unnamed.Channel;
import unnamed.IdRes;
import unnamed.DeviceManager;
import unnamed.DeviceInfo2;
import unnamed.AppLog;
import unnamed.ScreenUtils;
import unnamed.NotifyCallback;
import unnamed.PlaybackMenu;
import unnamed.RecordTimeInfo;
import unnamed.ContentHelper;
import unnamed.RecordFileInfo;
import unnamed.RecordInfo;
import unnamed.FishEyeController;
import unnamed.SearchTask;
import unnamed.CallbackHandler;
import unnamed.PlaybackController;
import unnamed.ServerDataCallback;
import unnamed.OrientationHelper;

@SuppressLint("NewApi")
public class PlaybackViewLayout extends ConstraintLayout
        implements ServerDataCallback, NotifyCallback {

    public Context context;

    public final Object lock = new Object();

    public ReentrantLock listLock = new ReentrantLock();

    public ArrayList<SearchTask> pendingItems = new ArrayList<SearchTask>();

    public ReentrantLock pendingLock = new ReentrantLock();
    public ArrayList<SearchTask> itemList = new ArrayList<SearchTask>();

    public VideoManagerLayout videoManager;

    public ConstraintLayout overlayLayout = null;

    public CommonTitleBarView titleBar;

    public PlaybackControlView controlView;

    public PlaybackController controller = null;

    public FishEyeController fishEyeController;
    public PlaybackMenu menuView;

    public OrientationHelper orientationHelper;

    public ContentHelper contentCallback = null;

    public PlaybackContentView contentView;

    public PlaybackOperationView operationView;

    public long jumpTimeSeconds = 0;

    public long lastTickTime = 0L;

    public Handler messageHandler = new CallbackHandler(new CallbackHandler.Callback() {

        @Override
        public void handleMessage(Message msg) {
            PlaybackViewLayout.dispatchMessage(PlaybackViewLayout.this, msg);
        }
    });

    public final void changePlaySpeed(int speed) {
        VideoManagerLayout videoManager = this.videoManager;
        if (videoManager == null) {
            return;
        }

        VideoView curView = videoManager.getCurrentView();
        if (curView == null) {
            return;
        }

        if (curView.getPlayerIndex() == -1 || !hasPlayingView()) {
            return;
        }

        int playState = controlView.getPlayState();
        if (playState == 4609 || playState == 4617 || playState == 4616 || playState == 4615) {
            return;
        }

        // Asking for speed 1 while already in state 4608 changes nothing.
        if (playState == 4608 && speed == 1) {
            return;
        }

        if (curView.getRecordList().size() == 0) {
            return;
        }

        if (curView.getDeviceType() == 7) {
            return;
        }

        // An active recording is stopped with a notice before the speed changes, because recording
        // is refused in these states.
        if (curView.getRecordState()) {
            ToastUtils.showText(getResources().getString(StringRes.Playback_Cannot_Record));
            stopAllRecording(false);
        }

        setVideoViewPlaySpeed(speed);

        boolean bPaused;
        int command;
        int state;
        if (speed == 1) {
            state = 4608;
            bPaused = false;
            command = 6;
        } else {
            // The previous control state was read at the top, before setViewPlayState overwrites
            // it, so bPaused reflects the state before the speed change; moving the read below
            // that call would lose it.
            bPaused = playState == 4611;

            // By Java precedence this reads (type not 6 and not 9) or speed == 8 or speed != 16,
            // so command 10 is chosen only for server types 6 or 9 at speed 16; both branches set
            // state 4610.
            if (curView.getServerClient().getServerType() != 6 && curView.getServerClient().getServerType() != 9
                    || speed == 8 || speed != 16) {
                state = 4610;
                command = 9;
            } else {
                state = 4610;
                command = 10;
            }
        }

        setViewPlayState(curView, state);

        int splitSum = this.videoManager.getSplitCount();
        long managerTime = this.videoManager.getCurrentTime(true, true);
        // Tablets use the manager's time and phones the current view's, and that one start time is
        // sent to every view touched in the loop below.
        long playTime = !GlobalUnit.isTablet ? curView.getCurrentTime() : managerTime;

        for (int i = 0; i < splitSum; i++) {
            // When maximized or with a single split, every pass resolves to the current view
            // rather than view i.
            VideoView item = !this.videoManager.isMaximized() && splitSum != 1
                    ? this.videoManager.getView(i) : this.videoManager.getCurrentView();
            // Phones act only on selected views; tablets act on every view.
            if (item == null || !(GlobalUnit.isTablet || item.getSelectState()))
                continue;

            setViewPlayState(item, state);

            if (item.getRecordList().size() == 0)
                continue;

            ServerBase client = item.getServerClient();
            if (client == null)
                continue;

            boolean bAudio = item.getAudioState();
            // playTime is divided by 1,000,000 to reach the scale of the play date, e.g.
            // 1,700,000,000,000,000 becomes 1,700,000,000; the quotient must fit in an int.
            int startTime = (int) (playTime / 1000000L);
            int date = item.getPlayDate();
            int recordType = item.getRecordType();
            int serverType = client.getServerType();
            // The window ends 86,399 (60*60*24-1) after date, e.g. date 1,700,000,000 gives
            // endTime 1,700,086,399.
            int endTime = date + 60 * 60 * 24 - 1;

            // A start that ran past the window is pulled back once by 60, e.g. endTime+10 becomes
            // endTime-50; it is not clamped further.
            if (startTime > endTime) {
                startTime -= 60;
            }

            // Command 6 resets the player and resumes by server type: 10 closes and reopens the
            // request, then restarts; 11 sends a control command; 6 and 9 use sendPlayCommand;
            // other types get only the reset.
            if (command == 6) {
                item.resetPlayer();

                if (serverType != 6 && client.getServerType() != 9) {
                    if (serverType == 10) {
                        requestPlayback(client, item.getPlayerIndex(), bAudio, startTime, endTime, false, recordType,
                                item.getPreCodeStream(), item.getEventType());
                        requestPlayback(client, item.getPlayerIndex(), bAudio, startTime, endTime, true, recordType,
                                item.getPreCodeStream(), item.getEventType());
                        item.restartPlay();
                    } else if (serverType == 11) {
                        client.playbackControl(0, item.getPlayerIndex(), command, recordType, startTime, endTime);
                    }
                } else {
                    sendPlayCommand(client, item.getPlayerIndex(), item.getAudioState(), false, startTime, endTime,
                            recordType, item.getPreCodeStream(), item.getEventType());
                }
            } else {
                // A view that was paused gets its request closed and reopened, then restarted and
                // reset, before the speed command goes out.
                if (bPaused) {
                    requestPlayback(client, item.getPlayerIndex(), bAudio, startTime, endTime, false, recordType,
                            item.getPreCodeStream(), item.getEventType());
                    requestPlayback(client, item.getPlayerIndex(), bAudio, startTime, endTime, true, recordType,
                            item.getPreCodeStream(), item.getEventType());
                    item.restartPlay();
                }

                if (bPaused) {
                    item.resetPlayer();
                }

                controlPlayback(client, item.getPlayerIndex(), true, command, recordType, startTime, endTime);
            }
        }
    }

    public final boolean isSwitchOrientation(boolean bHorizontal)
    {
        OrientationHelper helper = orientationHelper;
        if (helper == null)
            return false;
        // context must be an Activity, otherwise this cast throws.
        Activity activity = (Activity) context;
        if (activity == null)
            return false;
        // Going horizontal turns sensor-driven orientations into fixed ones and returns the
        // helper's disable result; the other way enables the helper and turns fixed orientations
        // back into sensor ones.
        if (bHorizontal)
        {
            if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)
            {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            else if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT)
            {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

             return orientationHelper.disable();
        }
        else
        {
            helper.enable();
            if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
            {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
            else if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
        }

        return true;
    }

    public final void stopView(VideoView view, boolean bStopAlarm) {
        if (videoManager == null)
            return;

        // fishEyeController and menuView must already exist, so initControllers has to run first.
        fishEyeController.dismiss();
        menuView.dismiss();
        view.setManualStop(bStopAlarm);
        videoManager.stopView(view.getServerClient(), view);
    }

    public final void stopAllViews() {
        if (videoManager == null)
            return;

        contentView.clearRecordInfo();
        videoManager.stopAllVideo();
        //应该停止所有视频。
        int splitSum = videoManager.getSplitCount();
        
        // When maximized, four views are stopped whatever the split count is.
        if (videoManager.isMaximized())
        {
            splitSum = 4;
        }
        
        for (int i = 0; i < splitSum; i++) {
            VideoView view = videoManager.getView(i);
            if (view == null)
                continue;

            int playerIndex = view.getPlayerIndex();
            if (playerIndex != -1) {

                boolean bAudio = view.getAudioState();
                // The request is closed with the flag false over the view's full day before local
                // audio, recording and state are cleared.
                requestPlayback(view.getServerClient(), playerIndex, bAudio, view.getPlayDate(),
                        view.getPlayDate() + 60 * 60 * 24 - 1,
                        false, view.getRecordType(), view.getPreCodeStream(), view.getEventType());

                if (bAudio) {
                    view.setAudioState(false);
                    view.stopAudio();
                }
                if (view.getRecordState()) {
                    view.stopRecord();
                }

                if (view.getAudioState()) {
                    view.setAudioState(false);
                }

                setAudioSelect(false);

                if (view.getSelectState()) {
                    setRecordSelect(false);
                }
                setViewPlayState(view, 4608);

                view.resetView(true);
            }

            // Every non-null view is released, including ones that had no player.
            videoManager.releaseView(view);

        }
    }

    public final void updateRecordList(List<RecordInfo> list, int type) {
        contentView.setRecordList(list, type);
        menuView.setRecordList(list, type);
    }

    @Override
    public void onSearchLiveData(ServerBase client, byte[] data, int offset, int count) {
        Log.i("onSearchLiveData-->",
                new StringBuilder().append("data == null:").append(data == null).append(" data length:")
                .append(data == null ? 0 : data.length)
                .toString());
        if (client == null) {
            return;
        }

        try {
            if (client.getServerType() != 6 && client.getServerType() != 9) {
                if (client.getServerType() == 10) {
                    ArrayList<RecordFileInfo> list = new ArrayList<RecordFileInfo>();
                    int channel = 0;
                    // Each record has a fixed size, so offset advances by that size per record; a
                    // parse failure partway through drops the whole batch in the catch below.
                    for (int i = 0; i < count; i++) {
                        RecordFileInfo fileInfo = RecordFileInfo.parse(data, offset, true);
                        // The channel comes from the first record whose index resolves to nonzero;
                        // later records do not change it.
                        if (channel == 0) {
                            channel = client.getChannelIndex(fileInfo.channelNode.channel);
                        }
                        list.add(fileInfo);
                        offset += RecordFileInfo.size(true);
                    }
                    Log.i("onSearchLiveData-->", "iRemoteData:" + list.size());
                    // An empty result consumes the device's pending task and posts message 4867
                    // with the device id and the task's channel; with no pending task or no device
                    // nothing is posted.
                    if (list.size() == 0) {
                        int taskChannel = takeTaskId(client.getServerAddress());
                        if (taskChannel == -1) {
                            return;
                        }
                        DeviceInfo2 deviceInfo = getDeviceByServer(client, true);
                        if (deviceInfo == null) {
                            return;
                        }
                        contentView.clearRecordInfo();
                        Message msg = messageHandler.obtainMessage();
                        msg.what = 4867;
                        msg.obj = deviceInfo.getDeviceId();
                        msg.arg1 = taskChannel;
                        messageHandler.sendMessage(msg);
                        return;
                    }
                    // File lists are applied only if a matching remote request was still
                    // outstanding, which drops late or duplicate replies.
                    if (removeRemoteRequest(client.getServerAddress(), channel)) {
                        applyRecordList(client, list, channel, true);
                    }
                } else if (client.getServerType() != 11 && client.getServerType() != 13) {
                    if (client.getServerType() == 7) {
                        ArrayList<RecordTimeInfo> list = new ArrayList<RecordTimeInfo>();
                        int channel = 0;
                        for (int i = 0; i < count; i++) {
                            RecordTimeInfo timeInfo = RecordTimeInfo.parse(data, offset);
                            // Time records carry a zero-based channel, so one is added, and the
                            // last record's channel is the one kept.
                            channel = timeInfo.channel + 1;
                            list.add(timeInfo);
                            offset += RecordTimeInfo.size();
                        }
                        if (list.size() == 0) {
                            int taskChannel = takeTaskId(client.getServerAddress());
                            if (taskChannel == -1) {
                                return;
                            }
                            DeviceInfo2 deviceInfo = getDeviceByServer(client, true);
                            if (deviceInfo == null) {
                                return;
                            }
                            Message msg = messageHandler.obtainMessage();
                            msg.what = 4867;
                            msg.obj = deviceInfo.getDeviceId();
                            msg.arg1 = taskChannel;
                            messageHandler.sendMessage(msg);
                            return;
                        }
                        // Unlike the file-list branches, time lists are applied whether or not a
                        // request was found.
                        removeRemoteRequest(client.getServerAddress(), channel);
                        updateRecordTimelineLegacy(client, list);
                    }
                } else {
                    ArrayList<RecordFileInfo> list = new ArrayList<RecordFileInfo>();
                    int channel = 0;
                    for (int i = 0; i < count; i++) {
                        RecordFileInfo fileInfo = RecordFileInfo.parse(data, offset, false);
                        Log.i("RECORD_EVENT_LOG",
                                "RECORD_EVENT_LOG:" + i + ",chIndex:" + fileInfo.channelIndex + ",type:" + fileInfo.type
                                + ",dwStartTime:" + fileInfo.startTime + ",dwEndTime:" + fileInfo.endTime);
                        if (channel == 0) {
                            Channel channelId = new Channel();
                            channelId.Data1 = fileInfo.channelIndex;
                            channel = client.getChannelIndex(channelId);
                        }
                        list.add(fileInfo);
                        offset += RecordFileInfo.size(false);
                    }
                    if (list.size() == 0) {
                        int taskChannel = takeTaskId(client.getServerAddress());
                        if (taskChannel == -1) {
                            return;
                        }
                        DeviceInfo2 deviceInfo = getDeviceByServer(client, true);
                        if (deviceInfo == null) {
                            return;
                        }
                        contentView.clearRecordInfo();
                        Message msg = messageHandler.obtainMessage();
                        msg.what = 4867;
                        msg.obj = deviceInfo.getDeviceId();
                        msg.arg1 = taskChannel;
                        messageHandler.sendMessage(msg);
                        return;
                    }
                    if (removeRemoteRequest(client.getServerAddress(), channel)) {
                        applyRecordList(client, list, channel, false);
                    }
                }
            } else {
                ArrayList<RecordTimeInfo> list = new ArrayList<RecordTimeInfo>();
                int channel = 0;
                for (int i = 0; i < count; i++) {
                    RecordTimeInfo timeInfo = RecordTimeInfo.parse(data, offset);
                    channel = timeInfo.channel + 1;
                    list.add(timeInfo);
                    offset += RecordTimeInfo.size();
                }
                if (list.size() == 0) {
                    int taskChannel = takeTaskId(client.getServerAddress());
                    if (taskChannel == -1) {
                        return;
                    }
                    DeviceInfo2 deviceInfo = getDeviceByServer(client, true);
                    if (deviceInfo == null) {
                        return;
                    }
                    Message msg = messageHandler.obtainMessage();
                    msg.what = 4867;
                    msg.obj = deviceInfo.getDeviceId();
                    msg.arg1 = taskChannel;
                    messageHandler.sendMessage(msg);
                    return;
                }
                removeRemoteRequest(client.getServerAddress(), channel);
                updateRecordTimeline(client, list);
            }
        } catch (Exception e) {
            Log.i("onSearchLiveData-->", "Exception:" + e.toString());
            e.printStackTrace();
        }
    }

    public final boolean removeTask(String strDev, int iChannel) {

        if (itemList == null) {
            return false;
        }

        // itemList is guarded by pendingLock, while pendingItems is guarded by listLock in
        // takeTaskId.
        pendingLock.lock();
        int nCount = itemList.size();

        boolean bExist = false;

        for (int i = 0; i < nCount; i++) {
            SearchTask item = itemList.get(i);
            if (item == null) {
                continue;
            }

            if (item.getAddress().equals(strDev) && item.getChannel() == iChannel) {
                // Only the first match is removed; the break keeps the loop from running past the
                // shortened list.
                itemList.remove(item);
                bExist = true;
                break;
            }

        }

        pendingLock.unlock();

        return bExist;
    }

    @Override
    public void onPtzCommand(int command, int stop, int speed, ServerBase client, int channel, int type, int card) {
        if (client == null || videoManager == null) {
            return;
        }

        // Commands above 1000 and non-positive card values are ignored; PTZ calls are serialized
        // on lock.
        if (card <= 0 || command > 1000) {
            return;
        }

        synchronized (lock) {
            videoManager.ptzControl(command, stop, speed, client, channel, type, card);
        }
    }

    public final ArrayList<ChannelInfo> getPlayingChannels(String address) {
        ArrayList<ChannelInfo> list = new ArrayList<ChannelInfo>();
        if (videoManager == null) {
            return list;
        }

        for (int i = 0; i < videoManager.getSplitCount(); i++) {
            VideoView view;
            if (videoManager.getSplitCount() == 1) {
                view = videoManager.getCurrentView();
            } else {
                view = videoManager.getView(i);
            }

            // an empty address matches every device
            if (view != null && view.getPlayerIndex() != -1
                    && (address.equals("") || view.getServerAddress().equals(address))) {
                ChannelInfo info = new ChannelInfo();
                info.m_strServerAddress = view.getServerAddress();
                info.m_iChannel = view.getPlayerIndex();
                list.add(info);
            }
        }

        return list;
    }

    public final void setViewStopped(boolean bStopAlarm, VideoView view) {
        if (view == null)
            return;

        // Stopping is refused with a notice while the view is in any of these states.
        int state = view.getViewPlayState();
        if (state == 4610
                || state == 4611
                || state == 4616
                || state == 4617
        ) {
            ToastUtils.showRes(StringRes.Playback_Cannot_Record);
            return;
        }

        stopView(view, bStopAlarm);
    }

    @Override
    public void onRemoteAction(String id, String action, String tokenValue) {
        if (id == null || id.equals("")) {
            return;
        }

        setAudioSelect(false);
        setRecordSelect(false);
        videoManager.setFullScreen(false);
        stopAllPlayers();
        videoManager.resetViews();
        videoManager.releaseAll();

        openBigImage((Activity) context, action);
    }

    /**
     * Returns the channel of the first pending task for this address and removes it, or -1 when
     * there is none.
     */
    public final int takeTaskId(String strDev) {

        if (pendingItems == null) {
            return -1;
        }

        listLock.lock();
        int taskId = -1;

        for (int i = 0; i < pendingItems.size(); i++) {
            SearchTask item = pendingItems.get(i);
            if (item.getAddress().equals(strDev)) {
                taskId = item.getChannel();
                pendingItems.remove(i);
                break;
            }

        }

        listLock.unlock();
        return taskId;
    }

    public final void showCloseAllChannelDialog() {
        VideoManagerLayout videoManager = this.videoManager;
        if (videoManager == null) {
            return;
        }

        // The dialog is shown only while channels are playing; confirming refreshes the date info.
        if (!videoManager.getIfPlayChs()) {
            return;
        }

        new TipDialogBuilder(context)
                .setMessage(getResources().getString(StringRes.Shake_Phone_Close_All_Channel_Tip))
                .setListener(new TipDialogBuilder.Callback() {
                    @Override
                    public void onCommit() {
                        PlaybackViewLayout.refreshDateInfo(PlaybackViewLayout.this);
                    }

                    @Override
                    public void onCancel() {}
                }).show();
    }

    public final DeviceInfo2 getDeviceByAddress(String address, boolean bNew) {
        return DeviceManager.instance.findByAddress(address, bNew);
    }

    public final void applyPlayerLayout(int count) {
        if (videoManager == null)
            return;

        int splitMode = getSplitMode(count);

        videoManager.setSplitMode(splitMode, false);

        for (int i = 0; i < count; i++) {
            VideoView item = videoManager.getView(i);
            if (item == null)
                continue;

            item.setFitMode(true);
        }
    }

    @Override
    public void onRefreshThrottle() {
        // Fires at most once per more than 10 seconds: last tick 100, now 110 is skipped, 111
        // sends 4894. The first call always fires, since lastTickTime starts at 0.
        long now = System.currentTimeMillis() / 1000;
        long dt = now - lastTickTime;

        if (dt <= 10) {
            return;
        }

        lastTickTime = now;

        Message msg = messageHandler.obtainMessage();
        msg.what = 4894;
        messageHandler.sendMessage(msg);
    }

    public final DeviceInfo2 getDeviceByServer(ServerBase server, boolean bNew) {
        return DeviceManager.instance.findByServer(server, bNew);
    }

    public final void showStopAllBackupDialog() {
        new TipDialogBuilder(context)
                .setMessage(getResources().getString(StringRes.Backup_Stop_All_Tip))
                .setListener(new TipDialogBuilder.Callback() {
                    @Override
                    public void onCommit() {
                        BackupManager.getInstance().stopAll();
                        PlaybackViewLayout.updateOverlay(PlaybackViewLayout.this);
                    }

                    @Override
                    public void onCancel() {}
                }).show();
    }

    public void stopHelpers() {
        if (fishEyeController != null)
            fishEyeController.release();
        if (menuView != null)
            menuView.release();
    }

    public final void showControllerPanel() {
        if (ScreenUtils.isLandscape()) {
            if (menuView != null)
                menuView.show(overlayLayout);
        } else {
            if (fishEyeController != null)
                fishEyeController.show(titleBar);
        }
    }

    public final void initControllers() {
        fishEyeController = new FishEyeController(context);
        fishEyeController.setCallback(playbackCallback);
        fishEyeController.setVideoManager(videoManager);
        menuView = new PlaybackMenu(context);
        menuView.setCallback(playbackCallback);
        menuView.setParentLayout(overlayLayout);
    }

    public final void refreshViews() {
        VideoManagerLayout videoManager = this.videoManager;
        if (videoManager == null)
            return;

        VideoView curView = videoManager.getCurrentView();
        if (curView == null) {
            return;
        }

        if (curView.getPlayerIndex() == -1) {
            return;
        }

        if (curView.isZoomed()) {
            return;
        }

        if (this.videoManager == null)
            return;

        int card = this.videoManager.getSplitCount();
        for (int i = 0; i < card; i++) {
            VideoView item = this.videoManager.isMaximized() || card == 1
                    ? this.videoManager.getCurrentView() : this.videoManager.getView(i);
            if (item == null)
                continue;

            if (GlobalUnit.isTablet || item.getSelectState()) {
                item.refreshVideo();
            }
        }
    }

    public final void initOperationView() {
        operationView = (PlaybackOperationView) overlayLayout.findViewById(IdRes.playback_operate);
        operationView.setCallback(operationCallback);
        // controlView is passed in as it stands, so initControlView has to run before this.
        operationView.bindViews(controlView, videoManager);
    }

    public final void playNextChannels(int count) {
        ArrayList<DeviceInfo2> playerDevice = videoManager.getPlayerDevice();
        DeviceManager manager = DeviceManager.instance;
        boolean bSingle = manager.isSingleDevice();

        // Next channels are assigned only when exactly one device is involved; otherwise only the
        // layout is refreshed.
        if (bSingle || playerDevice.size() == 1) {
            VideoView curView = videoManager.getCurrentView();
            DeviceInfo2 device;
            if (playerDevice.size() == 0) {
                device = manager.getDeviceAt(0, false);
            } else {
                device = getDeviceByAddress(playerDevice.get(0).getAddress(), false);
            }

            if (device == null) {
                return;
            }

            // channels continue after the current one and wrap around the device's channel count
            int channel = (curView.getPlayerIndex() != -1 ? curView.getPlayerIndex() : 1) - 1;
            // Capping at the device's channel count means no channel is assigned twice, and a
            // single subtraction is enough to wrap.
            int min = Math.min(count, device.getChannelCount());
            for (int i = 0; i < min; i++) {
                VideoView item = videoManager.getView(i);
                if (item == null)
                    continue;

                channel++;
                if (device.getChannelCount() < channel) {
                    channel -= device.getChannelCount();
                }
                playChannel(item, device.getServerClient(), channel);
            }
        }

        videoManager.refreshLayout();
    }

    public final void playChannel(VideoView view, ServerBase client, int channel) {
        if (view == null)
            return;

        if (videoManager == null)
            return;

        if (client == null)
            return;

        // The playback date in milliseconds becomes seconds, e.g. 1,700,000,000,000 gives
        // 1,700,000,000.
        int startTime = (int) (contentView.getPlaybackDate().getTime() / 1000L);
        DeviceInfo2 device = getDeviceByServer(client, true);
        if (device == null)
            return;

        int eventType;
        // Tablets take the event filter from the operation view and phones use -1; a selected view
        // also updates the shared selection.
        if (GlobalUnit.isTablet) {
            eventType = operationView.getEventType();
        } else {
            eventType = -1;
        }

        view.setEventType(eventType);
        if (view.getSelectState()) {
            setEventType(eventType);
        }

        view.setMoveDirectionType(5120);
        view.setCanColorShow(false);
        view.setCanPtzShow(false);
        view.setPlayMode(2);
        view.resetZoom();
        view.setPlaybackMode(true);
        view.setStartTime(startTime);
        videoManager.play(device.getDeviceId(), client, channel, view, device.getAddress());

        // The pre-code stream is turned off after play for types 10 and 11 when the channel does
        // not support it.
        if ((client.getServerType() == 10 || client.getServerType() == 11)
                && !client.isPreCodeStreamSupported(channel)) {
            view.setPreCodeStream(false);
        }
    }

    public final void initContentView(long time) {
        contentView = (PlaybackContentView) overlayLayout.findViewById(IdRes.playback_content);
        contentView.setCallback(timeCallback);
        contentCallback = new ContentHelper(getContext());
        contentView.initContent(time, contentCallback, videoManager);
    }

    public final void restartAllPlayback() {
        VideoManagerLayout videoManager = this.videoManager;
        if (videoManager == null)
            return;

        int card = videoManager.getSplitCount();
        boolean pMax = this.videoManager.isMaximized();
        for (int i = 0; i < card; i++) {
            VideoView item = !pMax && card != 1 ? this.videoManager.getView(i) : this.videoManager.getCurrentView();
            if (item == null)
                continue;

            int playerIndex = item.getPlayerIndex();
            if (playerIndex == -1)
                continue;

            ServerBase client = item.getServerClient();
            if (client == null)
                continue;

            // A zero play time falls back to the start of the play date.
            int startTime = (int) (item.getPlayTime() / 1000000L);
            int date = item.getPlayDate();
            int endTime = date + 60 * 60 * 24 - 1;
            boolean bAudio = item.getAudioState();
            if (startTime == 0) {
                startTime = date;
            }

            // The control view's state, not each view's own state, decides how every view is
            // restarted; 4615 skips them all.
            int playState = controlView.getPlayState();
            if (playState == 4615)
                continue;

            if (playState == 4610) {
                requestPlayback(client, playerIndex, bAudio, startTime, endTime, true, item.getRecordType(),
                        item.getPreCodeStream(), item.getEventType());
                controlPlayback(client, playerIndex, true, 9, item.getRecordType(), startTime, endTime);
            } else if (playState == 4611) {
                if (client.getServerType() != 10 && client.getServerType() != 11) {
                    requestPlayback(client, playerIndex, bAudio, startTime, endTime, true, item.getRecordType(),
                            item.getPreCodeStream(), item.getEventType());
                } else {
                    // For types 10 and 11 in state 4611, the range runs from the date to the
                    // current position rather than to the end of the day.
                    requestPlayback(client, playerIndex, bAudio, date, startTime, true, item.getRecordType(),
                            item.getPreCodeStream(), item.getEventType());
                }
                controlPlayback(client, playerIndex, false, 9, item.getRecordType(), startTime, endTime);
            } else {
                requestPlayback(client, playerIndex, bAudio, startTime, endTime, true, item.getRecordType(),
                        item.getPreCodeStream(), item.getEventType());
            }

            // Views in state 4609 keep their request but are not restarted.
            if (item.getViewPlayState() != 4609) {
                item.restartPlay();
            }
        }
    }

    public final void initControlView() {
        controlView = (PlaybackControlView) overlayLayout.findViewById(IdRes.playback_control);
        controlView.setCallback(viewCallback);
        controlView.setAnchor(videoManager);
    }

    public final void startAudio() {
        if (canPlayAudio() == false) {
            AppLog.error("Playback-->", "startAudio failed");
            return;
        }

        // 停止所有音频输出观察
        VideoView view = videoManager.getCurrentView();
        ServerBase client = view.getServerClient();
        int channel = view.getPlayerIndex();
        DeviceInfo2 device = this.getDeviceByAddress(view.getServerAddress(), true);
        int serverType = device.getServerType();

        // Audio is stopped on every channel first, so only one view plays audio at a time.
        stopAudioOnAllChannels();

        videoManager.openAudio(view.getServerClient(), channel);

        // The view's audio state is checked again after openAudio, so nothing more is sent if
        // opening did not take.
        if (view.getAudioState()) {
            setAudioSelect(true);

            // These server types switch audio on the existing stream; the others reopen the
            // request with audio and repeat the state's control command.
            if (serverType == 10 || serverType == 11 || serverType == 7
                    || serverType == 13) {
                client.switchAudio(channel, true, 0, 0);
            } else {
                int startTime = (int) (view.getPlayTime() / 1000000);
                int date = view.getPlayDate();
                boolean needRemote = view.getAudioState();
                requestPlayback(client, channel, needRemote, startTime, date + 60 * 60 * 24 - 1, view.getAudioState(),
                        view.getRecordType(), view.getPreCodeStream(), view.getEventType());

                int playState = controlView.getPlayState();
                if (playState == 4610) {
                    controlPlayback(client, channel, true, 9, view.getRecordType(), startTime,
                            date + 60 * 60 * 24 - 1);
                } else if (playState == 4611) {
                    controlPlayback(client, channel, false, 9, view.getRecordType(), startTime,
                            date + 60 * 60 * 24 - 1);
                }
            }
        }
    }

}
