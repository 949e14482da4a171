package com.beldevo.playback.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;

import androidx.constraintlayout.widget.ConstraintLayout;
import com.beldevo.push.PushDefaults;
import com.beldevo.push.PushManager;
import com.beldevo.push.bean.PushMessageInfo;
import com.beldevo.push.bean.PushTransDataBean;
import com.beldevo.video.VideoManagerLayout;
import com.beldevo.video.VideoView;
import com.beldevo.view.CommonTitleBarView;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import unnamed.ActivityHelper;
import unnamed.AppLog;
import unnamed.Channel;
import unnamed.ChannelInfo;
import unnamed.DateUtils;
import unnamed.DeviceInfo2;
import unnamed.FishEyeController;
import unnamed.GlobalUnit;
import unnamed.JsonUtils;
import unnamed.MenuBarView;
import unnamed.NotifyCallback;
import unnamed.PlaybackViewCallback;
import unnamed.RecordRange;
import unnamed.RecordSegment;
import unnamed.SafeHandler;
import unnamed.ServerBase;
import unnamed.ServerMessage;
import unnamed.StatusInfo;
import unnamed.StreamDataCallback;
import unnamed.StringRes;
import unnamed.ToastUtils;
import unnamed.VideoManagerCallback;

@SuppressLint("NewApi")
public class PlaybackViewLayout extends ConstraintLayout implements VideoManagerCallback, NotifyCallback {
    public MenuBarView menuView;
    public PlaybackViewCallback eventListener;
    public CommonTitleBarView titleBar;
    public VideoManagerLayout videoManager;
    public PlaybackControlView controlView;
    public PlaybackContentView contentView;
    public PlaybackOperationView operationView;
    public FishEyeController fishEyeController;
    public final Object lock;
    public List<Integer> channelIndexes;
    public ActivityHelper controller = null;
    public PushMessageInfo pushInfo = null;
    public StreamDataCallback contentCallback;
    public boolean isRecoverable;
    public long jumpTimeSeconds;
    public ConstraintLayout overlayLayout;
    public boolean clarityEnabled;
    public Handler messageHandler;
    public Context context;
    public String defaultServerAddress;

