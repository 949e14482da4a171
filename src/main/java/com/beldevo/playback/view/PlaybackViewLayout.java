/*
 * Hosts the remote playback screen: it inflates the title bar, video grid, control bar, timeline
 * content and operation bar, and turns what their callbacks ask for into play, seek, speed, audio,
 * clarity and backup commands sent through each window's ServerBase session. Sessions answer
 * through the NotifyCallback methods, and most record lists, status codes and player events are
 * posted through messageHandler so that handleMessage2 applies them to the VideoView windows and
 * the bars. A record list is asked for by queueRequest, which also files a TimeSegment in
 * pendingItems under listLock; onRecordInfo claims that entry, builds the day's timeline and
 * starts the stream at the window's position. Requests and day starts are in seconds since 1970, a
 * window's play time is in microseconds, and a whole day is requested as start to start + 86399.
 * GlobalUnit.isTablet marks synchronized playback, in which commands fan out to every window
 * rather than only the selected one.
 */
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

import unnamed.ClickGuard;
import unnamed.ContentViewCallback;
import unnamed.FishEyeController;
import unnamed.NavigationHelper;
import unnamed.NotifyCallback;
import unnamed.OrientationHelper;
import unnamed.PlaybackControlCallback;
import unnamed.PlaybackController;
import unnamed.PlaybackEventListener;
import unnamed.PlaybackMenuView;
import unnamed.PlaybackTimeInfo;
import unnamed.ServerBase;
import unnamed.TimeBarCallback;
import unnamed.TimeSegment;
import unnamed.VideoLayoutCallback;
import unnamed.WeakHandler;
import unnamed.AppLog;
import unnamed.ContentCallback;
import unnamed.DeviceUtil;
import unnamed.GlobalUnit;
import unnamed.TimelineSegment;
import unnamed.ToastUtils;
import java.io.IOException;
import unnamed.BackupItem;
import unnamed.BackupManager;
import unnamed.BackupPopupWindow;
import unnamed.DeviceInfo2;
import unnamed.RecordQueryMessage;
import unnamed.SpeedPlayRequest;
import unnamed.TipDialogBuilder;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import unnamed.ChannelInfo;
import unnamed.ChannelItem;
import unnamed.EquipmentHoliday;
import com.comelitgroup.tvtappandroid.R;
import unnamed.Channel;
import unnamed.DeviceManager;
import unnamed.ScreenUtils;
import unnamed.ContentHelper;
import unnamed.RecordFileInfo;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import com.beldevo.push.PushPlayInfo;
import unnamed.RotationSensorHelper;
import unnamed.ThreadUtils;
import com.beldevo.network.BigImageActivity;
import com.beldevo.filemanager.bean.ImageDayItem;
import java.io.StringReader;
import org.dom4j.Document;
import org.dom4j.io.SAXReader;
import unnamed.DateUtils;
import unnamed.MediaItem;
import unnamed.StorageUtil;
import unnamed.SoundSettings;
import com.beldevo.push.PushDefaults;
import com.beldevo.push.PushManager;
import com.beldevo.push.bean.PushTransDataBean;
import unnamed.JsonUtils;
import unnamed.RecordRange;
import unnamed.RecordSegment;
import unnamed.ServerMessage;
import unnamed.ServerMessage.StatusInfo;

/**
 * 回放界面的主布局类，整合控制、操作栏、内容区域和视频播放管理器
 */
