package com.beldevo.playback.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import com.beldevo.push.bean.PushMessageInfo;
import com.beldevo.video.VideoManagerLayout;
import com.beldevo.video.VideoView;
import com.beldevo.view.CommonTitleBarView;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import unnamed.ChannelItem;
import unnamed.ClickGuard;
import unnamed.ContentViewCallback;
import unnamed.DeviceItem;
import unnamed.FishEyeController;
import unnamed.NavigationHelper;
import unnamed.NotifyCallback;
import unnamed.OrientationHelper;
import unnamed.PlaybackControlCallback;
import unnamed.PlaybackController;
import unnamed.PlaybackEventListener;
import unnamed.PlaybackMenuView;
import unnamed.PlaybackTimeInfo;
import unnamed.PushEventCallback;
import unnamed.RecordDate;
import unnamed.ServerBase;
import unnamed.TimeBarCallback;
import unnamed.TimeSegment;
import unnamed.VideoLayoutCallback;
import unnamed.WeakHandler;

/**
 * 回放界面的主布局类，整合控制、操作栏、内容区域和视频播放管理器
 */
@SuppressLint("NewApi")
public class PlaybackViewLayout extends ConstraintLayout implements VideoLayoutCallback, NotifyCallback {
    public PlaybackMenuView menuView;
    public PlaybackEventListener eventListener;
    public OrientationHelper orientationHelper;
    public CommonTitleBarView titleBar; // 标题栏
    public VideoManagerLayout videoManager; // 视频播放管理器
    public PlaybackControlView controlView; // 回放控制视图
    public PlaybackContentView contentView; // 回放内容显示区域
    public PlaybackOperationView operationView; // 回放操作栏
    public FishEyeController fishEyeController;
    public final Object lock = new Object();
    // 存放server 当天的 时间段
    public ReentrantLock listLock = new ReentrantLock();
    public ArrayList<TimeSegment> pendingItems = new ArrayList<>();
    public ReentrantLock pendingLock = new ReentrantLock();
    public ArrayList<TimeSegment> itemList = new ArrayList<>();
    public List<Integer> channelIndexes = null; // 通道
    public int layoutState = 0;
    public PlaybackController controller = null;
    public MediaPlayer mediaPlayer = null;
    public PushMessageInfo pushMessageInfo = null;
    public PushEventCallback contentViewCallback = null;
    public boolean hasJumpTime = false;
    public long jumpTime = 0L;
    public ConstraintLayout pipLayout = null;
    public boolean paused = false;
    public long lastPushTime = 0L;
    public int eventType = 0;
    //是否自动开始
    public boolean autoStart = false;
    public long lastClickTime = 0L;
    /**
     * WeakHandler wraps the callback, and every message is passed on to handleMessage2.
     */
    public Handler messageHandler = new WeakHandler(new WeakHandler.Callback() {
        @Override
        public void handleMessage(Message message) {
            PlaybackViewLayout.this.handleMessage2(message);
        }
    });
    /**
     * Callback for the control view. playbackCallback, viewCallback and operationCallback send the
     * same actions to the same methods of this layout, so a change to one handler affects every
     * view that raises that action.
     */
    public PlaybackControlCallback playbackCallback = new PlaybackControlCallback() {
        @Override
        public void onPauseStateChanged(boolean pause) {
            PlaybackViewLayout.this.updatePauseState(pause);
        }

        @Override
        public void onOperation(int operation) {
            PlaybackViewLayout.this.handleOperation(operation);
        }

        @Override
        public int getEventType() {
            VideoView view = videoManager.getCurrentVideoView();
            if (view != null) {
                return view.getEventType();
            }
            return 0;
        }

        @Override
        public void onPanelToggled(boolean open) {
            if (open) {
                PlaybackViewLayout.this.openPanel();
            } else {
                PlaybackViewLayout.this.closePanel();
            }
        }

        @Override
        public void onMenuAction() {
            PlaybackViewLayout.this.handleMenuAction();
        }

        @Override
        public void onControlAction() {
            PlaybackViewLayout.this.handleControlAction();
        }

        @Override
        public void onTimeBarReset() {
            contentView.resetTimeBar();
        }

        @Override
        public int getPlaySpeed() {
            return controlView.getPlaySpeed();
        }

        @Override
        public void hideOverlay() {
            VideoView view = videoManager.getCurrentVideoView();
            // Reads the current view without a null check, so a view must be current whenever this
            // runs. State 4610 triggers play action 1, and state 4611 marks playback as paused.
            if (view.getPlaybackState() == 4610) {
                PlaybackViewLayout.this.performPlayAction(1);
            } else if (view.getPlaybackState() == 4611) {
                PlaybackViewLayout.this.updatePauseState(true);
            }
            // Playback state is handled first, then the stop flag, the pause notification and the
            // panel close. The overlay views are hidden last.
            PlaybackViewLayout.this.setStopFlag(true);
            PlaybackViewLayout.this.onPlayerPaused();
            PlaybackViewLayout.this.closePanel();
            PlaybackViewLayout.this.setVideoLayoutEnableCloseChannel(false);
            controlView.hideControls();
            operationView.setVisibility(View.INVISIBLE);
            operationView.dismissPopups();
            contentView.hideTimeBar();
        }

        @Override
        public void showTimePopup(View view, int type) {
            contentView.showPopup(type, view);
        }

        @Override
        public void updateTimeBar(float scale, int start, int end, int position) {
            contentView.updateTimeBar(scale, start, end, position);
        }

        @Override
        public void setTimeBarMode(int mode) {
            contentView.setTimeBarMode(mode);
        }

        @Override
        public boolean isPlaying() {
            VideoView view = videoManager.getCurrentVideoView();
            if (view != null) {
                return view.isPlaying();
            }
            return false;
        }

        @Override
        public Date getCurDate() {
            return contentView.getCurDate();
        }

        @Override
        public void showOverlay() {
            // While ClickGuard blocks, nothing here runs, including the resume from state 4609.
            if (!ClickGuard.isBlocked()) {
                contentView.showTimeBar();
                controlView.showControls();
                operationView.setVisibility(View.VISIBLE);
                // Playback resumes only from state 4609; in any other state the controls are just
                // shown.
                if (videoManager.getCurrentVideoView().getPlaybackState() == 4609) {
                    PlaybackViewLayout.this.continuePlayback();
                }
                PlaybackViewLayout.this.setVideoLayoutEnableCloseChannel(true);
            }
        }

        @Override
        public float getScale() {
            return contentView.getScale();
        }

        @Override
        public float getProgress() {
            return contentView.getProgress();
        }

        @Override
        public Date getStartDate() {
            return contentView.getStartDate();
        }

        @Override
        public void onDateSelected(Date date) {
            PlaybackViewLayout.this.applyJumpDate(date);
        }

        @Override
        public void onRecordTypeSelected(int type) {
            PlaybackViewLayout.this.applyRecordType(type);
        }

        @Override
        public DeviceItem getCurDeviceItem() {
            return PlaybackViewLayout.this.getCurDeviceItem();
        }

        @Override
        public int getCurPlayIndex() {
            return PlaybackViewLayout.this.getCurPlayIndex();
        }

        @Override
        public void onRecordSelected(String address, int start, int end) {
            PlaybackViewLayout.this.playRecord(address, start, end, false);
        }

        @Override
        public ArrayList<ChannelItem> getChannelItems(String address) {
            return PlaybackViewLayout.this.findChannelItems(address);
        }

        @Override
        public int getWindowCount() {
            return videoManager.getWindowCount();
        }

        @Override
        public int getPlaybackState() {
            VideoView view = videoManager.getCurrentVideoView();
            if (view != null) {
                return view.getPlaybackState();
            }
            return 0;
        }

        @Override
        public void onChannelChanged(int channel, boolean selected) {
            PlaybackViewLayout.this.changeChannel(channel, selected);
        }

        @Override
        public void onPlayChannelList(ArrayList<ChannelItem> list, int index) {
            PlaybackViewLayout.this.playChannelList(list, index);
        }

        @Override
        public void onRefreshPlayback() {
            PlaybackViewLayout.this.refreshPlayback();
        }

        @Override
        public void exitFullScreen() {
            PlaybackViewLayout.this.setFullScreen(false);
        }

        @Override
        public int getControlHeight() {
            if (controlView != null) {
                return controlView.getHeight();
            }
            return 0;
        }

        @Override
        public void enterFullScreen() {
            PlaybackViewLayout.this.setFullScreen(true);
        }

        @Override
        public int getContentHeight() {
            if (contentView != null) {
                return contentView.getHeight();
            }
            return 0;
        }

        @Override
        public void resetVideoView() {
            if (videoManager != null) {
                VideoView view = videoManager.getCurrentVideoView();
                if (view != null) {
                    view.resetScale();
                    view.refreshDisplay();
                    view.setTouchState(false);
                }
            }
        }

        @Override
        public boolean isPaused() {
            return paused;
        }

        @Override
        public void onOptionChanged(boolean enabled) {
            PlaybackViewLayout.this.applyOption(enabled);
        }

        @Override
        public ArrayList<PlaybackTimeInfo> getPlaybackTimeInfoList() {
            return PlaybackViewLayout.this.getPlaybackTimeInfoList();
        }

        @Override
        public int getPlayState() {
            return controlView.getPlayState();
        }

        @Override
        public long getPlaybackTime() {
            return contentView.getPlaybackTime();
        }

        @Override
        public void onPlayAction(int action) {
            PlaybackViewLayout.this.performPlayAction(action);
        }

        @Override
        public void onVideoAction() {
            PlaybackViewLayout.this.handleVideoAction();
        }

        @Override
        public void onContinuePlayback() {
            // 回放时间已到当前时间时不再继续
            if (contentView.getPlaybackDate().getTime() >= System.currentTimeMillis()) {
                return;
            }
            PlaybackViewLayout.this.continuePlayback();
        }

        @Override
        public void onPlaybackSwitch() {
            PlaybackViewLayout.this.applyPlaybackSwitch(true);
        }

        @Override
        public void onPlaybackTimeChanged(long time) {
            PlaybackViewLayout.this.applyPlaybackTime(time);
        }

        @Override
        public Date getPlaybackDate() {
            return contentView.getPlaybackDate();
        }
    };
    public ContentViewCallback viewCallback = new ContentViewCallback() {
        @Override
        public void onPauseStateChanged(boolean pause) {
            PlaybackViewLayout.this.updatePauseState(pause);
        }

        @Override
        public void onMenuAction() {
            PlaybackViewLayout.this.handleMenuAction();
        }

        @Override
        public void exitFullScreen() {
            PlaybackViewLayout.this.setFullScreen(false);
        }

        @Override
        public void enterFullScreen() {
            PlaybackViewLayout.this.setFullScreen(true);
        }

        @Override
        public DeviceItem getCurDeviceItem() {
            return PlaybackViewLayout.this.getCurDeviceItem();
        }

        @Override
        public int getCurPlayIndex() {
            return PlaybackViewLayout.this.getCurPlayIndex();
        }

        @Override
        public int getContentHeight() {
            if (contentView != null) {
                return contentView.getHeight();
            }
            return 0;
        }

        @Override
        public ArrayList<PlaybackTimeInfo> getPlaybackTimeInfoList() {
            return PlaybackViewLayout.this.getPlaybackTimeInfoList();
        }

        @Override
        public void onPlayAction(int action) {
            PlaybackViewLayout.this.performPlayAction(action);
        }

        @Override
        public void onVideoAction() {
            PlaybackViewLayout.this.handleVideoAction();
        }

        @Override
        public void onContinuePlayback() {
            // 回放时间已到当前时间时不再继续
            if (contentView.getPlaybackDate().getTime() >= System.currentTimeMillis()) {
                return;
            }
            PlaybackViewLayout.this.continuePlayback();
        }
    };
    public PlaybackOperationView.OperationCallback operationCallback = new PlaybackOperationView.OperationCallback() {
        @Override
        public void onOperation(int operation) {
            PlaybackViewLayout.this.handleOperation(operation);
        }

        @Override
        public int getEventType() {
            VideoView view = videoManager.getCurrentVideoView();
            if (view != null) {
                return view.getEventType();
            }
            return 0;
        }

        @Override
        public void onPanelToggled(boolean open) {
            if (open) {
                PlaybackViewLayout.this.openPanel();
            } else {
                PlaybackViewLayout.this.closePanel();
            }
        }

        @Override
        public void onDateSelected(Date date) {
            PlaybackViewLayout.this.applyJumpDate(date);
        }

        @Override
        public void onRecordTypeSelected(int type) {
            PlaybackViewLayout.this.applyRecordType(type);
        }

        @Override
        public DeviceItem getCurDeviceItem() {
            return PlaybackViewLayout.this.getCurDeviceItem();
        }

        @Override
        public int getCurPlayIndex() {
            return PlaybackViewLayout.this.getCurPlayIndex();
        }

        @Override
        public void onRecordSelected(String address, int start, int end) {
            PlaybackViewLayout.this.playRecord(address, start, end, false);
        }

        @Override
        public ArrayList<ChannelItem> getChannelItems(String address) {
            return PlaybackViewLayout.this.findChannelItems(address);
        }

        @Override
        public int getWindowCount() {
            return videoManager.getWindowCount();
        }

        @Override
        public void onPlayChannelList(ArrayList<ChannelItem> list, int index) {
            PlaybackViewLayout.this.playChannelList(list, index);
        }

        @Override
        public int getControlHeight() {
            if (controlView != null) {
                return controlView.getHeight();
            }
            return 0;
        }

        @Override
        public int getContentHeight() {
            if (contentView != null) {
                return contentView.getHeight();
            }
            return 0;
        }

        @Override
        public int getPlayState() {
            return controlView.getPlayState();
        }

        @Override
        public long getPlaybackTime() {
            return contentView.getPlaybackTime();
        }

        @Override
        public Date getPlaybackDate() {
            return contentView.getPlaybackDate();
        }
    };
    //拖动时控制栏和时间轴的回调
    public TimeBarCallback timeCallback = new TimeBarCallback() {
        @Override
        public void onScaleChanged(int scale) {
            PlaybackViewLayout.this.applyScale(scale);
        }

        @Override
        public void onLayoutFinished() {
            PlaybackViewLayout.this.finishLayout();
        }

        @Override
        public void onDateSelected(Date date) {
            PlaybackViewLayout.this.applyJumpDate(date);
        }

        @Override
        public void onPause() {
            PlaybackViewLayout.this.onPlayerPaused();
        }

        @Override
        public boolean isPaused() {
            return paused;
        }

        @Override
        public void onPlaybackTimeChanged(long findTime) {
            PlaybackViewLayout.this.applyPlaybackTime(findTime);
        }

        @Override
        public void onTimeChanged() {
            PlaybackViewLayout.this.handleTimeChanged();
        }
    };
    public Context context;
    public String defaultServerAddress;