    public PlaybackViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public PlaybackViewLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.lock = new Object();
        this.channelIndexes = null;
        this.isRecoverable = false;
        this.contentCallback = null;
        this.jumpTimeSeconds = 0L;
        this.overlayLayout = null;
        this.clarityEnabled = false;
        this.messageHandler = new SafeHandler(new SafeHandler.Callback() {
            @Override
            public void handleMessage(final Message message) {
                PlaybackViewLayout.dispatchMessage(PlaybackViewLayout.this, message);
            }
        });
    }

    public PlaybackViewLayout(final Context context, final String defaultServerAddress, final List<Integer> list, final long jumpTimeSeconds) {
        super(context, null);
        this.lock = new Object();
        this.channelIndexes = null;
        this.isRecoverable = false;
        this.contentCallback = null;
        this.jumpTimeSeconds = 0L;
        this.overlayLayout = null;
        this.clarityEnabled = false;
        this.messageHandler = new SafeHandler(new SafeHandler.Callback() {
            @Override
            public void handleMessage(final Message message) {
                PlaybackViewLayout.dispatchMessage(PlaybackViewLayout.this, message);
            }
        });
        this.context = context;
        this.defaultServerAddress = defaultServerAddress;
        this.channelIndexes = new ArrayList<Integer>();
        if (list != null) {
            this.channelIndexes.addAll(list);
        }
        this.initPlayback(jumpTimeSeconds);
    }

    @Override
    public void onVideoViewEvent(final VideoView videoView, final int n, final String s) {
    }

    @Override
    public void onTalkData(final byte[] array, final int n, final int n2, final ServerBase serverBase) {
    }

    @Override
    public void onVideoData(final int n, final byte[] array, final int n2, final long n3, final boolean b, final int n4, final int n5, final long n6, final ServerBase serverBase, final int n7, final int n8, final int time_base, final int time_base2, final int n9, final List<ServerMessage.FrameInfo> list) {
        // Frames with a non-positive n8 are dropped before the lock is taken. Nothing is forwarded
        // for them and no pending command is sent.
        if (n8 <= 0) {
            return;
        }
        // The lock makes the one-shot isRecoverable check and the hand-off to a consumer one step.
        // Two stream threads then cannot both see it set and both resync.
        final Object lock = this.lock;
        synchronized (lock) {
            // Streams numbered 1000 or lower go to the video manager. Higher numbers go only to
            // contentCallback, if one is set.
            if (n <= 1000) {
                if (this.videoManager != null) {
                    // The server's pending command for this stream is sent before the frame is
                    // passed on. So a queued command goes out ahead of the frame it came with.
                    this.sendPendingCommand(serverBase, serverBase.getPendingCommand(n));
                    // isRecoverable is one-shot. The first frame after it is set triggers a single
                    // sync to jumpTimeSeconds, and the flag is then cleared.
                    if (this.isRecoverable) {
                        this.isRecoverable = false;
                        this.syncPlaybackTime(this.jumpTimeSeconds);
                    }
                    this.videoManager.onVideoData(n, array, n2, n3, b, n4, n5, n6, serverBase, n7, n8, time_base, time_base2, n9, list);
                }
                return;
            }
            if (this.contentCallback != null) {
                this.contentCallback.onStreamData(n, array, n2, n3, b, n4, n5, n6, n7, n8, time_base, list);
            }
        }
    }

    @Override
    public void onAudioData(final int n, final byte[] array, final int n2) {
    }

    @Override
    public void onDisconnected() {
    }

    @Override
    public void onServerLogin(final ServerBase serverBase, final int n) {
    }

    @Override
    public void onServerStatus(final ServerBase monitorClient, final int i) {
        int channelCount;
        String serverAddress;
        // A null client gives an empty address and a channel count of 0. That leaves both
        // per-channel ranges below empty, so only the fixed status codes can match.
        if (monitorClient != null) {
            // Extra channels are counted too, so per-channel status codes for them also match a
            // range below.
            channelCount = monitorClient.getChannelCount() + monitorClient.getExtraChannelCount();
            serverAddress = monitorClient.getServerAddress();
        } else {
            serverAddress = "";
            channelCount = 0;
        }
        if (i != 7) {
            // Per-channel statuses carry the channel in the code. With 8 channels, 0x1003 sends
            // message 5380 with arg1 = 3.
            if (i >= 0x1000 && i < 0x1000 + channelCount) {
                final Message msg = this.messageHandler.obtainMessage();
                msg.what = 5380;
                msg.arg1 = (i - 0x1000);
                msg.obj = serverAddress;
                this.messageHandler.sendMessage(msg);
            } else if (i == 0x3007) {
                final String value = serverAddress;
                // Credentials are applied through messageHandler, not on the calling thread.
                this.messageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        PlaybackViewLayout.applyServerCredentials(PlaybackViewLayout.this, value, false);
                    }
                });
            } else if (i == 0x300C) {
                final Message msg = this.messageHandler.obtainMessage();
                msg.what = 5381;
                msg.arg1 = 0;
                msg.obj = serverAddress;
                this.messageHandler.sendMessage(msg);
            } else if (i == 0x300E) {
                final Message msg = this.messageHandler.obtainMessage();
                msg.what = 5634;
                this.messageHandler.sendMessage(msg);
            } else if (i >= 0x2600 && i < channelCount + 0x2600) {
                final Message msg = this.messageHandler.obtainMessage();
                msg.what = 5382;
                msg.arg1 = (i - 0x2600);
                msg.obj = serverAddress;
                this.messageHandler.sendMessage(msg);
            }
        } else {
            this.messageHandler.sendEmptyMessage(4875);
        }
    }

    @Override
    public void onError(final int n, final String s) {
    }

    @Override
    public void onClarityChanged(final boolean b, final int n) {
    }

    @Override
    public void onAudioStateChanged(final boolean b) {
    }

    @Override
    public void onStorageStreamChanged(final boolean b, final int n) {
    }

    @Override
    public void onDecoderChanged(final boolean b, final int n) {
    }

    @Override
    public void onColorSetting(final boolean b) {
    }

    @Override
    public void onServerConnected(final String s) {
    }

    @Override
    public void onLiveChanged(final boolean b, final int n) {
    }

    @Override
    public void onZoomChanged(final boolean b) {
    }

    @Override
    public void onPtzControl(final boolean b, final int n) {
    }

    @Override
    public void onServerResponse(final ServerBase serverBase, final int n, final StatusInfo statusInfo) {
    }

    @Override
    public void onPtzStateChanged(final boolean b) {
    }

    @Override
    public void onServerDisconnected(final String s) {
    }

    @Override
    public void onServerRemoved(final String s) {
    }

    @Override
    public void onLayoutChanged() {
    }

    @Override
    public void onTalkStateChanged(final boolean b) {
    }

    @Override
    public void onChannelStateChanged(final ServerBase serverBase, final int n) {
    }

    @Override
    public void onSingleTap(final VideoView videoView, final boolean b) {
        Log.i("Playback-->", "VideoMana_SingleTap");
        if (videoView == null) {
            return;
        }
        this.setAudioSelect(videoView.getAudioState());
        this.messageHandler.sendEmptyMessage(4896);
        // A view with no day start takes it from the date shown in contentView. The value is
        // stored back so later taps reuse it.
        int dayStart = videoView.getDayStartTime();
        if (dayStart == 0) {
            dayStart = (int) (this.contentView.getPlaybackDate().getTime() / 1000L);
            videoView.setDayStartTime(dayStart);
        }
        // Day start is in seconds. The Date is cut back to local midnight of that day, so the
        // scale is measured from midnight.
        final Date date = new Date(dayStart * 1000L);
        date.setHours(0);
        date.setMinutes(0);
        date.setSeconds(0);
        this.setEventType(videoView.getEventType());
        this.updateRecordList(videoView.getRecordRanges(), videoView.getRecordFlag());
        this.contentView.setPlaybackDate(date);
        // Current time is kept in microseconds; dividing by 1,000,000 gives seconds. At 10:30 the
        // scale value is 37800.
        final int currentTime = (int) (videoView.getCurrentTime() / 1000000L);
        // without a current time the scale is centred on noon of the day
        this.setPlaybackScale((int) ((currentTime == 0 ? 43200 + dayStart : currentTime) - date.getTime() / 1000L));
        // The record date is set only when the view now has a day start. This is always true after
        // the fallback above unless contentView's date itself is at epoch 0.
        if (videoView.getDayStartTime() != 0) {
            this.setRecDate(videoView.getServerClient());
        }
    }

    @Override
    public void onDoubleTap(final VideoView videoView) {
    }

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

    @Override
    public int getParentFocusViewId() {
        return 0;
    }

    public void setPlaybackViewCallback(final PlaybackViewCallback eventListener) {
        this.eventListener = eventListener;
    }

    public final void playPushRecord(final long time) {
        // channelIndexes is non-null only when the four-argument constructor built this view. The
        // other constructors leave it null, so this method needs that constructor.
        if (this.channelIndexes.size() == 0 || this.defaultServerAddress == null || this.videoManager == null) {
            return;
        }
        final DeviceInfo2 device = this.getDeviceByAddress(this.defaultServerAddress, true);
        if (device == null) {
            return;
        }
        // The push message is read from PushManager once and kept in pushInfo. Later calls reuse
        // it until it is consumed.
        if (this.pushInfo == null) {
            this.pushInfo = PushManager.getInstance().getPushMessage();
        }
        // With no push message, only the player layout for the configured channel count is
        // applied.
        if (this.pushInfo == null) {
            this.applyPlayerLayout(this.channelIndexes.size());
            return;
        }
        // The message is cleared in PushManager before use, so another caller cannot pick it up.
        PushManager.getInstance().clearPushMessage();
        final List<String> list = new ArrayList<String>();
        int n = 0;
        // These subtypes carry face or event details that are attached to each view further down.
        if (this.pushInfo.PushMsgSubType.equals("FaceMatch") || this.pushInfo.PushMsgSubType.equals("vfd") || this.pushInfo.PushMsgSubType.equals("VehiclePlateMatch") || this.pushInfo.PushMsgSubType.equals("temperature") || this.pushInfo.PushMsgSubType.equals("mask")) {
            n = 1;
        }
        list.addAll(this.pushInfo.RelationVideoChannels);
        // Non-empty TransData takes priority. The channel parsed from its CID replaces the related
        // channel list with a single entry.
        if (TextUtils.isEmpty((CharSequence)this.pushInfo.TransData)) {
            if (n != 0 && list.size() > 0) {
                list.clear();
                list.add((String) this.pushInfo.RelationVideoChannels.get(2));
            }
        } else {
            final PushTransDataBean pushTransDataBean = JsonUtils.fromJson(this.pushInfo.TransData, PushTransDataBean.class);
            if (pushTransDataBean != null) {
                list.clear();
                list.add(Long.toString(Channel.parse(pushTransDataBean.CID).Data1));
            }
        }
        // At least one view is always set up. A view with no channel from the list falls back to
        // the player index and ID in PushDefaults.
        int count = list.size();
        if (count == 0) {
            count = 1;
        }
        final int splitMode = this.getSplitMode(count);
        this.videoManager.setSplitMode(splitMode, false);
        // The push time is in milliseconds. The day start below is local midnight of that day in
        // seconds, and play and push times are set in microseconds (ms × 1000).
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
                // The pre-code stream is used only for a single view with clarity enabled and
                // retryTimes equal to 1.
                videoView.setPreCodeStream(count == 1 && this.clarityEnabled && GlobalUnit.retryTimes == 1);
                videoView.setDayStartTime((int)(date.getTime() / 1000L));
                videoView.setPlayTime(1000L * time);
                videoView.setPushTime(1000L * time);
                if (list.size() > i) {
                    videoView.setPlayerID(list.get(i));
                }
                else {
                    videoView.setPlayerIndex(PushDefaults.playerIndex);
                    videoView.setPlayerID(PushDefaults.playerId);
                }
                if (n != 0) {
                    videoView.setFaceMessageInfo(this.pushInfo);
                }
                videoView.refresh();
            }
        }
        GlobalUnit.isTablet = this.videoManager.isSyncPlay();
        // pushInfo is kept when no channel was found, so a later call can use the same message
        // again.
        if (list.size() > 0) {
            this.pushInfo = null;
        }
    }

    public final int getSplitMode(final int n) {
        // Any count above one uses split mode 4; zero or one uses split mode 1.
        return (n > 1) ? 4 : 1;
    }

    public final void playRecordList(final ArrayList<ChannelInfo> list, final int n) {
        if (this.videoManager == null) {
            return;
        }
        if (list == null) {
            return;
        }
        final int size = list.size();
        // A single-channel request is checked before any channel is stopped. An unsupported device
        // shows a toast and leaves current playback running.
        if (size == 1) {
            final DeviceInfo2 deviceByAddress = this.getDeviceByAddress(list.get(0).m_strServerAddress, false);
            if (deviceByAddress == null || deviceByAddress.getSession() == null || (deviceByAddress.getServerType() == 7 && !deviceByAddress.getSession().isFalse())) {
                ToastUtils.showShort(this.getResources().getString(StringRes.Playback_Not_Support_Playback));
                return;
            }
        }
        this.stopAllChannels();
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
                    final DeviceInfo2 deviceByAddress2 = this.getDeviceByAddress(channelInfo.m_strServerAddress, false);
                    // A view is played only when the device has a session and either its server
                    // type is not 7 or its session reports isFalse().
                    if (deviceByAddress2 != null && (deviceByAddress2.getServerType() == 6 || deviceByAddress2.getServerType() == 9 || deviceByAddress2.getServerType() == 10 || deviceByAddress2.getServerType() == 11 || deviceByAddress2.getServerType() != 7 || (deviceByAddress2.getSession() != null && deviceByAddress2.getSession().isFalse())) && deviceByAddress2.getSession() != null) {
                        this.playView(videoView, deviceByAddress2.getSession(), channelInfo.m_iChannel);
                        final int nextSequenceId = GlobalUnit.nextSequenceId();
                        videoView.setSequenceId(nextSequenceId);
                        final boolean b = size == 1 && this.clarityEnabled && GlobalUnit.retryTimes == 1;
                        boolean preCodeStream = b;
                        if (!b) {
                            preCodeStream = b;
                            // On server types 10 and 11, a channel for which isTrueInt is false
                            // always uses the pre-code stream, whatever the clarity setting is.
                            if ((deviceByAddress2.getSession().getServerType2() == 10 || deviceByAddress2.getSession().getServerType2() == 11) && !deviceByAddress2.getSession().isTrueInt(channelInfo.m_iChannel)) {
                                preCodeStream = true;
                            }
                        }
                        videoView.setPreCodeStream(preCodeStream);
                        videoView.setPlayFlag(true);
                        this.setViewPlayState(videoView, 4608);
                        videoView.setPlayTime(0L);
                        // When the view is replaying the same server and player as before, the
                        // previous play index is reset to -1.
                        if (videoView.getPreServerAddr().equals(videoView.getServerAddress()) && videoView.getPrePlayerIndex() == videoView.getPlayerIndex()) {
                            videoView.setPrePlayIndex(-1);
                        }
                        // The record query covers one whole day, from day start to day start +
                        // 86399 seconds.
                        this.queryRecordList(deviceByAddress2.getSession(), deviceByAddress2.getSession().getServerType2(), channelInfo.m_iChannel, videoView.getDayStartTime(), 86399 + videoView.getDayStartTime(), nextSequenceId, videoView.getEventType());
                        videoView.refresh();
                        if (videoView.getSelectState()) {
                            this.setRecDate(deviceByAddress2.getSession());
                        }
                    }
                }
            }
        }
        GlobalUnit.isTablet = this.videoManager.isSyncPlay();
        this.switchOrientation(false);
        this.setVideoViewPlaySpeed(1);
        this.refreshViewState();
        this.querySdCardStatus();
    }

    public final void querySdCardStatus() {
        // This assumes the selected view is not null. Only a missing server client is handled.
        final ServerBase serverClient = this.videoManager.getSelectedView().getServerClient();
        if (serverClient == null) {
            return;
        }
        if (serverClient.getServerType2() == 13) {
            serverClient.sendRequest("GetSdCardStatus", "GetSdCardStatus", "", null);
        }
        else if (serverClient.getServerType2() == 7 && serverClient.isSdCardSupported()) {
            serverClient.requestSdCardStatus();
        }
    }

    public void startPlaybackOnServer(final String s) {
        final DeviceInfo2 deviceByAddress = this.getDeviceByAddress(s, false);
        if (deviceByAddress != null && deviceByAddress.getSession() != null) {
            Log.d("viedotalktest", "setInterface ");
            deviceByAddress.getSession().setNotifyCallback(this);
        }
        final VideoView selectView = this.videoManager.getSelectedView();
        Log.d("viedotalktest", "sn = " + s + " ;;; iVideoView.GetPlaybackState()  = " + selectView.getPlaybackState());
        // Playback is resumed only when the selected view is in state 4609.
        if (selectView.getPlaybackState() == 4609) {
            this.resumePlayback2();
        }
        this.setVideoLayoutEnableCloseChannel(true);
    }

    @Override
    public void attachActivity() {
        if (this.controller == null) {
            this.controller = new ActivityHelper();
        }
        // context must be an Activity. The four-argument constructor stores it, and the cast fails
        // for any other Context.
        this.controller.attach((Activity)this.context);
    }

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
            // Nothing happens while the selected view has no record ranges to play.
            if (selectView.getRecordRanges().size() == 0) {
                return;
            }
            this.refreshViewState();
            final int playNextState = this.controlView.getPlayNextState();
            this.setViewPlayState(selectView, playNextState);
            // State 4615 seeks to the view's offset within its day. Every other state toggles the
            // play flag instead.
            if (playNextState == 4615) {
                this.syncPlaybackTime(selectView.getPlayOffset() + selectView.getDayStartTime());
            }
            else {
                final boolean b = !selectView.getPlayFlag();
                selectView.setPlayFlag(b);
                // In sync mode, every unselected view follows the selected view's new state and
                // play flag.
                if (GlobalUnit.isTablet) {
                    for (int count = this.videoManager.getViewCount(), i = 0; i < count; ++i) {
                        final VideoView videoView = this.videoManager.getVideoView(i);
                        if (videoView != null) {
                            if (!videoView.getSelectState()) {
                                this.setViewPlayState(videoView, playNextState);
                                videoView.setPlayFlag(b);
                            }
                        }
                    }
                }
            }
        }
    }

    public final void onChannelClosed(final String s, final int channel) {
        if (this.videoManager == null) {
            return;
        }
        final int count = this.videoManager.getViewCount();
        final boolean maximized = this.videoManager.isMaximized();
        for (int i = 0; i < count; ++i) {
            VideoView videoView = this.videoManager.getVideoView(i);
            // When maximized or showing a single view, each pass checks the selected view rather
            // than view i. Only the first match is handled.
            if (maximized || count == 1) {
                videoView = this.videoManager.getSelectedView();
            }
            if (videoView != null) {
                if (videoView.getSelectState()) {
                    this.refreshViewState();
                }
                // Player indexes are 1-based and channels 0-based, so channel 0 matches player
                // index 1.
                if (videoView.getServerAddress().equals(s) && videoView.getPlayerIndex() == 1 + channel) {
                    videoView.resetPlayback();
                    videoView.closePlayback();
                    return;
                }
            }
        }
    }

    public final void onNoRecord(final String s, final int channel) {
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
            if (videoView != null && videoView.getServerAddress().equals(s) && videoView.getPlayerIndex() == channel + 1) {
                videoView.resetPlayback();
                videoView.showNoRecord(true);
                break;
            }
        }
    }

    public final void onPlayFailed(final String s, final int channel) {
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
            if (videoView != null && videoView.getServerAddress().equals(s) && videoView.getPlayerIndex() == channel + 1) {
                videoView.resetPlayback();
                videoView.showPlayFailed(true);
                break;
            }
        }
    }

    public final void switchClarity(final boolean highClarity) {
        this.setVideoViewPlaySpeed(1);
        if (this.videoManager == null) {
            return;
        }
        this.videoManager.prepareStreamSwitch();
        final VideoView selectView = this.videoManager.getSelectedView();
        if (selectView == null) {
            return;
        }
        this.clarityEnabled = highClarity;
        // The new stream setting is used only when high clarity is on and retryTimes is 1.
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
        // The start is raised to at least the start of today, so end always ends up as todayStart
        // + 86399.
        final long endTime = (currentTime <= todayStart ? todayStart : currentTime) + 86399L;
        final long todayEnd = todayStart + 86399L;
        // the end of the request never goes past the end of today
        final int end = (int) (endTime > todayEnd ? todayEnd : endTime);
        // The first request uses false and the view's previous pre-code-stream setting. The second
        // uses true and the new one. The view's stored setting changes only after both are sent.
        this.requestPlayback(selectView.getServerClient(), playerIndex, selectView.getAudioState(), (int) (selectView.getCurrentTime() / 1000000L), end, false, selectView.getStreamMode(), selectView.getPreCodeStream(), selectView.getEventType());
        this.requestPlayback(selectView.getServerClient(), playerIndex, selectView.getAudioState(), (int) (selectView.getCurrentTime() / 1000000L), end, true, selectView.getStreamMode(), codeStream, selectView.getEventType());
        selectView.refresh();
        this.setViewPlayState(selectView, 4608);
        selectView.setPreCodeStream(codeStream);
        selectView.setPlayFlag(true);
        if (this.fishEyeController != null) {
            this.fishEyeController.setHighClarity(this.clarityEnabled);
        }
        if (this.menuView != null) {
            this.menuView.setHighClarity(this.clarityEnabled);
        }
    }

    public final void updateRecordTimeline(final ServerBase serverBase, final ArrayList<RecordSegment> list) {
        if (list == null || list.size() == 0 || serverBase == null) {
            return;
        }
        if (this.videoManager == null) {
            return;
        }
        final ArrayList<RecordRange> list2 = new ArrayList<RecordRange>();
        VideoView videoView = null;
        int dayStart = 0;
        int streamMode = 0;
        int n = 0;
        int channel = 0;
        // Inside the loop, dayStart is 0 until the video view is found, and then holds its day
        // start. It is briefly reused for each range start, then restored from n2.
        for (int i = 0; i < list.size(); ++i) {
            final RecordSegment segment = list.get(i);
            channel = segment.channel;
            int n2 = dayStart;
            int mode = streamMode;
            if (dayStart == 0) {
                // The view is looked up again for every segment until it is found. Its day start,
                // stream mode and current offset are then taken once.
                videoView = this.videoManager.findVideoView(serverBase.getServerAddress(), segment.channel + 1);
                if (videoView != null) {
                    mode = videoView.getStreamMode();
                    n2 = videoView.getDayStartTime();
                    // Offset of the current time from day start, in seconds. A current time 90000
                    // s after day start becomes 3600.
                    n = (int)(videoView.getCurrentTime() / 1000000L - n2);
                    if (videoView.getCurrentTime() == 0L) {
                        n = 0;
                    }
                    // keep the offset within one day
                    while (n < 0) {
                        n += 86400;
                    }
                    while (n > 86400) {
                        n -= 86400;
                    }
                }
            }
            // Segment times become offsets from day start. With start at day start + 3600 and end
            // at + 7200, the range is (3600, 7200). A start before the day clamps to 0 and an end
            // past it clamps to 86400.
            final int n4 = segment.startTime - n2;
            int n5 = segment.endTime - n2;
            if (n4 < 0) {
                dayStart = 0;
            }
            else {
                dayStart = n4;
            }
            if (n5 > 86400) {
                n5 = 86400;
            }
            list2.add(new RecordRange(dayStart, n5, segment.type));
            dayStart = n2;
            streamMode = mode;
        }
        // Ranges are stored only when a matching view was found. Only the selected view notifies
        // the timeline through message 4871.
        if (videoView != null) {
            videoView.setRecordRanges(list2);
            if (videoView.getSelectState()) {
                final Message obtainMessage = this.messageHandler.obtainMessage();
                obtainMessage.obj = list2;
                obtainMessage.what = 4871;
                this.messageHandler.sendMessage(obtainMessage);
            }
        }
        final String serverAddress = serverBase.getServerAddress();
        // The channel comes from the last segment in the list, and the player index is that
        // channel + 1.
        final int n6 = channel + 1;
        // If removeTask reports true for this server and player, no playback is requested.
        if (!this.removeTask(serverAddress, n6) && videoView != null && videoView.getPlayerIndex() == n6) {
            if (videoView.getServerAddress().equals(serverBase.getServerAddress())) {
                int offset = n;
                // Move direction type 5120 starts playback at the beginning of the day, not at the
                // view's current offset.
                if (videoView.getMoveDirectionType() == 5120) {
                    offset = 0;
                }
                final int playState = this.controlView.getPlayState();
                // In sync mode, the offset comes from the shared sync play time rather than this
                // view, using the same wrap to within one day.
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
                // Playback runs from day start + offset to the last second of the day. Offset 3600
                // gives the range day start + 3600 to day start + 86399.
                final int n7 = dayStart + offset;
                final int n8 = dayStart + 86399;
                this.requestPlayback(serverBase, n6, false, n7, n8, true, streamMode, true, videoView.getEventType());
                videoView.refresh();
                // Play state 4610 sends a further playback request. State 4611 sends playback
                // control 1286 with the same time range.
                if (playState == 4610) {
                    this.sendPlaybackRequest(serverBase, channel, true, 9, videoView.getStreamMode(), n7, n8);
                }
                else if (playState == 4611) {
                    serverBase.sendPlaybackControl(1286, 1 << channel - 1, 9, videoView.getStreamMode(), n7, n8);
                }
            }
        }
    }

    public final void setPlaybackIndex(final int playbackIndex) {
        this.contentView.setPlaybackIndex(playbackIndex);
        this.menuView.setPlaybackIndex(playbackIndex);
    }

    /**
     * Same as updateRecordTimeline, except that play state 4611 sends no extra control command.
     */
    public final void updateRecordTimelineLegacy(final ServerBase serverBase, final ArrayList<RecordSegment> list) {
        if (list == null || list.size() == 0 || serverBase == null) {
            return;
        }
        if (this.videoManager == null) {
            return;
        }
        final ArrayList<RecordRange> list2 = new ArrayList<RecordRange>();
        VideoView videoView = null;
        int dayStart = 0;
        int streamMode = 0;
        int n = 0;
        int channel = 0;
        for (int i = 0; i < list.size(); ++i) {
            final RecordSegment segment = list.get(i);
            channel = segment.channel;
            int n2 = dayStart;
            int mode = streamMode;
            // dayStart is 0 until the video view is found, then holds its day start between
            // segments.
            if (dayStart == 0) {
                videoView = this.videoManager.findVideoView(serverBase.getServerAddress(), segment.channel + 1);
                if (videoView != null) {
                    mode = videoView.getStreamMode();
                    n2 = videoView.getDayStartTime();
                    n = (int)(videoView.getCurrentTime() / 1000000L - n2);
                    if (videoView.getCurrentTime() == 0L) {
                        n = 0;
                    }
                    // keep the offset within one day
                    while (n < 0) {
                        n += 86400;
                    }
                    while (n > 86400) {
                        n -= 86400;
                    }
                }
            }
            final int n4 = segment.startTime - n2;
            int n5 = segment.endTime - n2;
            if (n4 < 0) {
                dayStart = 0;
            }
            else {
                dayStart = n4;
            }
            if (n5 > 86400) {
                n5 = 86400;
            }
            list2.add(new RecordRange(dayStart, n5, segment.type));
            dayStart = n2;
            streamMode = mode;
        }
        if (videoView != null) {
            videoView.setRecordRanges(list2);
            if (videoView.getSelectState()) {
                final Message obtainMessage = this.messageHandler.obtainMessage();
                obtainMessage.obj = list2;
                obtainMessage.what = 4871;
                this.messageHandler.sendMessage(obtainMessage);
            }
        }
        final String serverAddress = serverBase.getServerAddress();
        final int n6 = channel + 1;
        // If removeTask reports true for this server and player, no playback is requested.
        if (!this.removeTask(serverAddress, n6) && videoView != null && videoView.getPlayerIndex() == n6) {
            if (videoView.getServerAddress().equals(serverBase.getServerAddress())) {
                int offset = n;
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
                final int n7 = dayStart + offset;
                final int n8 = dayStart + 86399;
                this.requestPlayback(serverBase, n6, false, n7, n8, true, streamMode, true, videoView.getEventType());
                videoView.refresh();
                if (playState == 4610) {
                    this.sendPlaybackRequest(serverBase, channel, true, 9, videoView.getStreamMode(), n7, n8);
                }
            }
        }
    }

    /**
     * The same scale is applied to both the content view and the menu bar so the two stay aligned.
     */
    public final void setPlaybackScale(final float playbackScale) {
        this.contentView.setScale(playbackScale);
        this.menuView.setScale(playbackScale);
    }
}