@SuppressLint("NewApi")
public class PlaybackViewLayout extends ConstraintLayout implements VideoLayoutCallback, NotifyCallback {
    /**
     * Landscape panel, created by initControllers and shown by showControllerPanel over
     * overlayLayout; many methods call it without a null check, so initControllers must have run
     * before them.
     */
    public PlaybackMenuView menuView;
    /**
     * Receives layout-mode changes and the close request from checkStopState; set through
     * setPlaybackViewCallback and may stay null.
     */
    public PlaybackEventListener eventListener;
    /**
     * Created at the very end of initPlayback; until then isSwitchOrientation returns false, so
     * orientation locking asked for during initialization has no effect.
     */
    public OrientationHelper orientationHelper;
    public CommonTitleBarView titleBar; // 标题栏
    public VideoManagerLayout videoManager; // 视频播放管理器
    public PlaybackControlView controlView; // 回放控制视图
    public PlaybackContentView contentView; // 回放内容显示区域
    public PlaybackOperationView operationView; // 回放操作栏
    /**
     * Portrait panel, created by initControllers and anchored under titleBar by
     * showControllerPanel.
     */
    public FishEyeController fishEyeController;
    /**
     * Held while frames are forwarded in onVideoData and while a PTZ command runs in onPtzCommand,
     * so those two never interleave.
     */
    public final Object lock = new Object();
    // 存放server 当天的 时间段
    public ReentrantLock listLock = new ReentrantLock();
    /**
     * Record-list queries sent and not yet answered, one TimeSegment per address and channel;
     * queueRequest appends, removeRemoteRequest and takeTaskId remove, always under listLock.
     */
    public ArrayList<TimeSegment> pendingItems = new ArrayList<>();
    /**
     * Guards itemList only; pendingItems has its own lock in listLock.
     */
    public ReentrantLock pendingLock = new ReentrantLock();
    /**
     * Checked by removeTask: a matching entry makes applyRecordList and updateRecordTimeline drop
     * the answer without starting a stream; clearRequests empties it.
     */
    public ArrayList<TimeSegment> itemList = new ArrayList<>();
    /**
     * Zero-based channel numbers handed to the four-argument constructor; playDefaultChannel adds
     * 1 to each before playing it.
     */
    public List<Integer> channelIndexes = null; // 通道
    /**
     * Number of capture results still awaited: capture sets it, onCaptureResult counts it down and
     * plays the shutter sound when it reaches zero.
     */
    public int layoutState = 0;
    public PlaybackController controller = null;
    public MediaPlayer mediaPlayer = null;
    public PushMessageInfo pushMessageInfo = null;
    public ContentViewCallback contentViewCallback = null;
    /**
     * Set with jumpTime by setJumpTime; together they record the last time the user jumped to, in
     * seconds.
     */
    public boolean hasJumpTime = false;
    public long jumpTime = 0L;
    public ConstraintLayout pipLayout = null;
    /**
     * Pause flag reported back to panels through isPaused: set by updatePauseState, onPlayerPaused
     * and setStopFlag, cleared by applyPlaybackTime.
     */
    public boolean paused = false;
    public long lastPushTime = 0L;
    public int eventType = 0;
    //是否自动开始
    public boolean autoStart = false;
    /**
     * Play time in microseconds of the last position that produced a scale update in
     * onPlayTimeChanged; used to throttle those updates.
     */
    public long lastClickTime = 0L;
    /**
     * Background callbacks post here; the WeakHandler hands every message to handleMessage2, which
     * switches on msg.what.
     */
    public Handler messageHandler = new WeakHandler(new WeakHandler.Callback() {
        @Override
        public void handleMessage(Message message) {
            PlaybackViewLayout.this.handleMessage2(message);
        }
    });
    /**
     * Callback shared by the fisheye controller and the menu view (see initControllers); each
     * method either forwards to a layout method or reads state from the bars or the current
     * window.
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

        // Returns 0 when no window is current, the same value used when nothing is playing.
        @Override
        public int getEventType() {
            VideoView view = videoManager.getCurrentVideoView();
            if (view != null) {
                return view.getEventType();
            }
            return 0;
        }

        // Opening shows the panel that fits the orientation; closing releases both panels through
        // stopHelpers.
        @Override
        public void onPanelToggled(boolean open) {
            if (open) {
                PlaybackViewLayout.this.showControllerPanel();
            } else {
                PlaybackViewLayout.this.stopHelpers();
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

        // Hides the bars for a full picture: a window in state 4610 first goes through
        // performPlayAction(1), one in 4611 is paused, then the pause flag is set, panels are
        // released and channel closing is turned off before the bars disappear.
        @Override
        public void hideOverlay() {
            VideoView view = videoManager.getCurrentVideoView();
            if (view.getPlaybackState() == 4610) {
                PlaybackViewLayout.this.performPlayAction(1);
            } else if (view.getPlaybackState() == 4611) {
                PlaybackViewLayout.this.updatePauseState(true);
            }
            // setStopFlag(true) and onPlayerPaused both leave paused true; the flag is what
            // isPaused reports to the panels afterwards.
            PlaybackViewLayout.this.setStopFlag(true);
            PlaybackViewLayout.this.onPlayerPaused();
            PlaybackViewLayout.this.stopHelpers();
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

        // Does nothing while ClickGuard blocks clicks; otherwise the bars come back and a window
        // left in state 4609 is resumed through resumePlayback2.
        @Override
        public void showOverlay() {
            if (!ClickGuard.isBlocked()) {
                contentView.showTimeBar();
                controlView.showControls();
                operationView.setVisibility(View.VISIBLE);
                if (videoManager.getCurrentVideoView().getPlaybackState() == 4609) {
                    PlaybackViewLayout.this.resumePlayback2();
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

        // A date picked in a panel restarts every affected window at that moment through
        // playFromDate.
        @Override
        public void onDateSelected(Date date) {
            PlaybackViewLayout.this.playFromDate(date);
        }

        @Override
        public void onRecordTypeSelected(int type) {
            PlaybackViewLayout.this.applyEventType(type);
        }

        @Override
        public DeviceInfo2 getCurDeviceItem() {
            return PlaybackViewLayout.this.getCurDeviceItem();
        }

        @Override
        public int getCurPlayIndex() {
            return PlaybackViewLayout.this.getCurPlayIndex();
        }

        // fromEnd is false, so the selected window seeks to the recording's start.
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

        // Only a selected channel is played; see changeChannel.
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
            PlaybackViewLayout.this.restartAllPlayback();
        }

        @Override
        public void exitFullScreen() {
            PlaybackViewLayout.this.showViews();
        }

        // Returns 0 before the control view exists so layout maths in the panels can run early.
        @Override
        public int getControlHeight() {
            if (controlView != null) {
                return controlView.getHeight();
            }
            return 0;
        }

        @Override
        public void enterFullScreen() {
            PlaybackViewLayout.this.hideControls();
        }

        @Override
        public int getContentHeight() {
            if (contentView != null) {
                return contentView.getHeight();
            }
            return 0;
        }

        // Undoes zoom and touch state on the current window so it shows the whole frame again.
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

        // Turns the high-clarity stream on or off for the selected window; see switchClarity.
        @Override
        public void onOptionChanged(boolean enabled) {
            PlaybackViewLayout.this.switchClarity(enabled);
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
            PlaybackViewLayout.this.resumePlayback2();
        }

        // Moves to the next channels of the selected window's device, forward; see switchDevice.
        @Override
        public void onPlaybackSwitch() {
            PlaybackViewLayout.this.switchDevice(true);
        }

        // Seeks every affected window to time (seconds) and clears the pause flag.
        @Override
        public void onPlaybackTimeChanged(long time) {
            PlaybackViewLayout.this.applyPlaybackTime(time);
        }

        @Override
        public Date getPlaybackDate() {
            return contentView.getPlaybackDate();
        }
    };
    /**
     * Callback given to the control view in initControlView; it shares its behaviour with
     * playbackCallback for the methods both declare.
     */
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
            PlaybackViewLayout.this.showViews();
        }

        @Override
        public void enterFullScreen() {
            PlaybackViewLayout.this.hideControls();
        }

        @Override
        public DeviceInfo2 getCurDeviceItem() {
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
            PlaybackViewLayout.this.resumePlayback2();
        }
    };
    /**
     * Callback given to the operation view in initOperationView; split, close-all and backup-list
     * operations land in handleOperation.
     */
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
                PlaybackViewLayout.this.showControllerPanel();
            } else {
                PlaybackViewLayout.this.stopHelpers();
            }
        }

        @Override
        public void onDateSelected(Date date) {
            PlaybackViewLayout.this.playFromDate(date);
        }

        @Override
        public void onRecordTypeSelected(int type) {
            PlaybackViewLayout.this.applyEventType(type);
        }

        @Override
        public DeviceInfo2 getCurDeviceItem() {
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
        // Callback given to the content view in initContentView; it reports timeline drags, scale
        // changes and date picks.
        @Override
        public void onScaleChanged(int scale) {
            PlaybackViewLayout.this.setPlaybackScale(scale);
        }

        @Override
        public void onLayoutFinished() {
            PlaybackViewLayout.this.finishLayout();
        }

        @Override
        public void onDateSelected(Date date) {
            PlaybackViewLayout.this.playFromDate(date);
        }

        // Called while the timeline is held; the pause flag stays set until onPlaybackTimeChanged
        // applies the new position.
        @Override
        public void onPause() {
            PlaybackViewLayout.this.onPlayerPaused();
        }

        @Override
        public boolean isPaused() {
            return paused;
        }

        // findTime is in seconds since 1970 and goes straight to applyTimeResponse through
        // applyPlaybackTime.
        @Override
        public void onPlaybackTimeChanged(long findTime) {
            PlaybackViewLayout.this.applyPlaybackTime(findTime);
        }

        @Override
        public void onTimeChanged() {
            PlaybackViewLayout.this.handleTimeChanged();
        }
    };
    /**
     * Set only by the four-argument constructor that takes a server address, which is also the
     * only one that builds the views.
     */
    public Context context;
    /**
     * Address of the device whose channels are played first; playDefaultChannel and playPushRecord
     * look it up in DeviceManager.
     */
    public String defaultServerAddress;

    /**
     * Delegates through the three- and four-argument constructors; none of these calls
     * initPlayback, so no child views exist after this constructor.
     */
    public PlaybackViewLayout(Context context, AttributeSet attrs) {
        this(context, null, 0);
    }

    // 点击事件回调
    private void onPrimaryViewClick(View view) {
        checkStopState();
    }

    // 点击事件回调
    private void onSecondaryViewClick(View view) {
        NavigationHelper.navigate(context, true);
    }

    /**
     * Resolves the current window's address to its device entry without creating one; null when no
     * window is current.
     */
    private DeviceInfo2 getCurDeviceItem() {
        VideoView view = videoManager.getCurrentVideoView();
        if (view != null) {
            return getDeviceByAddress(view.getServerAddress(), false);
        }
        return null;
    }

    /**
     * -1 when no window is current, the same value windows use for "no channel".
     */
    private int getCurPlayIndex() {
        VideoView view = videoManager.getCurrentVideoView();
        if (view != null) {
            return view.getPlayerIndex();
        }
        return -1;
    }

    /**
     * Fisheye type of the current window's channel, or 0 when there is no window or session.
     */
    private int getFishEyeType() {
        VideoView view = videoManager.getCurrentVideoView();
        if (view != null && view.getServerClient() != null) {
            return view.getServerClient().getFishEyeType(view.getPlayerIndex());
        }
        return 0;
    }

    private ArrayList<PlaybackTimeInfo> getPlaybackTimeInfoList() {
        VideoView view = videoManager.getCurrentVideoView();
        if (view != null) {
            return view.getPlaybackTimeInfoList();
        }
        return null;
    }

    // 设置回放声音选择
    private void setAudioSelect(boolean flag) {
        // The audio button lives in both the operation view and the menu view; both are updated so
        // they agree.
        operationView.setAudioSelect(flag);
        menuView.setAudioSelect(flag);
    }

    /**
     * 设置选择的 事件类型
     *
     * @param type
     */
    private void setEventType(int type) {
        // Keeps the timeline content and the menu view showing the same event filter.
        contentView.setEventType(type);
        menuView.setEventType(type);
    }

    //格式化时间，获取hour，mins，sec
    private void setJumpTime(Date date) {
        Log.i("playback-->", "setJumpTime:" + date);
        // Date milliseconds divided by 1000 gives seconds: 90000000 ms becomes 90000.
        jumpTime = date.getTime() / 1000L;
        hasJumpTime = true;
    }

    /**
     * 设置默认的录制的 日期数据
     *
     * @param info 回放的设备
     */
    private void setRecDate(ServerBase info) {
        // The lists are cleared first so that a null server or a server without day items leaves
        // every panel with no recording days.
        String[] dateItemsArray = new String[0];
        // 清空当前日期列表
        operationView.setRecDate(dateItemsArray);
        menuView.setRecDate(dateItemsArray);
        contentView.setRecDate(dateItemsArray);

        // Nothing more to show when no server is given.
        if (info == null) return;

        ArrayList<EquipmentHoliday> dateInfoList = info.getItems();
        if (dateInfoList == null) return;

        int totalDays = dateInfoList.size();
        String[] recDates = new String[totalDays];
        for (int i = 0; i < totalDays; i++) {
            EquipmentHoliday dateInfo = dateInfoList.get(i);
            if (dateInfo != null) {
                // Fields are joined without padding, as year-month-day; a null entry leaves a null
                // slot in the array.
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

    /**
     * Applies one speed to the control bar and to every one of the 16 window slots that has a
     * session; callers use speed 1 to drop any fast or slow play.
     */
    private void setVideoViewPlaySpeed(int speed) {
        Log.i("speed-->", "speed:" + speed);
        controlView.setPlaySpeed(speed);
        for (int i = 0; i < 16; i++) {
            VideoView view = videoManager.getVideoView(i);
            ServerBase serverClient = view.getServerClient();
            if (serverClient != null) {
                // Sessions of type 6 or 9 get the second argument true, all others false.
                if (serverClient.getServerType() != 6 && serverClient.getServerType() != 9) {
                    view.setPlaySpeed(speed, false);
                } else {
                    view.setPlaySpeed(speed, true);
                }
                // Back to speed 1 also puts each such window in state 4608.
                if (speed == 1) {
                    setViewPlayState(view, 4608);
                }
            }
        }
    }

    /**
     * Forwarded unchanged to the event listener when one is set.
     */
    @Override
    public void onLayoutModeChanged(boolean isSmart, boolean isNormal, int layoutId, boolean autoSelectDevice) {
        PlaybackEventListener listener = eventListener;
        if (listener != null) {
            listener.onLayoutModeChanged(isSmart, isNormal, layoutId, autoSelectDevice);
        }
    }

    // 关闭第一个开启声音的窗口的声音，并重新开始回放
    public final void closeActiveAudio() {
        // Finds the first window with audio on, switches its audio off and closes it.
        VideoManagerLayout videoManager = this.videoManager;
        if (videoManager == null) {
            return;
        }
        int count = videoManager.getWindowCount();
        for (int i = 0; i < count; i++) {
            VideoView view = this.videoManager.getVideoView(i);
            if (view != null && view.getAudioState()) {
                view.setAudioState(false);
                view.closeAudio();
                // For sessions other than types 10, 7 and 11 the stream is reopened without audio
                // from the current position to the day's end and the method stops; for those three
                // types it goes on to the next window.
                if (view.getServerClient() == null || view.getServerClient().getServerType() != 10
                        && view.getServerClient().getServerType() != 7 && view.getServerClient().getServerType() != 11) {
                    // Current time is in microseconds, so dividing by 1000000 gives the start
                    // second; the end is the window's day start + 86399.
                    requestPlayback(view.getServerClient(), view.getPlayerIndex(), false, (int) (view.getCurrentTimeUs() / 1000000L),
                            86399 + view.getDayStartSeconds(), true, view.getRecordStreamType(), view.getPreCodeStream(), view.getEventType());
                    return;
                }
            }
        }
    }

    /**
     * Thumbnail helper created by initContentView; setServer and setChannel point it at the single
     * shown channel, and releaseResources2 releases it.
     */
    public ContentCallback contentCallback = null;

    /**
     * Copied into each replayed window's pre-code-stream flag by playFromDate.
     */
    public boolean enableHighTimeline = false;

    public boolean enableAutoStart = false;

    /**
     * Turns a device's record list into the selected day's timeline for the window showing that
     * channel and, if still wanted, starts the stream at that window's position; records,
     * bExchangeChannelNo true means each record carries its own channel id to map.
     */
    public final void applyRecordList(ServerBase serverBase, ArrayList<RecordFileInfo> recordList, int channelNo, boolean bExchangeChannelNo) {
        if (serverBase == null || recordList == null) {
            return;
        }
        // Falls back to the phone clock in seconds; a record of type 0 replaces it with the
        // server's time.
        int currentTime = (int) (System.currentTimeMillis() / 1000);
        ArrayList<TimelineSegment> timelineList = new ArrayList<>();
        int earliestRecordTime = 0;
        int latestRecordTime = 0;
        int baseTime = 0;
        int channelType = 0;
        // With bExchangeChannelNo the channel is taken per record; -1 here means "not known yet".
        int channel = !bExchangeChannelNo ? channelNo : -1;
        int dropLatestRecordTime = 0;
        VideoView videoview = null;
        for (int i = 0; i < recordList.size(); i++) {
            RecordFileInfo recordInfo = recordList.get(i);
            if (recordInfo == null) {
                continue;
            }
            // A record of type 0 carries the current server time
            if (recordInfo.recordType == 0) {
                currentTime = recordInfo.endTime;
                continue;
            }
            if (bExchangeChannelNo) {
                // getChannelIndex maps the record's channel id to a channel number; 0 or less
                // means the channel is unknown and the record is skipped.
                channel = serverBase.getChannelIndex(recordInfo.channelInfo.channelId);
                if (channel <= 0) {
                    continue;
                }
            }
            // baseTime stays 0 until a matching window is found, so the lookup happens at most
            // once per list.
            if (baseTime == 0) {
                videoview = videoManager.findVideoView(serverBase.getCurrentAddress(), channel);
                if (videoview == null) {
                    continue;
                }
                channelType = videoview.getStreamId();
                baseTime = videoview.getDayStartTime();
                // Offset of the window's play position into its day, in seconds; a play time of 0
                // means "no position yet" and gives offset 0.
                dropLatestRecordTime = (int) (videoview.getPlayTime() / 1000000L - baseTime);
                if (videoview.getPlayTime() == 0) {
                    dropLatestRecordTime = 0;
                }
                // The two loops keep the offset within 0 to 86400: day start 86400 and play time
                // 180000 s gives 93600, which becomes 7200.
                while (dropLatestRecordTime < 0) {
                    dropLatestRecordTime += 86400;
                }
                while (dropLatestRecordTime > 86400) {
                    dropLatestRecordTime -= 86400;
                }
            }

            // Record times become offsets from the day start, then are clipped to the day.
            int recordStart = recordInfo.startTime - baseTime;

            int recordEnd = recordInfo.endTime - baseTime;
            if (recordStart < 0) {
                recordStart = 0;
            }
            if (recordEnd > 86400) {
                recordEnd = 86400;
            }

            // An open record ends at the current server time
            if (recordEnd <= 0) {
                // Example: day start 86400, server time 100000 and a record with end time 0 gives
                // end offset 13600.
                recordEnd = currentTime - baseTime;
            }

            if (earliestRecordTime > recordStart) {
                earliestRecordTime = recordStart;
            }
            if (latestRecordTime < recordEnd) {
                latestRecordTime = recordEnd;
            }
            // Each segment gets the colour DeviceUtil assigns to its record type for this device.
            timelineList.add(new TimelineSegment(recordStart, recordEnd, DeviceUtil.getRecordColor(serverBase, recordInfo.recordType)));
        }
        boolean preCodeStream = false;
        if (videoview != null) {
            preCodeStream = videoview.getPreCodeStream();
            videoview.setTimelineData(timelineList);
            // Only the selected window's list is pushed to the timeline, through message 4871 on
            // the UI handler.
            if (videoview.getSelectState()) {
                Message updateTLMsg = messageHandler.obtainMessage();
                updateTLMsg.obj = timelineList;
                updateTLMsg.what = 4871;
                messageHandler.sendMessage(updateTLMsg);
            }
        }
        // A pending entry in itemList for this channel means the answer is only for the timeline,
        // so no stream is started.
        if (removeTask(serverBase.getCurrentAddress(), channel)) {
            return;
        }
        // The window must still show this channel of this device; otherwise the answer is stale.
        if (videoview == null || videoview.getPlayerIndex() != channel || !videoview.getServerAddress().equals(serverBase.getCurrentAddress())) {
            return;
        }
        // The window's event filter has no recordings here: message 4891 puts it in state 4615 and
        // clears the timeline when selected.
        if (!videoview.isEventTypeSupported(videoview.getEventType())) {
            Message msg = messageHandler.obtainMessage();
            msg.obj = videoview;
            msg.what = 4891;
            messageHandler.sendMessage(msg);
            return;
        }
        if (videoview.getMoveDirectionType() == 5120 && videoview.getPushTime() > 0) {
            videoview.setPushTime(0L);
        }
        // In synchronized playback the position comes from the grid's common play time instead of
        // this window, wrapped into one day the same way.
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
        // The position lies after the last recording, or nothing was recorded: the window shows
        // "no record" at that position instead of streaming.
        if (dropLatestRecordTime > videoview.getRecordEndOffset() || videoview.getRecordEndOffset() == 0) {
            videoview.clearTimeline();
            setViewPlayState(videoview, 4615);
            videoview.setStatusCode(5);
            // Position in seconds back to absolute microseconds: offset 7200 with day start 86400
            // gives 93600000000.
            videoview.setPlayTime((dropLatestRecordTime + videoview.getDayStartTime()) * 1000000L);
            if (videoview.getSelectState()) {
                messageHandler.sendEmptyMessage(4890);
            }
            videoview.setIdle(false);
            videoview.showNoRecord();
            return;
        }
        // The control bar's state decides the direction: 4610 and 4611 each add a speed request
        // after opening the stream.
        int nState = controlView.getPlayState();
        if (nState == 4610) {
            int endTime = baseTime + 86399;
            dropLatestRecordTime = dropLatestRecordTime + baseTime;
            requestPlayback(serverBase, channel, false, dropLatestRecordTime, endTime, true, channelType, preCodeStream, videoview.getEventType());
            requestSpeedData(serverBase, channel, true, 9, videoview.getStreamId(), dropLatestRecordTime, endTime - 1);
        } else if (nState == 4611) {
            // In state 4611 the stream covers the whole day, and the speed request runs from the
            // position back to the day start; a position of 0 counts as the day's last second.
            requestPlayback(serverBase, channel, false, baseTime, baseTime + 86399, true, channelType, preCodeStream, videoview.getEventType());
            if (dropLatestRecordTime == 0) {
                dropLatestRecordTime = 86399;
            }
            requestSpeedData(serverBase, channel, false, 9, videoview.getStreamId(), baseTime + dropLatestRecordTime - 1, baseTime);
        } else {
            requestPlayback(serverBase, channel, false, baseTime + dropLatestRecordTime, baseTime + 86399, true, channelType, preCodeStream, videoview.getEventType());
        }
        // With a single window the thumbnail strip follows this channel, starting with the first
        // 30 seconds of the selected window's day.
        if (videoManager != null && videoManager.getVideoViewCount() == 1) {
            contentCallback.setServer(serverBase);
            contentCallback.setChannel(channel);
            AppLog.d("Playback-->", "-----1---m_PBThumbnail.setChannel = " + channel);
            contentView.clearThumbnails();
            int startTime = videoManager.getSelectedVideoView().getDayStartTime();
            contentView.requestThumbnails(startTime, startTime + 30, false);
        }
        videoview.startPlay();
    }

    /**
     * Releases panels, bars and the video grid without clearing the fields, so updateOrientation
     * can call it and then show the same views again.
     */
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

    /**
     * Acts on the selected window unless it is locked; in states 4610, 4611, 4616 and 4617
     * recording is refused with a toast.
     */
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
        if (nState == 4610 || nState == 4611 || nState == 4616 || nState == 4617) {
            ToastUtils.showToast(R.string.Playback_Cannot_Record);
            return;
        }
        stopView(videoview, bRecComStart);
    }

    /**
     * Order matters: speed is reset and recordings stopped before pending queries are forgotten
     * and streams closed, so no answer arrives for a window about to be cleared.
     */
    public final void resetPlayback() {
        setVideoViewPlaySpeed(1);
        stopAllRecording(true);
        clearRequests();
        stopAllPlayers();
        if (videoManager == null) {
            return;
        }
        int count = videoManager.getVideoViewCount();
        for (int i = 0; i < count; i++) {
            VideoView videoview = videoManager.getVideoView(i);
            if (videoview == null) {
                continue;
            }
            // Each window loses its position, timeline and state so the next play starts from
            // scratch.
            videoview.setPlayTime(0L);
            videoview.setTimelineData(new ArrayList<>());
            setViewPlayState(videoview, 4608);
        }
        videoManager.resetLayout();
        setPlaybackIndex(0);
        refreshViewState();
        videoManager.refreshLayout();
    }

    /**
     * Stops only the selected window's player; the device stream is left to the caller.
     */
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
        // The new time is recorded and recordings stopped before any window is touched, so a
        // recording never spans two positions.
        setJumpTime(Time);
        stopAllRecording(true);
        contentView.updateDate(Time);
        setVideoViewPlaySpeed(1);
        AppLog.info("Playback-->", "DateResponse time " + GlobalUnit.newDateFormat("yyyy-MM-dd HH:mm:ss").format(Time));
        // A moment at or after now has no recordings yet: affected windows are marked with
        // direction 5122 and sent message 4891, and the timeline is emptied.
        if (Time.getTime() >= System.currentTimeMillis()) {
            VideoView videoview = null;
            int count = videoManager.getVideoViewCount();
            for (int i = 0; i < count; i++) {
                // In synchronized playback only the selected window is handled and the loop ends
                // after one pass.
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
            // An empty list through message 4871 clears the selected timeline and menu view.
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
                // Past moments replay the selected window, or every window in synchronized
                // playback.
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
                    // The stop covers from the window's current position to its day end.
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
                        setRecordSelect(false);
                    }
                    // Render model and auto cruise are saved because resetRender and playChannel
                    // reset them; fisheye channels get them back below.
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
                    // A fresh sequence number is stored on the window and sent with the record
                    // query below.
                    int seqNo = GlobalUnit.nextSequenceId();
                    videoview.setSequenceNo(seqNo);
                    videoview.setPrePlayIndex(-1);
                    // playChannel overwrites the window's event type, so it is saved here and put
                    // back right after.
                    int eventtype = videoview.getEventType();
                    playChannel(videoview, serverBase, channel);
                    videoview.setEventType(eventtype);
                    setEventType(eventtype);
                    // Start playback of the whole day
                    startTime = (int) (contentView.getStartDate().getTime() / 1000L);
                    // Date milliseconds times 1000 gives the window's microsecond play time.
                    videoview.setPlayTime(Time.getTime() * 1000L);
                    videoview.setPreCodeStream(enableHighTimeline);
                    endTime = startTime + 86399;
                    queueRequest(serverBase, serverBase.getServerType(), channel, startTime, endTime, seqNo, videoview.getEventType());
                    videoview.startPlay();
                    videoview.setLastFrameTime(videoview.getPlayTime());
                    // Only fisheye channels restore the saved render model and cruise, and the
                    // panels follow when the window is selected.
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
            // When no window was replayed the timeline is still cleared so it does not show the
            // old day.
            if (!setPlayTime) {
                resetTimeline();
            }
        }
    }

    /**
     * Claims the pending query for this channel of this device; the boolean tells onRecordInfo
     * whether the answer was still wanted.
     */
    public final boolean removeRemoteRequest(String strServerIP, int iChannel) {
        if (pendingItems == null) {
            return false;
        }
        boolean flag = false;
        listLock.lock();
        for (int i = 0; i < pendingItems.size(); i++) {
            TimeSegment requestItem = pendingItems.get(i);
            if (requestItem.getChannel() == iChannel && requestItem.getServerAddress().equals(strServerIP)) {
                pendingItems.remove(i);
                flag = true;
                break;
            }
        }
        listLock.unlock();
        return flag;
    }

    /**
     * A device reported an event for a channel: channels above 1000 only refresh thumbnails,
     * otherwise the first matching window's stream is stopped and the window is reset on the UI
     * thread.
     */
    @Override
    public void onPlayerEvent(String strServerIP, int iChannel, int iActionNo) {
        if (videoManager == null) {
            return;
        }
        int count = videoManager.getVideoViewCount();
        boolean isLinkAge = videoManager.isLinkage();
        VideoView videoview = null;
        for (int index = 0; index < count; index++) {
            // With linked windows or a single window only the selected window is checked.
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
            // A positive iActionNo names the stream the event is about; windows on another stream
            // are left alone.
            if (iActionNo > 0 && iActionNo != videoview.getStreamId()) {
                continue;
            }
            boolean playAudio = videoview.getAudioState();
            int startTime = videoview.getDayStartTime();
            // Type 7 sessions also drop the window's queued timestamps.
            if (serverBase.getServerType() == 7) {
                videoview.clearPts();
            }
            int endTime = startTime + 86399;
            requestPlayback(serverBase, iChannel,
                    playAudio, startTime, endTime, false, videoview.getStreamId(), videoview.getPreCodeStream(), videoview.getEventType());
            if (videoview.getRecordState()) {
                stopShortRecordWithTip(false, videoview);
            }
            if (videoview.getAudioState()) {
                videoview.setAudioState(false);
            }
            // 4884 clears the record and audio buttons, 4885 clears the window and puts it in
            // state 4615.
            if (videoview.getSelectState()) {
                messageHandler.sendEmptyMessage(4884);
            }
            Message delMsg = messageHandler.obtainMessage();
            delMsg.obj = videoview;
            delMsg.what = 4885;
            messageHandler.sendMessage(delMsg);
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
        // A range that does not move forward is widened by one second: begin 100 and end 100 send
        // end 101.
        int endTime = nBeginTime >= nEndTime ? nBeginTime + 1 : nEndTime;
        int deviceType = serverBase.getServerType();
        // Types 6 and 9 share one command pair, 10, 11 and 13 another, type 7 a third; any other
        // type sends nothing.
        if (deviceType != 6 && serverBase.getServerType() != 9) {
            if (deviceType != 10 && deviceType != 11 && deviceType != 13) {
                if (deviceType == 7) {
                    serverBase.sendAddFaceSentinel(bRealTime ? 2312 : 2310, channel, bFrontReq, nBeginTime, endTime, nStreamID, bMainStream, nEventType, false, false);
                }
            } else {
                serverBase.sendAddFaceSentinel(bRealTime ? 2055 : 2051, channel, bFrontReq, nBeginTime, endTime, nStreamID, bMainStream, nEventType, false, false);
            }
        } else {
            // These devices address channels as a bit mask
            serverBase.sendAddFaceSentinel(bRealTime ? 1283 : 1284, 1 << channel - 1, bFrontReq, nBeginTime, endTime, nStreamID, bMainStream, nEventType, false, false);
        }
    }

    /**
     * Flag above 0 means the month's record days came back and are stored on the grid.
     */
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
        // Plain open or close of a window's stream, without asking for a timeline or thumbnail
        // refresh.
        requestRemoteData(serverBase, channel, bOpenAudio, nStartTime, nEndTime, bStart, nStreamID, bMainStream, nEventType, false, false);
    }

    /**
     * Play position changed callback
     */
    @Override
    public void onPlayTimeChanged(VideoView videoView, int channel, long lPlayTime) {
        // A zero play time carries no position and is ignored.
        if (lPlayTime == 0) {
            return;
        }

        if (videoView == null) {
            return;
        }

        // Only the selected window drives the bars, and only for the channel it still shows.
        if (!videoView.getSelectState()) {
            return;
        }

        if (videoView.getPlayerIndex() != channel) {
            return;
        }

        if (videoView.getPlayStatus() == 4614) {
            return;
        }

        // -256 and -257 are markers, not times: the first resets the bars, the second refreshes
        // them.
        if (lPlayTime == -256) {
            messageHandler.sendEmptyMessage(4889);
            return;
        }

        if (lPlayTime == -257) {
            messageHandler.sendEmptyMessage(4890);
            return;
        }
        // Seconds from the timeline's start date to the play position; the scale update below
        // shows it.
        int progress = (int) (lPlayTime / 1000000 - contentView.getStartDate().getTime() / 1000L);
        // While seeks in direction 5121 or 5122 are pending, incoming times are older than the
        // requested position and would pull the timeline back.
        if (videoView.getMoveDirectionType() == 5122 && videoView.getPendingSeekCount() > 0) {
            return;
        }
        if (videoView.getMoveDirectionType() == 5121 && videoView.getPendingSeekCount() > 0) {
            return;
        }
        // Accepting a time marks the window as following the stream again.
        videoView.setMoveDirectionType(5120);
        Date datePlayTime = new Date(lPlayTime / 1000L);
        Date playbackDate = contentView.getPlaybackDate();
        // In state 4611 on type 6 or 9 sessions, a play time on a different day than the timeline
        // resets the window through message 4885.
        if (!GlobalUnit.newDateFormat("yyyy-MM-dd").format(datePlayTime).equals(GlobalUnit.newDateFormat("yyyy-MM-dd").format(playbackDate))
                && videoView.getPlayStatus() == 4611) {
            if (videoView.getServerClient().getServerType() == 6 || videoView.getServerClient().getServerType() == 9) {
                postVideoMessage(videoView);
            }
        }
        // Updates at most every half second of play time: last 10000000 µs, new 10400000 is
        // skipped, 10600000 is posted.
        if (Math.abs(lPlayTime - lastClickTime) > 500000) {
            Log.d("Playback", "lPlayTime = " + lPlayTime + ", lstPlayTime = " + lastClickTime + ", cha = " + (lPlayTime - lastClickTime));
            lastClickTime = lPlayTime;
            Message msg = new Message();
            msg.arg1 = progress;
            msg.what = 4872;
            messageHandler.sendMessage(msg);
        }
    }

    /**
     * Closes every window showing the given device: audio and recording off, stream closed from
     * the current position to the day end, and the window marked stopped.
     */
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
                    setRecordSelect(false);
                }
                // A window waiting to resume would reopen after this stop, so the wait is
                // cancelled.
                if (videoview.waitingResume) {
                    videoview.waitingResume = false;
                }
                requestPlayback(serverBase, videoview.getPlayerIndex(), false, (int) (videoview.getPlayTime() / 1000000L), videoview.getDayStartTime() + 86399,
                        false, videoview.getStreamId(), videoview.getPreCodeStream(), videoview.getEventType());
                videoview.stopPlay();
                videoview.resetOverlay();
                videoview.resetRender();
                videoview.setStopped(true);
            }
        }
    }

    /**
     * Opens or closes a window's stream with the command family of the device type;
     * bRefreshTimeline and bRefreshThumbnail are passed on to the session.
     */
    public final void requestRemoteData(ServerBase serverBase, int channel, boolean bOpenAudio, int nStartTime, int nEndTime, boolean bStart, int nStreamID, boolean bMainStream, int nEventType, boolean bRefreshTimeline,
            boolean bRefreshThumbnail) {
        Log.i("Playback-->",
                "RequestRemoteData iChannel:" + channel + "  bOpenAudio:" + bOpenAudio + "  iStartTime:" + nStartTime + "  iEndTime:" + nEndTime
                + "  bStart:" + bStart + "  iStreamID:" + nStreamID + "  bMainStream:" + bMainStream + " iEventType:" + nEventType);
        // A range that does not move forward is widened to one second: start 500 and end 400 give
        // end 501.
        int endTime = nStartTime >= nEndTime ? nStartTime + 1 : nEndTime;
        if (serverBase == null) {
            return;
        }
        int deviceType = serverBase.getServerType();
        // Types 6 and 9 address the channel as a bit mask: 1 << channel - 1 groups as 1 <<
        // (channel - 1), so channel 3 sends 4.
        if (deviceType != 6 && serverBase.getServerType() != 9) {
            if (deviceType != 10 && deviceType != 11 && deviceType != 13) {
                if (deviceType == 7) {
                    serverBase.sendAddFaceSentinel(!bStart ? 2312 : 2307, channel, bOpenAudio, nStartTime, endTime, nStreamID, bMainStream, nEventType, bRefreshTimeline, bRefreshThumbnail);
                }
            } else {
                serverBase.sendAddFaceSentinel(!bStart ? 2055 : 2051, channel, bOpenAudio, nStartTime, endTime, nStreamID, bMainStream, nEventType, bRefreshTimeline, bRefreshThumbnail);
            }
        } else {
            // These devices address channels as a bit mask
            serverBase.sendAddFaceSentinel(!bStart ? 1287 : 1282, 1 << channel - 1, bOpenAudio, nStartTime, endTime, nStreamID, bMainStream, nEventType, bRefreshTimeline, bRefreshThumbnail);
            // Opening a stream on type 6 or 9 also starts the session's playback.
            if (bStart) {
                serverBase.beginPlayback();
            }
        }
        // The timeline is refreshed after every command, whichever device type was served.
        contentView.refreshTimeline();
    }

    /**
     * A window's player stopped: its stream is closed, its timeline and state cleared, the window
     * removed from the grid, and the bars reset when nothing plays any more.
     */
    @Override
    public void onPlayerStop(VideoView videoview, ServerBase serverBase, int channel) {
        if (videoview == null || serverBase == null) {
            return;
        }
        requestPlayback(serverBase, channel, videoview.getAudioState(), (int) (videoview.getPlayTime() / 1000000L), videoview.getDayStartTime() + 86399, false, videoview.getStreamId(),
                videoview.getPreCodeStream(), videoview.getEventType());
        contentView.clearThumbnails();
        setViewPlayState(videoview, 4608);
        videoview.setIdle(true);
        videoview.setTimelineData(new ArrayList<>());
        if (videoview.getSelectState()) {
            setAudioSelect(false);
            setRecordSelect(false);
            setPlaybackIndex(videoview.getChannelIndex());
            // A single placeholder date replaces the recording-day list while the selected window
            // shows nothing.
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
            boolean wasTablet = GlobalUnit.isTablet;
            // The synchronized-playback flag is recomputed from the grid; turning on resets the
            // event filter to -1 in the operation view and panels.
            boolean isTablet = GlobalUnit.isTablet = videoManager.isLargeLayout();
            if (!wasTablet && isTablet) {
                operationView.setEventType(-1);
                setEventType(-1);
            }
        }
        // false skips the extra refresh; the bars are reset only when no window plays.
        checkPlayingViews(false);
    }

    public final void resetControls() {
        controlView.reset();
        operationView.reset();
    }

    /**
     * Sends a speed request that was held back until frames arrive, using the values stored in
     * streamChannel.
     */
    public final void sendPendingCommand(ServerBase serverBase, ServerBase.StreamInfo streamChannel) {
        if (streamChannel == null) {
            return;
        }
        if (!streamChannel.pending) {
            return;
        }
        // The flag is cleared and the entry removed before sending, so later frames of the same
        // stream do not send it again.
        streamChannel.pending = false;
        serverBase.removeStreamInfo(streamChannel);
        requestSpeedData(serverBase, streamChannel.devChannel, streamChannel.forward, 9, streamChannel.streamId, streamChannel.startTime, streamChannel.endTime);
    }

    /**
     * Runs on the handler's thread and applies what background callbacks posted; msg.obj and
     * msg.arg1 carry a window, a list or an address and channel depending on what.
     */
    public final void handleMessage2(Message msg) {
        if (msg == null) {
            return;
        }
        switch (msg.what) {
            // A device answered with an empty record list: the window showing that channel loses
            // its timeline, overlays and PTZ or colour controls, and the bars follow if it is
            // selected.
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
            // Posted by onServerStatus for status 7; only shows a toast.
            case 4875:
                ToastUtils.showToastText(getResources().getString(R.string.No_Use_Tip11));
                break;
            case 4894:
                refreshViewState();
                break;
            // Posted for status 0x300E; closes every window's stream.
            case 5634:
                stopAllPlayers();
                break;
            // Posted by reconnectDisconnected for windows whose device is gone.
            case 5889: {
                VideoView del = (VideoView) msg.obj;
                if (del != null) {
                    videoManager.clearVideoView(del);
                }
                break;
            }
            // New record list for the selected window; the channel index of the selected window
            // goes to updateRecordList with it.
            case 4871: {
                int iChannel = 0;
                if (videoManager != null) {
                    iChannel = videoManager.getSelectedVideoView().getChannelIndex();
                }
                updateRecordList((ArrayList) msg.obj, iChannel);
                refreshViewState();
                break;
            }
            // arg1 is the play position in seconds from the timeline's start.
            case 4872:
                setPlaybackScale(msg.arg1);
                break;
            case 4884:
                setRecordSelect(false);
                setAudioSelect(false);
                break;
            // Resets a window's timeline, queued timestamps, frame state and error count, puts it
            // in state 4615 at speed 1, and for the selected window shows its last frame time
            // again.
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
                        long lastFrameTime = playerView.getLastFrameTime();
                        onPlayTimeChanged(playerView, playerView.getPlayerIndex(), lastFrameTime);
                        refreshViewState();
                    }
                }
                break;
            }
            // A tap on a window: refresh the bars and also the menu view.
            case 4896:
                refreshViewState();
                menuView.refresh();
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
            // Marks a window as having nothing to play at its position: state 4615 and, for the
            // selected window, an empty timeline.
            case 4891: {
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
            // Status codes carry a zero-based channel in arg1 and the device address in obj; see
            // onServerStatus.
            case 5380:
                onChannelClosed((String) msg.obj, msg.arg1);
                break;
            case 5381:
                stopPlayback();
                break;
            case 5382:
                onPlayFailed((String) msg.obj, msg.arg1);
                break;
            default:
                break;
        }
    }

    private static final String TAG = "Playback-->";

    /**
     * Field initializers run in order, so this refers to the same lock object as listLock;
     * queueRequest locks through this name.
     */
    public ReentrantLock m_pPlaybackSection = listLock;

    /**
     * The same list as pendingItems, so entries added by queueRequest are seen by
     * removeRemoteRequest and takeTaskId.
     */
    public ArrayList<TimeSegment> m_pPlaybackList = pendingItems;

    public DeviceInfo2 m_myNvrData = null;

    public MediaPlayer m_mp = null;

    public PushMessageInfo m_PushMessageInfo = null;

    public ContentCallback m_RecContent = null;

    public long dlTime = 0L;

    /**
     * Read by onViewLayoutChanged as the wanted stream flag when a single window shows.
     */
    public boolean isEnableHighClarity = false;

    public int iEventType = 0;

    /**
     * Second handler that also dispatches to handleMessage2; showFormatDialog posts through it.
     */
    public Handler mHandle = new WeakHandler(new WeakHandler.Callback() {
        @Override
        public void handleMessage(Message msg) {
            PlaybackViewLayout.this.handleMessage2(msg);
        }
    });

    /**
     * A separate controller reference from fishEyeController; stopFishEye and changeRenderModel
     * use this one.
     */
    public FishEyeController fishEyeControl;

    /**
     * Asks a device for the record list of one channel and files a pending entry so the answer can
     * be matched; the entry is added before sending, so a fast answer still finds it.
     */
    public final void queueRequest(ServerBase ss, int deviceType, int iChannel, int iStartTime, int iEndTime, int iStreamType, int iEventType) {
        if (ss == null) {
            return;
        }

        // Same one-second widening as the play commands: start 100, end 90 becomes end 101.
        if (iStartTime >= iEndTime) {
            iEndTime = iStartTime + 1;
        }

        {
            // Filed under the shared lock because answers arrive on another thread and remove
            // entries from this list.
            TimeSegment segment = new TimeSegment();
            segment.setChannel(iChannel);
            segment.setDeviceId(ss.getCurrentAddress());
            m_pPlaybackSection.lock();
            m_pPlaybackList.add(segment);
            m_pPlaybackSection.unlock();
        }

        int iThumbChan = 0;

        // Types 6 and 9 get a query packet with the channel as a bit mask; channel 2 sets mask 2.
        if ((deviceType == 6) || (ss.getServerType() == 9)) {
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
            // Types 10, 7, 11 and 13 count channels from 0, so channel 1 is sent as 0; other types
            // send nothing although the entry stays filed.
            ss.requestRecordInfo(iChannel - 1, iStartTime, iEndTime);
        } else if (deviceType == 7) {
            ss.requestRecordInfo(iChannel - 1, iStartTime, iEndTime);
        } else if (deviceType == 11) {
            ss.requestRecordInfo(iChannel - 1, iStartTime, iEndTime);
        } else if (deviceType == 13) {
            ss.requestRecordInfo(iChannel - 1, iStartTime, iEndTime);
        }
    }

    /**
     * Another window became selected: the bars take over its audio state, record list, day and
     * position.
     */
    @Override
    public void onSelectedViewChanged(VideoView videoView) {
        if (videoView == null) {
            return;
        }
        setAudioSelect(videoView.getAudioState());
        refreshViewState();
        int curTime = videoView.getCurTime();
        // A window without a channel has no day of its own; the timeline's date is used instead
        // and stored on the window.
        if (videoView.getPlayerIndex() == -1) {
            curTime = 0;
        }
        if (curTime == 0) {
            curTime = (int) (contentView.getPlaybackDate().getTime() / 1000);
            videoView.setCurTime(curTime);
        }
        // The deprecated Date setters work in the local time zone, so this is local midnight of
        // that day.
        Date pbDate = new Date((long) curTime * 1000);
        pbDate.setHours(0);
        pbDate.setMinutes(0);
        pbDate.setSeconds(0);

        updateRecordList(videoView.getRecordList(), videoView.getRecordFlag());
        contentView.setPlaybackDate(pbDate);

        int iRecStartTime = (int) (videoView.getPlayTime() / 1000000);

        // Without a play time the scale centres on noon: current time plus 43200 s.
        int offset = 0;
        if (iRecStartTime == 0) {
            offset = videoView.getCurTime();
            offset = offset + 3600 * 12;
        } else {
            offset = iRecStartTime;
        }

        // Scale is seconds into the day: midnight M and play time M + 7200 gives 7200; no play
        // time gives 43200.
        setPlaybackScale((int) (offset - pbDate.getTime() / 1000));
        // The recording-day list is only refreshed when the window has a day.
        if (videoView.getCurTime() != 0) {
            setRecDate(videoView.getServerClient());
        }
    }

    /**
     * Raw record data for a player goes straight to the grid.
     */
    @Override
    public void onRecordData(int iDeviceIndex, byte[] data, int len, long iTimestamp, long nPtsTime) {
        if (videoManager != null)
            videoManager.writeRecordData(iDeviceIndex, data, len, iTimestamp, nPtsTime);
    }

    /**
     * When the selected window uses the high-clarity stream, switches it to the other stream and
     * tells the user why.
     */
    public final void showAdapterTips() {
        if (videoManager == null) return;
        VideoView videoView = videoManager.getSelectedView();
        if (videoView == null) {
            return;
        }
        if (videoView.getPreCodeStream() == true) {
            switchClarity(false);
            ToastUtils.show(context.getString(R.string.Guide_Video_NetWork_Adapter_Tips));
        }
    }

    /**
     * Asks a device to play fast or backwards: isCurrentSelect true is forward; iMulSpeed,
     * multiRTime and the time range go out in each type's own form.
     */
    public final void requestSpeedData(ServerBase server, int iChannel, boolean isCurrentSelect, int iMulSpeed, int multiRTime, int iStartTime, int iEndTime) {
        AppLog.write(TAG, "RequestSpeedData iChannel:" + iChannel + "  bForward:" + isCurrentSelect + "  iSpeedModel:" + iMulSpeed + ", iStartTime = " + iStartTime + ", iEndTime = " + iEndTime);
        if (server == null) {
            return;
        }

        // The one-second widening keeps the range non-empty.
        if (iStartTime >= iEndTime) {
            iEndTime = iStartTime + 1;
        }

        int iDeviceType = server.getServerType();

        // Types 6 and 9 want a channel bit mask and times relative to the timeline's day: day
        // start 86400 and start 90000 send 3600.
        if ((iDeviceType == 6) || (server.getServerType() == 9)) {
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
            iStartTime = iStartTime - dayStart;
            iEndTime = iEndTime - dayStart;

            server.requestSpeedPlay(sub, iThumbChan, iMulSpeed, multiRTime, iStartTime, iEndTime);
        } else if ((iDeviceType == 10)) {
            if (videoManager == null) return;
            VideoView videoView = videoManager.findVideoView(server.getCurrentAddress(), iChannel);

            if (videoView == null) return;

            int subType = 2059;

            SpeedPlayRequest msg = new SpeedPlayRequest();

            int iDayStartTime = videoView.getCurTime();

            msg.endTime = iDayStartTime + 3600 * 24 - 1;

            if (!isCurrentSelect) {
                subType = 2061;
                msg.endTime = (int) (videoView.getCurDayStartTime() / 1000);
            }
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
            VideoView videoView = videoManager.findVideoView(server.getCurrentAddress(), iChannel);

            if (videoView == null) return;

            if (isCurrentSelect) {
                subType = 1;
            }

            server.requestSpeedPlay(subType, iChannel, iMulSpeed, multiRTime, iStartTime, iEndTime);
        }
    }

    /**
     * The grid changed its layout: with one window the thumbnails follow that window, and a type
     * 10 or 11 channel switches to the stream its new size calls for.
     */
    @Override
    public void onViewLayoutChanged(VideoView currentVideoView) {
        if (videoManager == null) return;
        int eViewCount = videoManager.getViewCount();

        if (eViewCount == 1) {
            if (currentVideoView != null && currentVideoView.getServerClient() != null) {
                contentCallback.setServerClient(currentVideoView.getServerClient());
                contentCallback.setPlayerIndex(currentVideoView.getPlayerIndex());
            }
            contentView.clearThumbnail();
            stopFishEye(false);
            contentView.requestThumbnailData(0, 0, false);
        } else {
            contentView.clearThumbnail();
        }

        // The high-clarity stream is only wanted with one window and when GlobalUnit.retryTimes is
        // 1; every other case asks for the other stream.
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
            // Only types 10 and 11 switch streams here, and only for a channel the session reports
            // as available.
            if ((playCommandStream != isEnablePreClarity) && ((ss.getServerType() == 10) || (ss.getServerType() == 11))) {
                if (ss.isChannelAvailable(index)) {

                    int iRecStartTime = (int) (currentVideoView.getPlayTime() / 1000000);

                    int offset = 0;
                    if (iRecStartTime == 0) {
                        offset = currentVideoView.getCurTime();
                    } else {
                        offset = iRecStartTime;
                    }

                    // The old stream is closed and the new one opened at the same position so the
                    // picture continues.
                    requestPlayback(currentVideoView.getServerClient(), index, currentVideoView.getAudioState(), offset, offset + 86400 - 1, false, currentVideoView.getVideoQuality(), playCommandStream, currentVideoView.getEventType());
                    requestPlayback(currentVideoView.getServerClient(), index, currentVideoView.getAudioState(), offset, offset + 86400 - 1, true, currentVideoView.getVideoQuality(), isEnablePreClarity, currentVideoView.getEventType());

                    currentVideoView.startDecode();
                    int iViewPlayState = currentVideoView.getPlayState();
                    // A fast or backward play state is applied again on the new stream.
                    if (iViewPlayState == 4610) {
                        requestSpeedData(ss, index, true, 9, currentVideoView.getVideoQuality(), offset, offset);
                    } else if (iViewPlayState == 4611) {
                        requestSpeedData(ss, index, false, 9, currentVideoView.getVideoQuality(), offset, offset);
                    }

                    currentVideoView.setPreCodeStream(isEnablePreClarity);
                }
            }

            // For a single window, a fisheye channel on type 6 or 9, or on an unavailable channel,
            // gets rendering enabled again.
            if (eViewCount == 1 && currentVideoView.getDecodeVersion() >= NotifyCallback.Version.MIN) {
                if (((ss.getServerType() == 6) || (ss.getServerType() == 9)) || (ss.isChannelAvailable(currentVideoView.getPlayerIndex())) == false) {
                    if (currentVideoView.getRenderModel() != 0) {
                        currentVideoView.setRenderEnabled(true);
                    }
                }
            }

            refreshViewState();
            updateRenderModel(currentVideoView.getServerAddress(), true);
        }
    }

    /**
     * Filters playback by event type: each affected type 10 or 11 window stops, takes the new type
     * and restarts where recordings of that type exist.
     */
    public final void applyEventType(int iEventType) {
        Log.i(TAG, "iEventType:" + iEventType);
        if (videoManager == null) return;
        stopAllRecording(true);
        setEventType(iEventType);
        setVideoViewPlaySpeed(1);
        int eViewCount = videoManager.getViewCount();
        // Single playback treats the grid as one window, the selected one.
        boolean isonlySDCPlayBack = videoManager.isSinglePlayback();
        if (isonlySDCPlayBack) {
            eViewCount = 1;
        }

        // Centre time of the grid in seconds; synchronized playback restarts every window there.
        long iCenterTime = videoManager.getCenterTime(true, false);
        iCenterTime = iCenterTime / 1000000;
        for (int i = 0; i < eViewCount; i++) {
            VideoView videoView = videoManager.getVideoView(i);
            if (isonlySDCPlayBack) {
                videoView = videoManager.getSelectedView();
            }
            // Only the selected window, or every window in synchronized playback.
            if (videoView == null || (!(GlobalUnit.isTablet || videoView.getSelectState()) == true)) {
                continue;
            }
            ServerBase ss = videoView.getServerClient();
            if (ss == null) {
                continue;
            }
            // Other device types do not filter by event type and are left playing.
            if ((ss.getServerType() != 10) && (ss.getServerType() != 11)) {
                continue;
            }
            int index = videoView.getPlayerIndex();
            requestPlayback(ss, index, videoView.getAudioState(), videoView.getCurTime(), videoView.getCurTime() + 86400 - 1, false, videoView.getVideoQuality(), videoView.getPreCodeStream(), videoView.getEventType());
            videoView.stopDecode();
            videoView.setEventType(iEventType);
            videoView.setSequenceId(GlobalUnit.nextSequenceId());
            // A new sequence id and direction 5123 tag the restart so frames of the old stream can
            // be told apart.
            videoView.setMoveDirectionType(5123);
            int iViewPlayState = videoView.getPlayState();
            int iRecStartTime = (int) (videoView.getPlayTime() / 1000000);
            if (GlobalUnit.isTablet) {
                iRecStartTime = (int) iCenterTime;
            }
            int iRecEndTime = videoView.getCurTime() + 86399;

            // No recordings at all: the window shows nothing at state 4615.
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
                    // States are brought back to a playing state: 4609 or 4615 to 4608, 4616 to
                    // 4610 and 4617 to 4611; others are kept.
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
                    iViewPlayState = videoView.getPlayState();
                    requestPlayback(ss, index, videoView.getAudioState(), iRecStartTime, iRecEndTime, true, videoView.getVideoQuality(), videoView.getPreCodeStream(), videoView.getEventType());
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

                // The selected window's list also goes to the timeline and menu view.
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
     * In a multi-window grid, reopens every unselected window at the grid's common position; used
     * when synchronized playback turns on.
     */
    public final void restoreUnselectedViews() {
        if (this.videoManager == null) return;
        int viewCount = videoManager.getViewCount();
        if (viewCount == 1) return;
        if (videoManager.isSinglePlayback()) return;
        // The latest day start among the windows; windows on another day are moved to it.
        int iCurrentTime = videoManager.getMaxStartTime();
        int iOffSetTime = 0;
        long curRecTime = videoManager.getCenterTime(true, false);
        iOffSetTime = (int) (curRecTime / 1000000 - iCurrentTime);
        if (curRecTime == 0) {
            iOffSetTime = 0;
        }
        // Offset of the centre time into that day: day start 86400 and centre 90000 give 3600.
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
            // Empty windows and the selected one are skipped.
            if (videoView.getPlayerIndex() == -1 || videoView.getSelectState()) {
                continue;
            }
            ServerBase myNvr = videoView.getServerClient();
            int index = videoView.getPlayerIndex();
            requestPlayback(myNvr, index, videoView.getAudioState(), videoView.getCurTime(), videoView.getCurTime() + 86400 - 1, false, videoView.getVideoQuality(), videoView.getPreCodeStream(), videoView.getEventType());
            videoView.setSequenceId(GlobalUnit.nextSequenceId());
            setViewPlayState(videoView, 4608);

            // A window on another day gets the channel played again and the record list asked for
            // that day.
            if (iCurrentTime != videoView.getCurTime()) {
                playChannel(videoView, myNvr, index);
                queueRequest(myNvr, myNvr != null ? myNvr.getServerType() : 0, index, iCurrentTime, iCurrentTime + 86400 - 1, videoView.getVideoQuality(), videoView.getEventType());
            } else {
                videoView.setEventType(operationView.getEventType());
                requestPlayback(myNvr, index, videoView.getAudioState(), iCurrentTime + iOffSetTime, iCurrentTime + 86400 - 1, true, videoView.getVideoQuality(), videoView.getPreCodeStream(), videoView.getEventType());
            }
        }
    }

    /**
     * Only closes the panel; isBackToMain is not used in the body.
     */
    public final void stopFishEye(boolean isBackToMain) {
        if (fishEyeControl != null) {
            fishEyeControl.close();
        }
    }

    /**
     * Restores pending backups other than the last one, then for a type 7 window asks for SD card
     * status and seeks back to its current position.
     */
    public final void restoreBackupAndSync() {
        List<BackupItem> list = contentView.getNeedRestoreNvrBackup();
        if (!list.isEmpty()) {
            for (BackupItem item : list) {
                // The backup recorded as the last IPC backup is not restored again.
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
        if (ss.getServerType() != 7) {
            return;
        }
        if (videoView.getPlayerIndex() == -1) {
            return;
        }
        ss.requestSdCardStatus();

        // Current time in microseconds becomes seconds for the seek.
        onPlaybackTimeUpdate(videoView.getCurrentTime() / 1000000L);
    }

    /**
     * Render model 6 only toggles cruise and leaves the model alone. Model 5 is applied only if
     * isSwitchOrientation(true) succeeds; otherwise the controls are set back to the view's current
     * model.
     */
    public final void changeRenderModel(int renderModel, boolean isAutoCruise) {
        VideoView videoView = videoManager.getSelectedView();
        if (videoView == null) {
            return;
        }
        // Cruise on model 6 only applies when the window already has a non-zero model.
        if (renderModel == 6 && videoView.getRenderModel() != 0) {
            videoView.setAutoCruise(isAutoCruise);
            if (isAutoCruise) {
                videoView.startCruise();
            } else {
                videoView.stopCruise();
            }

        } else if (renderModel == 5) {
            boolean result = isSwitchOrientation(true);
            if (result == true) {
                videoView.setRenderModel(renderModel);
            } else {
                fishEyeControl.setRenderModel(videoView.getRenderModel());
                menuView.setRenderModel(videoView.getRenderModel());
                ToastUtils.show(getResources().getString(R.string.No_Support));
            }
        } else {
            // Leaving model 0 turns cruise on in both panels and the window; going back to 0 stops
            // it; the sensor orientation is then unlocked.
            int iPreRenderModel = videoView.getRenderModel();
            videoView.setRenderModel(renderModel);
            if (iPreRenderModel == 0 && renderModel != 0) {
                fishEyeControl.setAutoCruise(true);
                menuView.setAutoCruise(true);
                videoView.setAutoCruise(true);
                videoView.startCruise();
            } else if (iPreRenderModel != 0 && renderModel == 0) {
                videoView.stopCruise();
            }
            isSwitchOrientation(false);
        }
    }

    /**
     * Closing the screen: nothing happens while the menu view is shown; running backups or a ready
     * content view ask first.
     */
    public final void checkStopState() {
        if (menuView != null && menuView.isShowing()) {
            return;
        }
        boolean isBackup = BackupManager.getInstance().isBackingUp();
        if (isBackup || isContentReady()) {
            showStopAllBackupDialog();
        } else {
            if (videoManager != null) {
                videoManager.stopAll();
            }
            if (eventListener != null)
                eventListener.onClose();
        }
    }

    /**
     * Gives the selected window a render model when it has none and brings both panels and cruise
     * in line with it.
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
                    // Render type 2 starts at model 0 without cruise; every other type starts at
                    // model 1 with cruise.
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
                fishEyeController.setRenderModel(videoView.getRenderModel());
                menuView.setRenderModel(videoView.getRenderModel());
                fishEyeController.setAutoCruise(videoView.getAutoCruise());
                menuView.setAutoCruise(videoView.getAutoCruise());

                if (videoView.getAutoCruise()) {
                    videoView.startCruise();
                }

                // Model 5 also locks the screen orientation.
                if (videoView.getRenderModel() == 5) {
                    isSwitchOrientation(true);
                }
            }
        }
    }

    /**
     * Starts fast forward (true) or backward play (false) on the selected window, and in
     * synchronized playback on all windows.
     */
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
        // States 4609, 4615, 4616 and 4617 cannot change speed.
        if (iControlBarState == 4609
                || iControlBarState == 4617
                || iControlBarState == 4616
                || iControlBarState == 4615) {
            return;
        }

        List<RecordRange> recList = videoView.getRecordList();
        if (recList.size() == 0) {//Filter the item without record
            return;
        }

        int recordFlag = videoView.getRecordFlag();
        if (recordFlag == 7) {
            return;
        }

        // A recording stops before the speed changes, with a toast.
        if (videoView.getRecordState()) {
            ToastUtils.show(getResources().getString(R.string.Playback_Cannot_Record));
            stopAllRecording(false);
        }

        // Forward is state 4608 with multiplier 6, backward is state 4611 with multiplier 9.
        int iMoveDirection = 4608;
        int iMulSpeed = 6;
        if (isSpeedUpOrDown == false) {
            iMoveDirection = 4611;
            iMulSpeed = 9;
        }
        // setVideoViewPlaySpeed(1) sets windows to 4608, so the wanted state is applied after it.
        setVideoViewPlaySpeed(1);
        setViewPlayState(videoView, iMoveDirection);

        int eViewCount = videoManager.getViewCount();
        // Synchronized playback starts from the grid's time, otherwise from the selected window's
        // displayed time.
        long iCenterTime = videoManager.getCenterTime(false, true);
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
            // A start before the window's day start moves one minute later: start 100 with day
            // start 200 becomes 160.
            iRecStartTime = (iRecStartTime < videoInfo.getCurTime()) ? (iRecStartTime + 60) : iRecStartTime;
            int iRecEndTime = videoInfo.getCurTime();

            // Forward: types 6 and 9 send a play command, type 10 closes and reopens the stream,
            // type 11 sends a speed request with sub type 3.
            if (iMulSpeed == 6) {//quick
                videoInfo.stopDecode();
                int iDeviceType = ss.getServerType();
                boolean isAudio = videoInfo.getAudioState();
                if ((iDeviceType == 6) || (ss.getServerType() == 9)) {
                    sendPlayCommand(ss, videoInfo.getPlayerIndex(), isAudio, false, iRecStartTime, videoInfo.getCurTime() + 86400 - 1, iSubIndex, videoInfo.getPreCodeStream(), videoInfo.getEventType());
                } else if (iDeviceType == 10) {
                    boolean preCodeStream = videoInfo.getPreCodeStream();
                    int index = videoInfo.getPlayerIndex();
                    int eventType = videoInfo.getEventType();
                    requestPlayback(ss, index, isAudio, iRecStartTime, iRecEndTime + 86400 - 1, false, iSubIndex, preCodeStream, eventType);
                    requestPlayback(ss, videoInfo.getPlayerIndex(), isAudio, iRecStartTime, iRecEndTime + 86400 - 1, true, iSubIndex, preCodeStream, videoInfo.getEventType());
                    videoInfo.startDecode();
                } else if (iDeviceType == 11) {
                    int subIndex = 3;
                    ss.requestSpeedPlay(subIndex, videoInfo.getPlayerIndex(), iMulSpeed, iSubIndex, iRecStartTime, iRecEndTime + 86400 - 1);
                }
            } else {//back quick
                // Backward plays go through requestSpeedData with the direction flag false.
                videoInfo.stopDecode();
                requestSpeedData(ss, videoInfo.getPlayerIndex(), false, iMulSpeed, iSubIndex, iRecStartTime, iRecEndTime + 86400 - 1);
                videoInfo.startDecode();
            }
        }
    }

    /**
     * An unformatted or uninitialised card asks the user to format it.
     */
    @Override
    public void onDiskStatus(String oldPassword, String method) {
        if (method.equals("unformat") || method.equals("uninit")) {
            showFormatDialog();
        }
    }

    /**
     * Posted through mHandle so the dialog is built on the handler's thread; the selected window
     * stops playing while it shows.
     */
    public final void showFormatDialog() {
        mHandle.post(new Runnable() {

            @Override
            public void run() {

                VideoView videoView = videoManager.getSelectedView();
                if (videoView != null) {
                    videoView.setPlaying(false);
                    videoView.refreshView();
                }
                new TipDialogBuilder(getContext())
                        .setTip(getResources().getString(R.string.TF_Format_Error_UnFormat)).setCancelable(false)
                        .setRightButtonText(getResources().getString(R.string.Configure_Alarm_Trigger_OK))
                        .setLeftButtonText(getResources().getString(R.string.Free_Version_Alert_Cancel))
                        .setCallback(new TipDialogBuilder.Callback() {

                            @Override
                            public void onCommit() {
                                // The card belongs to the device at defaultServerAddress; type 13
                                // formats by named request, type 7 through the session.
                                DeviceInfo2 item = getDeviceByAddress(defaultServerAddress, false);

                                if (item == null) {
                                    return;
                                }

                                if (item.getSession() == null) {
                                    return;
                                }

                                if (item.getDeviceType() == 13) {
                                    item.getSession().sendRequest("FormatSdCard", "FormatSdCard", "", null);
                                } else if (item.getDeviceType() == 7) {
                                    item.getSession().formatSdCard();
                                }
                                ToastUtils.show(getResources().getString(R.string.TF_Format_Success));
                            }

                            @Override
                            public void onCancel() {

                            }
                        })
                        .show();

            }
        });
    }

    /**
     * Reloads the recording-day list from the selected window's session.
     */
    public final void refreshRecDate() {
        if (videoManager == null) {
            return;
        }
        VideoView videoView = videoManager.getSelectedView();
        if (videoView != null) {
            setRecDate(videoView.getServerClient());
        }
    }

    /**
     * Root of the inflated layout; every child view is looked up inside it.
     */
    public ConstraintLayout overlayLayout = null;

    /**
     * Position in seconds to seek to once the first frame arrives, when isRecoverable is set.
     */
    public long jumpTimeSeconds = 0;

    /**
     * Seconds of the last throttled refresh in onRefreshThrottle.
     */
    public long lastTickTime = 0L;

    /**
     * Sets the play speed of the selected window, or of every window in synchronized playback, and
     * sends each device the matching command.
     */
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

        // Already playing at normal speed; nothing to change.
        if (playState == 4608 && speed == 1) {
            return;
        }

        if (curView.getRecordList().size() == 0) {
            return;
        }

        // Type 7 devices do not change speed.
        if (curView.getDeviceType() == 7) {
            return;
        }

        if (curView.getRecordState()) {
            ToastUtils.showText(getResources().getString(R.string.Playback_Cannot_Record));
            stopAllRecording(false);
        }

        setVideoViewPlaySpeed(speed);

        boolean bPaused;
        int command;
        int state;
        // Speed 1 is state 4608 with command 6; other speeds are state 4610 with command 9, or 10
        // on types 6 and 9 at speed 16.
        if (speed == 1) {
            state = 4608;
            bPaused = false;
            command = 6;
        } else {
            // Coming from state 4611 the stream must be reopened forward before the speed request.
            bPaused = playState == 4611;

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

        // Synchronized playback takes the grid's current time, otherwise the selected window's.
        int splitSum = this.videoManager.getSplitCount();
        long managerTime = this.videoManager.getCurrentTime(true, true);
        long playTime = !GlobalUnit.isTablet ? curView.getCurrentTime() : managerTime;

        for (int i = 0; i < splitSum; i++) {
            // A maximized grid or a single split only touches the current window.
            VideoView item = !this.videoManager.isMaximized() && splitSum != 1
                    ? this.videoManager.getView(i) : this.videoManager.getCurrentView();
            if (item == null || !(GlobalUnit.isTablet || item.getSelectState()))
                continue;

            setViewPlayState(item, state);

            if (item.getRecordList().size() == 0)
                continue;

            ServerBase client = item.getServerClient();
            if (client == null)
                continue;

            boolean bAudio = item.getAudioState();
            int startTime = (int) (playTime / 1000000L);
            int date = item.getPlayDate();
            int recordType = item.getRecordType();
            int serverType = client.getServerType();
            int endTime = date + 60 * 60 * 24 - 1;

            // A start after the day's last second moves one minute back.
            if (startTime > endTime) {
                startTime -= 60;
            }

            // Back to normal speed: the player is reset and each type resumes normally.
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
                        client.requestSpeedPlay(0, item.getPlayerIndex(), command, recordType, startTime, endTime);
                    }
                } else {
                    sendPlayCommand(client, item.getPlayerIndex(), item.getAudioState(), false, startTime, endTime,
                            recordType, item.getPreCodeStream(), item.getEventType());
                }
            } else {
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

                // Faster play is always asked for forward.
                requestSpeedData(client, item.getPlayerIndex(), true, command, recordType, startTime, endTime);
            }
        }
    }

    /**
     * true locks the current orientation and turns the rotation sensor off; false turns the sensor
     * on and lets the screen follow it again.
     */
    public final boolean isSwitchOrientation(boolean bHorizontal)
    {
        OrientationHelper helper = orientationHelper;
        if (helper == null)
            return false;
        Activity activity = (Activity) context;
        if (activity == null)
            return false;
        // Sensor landscape becomes fixed landscape and sensor portrait fixed portrait; the result
        // is whatever disable() returns.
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
            // The reverse mapping: fixed landscape or portrait becomes the sensor-driven version.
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

    /**
     * Closes both panels, marks the stop as manual or not, and lets the grid stop the window.
     */
    public final void stopView(VideoView view, boolean bStopAlarm) {
        if (videoManager == null)
            return;

        fishEyeController.dismiss();
        menuView.dismiss();
        view.setManualStop(bStopAlarm);
        videoManager.stopView(view.getServerClient(), view);
    }

    /**
     * Stops every window's stream and releases each window; a maximized grid still visits 4
     * windows.
     */
    public final void stopAllViews() {
        if (videoManager == null)
            return;

        contentView.clearRecordInfo();
        videoManager.stopAllVideo();
        //应该停止所有视频。
        int splitSum = videoManager.getSplitCount();
        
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
                // The stop request covers the window's whole play day.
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

            // Every visited window is released, also empty ones.
            videoManager.releaseView(view);

        }
    }

    /**
     * Keeps the timeline content and the menu view showing the same recordings.
     */
    public final void updateRecordList(List<RecordRange> list, int type) {
        contentView.setRecordList(list, type);
        menuView.setRecordList(list, type);
    }

    /**
     * Parses a device's record-list answer: count entries start at offset, each type has its own
     * layout, and the list goes to the matching timeline builder.
     */
    @Override
    public void onRecordInfo(ServerBase client, byte[] data, int offset, int count) {
        Log.i("onSearchLiveData-->",
                new StringBuilder().append("data == null:").append(data == null).append(" data length:")
                .append(data == null ? 0 : data.length)
                .toString());
        if (client == null) {
            return;
        }

        try {
            // Type 10 entries use the long layout and carry a channel id mapped to a number.
            if (client.getServerType() != 6 && client.getServerType() != 9) {
                if (client.getServerType() == 10) {
                    ArrayList<RecordFileInfo> list = new ArrayList<RecordFileInfo>();
                    int channel = 0;
                    for (int i = 0; i < count; i++) {
                        // The offset moves by one fixed record size per entry: size S and 3
                        // entries read at offset, offset + S and offset + 2S.
                        RecordFileInfo fileInfo = RecordFileInfo.parse(data, offset, true);
                        if (channel == 0) {
                            channel = client.getChannelIndex(fileInfo.channelNode.channel);
                        }
                        list.add(fileInfo);
                        offset += RecordFileInfo.size(true);
                    }
                    Log.i("onSearchLiveData-->", "iRemoteData:" + list.size());
                    // An empty answer still claims the pending query of this device, to find which
                    // channel asked, and clears that window through message 4867.
                    if (list.size() == 0) {
                        int taskChannel = takeTaskId(client.getCurrentAddress());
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
                        msg.obj = deviceInfo.getServerAddress();
                        msg.arg1 = taskChannel;
                        messageHandler.sendMessage(msg);
                        return;
                    }
                    // Only a still-pending query starts playback.
                    if (removeRemoteRequest(client.getCurrentAddress(), channel)) {
                        applyRecordList(client, list, channel, true);
                    }
                } else if (client.getServerType() != 11 && client.getServerType() != 13) {
                    if (client.getServerType() == 7) {
                        ArrayList<RecordSegment> list = new ArrayList<RecordSegment>();
                        int channel = 0;
                        for (int i = 0; i < count; i++) {
                            RecordSegment timeInfo = RecordSegment.parse(data, offset);
                            // Type 7 segments count channels from 0, so 1 is added.
                            channel = timeInfo.channel + 1;
                            list.add(timeInfo);
                            offset += RecordSegment.size();
                        }
                        if (list.size() == 0) {
                            int taskChannel = takeTaskId(client.getCurrentAddress());
                            if (taskChannel == -1) {
                                return;
                            }
                            DeviceInfo2 deviceInfo = getDeviceByServer(client, true);
                            if (deviceInfo == null) {
                                return;
                            }
                            Message msg = messageHandler.obtainMessage();
                            msg.what = 4867;
                            msg.obj = deviceInfo.getServerAddress();
                            msg.arg1 = taskChannel;
                            messageHandler.sendMessage(msg);
                            return;
                        }
                        removeRemoteRequest(client.getCurrentAddress(), channel);
                        updateRecordTimelineLegacy(client, list);
                    }
                } else {
                    // Types 11 and 13 use the short layout; the channel index is wrapped in a
                    // Channel to map it to a number.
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
                        int taskChannel = takeTaskId(client.getCurrentAddress());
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
                        msg.obj = deviceInfo.getServerAddress();
                        msg.arg1 = taskChannel;
                        messageHandler.sendMessage(msg);
                        return;
                    }
                    if (removeRemoteRequest(client.getCurrentAddress(), channel)) {
                        applyRecordList(client, list, channel, false);
                    }
                }
            } else {
                // Types 6 and 9 answer with segments like type 7 and build the timeline through
                // updateRecordTimeline.
                ArrayList<RecordSegment> list = new ArrayList<RecordSegment>();
                int channel = 0;
                for (int i = 0; i < count; i++) {
                    RecordSegment timeInfo = RecordSegment.parse(data, offset);
                    channel = timeInfo.channel + 1;
                    list.add(timeInfo);
                    offset += RecordSegment.size();
                }
                if (list.size() == 0) {
                    int taskChannel = takeTaskId(client.getCurrentAddress());
                    if (taskChannel == -1) {
                        return;
                    }
                    DeviceInfo2 deviceInfo = getDeviceByServer(client, true);
                    if (deviceInfo == null) {
                        return;
                    }
                    Message msg = messageHandler.obtainMessage();
                    msg.what = 4867;
                    msg.obj = deviceInfo.getServerAddress();
                    msg.arg1 = taskChannel;
                    messageHandler.sendMessage(msg);
                    return;
                }
                removeRemoteRequest(client.getCurrentAddress(), channel);
                updateRecordTimeline(client, list);
            }
        } catch (Exception e) {
            // Any parse or lookup exception is logged and the answer dropped.
            Log.i("onSearchLiveData-->", "Exception:" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Removes the first itemList entry for this device and channel; true means one was there.
     */
    public final boolean removeTask(String strDev, int iChannel) {

        if (itemList == null) {
            return false;
        }

        pendingLock.lock();
        int nCount = itemList.size();

        boolean bExist = false;

        for (int i = 0; i < nCount; i++) {
            TimeSegment item = itemList.get(i);
            if (item == null) {
                continue;
            }

            if (item.getAddress().equals(strDev) && item.getChannel() == iChannel) {
                itemList.remove(item);
                bExist = true;
                break;
            }

        }

        pendingLock.unlock();

        return bExist;
    }

    /**
     * PTZ commands with a card of 0 or less, or a command above 1000, are ignored.
     */
    @Override
    public void onPtzCommand(int command, int stop, int speed, ServerBase client, int channel, int type, int card) {
        if (client == null || videoManager == null) {
            return;
        }

        if (card <= 0 || command > 1000) {
            return;
        }

        // Serialised with frame delivery in onVideoData through the same lock.
        synchronized (lock) {
            videoManager.ptzControl(command, stop, speed, client, channel, type, card);
        }
    }

    /**
     * Lists the channels shown by the grid, for one device or, with an empty address, for all
     * devices.
     */
    public final ArrayList<ChannelInfo> getPlayingChannels(String address) {
        ArrayList<ChannelInfo> list = new ArrayList<ChannelInfo>();
        if (videoManager == null) {
            return list;
        }

        for (int i = 0; i < videoManager.getSplitCount(); i++) {
            VideoView view;
            // With a single split only the current window is read.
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

    /**
     * Stops a window's recording by stopping the window, except in states 4610, 4611, 4616 and
     * 4617, which show a toast instead.
     */
    public final void setViewStopped(boolean bStopAlarm, VideoView view) {
        if (view == null)
            return;

        int state = view.getViewPlayState();
        if (state == 4610
                || state == 4611
                || state == 4616
                || state == 4617
        ) {
            ToastUtils.showRes(R.string.Playback_Cannot_Record);
            return;
        }

        stopView(view, bStopAlarm);
    }

    /**
     * A remote action with an id tears down playback and opens the image viewer at the given image
     * path.
     */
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
     * Removes the first pending query of this device and returns its channel, or -1 when none is
     * pending.
     */
    public final int takeTaskId(String strDev) {

        if (pendingItems == null) {
            return -1;
        }

        listLock.lock();
        int taskId = -1;

        for (int i = 0; i < pendingItems.size(); i++) {
            TimeSegment item = pendingItems.get(i);
            if (item.getAddress().equals(strDev)) {
                taskId = item.getChannel();
                pendingItems.remove(i);
                break;
            }

        }

        listLock.unlock();
        return taskId;
    }

    /**
     * Only asks when channels are playing; confirming reloads the recording-day list.
     */
    public final void showCloseAllChannelDialog() {
        VideoManagerLayout videoManager = this.videoManager;
        if (videoManager == null) {
            return;
        }

        if (!videoManager.getIfPlayChs()) {
            return;
        }

        new TipDialogBuilder(context)
                .setTip(getResources().getString(R.string.Shake_Phone_Close_All_Channel_Tip))
                .setCallback(new TipDialogBuilder.Callback() {
                    @Override
                    public void onCommit() {
                        PlaybackViewLayout.this.refreshRecDate();
                    }

                    @Override
                    public void onCancel() {}
                }).show();
    }

    /**
     * Looks up the device by address in DeviceManager; bNew is passed on unchanged.
     */
    public final DeviceInfo2 getDeviceByAddress(String address, boolean bNew) {
        return DeviceManager.INSTANCE.findDeviceByAddress(address, bNew);
    }

    /**
     * Sets the split for count channels and makes every used window fit its picture.
     */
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

    /**
     * Turns frequent refresh calls into at most one message 4894 per 10 seconds: last 100, now 108
     * is dropped, 111 goes through.
     */
    @Override
    public void onRefreshThrottle() {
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
        return DeviceManager.INSTANCE.getDeviceInfo(server, bNew);
    }

    /**
     * Confirming stops every backup and refreshes the bars.
     */
    public final void showStopAllBackupDialog() {
        new TipDialogBuilder(context)
                .setTip(getResources().getString(R.string.Backup_Stop_All_Tip))
                .setCallback(new TipDialogBuilder.Callback() {
                    @Override
                    public void onCommit() {
                        BackupManager.getInstance().stopAll(null);
                        PlaybackViewLayout.this.refreshViewState();
                    }

                    @Override
                    public void onCancel() {}
                }).show();
    }

    /**
     * Releases both panels; callers use it to close them.
     */
    public void stopHelpers() {
        if (fishEyeController != null)
            fishEyeController.release();
        if (menuView != null)
            menuView.release();
    }

    /**
     * Landscape uses the menu view over the overlay; portrait uses the fisheye panel under the
     * title bar.
     */
    public final void showControllerPanel() {
        if (ScreenUtils.isLandscape()) {
            if (menuView != null)
                menuView.show(overlayLayout);
        } else {
            if (fishEyeController != null)
                fishEyeController.show(titleBar);
        }
    }

    /**
     * Both panels share playbackCallback and must be built after videoManager and overlayLayout
     * exist.
     */
    public final void initControllers() {
        fishEyeController = new FishEyeController(context);
        fishEyeController.setCallback(playbackCallback);
        fishEyeController.setVideoManager(videoManager);
        menuView = new PlaybackMenuView(context);
        menuView.setCallback(playbackCallback);
        menuView.setParentLayout(overlayLayout);
    }

    /**
     * Refreshes the picture of the selected window, or of every window in synchronized playback,
     * unless the current window is empty or zoomed.
     */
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

    /**
     * Binds the operation view to controlView and videoManager, so initControlView and
     * initVideoManager must run first.
     */
    public final void initOperationView() {
        operationView = overlayLayout.findViewById(R.id.playback_operate);
        operationView.setCallback(operationCallback);
        operationView.bindViews(controlView, videoManager);
    }

    /**
     * When one device plays, fills count windows with its next channels after the current window's
     * channel.
     */
    public final void playNextChannels(int count) {
        ArrayList<DeviceInfo2> playerDevice = videoManager.getPlayerDevice();
        DeviceManager manager = DeviceManager.INSTANCE;
        boolean bSingle = manager.isSingleDevice();

        if (bSingle || playerDevice.size() == 1) {
            VideoView curView = videoManager.getCurrentView();
            DeviceInfo2 device;
            // With no player device the first device of DeviceManager is used.
            if (playerDevice.size() == 0) {
                device = manager.getDeviceAt(0, false);
            } else {
                device = getDeviceByAddress(playerDevice.get(0).getServerAddress(), false);
            }

            if (device == null) {
                return;
            }

            // channels continue after the current one and wrap around the device's channel count
            int channel = (curView.getPlayerIndex() != -1 ? curView.getPlayerIndex() : 1) - 1;
            int min = Math.min(count, device.getTotalChannelCount());
            // Example: 8 channels, current channel 7 and count 4: channel starts at 6 and windows
            // get 7, 8, 1 and 2.
            for (int i = 0; i < min; i++) {
                VideoView item = videoManager.getView(i);
                if (item == null)
                    continue;

                channel++;
                if (device.getTotalChannelCount() < channel) {
                    channel -= device.getTotalChannelCount();
                }
                playChannel(item, device.getSession(), channel);
            }
        }

        videoManager.refreshLayout();
    }

    /**
     * Puts a window in playback mode for channel on client, at the timeline's day, and hands it to
     * the grid to play; the event type is reset.
     */
    public final void playChannel(VideoView view, ServerBase client, int channel) {
        if (view == null)
            return;

        if (videoManager == null)
            return;

        if (client == null)
            return;

        // Playback date in seconds becomes the window's start time.
        int startTime = (int) (contentView.getPlaybackDate().getTime() / 1000L);
        DeviceInfo2 device = getDeviceByServer(client, true);
        if (device == null)
            return;

        int eventType;
        // Synchronized playback takes the operation view's event type, otherwise -1.
        if (GlobalUnit.isTablet) {
            eventType = operationView.getEventType();
        } else {
            eventType = -1;
        }

        view.setEventType(eventType);
        if (view.getSelectState()) {
            setEventType(eventType);
        }

        // Direction 5120 marks a window that follows its stream's times.
        view.setMoveDirectionType(5120);
        view.setCanColorShow(false);
        view.setCanPtzShow(false);
        view.setPlayMode(2);
        view.resetZoom();
        view.setPlaybackMode(true);
        view.setStartTime(startTime);
        videoManager.play(device.getServerAddress(), client, channel, view, device.getServerAddress());

        // Types 10 and 11 fall back to the other stream when the channel has no pre-code stream.
        if ((client.getServerType() == 10 || client.getServerType() == 11)
                && !client.isPreCodeStreamSupported(channel)) {
            view.setPreCodeStream(false);
        }
    }

    /**
     * Needs videoManager, so initVideoManager must run first; creates the thumbnail helper used
     * later as contentCallback.
     */
    public final void initContentView(long time) {
        contentView = overlayLayout.findViewById(R.id.playback_content);
        contentView.setCallback(timeCallback);
        contentCallback = new ContentHelper(getContext());
        contentView.initContent(time, contentCallback, videoManager);
    }

    /**
     * Reopens every playing window at its position in the current play state, for example after
     * playback was paused by the system.
     */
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

            int startTime = (int) (item.getPlayTime() / 1000000L);
            int date = item.getPlayDate();
            int endTime = date + 60 * 60 * 24 - 1;
            boolean bAudio = item.getAudioState();
            // A window without a position starts at its day start.
            if (startTime == 0) {
                startTime = date;
            }

            int playState = controlView.getPlayState();
            // Windows in control state 4615 have nothing to play and stay closed.
            if (playState == 4615)
                continue;

            if (playState == 4610) {
                requestPlayback(client, playerIndex, bAudio, startTime, endTime, true, item.getRecordType(),
                        item.getPreCodeStream(), item.getEventType());
                requestSpeedData(client, playerIndex, true, 9, item.getRecordType(), startTime, endTime);
            } else if (playState == 4611) {
                // In state 4611 types 10 and 11 request from the day start up to the position;
                // others request from the position to the day end; both then ask for backward
                // play.
                if (client.getServerType() != 10 && client.getServerType() != 11) {
                    requestPlayback(client, playerIndex, bAudio, startTime, endTime, true, item.getRecordType(),
                            item.getPreCodeStream(), item.getEventType());
                } else {
                    requestPlayback(client, playerIndex, bAudio, date, startTime, true, item.getRecordType(),
                            item.getPreCodeStream(), item.getEventType());
                }
                requestSpeedData(client, playerIndex, false, 9, item.getRecordType(), startTime, endTime);
            } else {
                requestPlayback(client, playerIndex, bAudio, startTime, endTime, true, item.getRecordType(),
                        item.getPreCodeStream(), item.getEventType());
            }

            // Windows in state 4609 stay paused.
            if (item.getViewPlayState() != 4609) {
                item.restartPlay();
            }
        }
    }

    /**
     * The control bar reports through viewCallback and anchors to the grid.
     */
    public final void initControlView() {
        controlView = overlayLayout.findViewById(R.id.playback_control);
        controlView.setCallback(viewCallback);
        controlView.setAnchor(videoManager);
    }

    /**
     * Opens audio on the selected window after canPlayAudio allows it; other windows' audio goes
     * off first.
     */
    public final void startAudio() {
        if (canPlayAudio() == false) {
            AppLog.e("Playback-->", "startAudio failed");
            return;
        }

        // 停止所有音频输出观察
        VideoView view = videoManager.getCurrentView();
        ServerBase client = view.getServerClient();
        int channel = view.getPlayerIndex();
        DeviceInfo2 device = this.getDeviceByAddress(view.getServerAddress(), true);
        int serverType = device.getServerType();

        stopAudioOnAllChannels();

        videoManager.openAudio(view.getServerClient(), channel);

        if (view.getAudioState()) {
            setAudioSelect(true);

            // Types 10, 11, 7 and 13 turn audio on by request; other types reopen the stream with
            // audio and apply the play direction again.
            if (serverType == 10 || serverType == 11 || serverType == 7
                    || serverType == 13) {
                client.requestAudio(channel, true, 0, 0);
            } else {
                int startTime = (int) (view.getPlayTime() / 1000000);
                int date = view.getPlayDate();
                boolean needRemote = view.getAudioState();
                requestPlayback(client, channel, needRemote, startTime, date + 60 * 60 * 24 - 1, view.getAudioState(),
                        view.getRecordType(), view.getPreCodeStream(), view.getEventType());

                // Fast or backward play states need their speed request again after the stream
                // reopens.
                int playState = controlView.getPlayState();
                if (playState == 4610) {
                    requestSpeedData(client, channel, true, 9, view.getRecordType(), startTime,
                            date + 60 * 60 * 24 - 1);
                } else if (playState == 4611) {
                    requestSpeedData(client, channel, false, 9, view.getRecordType(), startTime,
                            date + 60 * 60 * 24 - 1);
                }
            }
        }
    }

    /**
     * 推送信息
     */
    public PushMessageInfo pushInfo = null;

    /**
     * User's high-clarity choice; together with a single window and GlobalUnit.retryTimes 1 it
     * decides the stream flag of new windows.
     */
    public boolean clarityEnabled = false;

    /**
     * When set, the next frame seeks once to jumpTimeSeconds and clears it.
     */
    public boolean isRecoverable = false;

    /**
     * The back button goes to onPrimaryViewClick; the panel-list button is visible only while
     * GlobalUnit.isAddingChannel is set.
     */
    public final void initTitleBar() {
        String title = this.getResources().getString(R.string.Playback_Remote);
        this.titleBar = this.overlayLayout.findViewById(R.id.playback_title);
        this.titleBar.setTitle(title).setOnBackClickListener((View v) -> this.onPrimaryViewClick(v));
        View panelView = this.overlayLayout.findViewById(R.id.iv_tyco_quick_panel);
        panelView.setVisibility(View.GONE);
        panelView = this.overlayLayout.findViewById(R.id.iv_tyco_panel_list);
        panelView.setOnClickListener((View v) -> this.onSecondaryViewClick(v));
        if(GlobalUnit.isAddingChannel) {
            panelView.setVisibility(View.VISIBLE);
            return;
        }

        panelView.setVisibility(View.GONE);
    }

    /**
     * Closes every playing window's stream, turning recording and audio off; with a single screen
     * or split only the selected window is handled.
     */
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
            int startTimestamp = (int)(video_view.getCurrentTime() / 1000000L);
            // The stop covers from the current position to the window's day end.
            this.requestPlayback(video_view.getServerClient(), playerIndex, isAudioOn, startTimestamp, video_view.getStartTime() + 86399, false, video_view.getSessionId(), video_view.getPreCodeStream(), video_view.getEventType());
            session = video_view.getServerClient();
            if(isAudioOn && session != null) {
                // Types 10, 11 and 7 also turn device audio off; type 7 drops its buffer.
                if(session.getServerType() == 10 || session.getServerType() == 11 || session.getServerType() == 7) {
                    session.requestAudio(video_view.getPlayerIndex(), false, 0, 0);
                }

                if(session.getServerType() == 7) {
                    video_view.clearBuffer();
                }
            }

            video_view.setAudioState(false);
        }
    }

    /**
     * Counts down captures in flight; the shutter sound plays once, for the last result, and not
     * when its path is empty.
     */
    @Override
    public void onCaptureResult(String path, String info) {
        // A null path counts as valid here; only an empty path does not.
        int isValid = path != null && path.equals("") ? 0 : 1;
        --this.layoutState;
        if(this.layoutState == 0 && isValid != 0) {
            this.playSound();
        }
    }

    /**
     * This layout receives the grid's callbacks; the grid starts with one window.
     */
    public final void initVideoManager() {
        this.videoManager = this.overlayLayout.findViewById(R.id.playback_video);
        this.videoManager.setVideoManageCallback(this);
        this.videoManager.initViews();
        this.videoManager.setSplitMode(1, false);
    }

    /**
     * Turns audio off on the selected window: types other than 10, 11, 7 and 13 reopen the stream
     * without audio under a new session id.
     */
    public final void stopPlayback() {
        if(!this.canPlayAudio()) {
            AppLog.warn("Playback-->", "stop failed");
            return;
        }

        VideoView video_view = this.videoManager.getSelectedView();
        ServerBase session = video_view.getServerClient();
        int playerIndex = video_view.getPlayerIndex();
        int serverType = this.getDeviceByAddress(video_view.getServerAddress(), true).getServerType();
        if(serverType != 10 && serverType != 11 && serverType != 7 && serverType != 13) {
            this.requestPlayback(session, playerIndex, false, (int)(video_view.getCurrentTime() / 1000000L), video_view.getStartTime() + 86399, false, video_view.getSessionId(), video_view.getPreCodeStream(), video_view.getEventType());
            // The new session id is stored before reopening, so frames of the closed stream can be
            // told apart.
            int newSession = GlobalUnit.nextSequenceId();
            video_view.setSessionId(newSession);
            this.requestPlayback(session, playerIndex, false, (int)(video_view.getCurrentTime() / 1000000L), video_view.getStartTime() + 86399, true, newSession, video_view.getPreCodeStream(), video_view.getEventType());
        }
        else {
            // Types 10, 11, 7 and 13 switch device audio off by request.
            session.requestAudio(playerIndex, false, 0, 0);
        }

        this.setAudioSelect(false);
        video_view.setAudioState(false);
        video_view.resetAudio();
    }

    /**
     * Builds the screen in dependency order: title bar, grid, control bar, content (needs grid),
     * operation bar (needs both), panels, then orientation and the first channels.
     */
    public final void initPlayback(long timeSeconds) {
        this.overlayLayout = (ConstraintLayout)LayoutInflater.from(this.context).inflate(R.layout.view_playback_layout, this);
        DeviceManager.INSTANCE.addListener(this);
        this.initTitleBar();
        this.initVideoManager();
        this.initControlView();
        this.initContentView(timeSeconds);
        this.initOperationView();
        this.initControllers();
        // Orientation 2 is Configuration.ORIENTATION_LANDSCAPE; updateOrientation also releases
        // and shows the bars once.
        this.updateOrientation(ScreenUtils.isLandscape() || this.getResources().getConfiguration().orientation == 2);
        // Synchronized playback is on before the first channels play.
        GlobalUnit.isTablet = true;
        this.playDefaultChannel(timeSeconds);
        // Active devices of types 10, 11 and 7 are asked for their items at start.
        for(DeviceInfo2 device : DeviceManager.INSTANCE.getDeviceList()) {
            DeviceInfo2 activeDevice = DeviceManager.INSTANCE.findDeviceByAddress(device.getServerAddress(), false);
            if(activeDevice == null || activeDevice.getSession() == null || !activeDevice.isActive()) {
                continue;
            }

            if(activeDevice.getServerType() != 10 && activeDevice.getServerType() != 11 && activeDevice.getServerType() != 7) {
                continue;
            }

            activeDevice.getSession().getItems();
        }

        this.querySdCardStatus();
        // The sensor helper is created last, so orientation locking during the steps above is
        // skipped.
        this.orientationHelper = new RotationSensorHelper(this.context, new RotationSensorHelper.Listener() {
            @Override
            public void onRotationChanged(float[] matrix) {
                // In landscape the axes are remapped with SensorManager.AXIS_Y (2) and
                // AXIS_MINUS_X (129).
                if(PlaybackViewLayout.this.getResources().getConfiguration().orientation == 2) {
                    SensorManager.remapCoordinateSystem(matrix, 2, 129, matrix);
                }

                // Negates the first two columns of the first three rows of the 4x4 row-major
                // matrix before the selected window uses it.
                matrix[0] = -matrix[0];
                matrix[1] = -matrix[1];
                matrix[4] = -matrix[4];
                matrix[5] = -matrix[5];
                matrix[8] = -matrix[8];
                matrix[9] = -matrix[9];
                VideoView videoView = PlaybackViewLayout.this.videoManager.getSelectedView();
                if(videoView == null) {
                    return;
                }

                videoView.setRotationMatrix(matrix);
            }
        });
    }

    /**
     * Closes a type 7 window's stream at its current position and moves it to the matching held
     * state.
     */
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

        if(session.getServerType() != 7) {
            return;
        }

        int playerIndex = video_view.getPlayerIndex();
        if(playerIndex == -1) {
            return;
        }

        boolean isAudioOn = video_view.getAudioState();
        // Position in seconds, stored in the eventType field and used as the stop start.
        this.eventType = (int)(video_view.getCurrentTime() / 1000000L);
        this.requestPlayback(video_view.getServerClient(), playerIndex, isAudioOn, this.eventType, video_view.getStartTime() + 86399, false, video_view.getSessionId(), video_view.getPreCodeStream(), video_view.getEventType());
        // The session stops reporting to any callback after this.
        session.setNotifyCallback(null);
        int playState = video_view.getPlayStatus();
        // 4610 becomes 4616, 4611 becomes 4617 and 4608 becomes 4609; other states stay.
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

    /**
     * Asks the content view whether its content is ready; checkStopState then confirms before
     * closing.
     */
    public boolean isContentReady() {
        return this.contentView.isReady();
    }

    /**
     * Stops every recording window; a single toast tells the user when withTip is set and any was
     * recording.
     */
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
            ToastUtils.showRes(R.string.LiveView_Record_Stop_Tips);
        }
    }

    /**
     * Windows whose device no longer resolves are cleared through message 5889.
     */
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
            if(deviceInfo != null) {
                continue;
            }

            Message msg = this.messageHandler.obtainMessage();
            msg.obj = videoView;
            msg.what = 5889;
            this.messageHandler.sendMessage(msg);
        }
    }

    /**
     * Stops the window's recording through setViewStopped and shows the stop toast.
     */
    public final void stopShortRecordWithTip(boolean withTip, VideoView videoView) {
        Log.i("Playback-->", "stopShortRecordWithTip");
        this.setViewStopped(false, videoView);
        ToastUtils.showRes(R.string.LiveView_Record_Stop_Tips);
    }

    /**
     * A slide in state 1 moves the window to the next or previous channel of its device, wrapping
     * at both ends; other states only report true.
     */
    @Override
    public boolean onSlideChannel(VideoView videoView, int state, boolean forward) {
        if(videoView == null) {
            return false;
        }

        if(state == 1) {
            int playerIndex = videoView.getPlayerIndex();
            if(playerIndex == -1) {
                return false;
            }
            DeviceInfo2 deviceInfo = this.getDeviceByAddress(videoView.getServerAddress(), true);
            if(deviceInfo != null && deviceInfo.getSession() != null) {
                int nextPlayerIndex;
                // With 8 channels and no extra ones: forward from 8 gives 1, backward from 1 gives
                // 8.
                if(forward) {
                    nextPlayerIndex = playerIndex == deviceInfo.getTotalChannelCount() + deviceInfo.getSession().getExtraChannelCount() ? 1 : playerIndex + 1;
                }
                else {
                    nextPlayerIndex = playerIndex == 1 ? deviceInfo.getTotalChannelCount() + deviceInfo.getSession().getExtraChannelCount() : playerIndex - 1;
                }

                // Orientation follows the sensor again before the new channel plays.
                this.isSwitchOrientation(false);
                this.playChannel(videoView.getServerAddress(), nextPlayerIndex, -1, true);
                return true;
            }

            return false;
        }

        return true;
    }

    /**
     * Fills the grid with the next or previous channels of a device: isSwitchDirection picks the
     * direction, isScreenMode starts again from channel 1.
     */
    public final void playMultiChannels(boolean isScreenMode, DeviceInfo2 deviceInfo, boolean isSwitchDirection) {
        if(deviceInfo != null && deviceInfo.getSession() != null && this.videoManager != null) {
            if(deviceInfo.getServerType() == 0) {
                return;
            }

            // Forward continues after the highest channel shown, backward before the lowest.
            int channelIndex = isSwitchDirection ? this.videoManager.getMaxPlayerIndex() : this.videoManager.getMinPlayerIndex();
            int playBackingChannelNum = this.videoManager.getPlayChsCount();
            // When not starting over, a device whose channels already all play has nothing new to
            // show.
            if(!isScreenMode && deviceInfo.getTotalChannelCount() + deviceInfo.getSession().getExtraChannelCount() <= playBackingChannelNum) {
                ToastUtils.showText(this.getResources().getString(R.string.LiveView_Device_All_Playing));
                return;
            }

            int layoutGridCount = this.videoManager.getSplitCount();
            int selectedStartTime = 0;
            // Every window is stopped and reset first; the selected window's start time is kept
            // for the new channels.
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

                    this.requestPlayback(oldgroupSession, oldPlayerIndex, oldgroupView.getAudioState(), oldgroupView.getStartTime(), oldgroupView.getStartTime() + 86399, false, oldgroupView.getSessionId(), oldgroupView.getPreCodeStream(), oldgroupView.getEventType());
                }

                this.videoManager.resetVideoView(oldgroupView);
            }

            // Without a selected start time the timeline's date is used.
            int curTimeSeconds = selectedStartTime == 0 ? (int)(this.contentView.getPlaybackDate().getTime() / 1000L) : selectedStartTime;
            int totalChannelCount = deviceInfo.getTotalChannelCount() + deviceInfo.getSession().getExtraChannelCount();
            if(isScreenMode) {
                isSwitchDirection = true;
                channelIndex = 0;
            }

            int playCount;
            // Never more channels than windows, nor more than the device has.
            if(totalChannelCount >= layoutGridCount) {
                playCount = layoutGridCount;
            }
            else {
                playCount = totalChannelCount;
            }

            ArrayList<Integer> channelNos = new ArrayList<>();
            // 越界时从另一端开始
            int firstChannel = (isSwitchDirection ? 1 : -1) + channelIndex;
            if(firstChannel > totalChannelCount) {
                channelIndex = 0;
            }
            else if(firstChannel <= 0) {
                channelIndex = totalChannelCount + 1;
            }

            // Example with 8 channels and 4 windows: forward from 6 gives 7 and 8, then stops at
            // 9; forward from 8 wraps to 1 through 4.
            for(int i = 0; i < playCount; ++i) {
                channelIndex += isSwitchDirection ? 1 : -1;
                if(channelIndex > totalChannelCount || channelIndex <= 0) {
                    break;
                }

                channelNos.add(channelIndex);
            }

            // Backward lists are read in reverse so windows still show ascending channels: 2 and 1
            // become 1 and 2.
            for(int i = 0; i < channelNos.size(); ++i) {
                int channelNo = isSwitchDirection ? channelNos.get(i).intValue() : channelNos.get(channelNos.size() - 1 - i).intValue();
                VideoView videoView = layoutGridCount == 1 ? this.videoManager.getSelectedView() : this.videoManager.getVideoView(i);
                if(videoView == null) {
                    continue;
                }

                videoView.setTimeUpdateEnabled(true);
                this.setViewPlayState(videoView, 4608);
                videoView.setTimeUpdateEnabled(true);
                ServerBase session = deviceInfo.getSession();
                this.playChannel(videoView, session, channelNo);
                int sessionId = GlobalUnit.nextSequenceId();
                videoView.setSessionId(sessionId);
                // High clarity only with a single channel, clarity chosen and retryTimes 1.
                videoView.setPreCodeStream(playCount == 1 && this.clarityEnabled && GlobalUnit.retryTimes == 1);
                int serverType;
                if(session != null) {
                    serverType = session.getServerType();
                }
                else {
                    serverType = 0;
                }

                int endTime = curTimeSeconds + 86399;
                // Each window asks for its record list under its own session id; the answer starts
                // it.
                this.queueRequest(session, serverType, channelNo, curTimeSeconds, endTime, sessionId, videoView.getEventType());
                videoView.showLoading();
                if(videoView.getSelectState()) {
                    this.setRecDate(session);
                    this.setRecordSelect(false);
                }
            }

            this.refreshViewState();
        }
    }

    /**
     * Resets the window on the UI thread through message 4885.
     */
    public final void postVideoMessage(VideoView videoView) {
        Message msg = this.messageHandler.obtainMessage();
        msg.obj = videoView;
        msg.what = 4885;
        this.messageHandler.sendMessage(msg);
    }

    /**
     * Seeks with the no-record check on.
     */
    public final void onPlaybackTimeUpdate(long tsInSeconds) {
        this.applyTimeResponse(tsInSeconds, true);
    }

    @Override
    public void onCameraStatus(int channel, int status, int value) {
        if(this.videoManager != null) {
            this.videoManager.updateCameraStatus(channel, status, value);
        }
    }

    /**
     * After a device logs in again, maps windows of that device to its current channel numbers and
     * asks for their record lists again.
     */
    public final void refreshChannelViews(DeviceInfo2 deviceInfo) {
        if(this.videoManager == null) {
            return;
        }

        if(deviceInfo != null && deviceInfo.getSession() != null) {
            int totalChannelCount = this.videoManager.getSplitCount();
            VideoView videoView = this.videoManager.getVideoView(0);
            boolean isPushMode;
            // Push mode means a single view is already showing the channel named in PushPlayInfo
            // on this device; its channels are played again only while pushInfo still holds the
            // message (playPushRecord clears it once used).
            if(videoView != null && totalChannelCount == 1 && videoView.getServerAddress().equals(deviceInfo.getServerAddress()) && videoView.getPlayerID().equals(PushPlayInfo.playerId) && videoView.getPlayerIndex() == PushPlayInfo.channelIndex) {
                isPushMode = true;
            }
            else {
                isPushMode = false;
            }

            // Push mode fills a grid with all the device's channels once and plays the push
            // record.
            if(isPushMode && this.pushInfo != null) {
                totalChannelCount = deviceInfo.getTotalChannelCount();
                totalChannelCount = this.getSplitMode(totalChannelCount);
                this.videoManager.setSplitMode(totalChannelCount, false);
                for(int i = 0; i < totalChannelCount; ++i) {
                    // Channel ids are taken from the session starting at channel 1.
                    this.pushInfo.RelationVideoChannels.add(deviceInfo.getSession().getChannel(i + 1).getId());
                }

                this.playPushRecord(0L);
            }

            // Each window of this device gets the channel number its player id maps to now; 0
            // means no match and the old number stays.
            for(int i = 0; i < totalChannelCount; ++i) {
                VideoView chanelView = this.videoManager.getVideoView(i);
                if(chanelView.getServerAddress() == null || !chanelView.getServerAddress().equals(deviceInfo.getServerAddress())) {
                    continue;
                }

                int newIndex = deviceInfo.getSession().getChannelIndex(Channel.parse(chanelView.getPlayerID()));
                if(newIndex == 0) {
                    continue;
                }

                chanelView.setPlayerIndex(newIndex);
            }

            totalChannelCount = this.videoManager.getSplitCount();
            // A single screen only re-queries the selected window.
            if(this.videoManager.isSingleScreen() || totalChannelCount == 1) {
                videoView = this.videoManager.getSelectedView();
                if(videoView == null) {
                    return;
                }

                int playChannel = videoView.getPlayerIndex();
                if(playChannel < 0 || videoView.getServerAddress() == null || !videoView.getServerAddress().equals(deviceInfo.getServerAddress())) {
                    return;
                }

                videoView.setServerClient(deviceInfo.getSession());
                int sessionId = GlobalUnit.nextSequenceId();
                videoView.setSessionId(sessionId);
                this.queueRequest(deviceInfo.getSession(), deviceInfo.getServerType(), playChannel, videoView.getStartTime(), videoView.getStartTime() + 86399, sessionId, videoView.getEventType());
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
                            this.queueRequest(deviceInfo.getSession(), deviceInfo.getServerType(), playChannel, videoView.getStartTime(), videoView.getStartTime() + 86399, sessionId, videoView.getEventType());
                            videoView.showLoading();
                        }
                    }
                }
            }

            this.refreshViewState();
        }
    }

    /**
     * Orientation 2 is landscape.
     */
    public void handleConfigChange(Configuration configuration) {
        this.updateOrientation(configuration.orientation == 2);
    }

    /**
     * Seeks the affected windows to tsInSeconds: each stream closes and reopens there in the
     * current play direction; isTimeResponse also shows "no record" after the day's last
     * recording.
     */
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
            // A single screen or split only handles the selected window.
            if(!this.videoManager.isSingleScreen() && viewCount != 1) {
                videoView = this.videoManager.getVideoView(i);
            }
            else {
                videoView = this.videoManager.getSelectedView();
            }

            if(videoView == null) {
                continue;
            }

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

            // Recordings stop before every seek.
            this.stopAllRecording(true);
            int playState = this.controlView.getPlayState();
            int startTime = videoView.getStartTime();
            boolean isAudioOn = videoView.getAudioState();
            int endTime = startTime + 86399;
            this.requestPlayback(videoSession, playerIndex, isAudioOn, startTime, endTime, false, videoView.getSessionId(), videoView.getPreCodeStream(), videoView.getEventType());
            videoView.clearBuffer();
            // Without playback rights the window shows a failure; onPlayFailed expects the
            // zero-based channel.
            if(!videoSession.hasPlaybackRight(playerIndex)) {
                this.onPlayFailed(videoView.getServerAddress(), videoView.getPlayerIndex() - 1);
            }
            else if(isTimeResponse && (tsInSeconds - startTime > videoView.getRecordEndOffset() || videoView.getRecordEndOffset() == 0L)) {
                // Example: day start 86400, target 90000 and last record ending at offset 3000:
                // offset 3600 is past it, so "no record" shows at speed 1 and state 4615.
                videoView.resetPlayer();
                videoView.setCacheFrameCount(5);
                videoView.setCurrentTime(tsInSeconds * 1000000L);
                videoView.setTimeUpdateEnabled(false);
                videoView.showNoRecordTip();
                this.setVideoViewPlaySpeed(1);
                this.setViewPlayState(videoView, 4615);
            }
            else {
                // Normal play buffers 30 frames, speed states drop the buffer and keep 5.
                if(playState != 4610 && playState != 4616 && playState != 4611 && playState != 4617) {
                    videoView.setCacheFrameCount(30);
                }
                else {
                    videoView.clearBuffer();
                    videoView.setCacheFrameCount(5);
                }

                // Normal states reopen plainly at 4608; states 4611 and 4617 reopen with a
                // thumbnail refresh at 4611; 4610 and 4616 refresh timeline and thumbnails at
                // 4610.
                if(playState != 4610 && playState != 4616) {
                    if(playState != 4611 && playState != 4617) {
                        this.requestPlayback(videoSession, playerIndex, videoView.getAudioState(), (int)tsInSeconds, endTime, true, videoView.getSessionId(), videoView.getPreCodeStream(), videoView.getEventType());
                        this.setViewPlayState(videoView, 4608);
                    }
                    else {
                        if(videoSession.getServerType() != 10 && videoSession.getServerType() != 11) {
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

                // The window shows loading and follows stream times again from the target.
                videoView.showLoading();
                videoView.setTimeUpdateEnabled(true);
                videoView.setCurrentTime(tsInSeconds * 1000000L);
                if(videoView.getSelectState()) {
                    this.refreshViewState();
                }
            }
        }
    }

    /**
     * Waits about 99 ms in 1 ms sleeps, then stops every window and releases the grid, content
     * view and thumbnail helper.
     */
    public void releaseResources2() {
        int jumpCount = 0;
        while(++jumpCount < 100) {
            try {
                Thread.sleep(1L);
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        this.stopAllViews();
        this.stopSelectedPlayback();
        this.videoManager.release();
        this.contentView.release();
        if(this.contentCallback != null) {
            this.contentCallback.release();
            this.contentCallback = null;
        }
    }

    /**
     * Applied on the UI thread: result 0 also loads items, 0 or 13 rebuilds the device's windows,
     * 3 or 12296 stops them; both stop listening to DeviceManager.
     */
    public void onLoginResult(ServerBase session, DeviceInfo2 device, int result) {
        ThreadUtils.runOnUi(new Runnable() {
            @Override
            public void run() {
                if(result == 0) {
                    session.getItems();
                }

                if(result == 0 || result == 13) {
                    DeviceManager.INSTANCE.removeListener(PlaybackViewLayout.this);
                    PlaybackViewLayout.this.refreshChannelViews(device);
                }

                if(result == 3 || result == 12296) {
                    DeviceManager.INSTANCE.removeListener(PlaybackViewLayout.this);
                    PlaybackViewLayout.this.stopByServerAddress(device.getServerAddress());
                }
            }
        });
    }

    /**
     * Brings fisheye windows and panels in line: windows at model 0 set up the panels, the
     * selected window takes the panels' model; isChecked false limits this to the address in
     * isSingleMode.
     */
    public final void updateRenderModel(String isSingleMode, boolean isChecked) {
        if(this.videoManager != null && isSingleMode != null) {
            boolean isTabletMode = this.videoManager.isSingleScreen();
            // A single screen only checks the selected window.
            int viewCount = isTabletMode ? 1 : this.videoManager.getSplitCount();
            for(int i = 0; i < viewCount; ++i) {
                VideoView videoView = this.videoManager.getVideoView(i);
                if(isTabletMode) {
                    videoView = this.videoManager.getSelectedView();
                }

                if(videoView == null || videoView.getServerClient() == null || videoView.getServerClient().getFishEyeType(videoView.getPlayerIndex()) == 0) {
                    continue;
                }

                if(!isChecked && !videoView.getServerAddress().equals(isSingleMode)) {
                    continue;
                }

                // Model 0 sets the panels from the current window's fisheye type: 2 gives display
                // 0 without cruise, others display 1 with cruise.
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
                    // Landscape reads the menu view, portrait the fisheye panel.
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

    /**
     * Counterpart of resumePlayback: restores the grid, reopens every stream, resumes rendering
     * and, if autoStart was saved, the content view's auto play.
     */
    public void stopPlaybackSession() {
        this.videoManager.restoreViews();
        this.videoManager.setPlayEnabled(true);
        this.restartAllPlayback();
        this.videoManager.resumeRender();
        if(this.autoStart) {
            this.contentView.resumeAutoPlay();
        }
    }

    /**
     * Full-screen video: every bar is hidden and the grid fills the layout.
     */
    public final void hideControls() {
        this.titleBar.setVisibility(View.GONE);
        this.videoManager.setFullScreen(true);
        this.controlView.setVisibility(View.GONE);
        this.contentView.setVisibility(View.GONE);
        this.operationView.setVisibility(View.GONE);
    }

    /**
     * Captures every playing window when GlobalUnit.isOnline is set, otherwise only the selected
     * one; layoutState is set to the number of results to wait for.
     */
    public final void capture() {
        if(this.videoManager == null) {
            return;
        }

        boolean isInvalid = false;
        if(GlobalUnit.isOnline) {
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
        // A true result from the grid shows a toast.
        if(isInvalid) {
            ToastUtils.showText(this.getResources().getString(R.string.NO_Use_Tip2));
        }
    }

    /**
     * Saves the content view's auto-play state, pauses rendering, closes every stream and releases
     * the views; stopPlaybackSession undoes it.
     */
    public void resumePlayback() {
        this.autoStart = this.contentView.isAutoPlay();
        if(this.videoManager != null) {
            this.videoManager.pauseRender();
        }

        this.stopAllPlayers();
        this.releaseResources();
    }

    /**
     * A window always takes the state; the control bar only follows the selected window.
     */
    public final void setViewPlayState(VideoView videoView, int state) {
        if(videoView != null) {
            videoView.setPlayStatus(state);
        }

        if(this.controlView != null && videoView != null && videoView.getSelectState()) {
            this.controlView.setPlayState(state);
        }
    }

    /**
     * Landscape hides the bars, portrait shows them; the recording-day list is reloaded for the
     * selected window.
     */
    public final void updateOrientation(boolean isLandscape) {
        if(this.videoManager != null) {
            // Rendering is paused while resources are released and the layout changes, then goes
            // on. Landscape hides the bars and shows video full screen.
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
            this.videoManager.resumeRender();
        }
    }

    /**
     * Switches between one window and selectedCount windows; extra windows get the selected
     * device's next channels and windows beyond the count are closed.
     */
    public final void changeMode(int selectedCount) {
        Log.i(TAG, "mode:" + selectedCount);
        // No change when the count is already shown.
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

        // One window: the selected window is maximized.
        if (selectedCount == 1) {
            videoManager.toggleMaximize(videoManager.getSelectedView().getVideoWindowIndex());
        } else {
            // Several windows: records are cleared, the grid leaves maximized mode and the
            // selected window's state is brought back to a playing one.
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
                // Example: 8 channels, selected channel 7, 4 windows: the other windows get 8, 1
                // and 2.
                int channelCapacity = serverClient.getChannelCount() + serverClient.getExtraChannelCount();
                int index = Math.min(selectedCount, channelCapacity);
                for (int i = 0; i < index; i++) {
                    VideoView videoView = videoManager.getVideoView(i);
                    if (videoView.getSelectState()) {
                        continue;
                    }
                    
                    // A window already playing closes its old stream first.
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
                    playChannel(videoView, serverClient, playerIndex);
                    // New windows start with the pre-code stream flag set; the later loop brings
                    // it in line.
                    videoView.setPreCodeStream(true);
                    setViewPlayState(videoView, viewState);
                    videoView.setPlaying(true);
                    videoView.setEventType(selectedView.getEventType());
                }
            }
        }

        // The split is applied after the windows are prepared.
        videoManager.resetLayout();
        videoManager.setSplitMode(selectedCount, false);

        // With one window the thumbnail helper follows the selected window and the timeline moves
        // to its start.
        if (selectedCount == 1) {
            VideoView selectedView = videoManager.getSelectedView();
            if (selectedView != null && selectedView.getServerClient() != null) {
                contentCallback.setServerClient(selectedView.getServerClient());
                contentCallback.setPlayerIndex(selectedView.getPlayerIndex());
            }
            contentView.clearRecords();
            contentView.moveTo(0, 0, false);
        }

        // Synchronized playback follows the grid's new setting; orientation is unlocked.
        GlobalUnit.isTablet = videoManager.isSyncEnabled();
        isSwitchOrientation(false);
        int reopenedPlayerIndex = 0;
        // The wanted stream flag: one window, high clarity chosen and retryTimes 1.
        boolean preCodeStreamFlag = selectedCount == 1 && clarityEnabled && (GlobalUnit.retryTimes == 1);
        
        VideoView videoView;
        setVideoViewPlaySpeed(1);
        for (int i = 0; i < 16; i++) {
            videoView = videoManager.getVideoView(i);
            if (videoView == null) {
                continue;
            }
            
            // Position in seconds, or the day start when unknown.
            int time = (int) (videoView.getCurrentTime() / 1000000);
            if (time == 0) {
                time = videoView.getStartTime();
            }
            if (videoView.getPlayerIndex() == -1) {
                videoView.setCurrentTime(0);
                continue;
            }
            
            // Windows inside the count keep playing; others are closed below.
            if (i < selectedCount) {
                ServerBase serverClient = videoView.getServerClient();
                if (serverClient != null) {
                    // A window on the wrong stream switches; a channel without a sub stream stays
                    // on the main stream.
                    if (videoView.getPreCodeStream() != preCodeStreamFlag) {
                        boolean isMainStream = preCodeStreamFlag;
                        if (!serverClient.hasSubStream(videoView.getPlayerIndex())) {
                            isMainStream = true;
                        }
                        if (videoView.getSelectState()) {
                            // The selected type 10 or 11 window with recordings reopens
                            // immediately on the new stream and repeats its speed request.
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
                                    requestSpeedData(serverClient, videoView.getPlayerIndex(), true, 9, videoView.getSequenceId(), time, videoView.getStartTime());
                                } else if (vViewState == 4611) {
                                    requestSpeedData(serverClient, videoView.getPlayerIndex(), false, 9, videoView.getSequenceId(), time, videoView.getStartTime());
                                }
                            } else {
                                // Other windows reset and ask for their record list again; the
                                // answer starts them.
                                if (GlobalUnit.isTablet) {
                                    videoView.setCurrentTime(time * 1000000L);
                                }
                                videoView.resetDisplay();
                                videoView.setMoveDirectionType(5123);
                                queueRequest(serverClient, serverClient.getServerType(), videoView.getPlayerIndex(), videoView.getStartTime(),
                                        videoView.getStartTime() + 86399, videoView.getSequenceId(), videoView.getEventType());
                            }
                        } else {
                            if (GlobalUnit.isTablet) {
                                videoView.setCurrentTime(time * 1000000L);
                            }
                            videoView.resetDisplay();
                            videoView.setMoveDirectionType(5123);
                            queueRequest(serverClient, serverClient.getServerType(), videoView.getPlayerIndex(), videoView.getStartTime(),
                                    videoView.getStartTime() + 86399, videoView.getSequenceId(), videoView.getEventType());
                        }
                        videoView.setPreCodeStream(isMainStream);
                    }
                    else {
                        // With the stream unchanged, audio is switched off: types 6 and 9 reopen
                        // without audio, types 10, 11 and 7 turn it off by request.
                        if (videoView.getAudioState()) {
                            ServerBase vServer = videoView.getServerClient();
                            if (serverClient.getServerType() == 6 || serverClient.getServerType() == 9) {
                                requestPlayback(serverClient, videoView.getPlayerIndex(), false, time,
                                        videoView.getStartTime() + 86399, false, videoView.getSequenceId(), videoView.getPreCodeStream(), videoView.getEventType());
                                videoView.setSequenceId(GlobalUnit.nextSequenceId());
                                requestPlayback(vServer, videoView.getPlayerIndex(), false, time,
                                        videoView.getStartTime() + 86399, true, videoView.getSequenceId(), preCodeStreamFlag, videoView.getEventType());
                            } else if (serverClient.getServerType() == 10 || serverClient.getServerType() == 11 || serverClient.getServerType() == 7) {
                                vServer.requestAudio(videoView.getPlayerIndex(), false, 0, 0);
                            }
                            videoView.setAudioState(false);
                        }
                    }
                    
                    // A single window with enough ability on type 6 or 9, or on a channel without
                    // sub stream, resets its render model when it is not 0.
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
                        setAudioSelect(false);
                    }

                    updateRenderModel(videoView.getServerAddress(), false);
                }
            } else {
                // Windows beyond the count close their stream, lose their records and are released
                // unless they hold the channel reopened above.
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
                        setAudioSelect(false);
                    }
                    videoView.setRecordList(new ArrayList<>());
                }
                videoView.setCurrentTime(0);
                videoView.setPreCodeStream(false);
                videoView.setVisibility(INVISIBLE);
                videoManager.releaseView(videoView);
            }
        }

        // Every window within the count fits its picture.
        applyPlayerLayout(selectedCount);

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
        // Reopens windows at the selected window's position without the no-record check.
        applyTimeResponse(videoManager.getSelectedView().getCurrentTime() / 1000000, false);
    }

    /**
     * Collects every saved image of every day into one list and opens the viewer; the selected
     * index follows the image at imagePath.
     */
    public final void openBigImage(Activity activity, String imagePath) {
        ArrayList<MediaItem> imageList = new ArrayList<>();
        List<ImageDayItem> dayItems = StorageUtil.listFiles(StorageUtil.getRootPath());
        
        int selectedIndex = 0;
        int currentIndex = 0;
        for (ImageDayItem dayItem : dayItems) {
            for (ImageDayItem.ImageItem item : dayItem.mList) {
                currentIndex++;
                MediaItem data = new MediaItem();
                data.path = item.mPath;
                data.title = item.strInfo;
                imageList.add(data);
                if (TextUtils.equals(imagePath, item.mPath)) {
                    selectedIndex = currentIndex;
                }
            }
        }
        
        // Without a path the viewer starts at the first image.
        if (!TextUtils.isEmpty(imagePath)) {
            BigImageActivity.openImageList(activity, imageList, selectedIndex);
        } else {
            BigImageActivity.openImageList(activity, imageList, 0);
        }
    }

    /**
     * Panels close unless the timeline is being dragged; bars and panels refresh and show the
     * selected window's recording state.
     */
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

    /**
     * Pauses the selected window, at state 4609; nothing happens without a channel, a playing view
     * or recordings.
     */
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

    /**
     * May be called from another thread, so the refresh runs on the UI thread.
     */
    @Override
    public void onStateChanged() {
        ThreadUtils.runOnUi(new Runnable()
        {
            @Override
            public void run() {
                PlaybackViewLayout.this.refreshViewState();
            }
        });
    }

    /**
     * Bars back and the grid leaves full screen.
     */
    public final void showViews() {
        titleBar.setVisibility(VISIBLE);
        videoManager.setFullScreen(false);
        controlView.setVisibility(VISIBLE);
        contentView.setVisibility(VISIBLE);
        operationView.setVisibility(VISIBLE);
    }

    /**
     * A window moved to another channel: it keeps its start time, event type and position, takes
     * the grid's state in synchronized playback, and asks for the new record list.
     */
    @Override
    public void onPlayChannelChanged(final VideoView videoView, final ServerBase serverClient, final int playerIndex, final boolean moveDirection) {
        if (videoView == null || serverClient == null) {
            return;
        }
        videoView.setPlaying(true);
        int nTargetState = 4608;
        videoView.setPlaying(true);
        // Synchronized playback also takes the grid's time.
        if (GlobalUnit.isTablet) {
            videoView.setCurrentTime(videoManager.getSyncTime(true, false));
            VideoView selectedView = videoManager.getSelectedView();
            if (selectedView != null) {
                nTargetState = selectedView.getPlayState();
            }
        }
        setViewPlayState(videoView, nTargetState);
        // playChannel overwrites start time and event type, so they are saved and restored.
        int playTimeStamp = videoView.getStartTime();
        int nSID = GlobalUnit.nextSequenceId();
        int eventType = videoView.getEventType();
        long currentTime = videoView.getCurrentTime();
        videoView.setSequenceId(nSID);
        playChannel(videoView, serverClient, playerIndex);
        videoView.setStartTime(playTimeStamp);
        videoView.setMoveDirectionType(5123);
        videoView.setPreCodeStream(videoView.getPreCodeStream());
        videoView.setEventType(eventType);
        videoView.setCurrentTime(currentTime);

        // The record list is asked for under the new sequence id; the answer starts the stream.
        queueRequest(serverClient, serverClient.getServerType(), playerIndex, videoView.getStartTime(),
                videoView.getStartTime() + 86399, nSID, videoView.getEventType());
        videoView.resetDisplay();
        if (videoView.getSelectState()) {
            setRecDate(serverClient);
        }
    }

    /**
     * Refreshes the bars and panels.
     */
    @Override
    public void onRefresh() {
        refreshViewState();
    }

    /**
     * Moves the grid to the next channels of the selected window's device; keepMode is passed on
     * as the direction.
     */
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
        // In a split grid the check only applies when every window shows one device.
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

        // Same device: continue from the current channels; otherwise start again from channel 1.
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

    /**
     * Plays the shutter sound unless silent; a second resource is tried when the first cannot be
     * loaded.
     */
    public final void playSound() {
        if (SoundSettings.Companion.isSilentMode()) {
            AppLog.warn(TAG, "isSilentMode no audio");
            return;
        }
        
        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayer.create(context, R.raw.captureaudio);
            if (mediaPlayer == null) {
                mediaPlayer = MediaPlayer.create(context,
                        R.raw.captureaudio1);
            }
            if (mediaPlayer != null) {
                mediaPlayer.start();
            }
        } else {
            // A player in a bad state is released and built again.
            try {
                mediaPlayer.start();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                mediaPlayer.release();
                mediaPlayer = null;
                mediaPlayer = MediaPlayer.create(context, R.raw.captureaudio);
                if (mediaPlayer == null) {
                    mediaPlayer = MediaPlayer.create(context,
                            R.raw.captureaudio1);
                }
                if (mediaPlayer != null) {
                    mediaPlayer.start();
                }
            }
        }
    }

    /**
     * Resets the operation view and the menu view.
     */
    public void resetOperations(boolean synchronization) {
        if (operationView != null) {
            operationView.reset();
        }
        if (menuView != null) {
            menuView.reset();
        }
    }

    /**
     * Reads the SD card status from an XML answer to GetSdCardStatus; unformat or uninit asks to
     * format; missing elements throw and are logged.
     */
    @Override
    public void onResponse(String cmd, int errCode, String xmlMsg) {
        AppLog.log("doorbelltest", "cmd = " + cmd + " ;;; errCode = " + errCode);
        String mSdCardStatus = "";
        SAXReader reader = new SAXReader();
        Document document = null;
        reader.setEncoding("UTF-8");
        if (cmd.equals("GetSdCardStatus")) {
            try {
                document = reader.read(new StringReader(xmlMsg));
                mSdCardStatus = document.getRootElement().element("sdCardInfo").element("status").getStringValue();
                if (mSdCardStatus.equals("unformat") || mSdCardStatus.equals("uninit")) {
                    showFormatDialog();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Plays channel iChannel of the device at iServerNode in the selected window, or in the window
     * at lastSelectedVideoViewIndex; saveFishEyeMode keeps the old position on a single window.
     */
    public final void playChannel(String iServerNode, int iChannel, int lastSelectedVideoViewIndex, boolean saveFishEyeMode) {
        Log.i(TAG, "iChannel:" + iChannel);
        setVideoViewPlaySpeed(1);
        if (videoManager == null) {
            return;
        }

        // The jump time is set to the timeline's date, and a refresh follows after 200 ms.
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

        // Devices other than 6, 9, 10 and 11 need record-date support to play back.
        if (deviceType != 6
                && deviceType != 9
                && deviceType != 10
                && deviceType != 11
                && node.getSession() != null
                && !node.getSession().isRecordDateSupported()) {
            ToastUtils.show(getResources().getString(R.string.Playback_Not_Support_Playback));
            return;
        }
        videoManager.resetLayout();
        iVideoView = (lastSelectedVideoViewIndex == -1 ? videoManager.getSelectedView() : videoManager.getVideoView(lastSelectedVideoViewIndex));
        if (iVideoView == null) {
            return;
        }

        // A channel already shown in another window is refused.
        VideoView target = videoManager.findView(iChannel, iServerNode, true);
        if (target != null) {
            ToastUtils.show(getResources().getString(R.string.Serverlist_Same_Channel));
            return;
        }
        isSwitchOrientation(false);

        if (videoManager.isMaximized()) {
            videoManager.setMaximized(false);
        }

        // In synchronized playback the window takes the state of its own playing stream, or of the
        // first playing window, else 4608.
        if (GlobalUnit.isTablet) {
            int viewState = 0;
            if (iVideoView.getPlayerIndex() != -1 && iVideoView.getPlayState() != 4615) {
                viewState = iVideoView.getPlayState();
                if (viewState == 4616 || viewState == 4617 || viewState == 4609) {
                    resumePlayback2();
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

        // A window with recordings closes its old stream, stops recording and audio before
        // changing channel.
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
                setAudioSelect(false);
                setAudioSelect(false);
                updateRecordList(new ArrayList<>(), iVideoView.getRecordMode());
            }
        }

        int iEventType = iVideoView.getEventType();
        videoManager.refreshLayout();
        // The window is released and its position cleared before the new channel plays.
        videoManager.releaseView(iVideoView);
        iVideoView.setCurrentTime(0);
        contentView.clearRecords();
        operationView.setEventType(-1);
        iVideoView.setPlaying(true);

        int playerIndex = iChannel;
        iVideoView.setPlaying(true);

        if (node.getSession() == null) {
            return;
        }

        int nSID = GlobalUnit.nextSequenceId();
        playChannel(iVideoView, node.getSession(), playerIndex);

        // Main stream with one window, retryTimes 1 and high clarity, or on type 10 or 11 when the
        // channel has no sub stream.
        isMainMode = iMode == 1 && GlobalUnit.retryTimes == 1 && clarityEnabled;
        if (!isMainMode) {
            if ((deviceType == 10 || deviceType == 11)
                    && !node.getSession().hasSubStream(playerIndex)) {
                isMainMode = true;
            }
        }
        
        // When synchronized playback turns on, the window takes the latest day start of the grid
        // and the other windows are reopened there.
        boolean oldIsTable = GlobalUnit.isTablet;
        GlobalUnit.isTablet = videoManager.isSyncEnabled();
        if (!oldIsTable && GlobalUnit.isTablet) {
            int maxstarttime = videoManager.getMaxStartTime();
            iVideoView.setStartTime(maxstarttime);
            restoreUnselectedViews();
        }
        else if (!GlobalUnit.isTablet) {
            setViewPlayState(iVideoView, 4608);
        }
        
        // One window resets to 4608 and may restore the old position in microseconds.
        if (iMode == 1) {
            setViewPlayState(iVideoView, 4608);
            if (saveFishEyeMode) {
                iVideoView.setCurrentTime(preRecordTime * 1000000L);
            }
        }
        else if(iMode == 4) {
            // A 4-window grid that stays synchronized keeps the event type.
            if (oldIsTable && GlobalUnit.isTablet) {
                iVideoView.setEventType(iEventType);
                setEventType(iEventType);
            }
        }
        // The record list is asked for; the answer starts the stream.
        iVideoView.setSequenceId(nSID);
        iVideoView.setPreCodeStream(isMainMode);
        queueRequest(node.getSession(), deviceType, playerIndex, iVideoView.getStartTime(), iVideoView.getStartTime() + 86399, nSID, iVideoView.getEventType());
        iVideoView.resetDisplay();
        if (iVideoView.getSelectState()) {
            setRecDate(node.getSession());
        }
        querySdCardStatus();
        refreshViewState();
    }

    /**
     * Plays channelIndexes of defaultServerAddress; a non-zero time plays up to 4 channels from
     * that moment, otherwise one channel.
     */
    public final void playDefaultChannel(long time) {
        Log.i(TAG, "PlayDefaultChannel time:" + time);
        // channelIndexes must be set, so only the four-argument constructor path reaches playback.
        if (channelIndexes.size() == 0 || defaultServerAddress == null || videoManager == null) {
            return;
        }
        
        videoManager.setSplitMode(1, false);
        DeviceInfo2 node = getDeviceByAddress(defaultServerAddress, false);
        if (node == null) {
            resetControls();
            return;
        }
        // An inactive device goes through the push record path instead.
        if (!node.isActive()) {
            playPushRecord(time);
            return;
        }
        
        int deviceType = node.getDeviceType();
        
        if (deviceType == 7) {
            if (node.getSession() != null) {
                if (!node.getSession().isRecordDateSupported()) {
                    ToastUtils.show(getResources().getString(R.string.Playback_Not_Support_Playback));
                    return;
                }
            }
        }

        if (node.getSession() == null) {
            return;
        }
        
        int iCount = 1;
        boolean isMainStream = false;
        // Example: 6 channels and a time give 4 windows; time 0 gives 1.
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
        int channelIndex = 0;
        for (int i = 0; i < iCount; i++) {
            // Stored channel numbers start at 0, so 1 is added.
            channelIndex = channelIndexes.get(i) + 1;
            videoView = videoManager.getVideoView(i);
            if (videoView == null) {
                continue;
            }
            setViewPlayState(videoView, 4608);
            videoView.setBoxBehavior(1, false);

            videoView.setPlaying(true);
            int nSID = GlobalUnit.nextSequenceId();
            videoView.setSequenceId(nSID);
            playChannel(videoView, node.getSession(), channelIndex);

            boolean preCodeStream = isMainStream;
            if (!isMainStream) {
                if ((deviceType == 10 || deviceType == 11)
                        && !node.getSession().hasSubStream(channelIndex)) {
                    preCodeStream = true;
                }
            }

            videoView.setPreCodeStream(preCodeStream);
            // A non-zero time is read as milliseconds: the day start is local midnight in seconds,
            // and time times 1000 sets the current and push time in microseconds.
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

            // The record list for the whole day is asked for; its answer starts the stream.
            queueRequest(node.getSession(), deviceType, channelIndex,
            		videoView.getStartTime(), videoView.getStartTime() + 86399, nSID, videoView.getEventType());
            videoView.resetDisplay();
            
            if (videoView.getSelectState()) {
                setRecDate(node.getSession());
            }
        }
    }

    /**
     * Clears the timeline content and the menu view.
     */
    public final void resetTimeline() {
        contentView.clearTimeline();
        menuView.clearTimeline();
    }

    /**
     * Audio is allowed only on a playing selected window with a channel, a session and a known
     * device.
     */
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
        // Types 6 and 9: channels above the audio channel count but within the total have no
        // audio; 4 audio and 8 total refuses channel 6.
        if (nServerType == 6 || isClientType) {
            if (mDeviceNode.getTotalAudioChannelCount() > 0
                    && mDeviceNode.getTotalAudioChannelCount() > 0
                    && savePlayIndex > mDeviceNode.getTotalAudioChannelCount() && savePlayIndex <= mDeviceNode.getTotalChannelCount()) {
                ToastUtils.show(getResources().getString(R.string.Live_View_No_Audio_Author));
                return false;
            }
        }
        
        // Types 10 and 11 need the session's audio authority for the channel.
        if (nServerType == 10 || nServerType == 11) {
            if (!serverNode.hasAudioAuthority(savePlayIndex)) {
                ToastUtils.show(getResources().getString(R.string.Configure_No_Authority));
                return false;
            }
        }
        
        return true;
    }

    public PlaybackViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Only resets fields; the views are built by initPlayback, which this constructor does not
     * call.
     */
    public PlaybackViewLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.channelIndexes = null;
        this.isRecoverable = false;
        this.contentCallback = null;
        this.jumpTimeSeconds = 0L;
        this.overlayLayout = null;
        this.clarityEnabled = false;
    }

    /**
     * The only constructor that builds the screen: it copies the channel list and starts playback
     * at jumpTimeSeconds.
     */
    public PlaybackViewLayout(final Context context, final String defaultServerAddress, final List<Integer> list, final long jumpTimeSeconds) {
        super(context, null);
        this.channelIndexes = null;
        this.isRecoverable = false;
        this.contentCallback = null;
        this.jumpTimeSeconds = 0L;
        this.overlayLayout = null;
        this.clarityEnabled = false;
        this.context = context;
        this.defaultServerAddress = defaultServerAddress;
        this.channelIndexes = new ArrayList<Integer>();
        if (list != null) {
            this.channelIndexes.addAll(list);
        }
        this.initPlayback(jumpTimeSeconds);
    }

    @Override
    public void onVideoViewEvent(final VideoView videoView, final int event, final String text) {
    }

    @Override
    public void onTalkData(final byte[] data, final int length, final int type, final ServerBase serverBase) {
    }

    @Override
    public void onVideoData(final int channel, final byte[] data, final int length, final long timestamp, final boolean flagged, final int width, final int height, final long timestampExt, final ServerBase serverBase, final int frameRate, final int slot, final int recordFlag, final int timeBase, final int timeBase2, final List<ServerMessage.FrameInfo> frameInfos) {
        // Frames with a non-positive slot are dropped before the lock is taken. Nothing is forwarded
        // for them and no pending command is sent.
        if (slot <= 0) {
            return;
        }
        // Frames and PTZ commands share lock.
        synchronized (this.lock) {
            // Channels up to 1000 are video for the grid; higher channel numbers go to the
            // thumbnail helper.
            if (channel <= 1000) {
                if (this.videoManager != null) {
                    // Any speed request held back for this stream is sent once its frames arrive.
                    this.sendPendingCommand(serverBase, serverBase.getStreamInfo(channel));
                    // A seek waiting for the first frame is applied once.
                    if (this.isRecoverable) {
                        this.isRecoverable = false;
                        this.onPlaybackTimeUpdate(this.jumpTimeSeconds);
                    }
                    this.videoManager.onVideoData(channel, data, length, timestamp, flagged, width, height, timestampExt, serverBase, frameRate, slot, recordFlag, timeBase, timeBase2, frameInfos);
                }
                return;
            }
            if (this.contentCallback != null) {
                this.contentCallback.onStreamData(channel, data, length, timestamp, flagged, width, height, timestampExt, frameRate, slot, recordFlag, frameInfos);
            }
        }
    }

    @Override
    public void onAudioData(final int channel, final byte[] data, final int length) {
    }

    @Override
    public void onDisconnected() {
    }

    @Override
    public void onServerLogin(final ServerBase serverBase, final int result) {
    }

    /**
     * Turns device status codes into UI-thread messages; ranges for channel codes follow the
     * session's channel count.
     */
    @Override
    public void onServerStatus(final ServerBase monitorClient, final int status) {
        int channelCount;
        String serverAddress;
        // A null client gives count 0, so no channel range can match.
        if (monitorClient != null) {
            channelCount = monitorClient.getChannelCount() + monitorClient.getExtraChannelCount();
            serverAddress = monitorClient.getCurrentAddress();
        } else {
            serverAddress = "";
            channelCount = 0;
        }
        if (status != 7) {
            // 0x1000 + n closes channel n + 1: with 8 channels 0x1003 posts arg1 3, and
            // onChannelClosed matches channel 4.
            if (status >= 0x1000 && status < 0x1000 + channelCount) {
                final Message msg = this.messageHandler.obtainMessage();
                msg.what = 5380;
                msg.arg1 = (status - 0x1000);
                msg.obj = serverAddress;
                this.messageHandler.sendMessage(msg);
            } else if (status == 0x3007) {
                // 0x3007 stops every window of the device on the handler.
                final String value = serverAddress;
                this.messageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        PlaybackViewLayout.this.stopByServerAddress(value);
                    }
                });
            } else if (status == 0x300C) {
                // 0x300C stops the selected window's audio through stopPlayback.
                final Message msg = this.messageHandler.obtainMessage();
                msg.what = 5381;
                msg.arg1 = 0;
                msg.obj = serverAddress;
                this.messageHandler.sendMessage(msg);
            } else if (status == 0x300E) {
                // 0x300E closes every window's stream.
                final Message msg = this.messageHandler.obtainMessage();
                msg.what = 5634;
                this.messageHandler.sendMessage(msg);
            } else if (status >= 0x2600 && status < channelCount + 0x2600) {
                // 0x2600 + n marks channel n + 1 as failed: 0x2605 fails channel 6.
                final Message msg = this.messageHandler.obtainMessage();
                msg.what = 5382;
                msg.arg1 = (status - 0x2600);
                msg.obj = serverAddress;
                this.messageHandler.sendMessage(msg);
            }
        } else {
            // Status 7 only shows a toast.
            this.messageHandler.sendEmptyMessage(4875);
        }
    }

    @Override
    public void onError(final int code, final String text) {
    }

    @Override
    public void onClarityChanged(final boolean high, final int channel) {
    }

    @Override
    public void onAudioStateChanged(final boolean on) {
    }

    @Override
    public void onStorageStreamChanged(final boolean on, final int channel) {
    }

    @Override
    public void onDecoderChanged(final boolean hardware, final int channel) {
    }

    @Override
    public void onColorSetting(final boolean on) {
    }

    @Override
    public void onServerConnected(final String serverAddress) {
    }

    @Override
    public void onLiveChanged(final boolean live, final int channel) {
    }

    @Override
    public void onZoomChanged(final boolean zoomed) {
    }

    @Override
    public void onPtzControl(final boolean on, final int channel) {
    }

    @Override
    public void onServerResponse(final ServerBase serverBase, final int code, final StatusInfo statusInfo) {
    }

    @Override
    public void onPtzStateChanged(final boolean on) {
    }

    @Override
    public void onServerDisconnected(final String serverAddress) {
    }

    @Override
    public void onServerRemoved(final String serverAddress) {
    }

    @Override
    public void onLayoutChanged() {
    }

    @Override
    public void onTalkStateChanged(final boolean on) {
    }

    @Override
    public void onChannelStateChanged(final ServerBase serverBase, final int state) {
    }

    /**
     * A tap selects the window: the bars take its audio state, event filter, records, day and
     * position.
     */
    @Override
    public void onSingleTap(final VideoView videoView, final boolean selected) {
        Log.i("Playback-->", "VideoMana_SingleTap");
        if (videoView == null) {
            return;
        }
        this.setAudioSelect(videoView.getAudioState());
        this.messageHandler.sendEmptyMessage(4896);
        int dayStart = videoView.getDayStartTime();
        // A window without a day takes the timeline's date and keeps it.
        if (dayStart == 0) {
            dayStart = (int) (this.contentView.getPlaybackDate().getTime() / 1000L);
            videoView.setDayStartTime(dayStart);
        }
        final Date date = new Date(dayStart * 1000L);
        date.setHours(0);
        date.setMinutes(0);
        date.setSeconds(0);
        // The event filter and record list follow the tapped window.
        this.setEventType(videoView.getEventType());
        this.updateRecordList(videoView.getRecordRanges(), videoView.getRecordFlag());
        this.contentView.setPlaybackDate(date);
        final int currentTime = (int) (videoView.getCurrentTime() / 1000000L);
        // without a current time the scale is centred on noon of the day
        this.setPlaybackScale((int) ((currentTime == 0 ? 43200 + dayStart : currentTime) - date.getTime() / 1000L));
        // The recording-day list is reloaded only when the window has a day.
        if (videoView.getDayStartTime() != 0) {
            this.setRecDate(videoView.getServerClient());
        }
    }

    @Override
    public void onDoubleTap(final VideoView videoView) {
    }

    /** In landscape, where the video shows alone, a tap on a window shows the bars or hides them again. */
    @Override
    public void onWindowTapped(VideoView videoView) {
        if (ScreenUtils.isLandscape() || getResources().getConfiguration().orientation == 2) {
            handleControlAction();
        }
    }

    /**
     * Always true: the grid's windows behave as playback windows.
     */
    @Override
    public boolean isPlaybackMode() {
        return true;
    }

    @Override
    public void bringTitleBarToFront() {
        if (this.titleBar != null) {
            this.titleBar.bringToFront();
        }
    }

    /**
     * Always 0.
     */
    @Override
    public int getParentFocusViewId() {
        return 0;
    }

    public void setPlaybackViewCallback(final PlaybackEventListener eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * Plays the pending push message of defaultServerAddress: its channels fill the grid from
     * time; without a message the grid is laid out for channelIndexes.
     */
    public final void playPushRecord(final long time) {
        if (this.channelIndexes.size() == 0 || this.defaultServerAddress == null || this.videoManager == null) {
            return;
        }
        final DeviceInfo2 device = this.getDeviceByAddress(this.defaultServerAddress, true);
        if (device == null) {
            return;
        }
        if (this.pushInfo == null) {
            this.pushInfo = PushManager.getInstance().getPushMessage();
        }
        if (this.pushInfo == null) {
            this.applyPlayerLayout(this.channelIndexes.size());
            return;
        }
        // The message is taken from PushManager so it is used once.
        PushManager.getInstance().clearPushMessage();
        final List<String> list = new ArrayList<String>();
        int faceDetailsFlag = 0;
        // Face, vehicle plate, temperature and mask messages also keep their face details on each
        // window.
        if (this.pushInfo.PushMsgSubType.equals("FaceMatch") || this.pushInfo.PushMsgSubType.equals("vfd") || this.pushInfo.PushMsgSubType.equals("VehiclePlateMatch") || this.pushInfo.PushMsgSubType.equals("temperature") || this.pushInfo.PushMsgSubType.equals("mask")) {
            faceDetailsFlag = 1;
        }
        list.addAll(this.pushInfo.RelationVideoChannels);
        // Without TransData, detail messages play only their first channel; with TransData the
        // channel comes from its CID.
        if (TextUtils.isEmpty(this.pushInfo.TransData)) {
            if (faceDetailsFlag != 0 && list.size() > 0) {
                list.clear();
                list.add(this.pushInfo.RelationVideoChannels.get(0));
            }
        } else {
            final PushTransDataBean pushTransDataBean = JsonUtils.fromJson(this.pushInfo.TransData, PushTransDataBean.class);
            if (pushTransDataBean != null) {
                list.clear();
                list.add(Long.toString(Channel.parse(pushTransDataBean.CID).Data1));
            }
        }
        // Example: 3 channels use a 4-window split; an empty list still uses one window.
        int count = list.size();
        if (count == 0) {
            count = 1;
        }
        final int splitMode = this.getSplitMode(count);
        this.videoManager.setSplitMode(splitMode, false);
        final Date date = new Date(time);
        date.setHours(0);
        date.setMinutes(0);
        date.setSeconds(0);
        for (int i = 0; i < count; ++i) {
            final VideoView videoView = this.videoManager.getVideoView(i);
            if (videoView != null) {
                videoView.setServerAddress(device.getServerAddress());
                videoView.setServerName(device.getServerName());
                this.setViewPlayState(videoView, 4608);
                videoView.setPlayFlag(true);
                videoView.setSequenceId(GlobalUnit.nextSequenceId());
                videoView.setCanColorShow(false);
                videoView.setCanPtzShow(false);
                videoView.setStreamType(2);
                videoView.resetDisplay();
                videoView.setPushPlayback(true);
                videoView.setPreCodeStream(count == 1 && this.clarityEnabled && GlobalUnit.retryTimes == 1);
                videoView.setDayStartTime((int)(date.getTime() / 1000L));
                videoView.setPlayTime(1000L * time);
                videoView.setPushTime(1000L * time);
                // Windows beyond the list use the default player index and id.
                if (list.size() > i) {
                    videoView.setPlayerID(list.get(i));
                }
                else {
                    videoView.setPlayerIndex(PushDefaults.playerIndex);
                    videoView.setPlayerID(PushDefaults.playerId);
                }
                if (faceDetailsFlag != 0) {
                    videoView.setFaceMessageInfo(this.pushInfo);
                }
                videoView.refresh();
            }
        }
        // Synchronized playback follows the grid's sync setting.
        GlobalUnit.isTablet = this.videoManager.isSyncPlay();
        // pushInfo is kept when no channel was found, so refreshChannelViews can fill it later.
        if (list.size() > 0) {
            this.pushInfo = null;
        }
    }

    /**
     * More than one channel uses 4 windows, otherwise 1: 3 gives 4, 1 and 0 give 1.
     */
    public final int getSplitMode(final int count) {
        return (count > 1) ? 4 : 1;
    }

    /**
     * Plays a list of channels: one channel needs a device that plays back; the grid is stopped
     * and split for 1 or 4.
     */
    public final void playRecordList(final ArrayList<ChannelInfo> list, final int index) {
        if (this.videoManager == null) {
            return;
        }
        if (list == null) {
            return;
        }
        final int size = list.size();
        if (size == 1) {
            final DeviceInfo2 deviceByAddress = this.getDeviceByAddress(list.get(0).m_strServerAddress, false);
            if (deviceByAddress == null || deviceByAddress.getSession() == null || (deviceByAddress.getServerType() == 7 && !deviceByAddress.getSession().isFalse())) {
                ToastUtils.showShort(this.getResources().getString(R.string.Playback_Not_Support_Playback));
                return;
            }
        }
        this.stopAllViews();
        if (size == 1) {
            this.videoManager.setSplitMode(1, false);
        }
        else {
            this.videoManager.setSplitMode(4, false);
        }
        this.operationView.setEventType(-1);
        for (int i = 0; i < size; ++i) {
            final VideoView videoView = this.videoManager.getVideoView(i);
            if (videoView != null) {
                final ChannelInfo channelInfo = list.get(i);
                if (channelInfo != null) {
                    final DeviceInfo2 device = this.getDeviceByAddress(channelInfo.m_strServerAddress, false);
                    // Each channel needs a known device with a session.
                    if (device != null && (device.getServerType() == 6 || device.getServerType() == 9 || device.getServerType() == 10 || device.getServerType() == 11 || device.getServerType() != 7 || (device.getSession() != null && device.getSession().isFalse())) && device.getSession() != null) {
                        this.playChannel(videoView, device.getSession(), channelInfo.m_iChannel);
                        final int nextSequenceId = GlobalUnit.nextSequenceId();
                        videoView.setSequenceId(nextSequenceId);
                        // Main stream with one channel, high clarity and retryTimes 1, or on type
                        // 10 or 11 when isTrueInt is false.
                        boolean preCodeStream = size == 1 && this.clarityEnabled && GlobalUnit.retryTimes == 1;
                        if (!preCodeStream) {
                            if ((device.getSession().getServerType() == 10 || device.getSession().getServerType() == 11) && !device.getSession().isTrueInt(channelInfo.m_iChannel)) {
                                preCodeStream = true;
                            }
                        }
                        videoView.setPreCodeStream(preCodeStream);
                        videoView.setPlayFlag(true);
                        this.setViewPlayState(videoView, 4608);
                        videoView.setPlayTime(0L);
                        // A previous-play marker for the same channel is cleared.
                        if (videoView.getPreServerAddr().equals(videoView.getServerAddress()) && videoView.getPrePlayerIndex() == videoView.getPlayerIndex()) {
                            videoView.setPrePlayIndex(-1);
                        }
                        // The record list for the whole day is asked for; its answer starts the
                        // stream.
                        this.queueRequest(device.getSession(), device.getSession().getServerType(), channelInfo.m_iChannel, videoView.getDayStartTime(), 86399 + videoView.getDayStartTime(), nextSequenceId, videoView.getEventType());
                        videoView.refresh();
                        if (videoView.getSelectState()) {
                            this.setRecDate(device.getSession());
                        }
                    }
                }
            }
        }
        GlobalUnit.isTablet = this.videoManager.isSyncPlay();
        this.isSwitchOrientation(false);
        this.setVideoViewPlaySpeed(1);
        this.refreshViewState();
        this.querySdCardStatus();
    }

    /**
     * Type 13 asks by named request, answered in onResponse; type 7 asks only when the card is
     * supported.
     */
    public final void querySdCardStatus() {
        final ServerBase serverClient = this.videoManager.getSelectedView().getServerClient();
        if (serverClient == null) {
            return;
        }
        if (serverClient.getServerType() == 13) {
            serverClient.sendRequest("GetSdCardStatus", "GetSdCardStatus", "", null);
        }
        else if (serverClient.getServerType() == 7 && serverClient.isSdCardSupported()) {
            serverClient.requestSdCardStatus();
        }
    }

    /**
     * Makes this layout the session's notify callback and resumes the selected window if it is in
     * state 4609.
     */
    public void startPlaybackOnServer(final String serverAddress) {
        final DeviceInfo2 deviceByAddress = this.getDeviceByAddress(serverAddress, false);
        if (deviceByAddress != null && deviceByAddress.getSession() != null) {
            Log.d("viedotalktest", "setInterface ");
            deviceByAddress.getSession().setNotifyCallback(this);
        }
        final VideoView selectView = this.videoManager.getSelectedView();
        Log.d("viedotalktest", "sn = " + serverAddress + " ;;; iVideoView.GetPlaybackState()  = " + selectView.getPlaybackState());
        if (selectView.getPlaybackState() == 4609) {
            this.resumePlayback2();
        }
        this.setVideoLayoutEnableCloseChannel(true);
    }

    /**
     * Creates the controller once and attaches it to the activity.
     */
    @Override
    public void attachActivity() {
        if (this.controller == null) {
            this.controller = new PlaybackController();
        }
        this.controller.attach((Activity)this.context);
    }

    /**
     * True only when the selected window plays.
     */
    public final boolean hasPlayingView() {
        if (this.videoManager == null) {
            return false;
        }
        final VideoView selectView = this.videoManager.getSelectedView();
        if (selectView == null) {
            return false;
        }
        return selectView.isPlaying();
    }

    /**
     * Moves the selected window to the control bar's next state; 4615 seeks to the window's play
     * offset, other states toggle play and, in synchronized playback, mirror to the other windows.
     */
    public final void resumePlayback2() {
        Log.i("Playback-->", "PlayResponse()");
        if (this.videoManager == null) {
            return;
        }
        final VideoView selectView = this.videoManager.getSelectedView();
        if (selectView == null) {
            return;
        }
        if (selectView.getPlayerIndex() == -1) {
            return;
        }
        if (this.hasPlayingView()) {
            if (selectView.getRecordRanges().size() == 0) {
                return;
            }
            this.refreshViewState();
            final int playNextState = this.controlView.getPlayNextState();
            this.setViewPlayState(selectView, playNextState);
            // Offset plus day start gives the seek time in seconds.
            if (playNextState == 4615) {
                this.onPlaybackTimeUpdate(selectView.getPlayOffset() + selectView.getDayStartTime());
            }
            else {
                final boolean playFlag = !selectView.getPlayFlag();
                selectView.setPlayFlag(playFlag);
                if (GlobalUnit.isTablet) {
                    for (int count = this.videoManager.getViewCount(), i = 0; i < count; ++i) {
                        final VideoView videoView = this.videoManager.getVideoView(i);
                        if (videoView != null) {
                            if (!videoView.getSelectState()) {
                                this.setViewPlayState(videoView, playNextState);
                                videoView.setPlayFlag(playFlag);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Closes the window of channel + 1 on the device; the selected window also refreshes the bars
     * while scanning.
     */
    public final void onChannelClosed(final String serverAddress, final int channel) {
        if (this.videoManager == null) {
            return;
        }
        final int count = this.videoManager.getViewCount();
        final boolean maximized = this.videoManager.isMaximized();
        for (int i = 0; i < count; ++i) {
            VideoView videoView = this.videoManager.getVideoView(i);
            // A maximized grid or single window only checks the selected window.
            if (maximized || count == 1) {
                videoView = this.videoManager.getSelectedView();
            }
            if (videoView != null) {
                if (videoView.getSelectState()) {
                    this.refreshViewState();
                }
                if (videoView.getServerAddress().equals(serverAddress) && videoView.getPlayerIndex() == 1 + channel) {
                    videoView.resetPlayback();
                    videoView.closePlayback();
                    return;
                }
            }
        }
    }

    /**
     * Shows "no record" on the window of channel + 1 on the device.
     */
    public final void onNoRecord(final String serverAddress, final int channel) {
        if (this.videoManager == null) {
            return;
        }
        final int count = this.videoManager.getViewCount();
        final boolean maximized = this.videoManager.isMaximized();
        for (int i = 0; i < count; ++i) {
            VideoView videoView = this.videoManager.getVideoView(i);
            if (maximized || count == 1) {
                videoView = this.videoManager.getSelectedView();
            }
            if (videoView != null && videoView.getServerAddress().equals(serverAddress) && videoView.getPlayerIndex() == channel + 1) {
                videoView.resetPlayback();
                videoView.showNoRecord(true);
                break;
            }
        }
    }

    /**
     * Shows a failure on the window of channel + 1 on the device.
     */
    public final void onPlayFailed(final String serverAddress, final int channel) {
        if (this.videoManager == null) {
            return;
        }
        final int count = this.videoManager.getViewCount();
        final boolean maximized = this.videoManager.isMaximized();
        for (int i = 0; i < count; ++i) {
            VideoView videoView = this.videoManager.getVideoView(i);
            if (maximized || count == 1) {
                videoView = this.videoManager.getSelectedView();
            }
            if (videoView != null && videoView.getServerAddress().equals(serverAddress) && videoView.getPlayerIndex() == channel + 1) {
                videoView.resetPlayback();
                videoView.showPlayFailed(true);
                break;
            }
        }
    }

    /**
     * Switches the selected window between streams: the old stream closes and the new one opens at
     * the same position, at normal speed.
     */
    public final void switchClarity(final boolean highClarity) {
        this.setVideoViewPlaySpeed(1);
        if (this.videoManager == null) {
            return;
        }
        // The grid prepares before the selected window is read.
        this.videoManager.prepareStreamSwitch();
        final VideoView selectView = this.videoManager.getSelectedView();
        if (selectView == null) {
            return;
        }
        this.clarityEnabled = highClarity;
        // The high-clarity stream is used only when chosen and retryTimes is 1.
        final boolean codeStream = highClarity && GlobalUnit.retryTimes == 1;
        if (selectView.getServerClient() == null) {
            return;
        }
        final int playerIndex = selectView.getPlayerIndex();
        if (playerIndex == -1) {
            return;
        }
        AppLog.write("Playback-->", "operation---> Clarity-bCodeStream:" + codeStream);
        final long currentTime = selectView.getCurrentTime() / 1000000L;
        final long todayStart = DateUtils.getDayStartMillis(new Date()) / 1000L;
        // Both cases end at the end of today: a position before today gives today start + 86399, a
        // later one is clamped below.
        final long endTime = (currentTime <= todayStart ? todayStart : currentTime) + 86399L;
        final long todayEnd = todayStart + 86399L;
        // the end of the request never goes past the end of today
        final int end = (int) (endTime > todayEnd ? todayEnd : endTime);
        this.requestPlayback(selectView.getServerClient(), playerIndex, selectView.getAudioState(), (int) (selectView.getCurrentTime() / 1000000L), end, false, selectView.getStreamMode(), selectView.getPreCodeStream(), selectView.getEventType());
        this.requestPlayback(selectView.getServerClient(), playerIndex, selectView.getAudioState(), (int) (selectView.getCurrentTime() / 1000000L), end, true, selectView.getStreamMode(), codeStream, selectView.getEventType());
        selectView.refresh();
        this.setViewPlayState(selectView, 4608);
        // The flag is stored after the requests, which still use the old flag to close the old
        // stream.
        selectView.setPreCodeStream(codeStream);
        selectView.setPlayFlag(true);
        if (this.fishEyeController != null) {
            this.fishEyeController.setHighClarity(this.clarityEnabled);
        }
        if (this.menuView != null) {
            this.menuView.setHighClarity(this.clarityEnabled);
        }
    }

    /**
     * Builds the timeline from segments of a type 6 or 9 device and, if no task holds it back,
     * starts the stream at the window's position.
     */
    public final void updateRecordTimeline(final ServerBase serverBase, final ArrayList<RecordSegment> list) {
        if (list == null || list.size() == 0 || serverBase == null) {
            return;
        }
        if (this.videoManager == null) {
            return;
        }
        final ArrayList<RecordRange> ranges = new ArrayList<RecordRange>();
        VideoView videoView = null;
        int dayStart = 0;
        int streamMode = 0;
        int viewOffset = 0;
        int channel = 0;
        // Inside the loop, dayStart is 0 until the video view is found, and then holds its day
        // start. It is briefly reused for each range start, then restored from viewDayStart.
        for (int i = 0; i < list.size(); ++i) {
            final RecordSegment segment = list.get(i);
            channel = segment.channel;
            int viewDayStart = dayStart;
            int mode = streamMode;
            if (dayStart == 0) {
                // The window is looked up by channel + 1 until it is found.
                videoView = this.videoManager.findVideoView(serverBase.getCurrentAddress(), segment.channel + 1);
                if (videoView != null) {
                    mode = videoView.getStreamMode();
                    viewDayStart = videoView.getDayStartTime();
                    viewOffset = (int)(videoView.getCurrentTime() / 1000000L - viewDayStart);
                    if (videoView.getCurrentTime() == 0L) {
                        viewOffset = 0;
                    }
                    // keep the offset within one day
                    while (viewOffset < 0) {
                        viewOffset += 86400;
                    }
                    while (viewOffset > 86400) {
                        viewOffset -= 86400;
                    }
                }
            }
            // Start is clipped to 0 and end to 86400; dayStart holds the clipped start only for
            // the new range.
            final int rangeStart = segment.startTime - viewDayStart;
            int rangeEnd = segment.endTime - viewDayStart;
            if (rangeStart < 0) {
                dayStart = 0;
            }
            else {
                dayStart = rangeStart;
            }
            if (rangeEnd > 86400) {
                rangeEnd = 86400;
            }
            ranges.add(new RecordRange(dayStart, rangeEnd, segment.type));
            dayStart = viewDayStart;
            streamMode = mode;
        }
        // The ranges go to the window, and to the timeline when it is selected.
        if (videoView != null) {
            videoView.setRecordRanges(ranges);
            if (videoView.getSelectState()) {
                final Message obtainMessage = this.messageHandler.obtainMessage();
                obtainMessage.obj = ranges;
                obtainMessage.what = 4871;
                this.messageHandler.sendMessage(obtainMessage);
            }
        }
        final String serverAddress = serverBase.getCurrentAddress();
        final int playerIndex = channel + 1;
        // A pending itemList entry holds playback back; otherwise the window must still show this
        // channel of this device.
        if (!this.removeTask(serverAddress, playerIndex) && videoView != null && videoView.getPlayerIndex() == playerIndex) {
            if (videoView.getServerAddress().equals(serverBase.getCurrentAddress())) {
                int offset = viewOffset;
                // A window following its stream starts at the day start.
                if (videoView.getMoveDirectionType() == 5120) {
                    offset = 0;
                }
                final int playState = this.controlView.getPlayState();
                // Synchronized playback uses the grid's sync time, wrapped into one day: day start
                // 86400 and sync 93600 give 7200.
                if (GlobalUnit.isTablet) {
                    final long syncTime = this.videoManager.getSyncPlayTime(true, false);
                    offset = (int)(syncTime / 1000000L - dayStart);
                    if (syncTime == 0L) {
                        offset = 0;
                    }
                    while (offset < 0) {
                        offset += 86400;
                    }
                    while (offset > 86400) {
                        offset -= 86400;
                    }
                }
                // Example: day start 86400 and offset 7200 play from 93600 to 172799.
                final int playStart = dayStart + offset;
                final int playEnd = dayStart + 86399;
                this.requestPlayback(serverBase, playerIndex, false, playStart, playEnd, true, streamMode, true, videoView.getEventType());
                videoView.refresh();
                if (playState == 4610) {
                    this.requestSpeedData(serverBase, playerIndex, true, 9, videoView.getStreamMode(), playStart, playEnd);
                }
                else if (playState == 4611) {
                    // Backward plays use a bit mask of the channel: channel 3 sends 4.
                    serverBase.requestSpeedPlay(1286, 1 << playerIndex - 1, 9, videoView.getStreamMode(), playStart, playEnd);
                }
            }
        }
    }

    /**
     * Keeps the content view and menu view on the same channel index.
     */
    public final void setPlaybackIndex(final int playbackIndex) {
        this.contentView.setPlaybackIndex(playbackIndex);
        this.menuView.setPlaybackIndex(playbackIndex);
    }

    /**
     * Same timeline building as updateRecordTimeline, for type 7 devices; only forward play gets a
     * speed request.
     */
    public final void updateRecordTimelineLegacy(final ServerBase serverBase, final ArrayList<RecordSegment> list) {
        if (list == null || list.size() == 0 || serverBase == null) {
            return;
        }
        if (this.videoManager == null) {
            return;
        }
        final ArrayList<RecordRange> ranges = new ArrayList<RecordRange>();
        VideoView videoView = null;
        int dayStart = 0;
        int streamMode = 0;
        int viewOffset = 0;
        int channel = 0;
        for (int i = 0; i < list.size(); ++i) {
            final RecordSegment segment = list.get(i);
            channel = segment.channel;
            int viewDayStart = dayStart;
            int mode = streamMode;
            if (dayStart == 0) {
                videoView = this.videoManager.findVideoView(serverBase.getCurrentAddress(), segment.channel + 1);
                if (videoView != null) {
                    mode = videoView.getStreamMode();
                    viewDayStart = videoView.getDayStartTime();
                    viewOffset = (int)(videoView.getCurrentTime() / 1000000L - viewDayStart);
                    if (videoView.getCurrentTime() == 0L) {
                        viewOffset = 0;
                    }
                    // keep the offset within one day
                    while (viewOffset < 0) {
                        viewOffset += 86400;
                    }
                    while (viewOffset > 86400) {
                        viewOffset -= 86400;
                    }
                }
            }
            final int rangeStart = segment.startTime - viewDayStart;
            int rangeEnd = segment.endTime - viewDayStart;
            if (rangeStart < 0) {
                dayStart = 0;
            }
            else {
                dayStart = rangeStart;
            }
            if (rangeEnd > 86400) {
                rangeEnd = 86400;
            }
            ranges.add(new RecordRange(dayStart, rangeEnd, segment.type));
            dayStart = viewDayStart;
            streamMode = mode;
        }
        if (videoView != null) {
            videoView.setRecordRanges(ranges);
            if (videoView.getSelectState()) {
                final Message obtainMessage = this.messageHandler.obtainMessage();
                obtainMessage.obj = ranges;
                obtainMessage.what = 4871;
                this.messageHandler.sendMessage(obtainMessage);
            }
        }
        final String serverAddress = serverBase.getCurrentAddress();
        final int playerIndex = channel + 1;
        if (!this.removeTask(serverAddress, playerIndex) && videoView != null && videoView.getPlayerIndex() == playerIndex) {
            if (videoView.getServerAddress().equals(serverBase.getCurrentAddress())) {
                int offset = viewOffset;
                if (videoView.getMoveDirectionType() == 5120) {
                    offset = 0;
                }
                final int playState = this.controlView.getPlayState();
                if (GlobalUnit.isTablet) {
                    final long syncTime = this.videoManager.getSyncPlayTime(true, false);
                    offset = (int)(syncTime / 1000000L - dayStart);
                    if (syncTime == 0L) {
                        offset = 0;
                    }
                    while (offset < 0) {
                        offset += 86400;
                    }
                    while (offset > 86400) {
                        offset -= 86400;
                    }
                }
                final int playStart = dayStart + offset;
                final int playEnd = dayStart + 86399;
                this.requestPlayback(serverBase, playerIndex, false, playStart, playEnd, true, streamMode, true, videoView.getEventType());
                videoView.refresh();
                if (playState == 4610) {
                    this.requestSpeedData(serverBase, channel, true, 9, videoView.getStreamMode(), playStart, playEnd);
                }
            }
        }
    }

    /**
     * Keeps the content view and menu view on the same scale.
     */
    public final void setPlaybackScale(final float playbackScale) {
        this.contentView.setScale(playbackScale);
        this.menuView.setScale(playbackScale);
    }

    // ---- What the panels' callbacks ask for ----

    public BackupPopupWindow backupWindow;

    /** Pause (true) holds the selected window's picture; false plays on. */
    public final void updatePauseState(boolean pause) {
        // Pausing and resuming both act on the selected window and, in synchronized playback, on
        // the others.
        paused = pause;
        if (pause) {
            pausePlayback();
        } else {
            resumePlayback2();
        }
    }

    /** The user holds the timeline: the position shown stops following the stream. */
    public final void onPlayerPaused() {
        paused = true;
    }

    /**
     * Sets the pause flag directly without pausing the window.
     */
    public final void setStopFlag(boolean stop) {
        paused = stop;
    }

    /** The user let go of the timeline at time (seconds since 1970): playback goes there. */
    public final void applyPlaybackTime(long time) {
        // The flag clears before the seek.
        paused = false;
        onPlaybackTimeUpdate(time);
    }

    /**
     * Maps a control-bar action to its operation; every action ends with a refresh of the bars.
     */
    public final void performPlayAction(int action) {
        switch (action) {
            case PlaybackControlView.ACTION_NORMAL_SPEED:
                changePlaySpeed(1);
                break;
            case PlaybackControlView.ACTION_SPEED:
                changePlaySpeed(2);
                break;
            case PlaybackControlView.ACTION_CAPTURE:
                capture();
                break;
            case PlaybackControlView.ACTION_BACKUP:
                backupMarkedSpan();
                break;
            case PlaybackControlView.ACTION_AUDIO:
                // The audio button toggles: on stops audio, off starts it.
                if (videoManager.getSelectedView().getAudioState()) {
                    stopPlayback();
                } else {
                    startAudio();
                }
                break;
            default:
                break;
        }
        refreshViewState();
    }

    public final void handleOperation(int operation) {
        switch (operation) {
            case PlaybackOperationView.OP_SPLIT:
                // Toggles between one window and four.
                changeMode(videoManager.getSplitCount() == 1 ? 4 : 1);
                break;
            case PlaybackOperationView.OP_CLOSE_ALL:
                showCloseAllChannelDialog();
                break;
            case PlaybackOperationView.OP_BACKUP_LIST:
                showBackupList();
                break;
            default:
                break;
        }
    }

    /** Shows the backup files over the screen. */
    public final void showBackupList() {
        // The popup is built once and reused.
        if (backupWindow == null) {
            backupWindow = new BackupPopupWindow(context);
        }
        backupWindow.showAtAnchor(this);
    }

    /**
     * Backs up the span marked on the timeline: the device sends the recorded span at 64 times speed
     * into a backup file (BackupManager), and playback goes on where it was once the file is whole.
     */
    public final void backupMarkedSpan() {
        VideoView view = videoManager.getSelectedView();
        ServerBase server = view.getServerClient();
        int start = (int) contentView.getBackupStartTime();
        int end = (int) contentView.getBackupEndTime();
        // the session backs up one span at a time: a tap while a backup runs starts none
        if (server == null || view.getPlayerIndex() == -1 || end <= start || BackupManager.getInstance().isBackingUp()) {
            return;
        }
        // Position in seconds where playback resumes once the backup ends.
        final long resumeAt = view.getPlayTime() / 1000000L;
        // The current stream closes first so the device can send the backup span.
        requestPlayback(server, view.getPlayerIndex(), false, (int) resumeAt, view.getDayStartTime() + 86399, false,
                view.getSequenceId(), view.getPreCodeStream(), view.getEventType());
        server.supportsDeviceAudio(Channel.create(), true, view.getPlayerIndex(), start, end, view.getSequenceId(), false);
        server.setPlaybackState(64, true, view.getPlayerIndex(), view.getSequenceId());
        ToastUtils.showResId(R.string.Backup_Started);
        // Checks every 500 ms until the backup ends, then seeks back to resumeAt.
        messageHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (BackupManager.getInstance().isBackingUp()) {
                    messageHandler.postDelayed(this, 500);
                } else if (videoManager != null) {
                    applyTimeResponse(resumeAt, false);
                }
            }
        }, 500);
    }

    /**
     * Opens the panel for the orientation, or closes both when one is shown.
     */
    public final void handleMenuAction() {
        if (menuView.isShowing() || fishEyeController.isShowing()) {
            stopHelpers();
        } else {
            showControllerPanel();
        }
    }

    /** Shows the video alone, or the bars again. */
    public final void handleControlAction() {
        // The title bar's visibility decides whether the bars show or hide.
        if (titleBar.getVisibility() == View.VISIBLE) {
            hideControls();
        } else {
            showViews();
        }
    }

    public final void handleVideoAction() {
        // Acts on the selected window through startRecording.
        startRecording(true);
    }

    /** The timeline was laid out again: it shows the play position anew. */
    public final void finishLayout() {
        // Scale follows the timeline's progress.
        setPlaybackScale(contentView.getProgress());
    }

    public final void handleTimeChanged() {
        // The recording-day list is reloaded.
        refreshRecDate();
    }

    /** Plays channel of the selected window's device in the selected window. */
    public final void changeChannel(int channel, boolean selected) {
        // Nothing plays when the window has no device.
        VideoView view = videoManager.getSelectedView();
        if (selected && view != null && !TextUtils.isEmpty(view.getServerAddress())) {
            playChannel(view.getServerAddress(), channel, -1, false);
        }
    }

    /** The channels of the device at address, marked when a window plays them. */
    public final ArrayList<ChannelItem> findChannelItems(String address) {
        // Channels run from 1 to the device's total; every item gets the device's channel name.
        ArrayList<ChannelItem> items = new ArrayList<>();
        DeviceInfo2 device = getDeviceByAddress(address, false);
        if (device == null) {
            return items;
        }
        for (int channel = 1; channel <= device.getTotalChannelCount(); channel++) {
            ChannelItem item = new ChannelItem();
            item.m_iChannel = channel;
            item.m_strServerAddress = address;
            item.m_strChannelName = device.getChannelName();
            // A channel counts as playing when the grid has a window for it.
            item.m_bPlayStatus = videoManager.findVideoView(address, channel) != null;
            items.add(item);
        }
        return items;
    }

    /**
     * Channel items are copied into channel info entries for playRecordList.
     */
    public final void playChannelList(ArrayList<ChannelItem> list, int index) {
        ArrayList<ChannelInfo> channels = new ArrayList<>();
        for (ChannelItem item : list) {
            ChannelInfo info = new ChannelInfo();
            info.m_strServerAddress = item.m_strServerAddress;
            info.m_iChannel = item.m_iChannel;
            channels.add(info);
        }
        playRecordList(channels, index);
    }

    /** Plays a recording of the selected window's device from its start (seconds since 1970). */
    public final void playRecord(String address, int start, int end, boolean fromEnd) {
        // Other devices' recordings are ignored.
        VideoView view = videoManager.getSelectedView();
        if (view != null && view.getServerAddress().equals(address)) {
            onPlaybackTimeUpdate(fromEnd ? end : start);
        }
    }

    /**
     * Keeps the menu view and fisheye panel on the same record state.
     */
    public final void setRecordSelect(boolean selected) {
        menuView.setRecordState(selected);
        fishEyeController.setRecordState(selected);
    }

    /** With no window playing, the bars go back to their start. */
    public final void checkPlayingViews(boolean refresh) {
        // With no window playing, the bars go back to their start.
        if (videoManager != null && !videoManager.getIfPlayChs()) {
            resetControls();
        }
        if (refresh) {
            refreshViewState();
        }
    }

    /** Forgets the record lists asked for and not answered yet. */
    public final void clearRequests() {
        // Each list is emptied under its own lock.
        listLock.lock();
        pendingItems.clear();
        listLock.unlock();
        pendingLock.lock();
        itemList.clear();
        pendingLock.unlock();
    }

    /**
     * Audio goes off on every window, and the audio button follows.
     */
    public final void stopAudioOnAllChannels() {
        for (int i = 0; i < videoManager.getSplitCount(); i++) {
            VideoView view = videoManager.getVideoView(i);
            if (view != null && view.getAudioState()) {
                view.closeAudio();
            }
        }
        setAudioSelect(false);
    }
}