    public PlaybackViewLayout(Context context, AttributeSet attrs) {
        this(context, null, 0);
    }

    // 点击事件回调
    private void onPrimaryViewClick(View view) {
        handleBackAction();
    }

    // 点击事件回调
    private void onSecondaryViewClick(View view) {
        NavigationHelper.navigate(context, true);
    }

    private DeviceItem getCurDeviceItem() {
        VideoView view = videoManager.getCurrentVideoView();
        if (view != null) {
            return findDeviceItem(view.getServerAddress(), false);
        }
        return null;
    }

    private int getCurPlayIndex() {
        VideoView view = videoManager.getCurrentVideoView();
        if (view != null) {
            return view.getPlayerIndex();
        }
        // -1 means no window is current; callers must not use it as a window index.
        return -1;
    }

    private int getFishEyeType() {
        VideoView view = videoManager.getCurrentVideoView();
        if (view != null && view.getServerClient() != null) {
            return view.getServerClient().getFishEyeType(view.getPlayerIndex());
        }
        // 0 is returned both when no view is current and when the view has no server client.
        return 0;
    }

    private ArrayList<PlaybackTimeInfo> getPlaybackTimeInfoList() {
        VideoView view = videoManager.getCurrentVideoView();
        if (view != null) {
            return view.getPlaybackTimeInfoList();
        }
        // Returns null, not an empty list, when no view is current.
        return null;
    }

    // 设置回放声音选择
    private void setAudioSelect(boolean flag) {
        // The operation bar and the menu are updated together so both show the same audio
        // selection.
        operationView.setAudioSelect(flag);
        menuView.setAudioSelect(flag);
    }

    /**
     * 设置选择的 事件类型
     *
     * @param type
     */
    private void setEventType(int type) {
        // The content view and the menu are updated together so both show the same event type.
        contentView.setEventType(type);
        menuView.setEventType(type);
    }

    //格式化时间，获取hour，mins，sec
    private void setJumpTime(Date date) {
        Log.i("playback-->", "setJumpTime:" + date);
        // Stored in whole seconds, truncated. For example, 90_500 ms gives 90. A null date throws
        // here.
        jumpTime = date.getTime() / 1000L;
        hasJumpTime = true;
    }

    /**
     * 设置默认的录制的 日期数据
     *
     * @param info 回放的设备
     */
    private void setRecDate(ServerBase info) {
        // All three views are cleared first, so a null server or a null date list leaves them
        // empty rather than still showing the previous server's dates.
        String[] dateItemsArray = new String[0];
        // 清空当前日期列表
        operationView.setRecDate(dateItemsArray);
        menuView.setRecDate(dateItemsArray);
        contentView.setRecDate(dateItemsArray);

        if (info == null) return;

        ArrayList<RecordDate> dateInfoList = info.getRecordDates();
        if (dateInfoList == null) return;

        int totalDays = dateInfoList.size();
        String[] recDates = new String[totalDays];
        for (int i = 0; i < totalDays; i++) {
            RecordDate dateInfo = dateInfoList.get(i);
            if (dateInfo != null) {
                // The parts are joined without padding, so month 3 and day 7 give "-3-7", not
                // "-03-07". A null entry leaves a null string at its index, and the array keeps
                // the list's size.
                recDates[i] = dateInfo.year + "-" + dateInfo.month + "-" + dateInfo.day; // 年-月-日
            }
        }
        //设置 已经查询到的录象的天的数据到 界面上
        operationView.setRecDate(recDates);
        menuView.setRecDate(recDates);
        contentView.setRecDate(recDates);
    }

    private void setVideoLayoutEnableCloseChannel(boolean enable) {
        videoManager.setEnableCloseChannel(enable);
    }

    private void setVideoViewPlaySpeed(int speed) {
        Log.i("speed-->", "speed:" + speed);
        // The control view shows the new speed even when no window has a client.
        controlView.setPlaySpeed(speed);
        // Always covers 16 windows whatever getWindowCount says, so getVideoView must return a
        // view for every index from 0 to 15.
        for (int i = 0; i < 16; i++) {
            VideoView view = videoManager.getVideoView(i);
            ServerBase serverClient = view.getServerClient();
            if (serverClient != null) {
                // Server types 6 and 9 get true as the second setPlaySpeed argument, and all other
                // types get false.
                if (serverClient.getServerType() != 6 && serverClient.getServerType() != 9) {
                    view.setPlaySpeed(speed, false);
                } else {
                    view.setPlaySpeed(speed, true);
                }
                // Going back to speed 1 also sets each window that has a client to state 4608.
                // Windows without a client are skipped for both the speed and the state.
                if (speed == 1) {
                    updatePlayState(view, 4608);
                }
            }
        }
    }

    @Override
    public void onLayoutModeChanged(boolean isSmart, boolean isNormal, int layoutId, boolean autoSelectDevice) {
        // Read once into a local so that the null check and the call use the same listener.
        PlaybackEventListener listener = eventListener;
        if (listener != null) {
            listener.onLayoutModeChanged(isSmart, isNormal, layoutId, autoSelectDevice);
        }
    }

    // 关闭第一个开启声音的窗口的声音，并重新开始回放
    public final void closeActiveAudio() {
        VideoManagerLayout videoManager = this.videoManager;
        // Does nothing before the video manager is set.
        if (videoManager == null) {
            return;
        }
        // The window count bounds this loop, unlike the fixed 16 in setVideoViewPlaySpeed.
        int count = videoManager.getWindowCount();
        for (int i = 0; i < count; i++) {
            VideoView view = this.videoManager.getVideoView(i);
            // Only the first window with audio on is restarted, since the return ends the loop. A
            // window whose client type is 10, 7 or 11 only has its audio closed, and the loop goes
            // on to later windows.
            if (view != null && view.getAudioState()) {
                view.setAudioState(false);
                view.closeAudio();
                // The && group is evaluated as one operand of the ||. A null client goes straight
                // to restartPlayback; otherwise the restart happens only when the type is not 10,
                // 7 or 11.
                if (view.getServerClient() == null || view.getServerClient().getServerType() != 10
                        && view.getServerClient().getServerType() != 7 && view.getServerClient().getServerType() != 11) {
                    // Restarts from the current play position to the end of the same day.
                    // currentTimeUs 3_725_400_000 gives a start of 3725 s, and 86399 added to the
                    // day's start second is that day's last second. Stream type, pre-code stream
                    // and event type are taken from the view, so the restart keeps what was
                    // playing.
                    restartPlayback(view.getServerClient(), view.getPlayerIndex(), false, (int) (view.getCurrentTimeUs() / 1000000L),
                            86399 + view.getDayStartSeconds(), true, view.getRecordStreamType(), view.getPreCodeStream(), view.getEventType());
                    return;
                }
            }
        }
    }
}
