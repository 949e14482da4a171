/*
 * Hosts the live-video screen: a title bar, a grid of video windows managed by VideoManagerLayout,
 * a device and channel list, an operate bar and two render-option popups, all inflated and wired
 * together by initLayout. User actions arrive through menuCallback and the operate-bar callback.
 * Device traffic arrives through the NotifyCallback methods (onNotify, onEncodeInfo, onVideoData
 * and others), and many of these post codes to the WeakHandler so the UI work runs in
 * handleMessage. Windows carry 1-based player indexes, while encode and transparent-data requests
 * use the 0-based channel. State is shared through static GlobalUnit flags such as useMainStream,
 * liveWindowCount and pendingPreviewAddress, and through the fields encodeIndex and needSync.
 */
package com.beldevo.live;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.beldevo.configure.ComboBaseItem;
import com.beldevo.configure.ComboItem;
import com.beldevo.filemanager.bean.ImageDayItem;
import com.beldevo.live.view.LiveOperateBarView;
import com.beldevo.live.view.ServerListViewLayout2;
import com.beldevo.network.BigImageActivity;
import com.beldevo.network.MainViewActivity;
import com.beldevo.network.bean.DecodeCostStatInfo;
import unnamed.MediaItem;
import com.beldevo.network.bean.ReqLiveStreamStatInfo;
import com.beldevo.other.KeyboardUtils;
import com.beldevo.protocol_sdk.ProtocolGsonUtils;
import com.beldevo.video.VideoManagerLayout;
import com.beldevo.video.VideoView;
import com.beldevo.view.CommonTitleBarView;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import unnamed.AppLog;
import unnamed.BaseView;
import unnamed.Channel;
import unnamed.ChannelControl;
import unnamed.ChannelInfo;
import unnamed.ClarityItem;
import unnamed.ConnectModeManager;
import unnamed.CustomRateConfig;
import unnamed.DefenseManager;
import unnamed.DeviceInfo2;
import unnamed.DeviceManager;
import unnamed.DisarmInfo;
import unnamed.EncodeInfoHeader;
import unnamed.FavoriteChannel;
import unnamed.FavoriteGroup;
import unnamed.FavoriteManager;
import unnamed.GlobalUnit;
import com.comelitgroup.tvtappandroid.R;
import unnamed.ImageFileUtils;
import unnamed.InteractionHelper;
import unnamed.RxBusEvent;
import unnamed.RxBus;
import unnamed.LiveMenuListener;
import unnamed.LiveMenuPopup;
import unnamed.VideoMenuPopupWindow;
import unnamed.LandVideoMenuPopup;
import unnamed.PresetPopup;
import unnamed.LiveViewCallback;
import unnamed.MenuListener;
import unnamed.PushMessageManager;
import unnamed.NotifyCallback;
import unnamed.PanelListHelper;
import unnamed.PrefsReader;
import unnamed.QuickPanelHelper;
import com.alibaba.android.arouter.launcher.ARouter;
import unnamed.ScreenUtils;
import unnamed.ServerBase;
import unnamed.ServerMessage;
import unnamed.SoundSettings;
import unnamed.StreamStatReporter;
import unnamed.StringUtils;
import unnamed.TaskScheduler;
import unnamed.ThreadUtils;
import unnamed.TaskCallback;
import unnamed.TipDialogBuilder;
import unnamed.ToastUtils;
import unnamed.VideoEncodeInfo;
import unnamed.VideoSizeInfo;
import unnamed.WeakHandler;
import unnamed.ZoomPopup;

@SuppressLint({"NewApi"})
public class LiveViewLayout extends ConstraintLayout implements NotifyCallback, ServerListViewLayout2.ServerListViewCallback, LiveViewCallback {

    public final String logTag = "LiveView-->";
    // Side menu popup created in initSidePanel. updateTitleBarIcon shows it under the title bar,
    // and its onDismiss listener restores the title-bar icon.
    public LiveMenuPopup sidePanel;
    // Bitrate steps in Kbps. resolutionToBitrate returns them, and the type-1 step-down tables
    // compare against them with ==. A value outside this set, such as 128 or 1024, passes through
    // those tables unchanged.
    public final int bitrate256 = 256;
    public final int bitrate384 = 384;
    public final int bitrate512 = 512;
    public final int bitrate768 = 768;
    public final int bitrate1536 = 1536;
    public Context context = null;
    public MainViewActivity mainActivity;
    // Position of the checked item in the clarity menu. A value equal to the encode list size
    // means the very-clear item follows the entries. getVideoEncodeInfoList, switchClarity,
    // adjustEncodeInfo and onEncodeInfo write it, and adjustEncodeInfo uses it as the index of the
    // entry to request.
    public int encodeIndex = 0;
    // Layout value held back by changeMode while the warning dialog is open. applyPendingMode
    // applies it after the user confirms; -1 means nothing has been held yet.
    public int pendingMode = -1;
    public ZoomPopup floatingPanelHelper;
    // Player for the capture shutter sound. playCaptureSound creates it on first use, and
    // releaseAllResource releases it.
    public MediaPlayer audioPlayer = null;
    // Number of snapshot results still expected before the capture sound plays.
    // checkAudioPlayChannels or checkPlayerCountTip sets it before a capture, and each
    // onSnapshotSaved call decrements it.
    public int pendingCount = 0;
    public InteractionHelper interactionHelper = null;
    public AppCompatImageView deviceIconView;
    public CommonTitleBarView titleBar;
    public VideoMenuPopupWindow renderOptions;
    public LandVideoMenuPopup landMenu;
    // Sync flag passed with the next channel-mask request and then set to false by
    // requestVideoStream and requestLiveChannels. Nothing in this class sets it back to true, so
    // only the first request after construction carries true.
    public boolean needSync = true;
    // Set by onShow and cleared by releaseAllResource. While it is set, onPause saves the current
    // window channels.
    public boolean started = false;
    // Becomes true when a saved snapshot reports a camera name. onSnapshotSaved plays the capture
    // sound once pendingCount reaches zero while this is set.
    public boolean audioPending = false;
    // Monitor for onServerLoaded, so two device-loaded callbacks don't rebind windows at the same
    // time.
    public Object syncLock = new Object();
    // Set by startRequestLive when the window being replaced was recording while the record button
    // was selected. It makes startRequestLive restart recording on the new channel. Message 65547
    // then consumes it once, skipping the toast and refreshAfterRecord.
    public boolean recordingPending = false;
    // Time in whole seconds of the last decode-overload message posted by onDecodeOverload, used
    // to throttle them to one per ten seconds.
    public long lastClickTime = 0L;
    // Set when adjustEncodeInfo lowers the stream. The next onVideoFormat shows the
    // network-adaptation toast and clears it, and notify codes in the encode-refresh range also
    // clear it.
    public boolean showNetworkTip = false;
    public ConstraintLayout rootView = null;
    public ServerListViewLayout2 serverListView = null;
    public LiveOperateBarView operateBar = null;
    public VideoManagerLayout videoManager = null;
    // Set when the user picks a resolution. onVideoFormat clears it, so message 65572 shows the
    // No_Support toast only if no new video format arrived in between.
    public boolean noSupportPending = false;
    public QuickPanelHelper quickPanel = new QuickPanelHelper();
    // Listener shared by the portrait popup (renderOptions) and the landscape popup (landMenu).
    // Both forward menu actions to the methods of this layout.
    public MenuListener menuCallback = new MenuListener() {

        @Override
        public void onCapture() {
            // Before capturing, the expected snapshot count is set. All-window capture uses the
            // number of playing channels from checkAudioPlayChannels, otherwise
            // checkPlayerCountTip uses GlobalUnit.captureWindowCount. onSnapshotSaved counts down
            // from that value to decide when to play the shutter sound.
            if (GlobalUnit.captureAllWindows) {
                checkAudioPlayChannels();
            } else {
                checkPlayerCountTip();
            }
            videoManager.capture(GlobalUnit.captureAllWindows);
        }

        @Override
        public void showTip(String a) {
            if (titleBar != null) {
                titleBar.setTitle(a);
            }
        }

        @Override
        public void onDisplayItemSelected(int mode) {
            LiveViewLayout.this.changeMode(mode);
            LiveViewLayout.this.saveCurrentChannels();
        }

        @Override
        public DeviceInfo2 getDeviceItem() {
            // Looks up the device of the selected window by address with the search flag false;
            // null when no window is selected.
            VideoView videoView = videoManager.getSelectedView();
            if (videoView != null) {
                return getDeviceByAddress(videoView.getServerAddress(), Boolean.FALSE);
            }
            return null;
        }

        @Override
        public int getChannelIndex() {
            VideoView videoView = videoManager.getSelectedView();
            if (videoView != null) {
                // Returns the selected window's 1-based player index, or 0 when nothing is
                // selected.
                return videoView.getPlayerIndex();
            }
            return 0;
        }

        @Override
        public void onDomainSelected(String a, int ch, int pageIndex) {
            playChannel(a, ch, pageIndex, false);
        }

        @Override
        public ArrayList<ChannelInfo> getChannels(String a) {
            return LiveViewLayout.this.getChannelInfos(a);
        }

        @Override
        public int getScreenCount() {
            // Reports the current layout size, for example 4 in a four-window split.
            return videoManager.getSplitCount();
        }

        @Override
        public void onFishEyeModeChanged(int mode, boolean auto) {
            applyRenderModeChange(mode, auto);
        }

        @Override
        public int getDisplayMode() {
            // The value handed back is the server list view's height in pixels, or 0 before that
            // view exists.
            return getServerListHeight();
        }

        @Override
        public void onFishEyeShown() {
            applyFishEyeMode();
        }

        @Override
        public void onRateChanged(int frameRate, int bitrate) {
            sendCustomEncode(frameRate, bitrate);
        }

        @Override
        public void onAddDevice() {
            LiveViewLayout.this.openDeviceList();
        }

        @Override
        public void onResolutionChanged(int value, String a) {
            // The flag is set before switching so that a later 65572 notice, if it comes before
            // any new video format, shows the No_Support toast.
            noSupportPending = true;
            switchClarity(value, a);
        }

        @Override
        public void onChannelsSelected(ArrayList<ChannelInfo> list, int mode, String a) {
            LiveViewLayout.this.startPlayList(list, mode, a);
        }

        @Override
        public void onFishEyeDismissed() {
            if (videoManager != null) {
                // Closing the fish-eye panel ends zoom and cruise on the selected window and turns
                // its touch handling back off.
                VideoView selectedVideo = videoManager.getSelectedView();
                if (selectedVideo != null) {
                    selectedVideo.endZoom();
                    selectedVideo.endCruise();
                    selectedVideo.setTouchState(false);
                }
            }
        }

        @Override
        public void onTalkStateChanged(ServerBase serverBase, int windowIndex, boolean state) {
            if (videoManager != null) {
                videoManager.setTalkState(serverBase, windowIndex, state);
            }
        }

        @Override
        public void onAudioClick() {
            if (videoManager != null) {
                VideoView selectedVideo = videoManager.getSelectedView();
                if (selectedVideo != null) {
                    // The audio toggle acts on the selected window's client and player index;
                    // updateAudioSelection passes the window's opened state as the audio-enable
                    // flag.
                    updateAudioSelection(selectedVideo.getServerClient(), selectedVideo);
                }
            }
        }

        @Override
        public VideoSizeInfo getVideoSize() {
            // Copies the selected window's decoded size and laid-out size. Without a selected
            // window, the fields are left as VideoSizeInfo constructs them.
            VideoSizeInfo param = new VideoSizeInfo();
            VideoView videoView = videoManager.getSelectedView();
            if (videoView != null) {
                param.setVideoWidth(videoView.getVideoWidth());
                param.setVideoHeight(videoView.getVideoHeight());
                param.setViewWidth(videoView.getLayoutParams().width);
                param.setViewHeight(videoView.getLayoutParams().height);
            }
            return param;
        }

        @Override
        public ArrayList<ClarityItem> getRateList() {
            return getVideoEncodeInfoList();
        }

        @Override
        public void onCloseAllClick() {
            showCloseAllDialog();
        }

        @Override
        public CustomRateConfig getCurrentRate() {
            return getCustomRateConfig();
        }

        @Override
        public void onPageChanged(boolean auto) {
            LiveViewLayout.this.pageChannels(auto);
        }

        @Override
        public void onRecord() {
            toggleRecord();
        }

        // the live view's windows play live video
        @Override
        public int getVideoType() {
            return 1;
        }

        @Override
        public int getPanMode() {
            // The pan mode reported for live view is 0.
            return 0;
        }

        @Override
        public void onPresetPopupClose() {
            // Refreshes the channel list once the preset popup closes, so list marks follow any
            // change made there.
            serverListView.refreshChannelList(false);
        }

        @Override
        public void onPresetModeChanged(boolean wholeDevice) {
            // Stores the whole-device preset choice in preferences under PresetPopup.PRESET_MODE,
            // so it is kept until changed again.
            PrefsReader.putBoolean(PresetPopup.PRESET_MODE, wholeDevice);
        }
    };
    // Messages from device callbacks and timers are dispatched here by code, so toasts and view
    // changes happen in handleMessage instead of the posting thread. The posters include onPause,
    // onConnectionBroken, onNotify, onRecordEnd and startPlayList. The handler is a WeakHandler
    // with a separate callback object.
    public Handler handler = new WeakHandler(new WeakHandler.Callback() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Posted by onPause; stops audio, talk and every channel while keeping window
                // bindings.
                case 1023:
                    LiveViewLayout.this.stopPreview(false);
                    break;
                // Posted by onConnectionBroken when the device is still known: the window keeps
                // its binding but shows the logged-out state, and its encode list is cleared. A
                // selected window also clears the record button.
                case 1026: {
                    VideoView videoView = (VideoView) msg.obj;
                    if (videoView == null) {
                        break;
                    }
                    if (videoView.getSelectState()) {
                        setRecordViewSelected(false);
                    }
                    videoView.clearEncodeInfos();
                    videoView.showLoggedOut(true);
                    break;
                }
                // Posted when the window's device no longer exists, by onConnectionBroken or
                // cleanupInvalidDevices. The window is unbound through unbindRemovedWindow instead
                // of showing a logged-out state.
                case 1027: {
                    VideoView videoView = (VideoView) msg.obj;
                    if (videoView == null) {
                        break;
                    }
                    if (videoView.getSelectState()) {
                        setRecordViewSelected(false);
                    }
                    videoManager.unbindRemovedWindow(videoView);
                    break;
                }
                // Carries the unlock or share result: obj is the success flag and arg1 the error
                // code that showShareResult turns into a toast.
                case 1028:
                    showShareResult((Boolean) msg.obj, msg.arg1);
                    break;
                // Posted for notify code 2 with the client in obj; every channel of that client
                // gets its decode mode chosen again.
                case 36864:
                    applyChannelModes((ServerBase) msg.obj);
                    break;
                // Posted by onDecodeOverload, at most once per ten seconds, to lower the selected
                // window's stream.
                case 36877:
                    adjustEncodeInfo();
                    break;
                // Arrives 50 ms after releaseAllResources has stopped the channels, and finishes
                // the release by unbinding the windows.
                case 65538:
                    LiveViewLayout.this.releaseAllResource();
                    break;
                // 65540 carries the channel list in obj and the layout in arg1. Layout 2 calls
                // selectFirstWindow() before the list is played.
                case 65540: {
                    // A pending two-finger zoom on the selected window is ended first. The two log
                    // lines below only record whether a selected window exists.
                    if (videoManager != null && !videoManager.endSelectedZoom()) {
                        VideoView videoView = videoManager.getSelectedView();
                        if (videoView == null) {
                            Log.i("LiveViewLayout", "GetSelectPlayer is null");
                        } else {
                            Log.i("LiveViewLayout", "videoview.getIfScaleWithTwoFingers() = " + videoView.getIfScaleWithTwoFingers());
                        }
                    }
                    ArrayList<ChannelInfo> list = (ArrayList<ChannelInfo>) msg.obj;
                    int mode = msg.arg1;
                    if (mode == 2 && videoManager != null) {
                        videoManager.selectFirstWindow();
                    }
                    playChannelList(list, false, mode);
                    break;
                }
                // Posted by startPlayList when the list is null or empty. arg1 is the window count
                // and obj the server address whose default channel fills those windows.
                case 65541: {
                    int count = msg.arg1;
                    String serverAddress = (String) msg.obj;
                    fillWindowsWithDevice(serverAddress, count);
                    break;
                }
                // Selects the device carried in obj, and the selected window's channel, in the
                // server list. Posts without a device in obj do nothing here.
                case 65544: {
                    DeviceInfo2 deviceItem = (DeviceInfo2) msg.obj;
                    if (serverListView != null && deviceItem != null) {
                        serverListView.selectDeviceChannel(deviceItem.getServerName(), deviceItem.getDataId(), getSelectChannelIndex());
                    }
                    break;
                }
                // Posted by onChannelState with the server address in obj.
                case 65546:
                    refreshSelectedByAddress((String) msg.obj);
                    break;
                // Posted by onRecordEnd with the result in obj. An empty result shows the
                // NO_Use_Tip2 toast. A non-empty result shows the stop tip only when the window
                // has a picture and no channel switch is in progress.
                case 65547: {
                    setRecordViewSelected(false);
                    VideoView videoView = videoManager.getSelectedView();
                    if (msg.obj != null && !StringUtils.isEmpty(msg.obj.toString())) {
                        if (videoView != null && videoView.hasPicture() && !recordingPending) {
                            ToastUtils.show(LiveViewLayout.this.getResources().getString(R.string.LiveView_Record_Stop_Tips));
                        }
                    } else {
                        ToastUtils.show(LiveViewLayout.this.getResources().getString(R.string.NO_Use_Tip2));
                    }
                    if (recordingPending) {
                        recordingPending = false;
                        break;
                    }
                    videoView.refreshAfterRecord();
                    break;
                }
                // Posted for notify code 11. With no window passed, updateAudioSelection calls
                // toggleAudio with enable false for the current audio client, and then the
                // no-audio-permission toast appears.
                case 65549:
                    updateAudioSelection(LiveAudioManager.getInstance().getAudioClient(), null);
                    ToastUtils.show(LiveViewLayout.this.getResources().getString(R.string.Live_View_No_Audio_Author));
                    break;
                // arg1 is the 0-based channel offset from the notify code and obj the address;
                // closeChannel matches it against player index arg1 + 1.
                case 65555:
                    closeChannel((String) msg.obj, msg.arg1);
                    break;
                case 65557:
                    // Re-shows the popup contents for the selected window, but only in portrait,
                    // where the popup is anchored under the title bar, and only while it is
                    // showing.
                    if (LiveViewLayout.this.getResources().getConfiguration().orientation != 2 && renderOptions.isPopupShowing()) {
                        LiveViewLayout.this.onWindowSelected(videoManager.getSelectedView(), false);
                    }
                    break;
                case 65559:
                    ToastUtils.show(LiveViewLayout.this.getResources().getString(R.string.LiveView_Mobile_Adaption_Not_Open));
                    break;
                // A notify code in the 8961 range produces a toast only in a one-window layout.
                case 65561:
                    if (videoManager.getSplitCount() == 1) {
                        ToastUtils.show(LiveViewLayout.this.getResources().getString(R.string.LiveView_Mobile_Adaption_Not_Support));
                    }
                    break;
                case 65572:
                    // Shows No_Support once after a resolution change, unless onVideoFormat
                    // cleared the flag first.
                    if (noSupportPending) {
                        ToastUtils.show(LiveViewLayout.this.getResources().getString(R.string.No_Support));
                        noSupportPending = false;
                    }
                    break;
                default:
                    break;
            }
        }
    });

    public LiveViewLayout(Context context) {
        this(context, null);
    }

    public LiveViewLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LiveViewLayout(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    // Field initializers, including handler and menuCallback, run before this body, so initLayout
    // can wire them. The context must be a MainViewActivity, otherwise the cast throws
    // ClassCastException.
    public LiveViewLayout(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        this.context = context;
        mainActivity = (MainViewActivity) context;
        initLayout();
    }

    // Builds the custom frame-rate and bitrate choices from the selected view's current entry.
    // Without a selected view or entry the returned config is empty. Frame rates run 1..maxFrameRate, so maxFrameRate =
    // 25 yields "1fps" to "25fps".
    private CustomRateConfig getCustomRateConfig() {
        CustomRateConfig configVo = new CustomRateConfig();
        VideoView videoView = videoManager.getSelectedView();
        if (videoView == null) {
            return configVo;
        }
        // The config is built from the window's current encode entry, not from the list of encode
        // options.
        VideoEncodeInfo encodeInfo = videoView.getEncodeInfo();
        if (encodeInfo == null) {
            return configVo;
        }
        int deviceType = videoView.getEncodeDeviceType();
        ArrayList frameRateItems = new ArrayList<>();
        for (int i = 0; i < encodeInfo.maxFrameRate; i++) {
            ComboBaseItem frameRateItem = new ComboItem();
            frameRateItem.iItemString = (i + 1) + "fps";
            frameRateItem.iItemValue = (i + 1);
            frameRateItems.add(frameRateItem);
        }
        // The resolution bytes are cut at the first zero byte and uppercased, so the result looks
        // like "1280X720".
        byte[] resolutionBytes = trimNullBytes(encodeInfo.resolution);
        String resolutionStr = new String(resolutionBytes).trim().toUpperCase();
        ArrayList bitrateItems = new ArrayList<>();
        // a non-zero bitrate after a zero entry marks a custom bitrate table starting at index 6
        boolean isCustomMode = false;
        boolean hasCustomBitrates = false;
        int[] bitrates = encodeInfo.bitrates;
        for (int bitrateValue : bitrates) {
            if (isCustomMode && bitrateValue > 0) {
                hasCustomBitrates = true;
            }
            if (bitrateValue == 0) {
                isCustomMode = true;
            }
        }
        // For example, bitrates = {256, 512, 1024, 0, 0, 0, 128, 384, 0}. On a type 1 device this lists
        // 128 and 384 from index 6. Other types list 256, 512 and 1024. Either way the list stops
        // at the first zero after the start.
        int start = 0;
        if (deviceType == 1 && hasCustomBitrates) {
            start = 6;
        }
        // The loop is also bounded by the array length, so a table without any zero stops at its
        // end.
        for (int i = start; i < encodeInfo.bitrates.length && encodeInfo.bitrates[i] != 0; i++) {
            ComboBaseItem bitrateItem = new ComboItem();
            bitrateItem.iItemString = encodeInfo.bitrates[i] + "Kbps";
            bitrateItem.iItemValue = encodeInfo.bitrates[i];
            bitrateItems.add(bitrateItem);
        }
        configVo.setFrameRates(frameRateItems);
        configVo.setResolution(resolutionStr);
        configVo.setFrameRate(encodeInfo.frameRate);
        configVo.setBitrates(bitrateItems);
        // frameRate and bitrate are the values currently applied, which the custom dialog uses as
        // its preselected items.
        configVo.setBitrate(encodeInfo.bitrate);
        return configVo;
    }

    // Returns the fish-eye type reported by the selected window's client for its player index, or
    // 0 when no window or client is present. Callers act on types 1 and 2.
    private int getFishEyeType() {
        VideoView videoView = videoManager.getSelectedView();
        if (videoView != null && videoView.getServerClient() != null) {
            return videoView.getServerClient().getFishEyeType(videoView.getPlayerIndex());
        }
        return 0;
    }

    // Returns the selected window's 1-based player index, or -1 when there is no manager or
    // selection. The server list uses it to highlight a channel.
    private int getSelectChannelIndex() {
        if (videoManager != null) {
            VideoView videoView = videoManager.getSelectedView();
            if (videoView != null) {
                return videoView.getPlayerIndex();
            }
        }
        return -1;
    }

    private int getServerListHeight() {
        if (serverListView != null) {
            return serverListView.getHeight();
        }
        return 0;
    }

    // Builds the clarity menu for the selected window, which must exist because it is read without
    // a check. With encode entries and a server type other than 13, there is one item per entry,
    // labelled by formatClarityName and ordered by fillClarityNames. A very-clear item follows,
    // then a custom item when the window has a current encode entry. Otherwise there are just a
    // low item and a very-clear item, and the checked one follows GlobalUnit.useMainStream.
    private ArrayList<ClarityItem> getVideoEncodeInfoList() {
        ArrayList<ClarityItem> videoClarityList = new ArrayList<>();
        VideoView videoView = videoManager.getSelectedView();
        ArrayList<VideoEncodeInfo> clarityList = videoView.getVideoEncodeInfoList();
        if (clarityList.size() != 0 && (videoView.getServerClient() == null || videoView.getServerClient().getServerType() != 13)) {
            int matchIndex = 0;
            VideoView selectedVideo = videoManager.getSelectedView();
            if (selectedVideo != null) {
                // The entry that best matches the decoded size, from pickEncodeInfo, decides which
                // option is checked. Under main stream no entry is checked, because the very-clear
                // item is.
                VideoEncodeInfo selectedEncodeInfo = pickEncodeInfo(selectedVideo);
                String encodeText = selectedEncodeInfo != null
                        ? new String(trimNullBytes(selectedEncodeInfo.resolution)).trim().toUpperCase() : "";
                for (VideoEncodeInfo clarity : clarityList) {
                    if (clarity == null) {
                        continue;
                    }
                    byte[] resolutionBytes = trimNullBytes(clarity.resolution);
                    String optionText = new String(resolutionBytes).trim().toUpperCase();
                    ClarityItem videoClarityVo = new ClarityItem();
                    videoClarityVo.m_strServerName = formatClarityName(optionText, videoClarityVo);
                    if (optionText.equals(encodeText) && !GlobalUnit.useMainStream) {
                        videoClarityVo.m_bCheckState = true;
                        encodeIndex = matchIndex;
                    }
                    matchIndex++;
                    videoClarityList.add(videoClarityVo);
                }
                fillClarityNames(videoClarityList);
            }
            ClarityItem veryClearClarity = new ClarityItem();
            veryClearClarity.m_strServerName = getResources().getString(R.string.LiveView_Very_Clear);
            // For example, with three entries the very-clear item sits at position 3. After
            // switchClarity has stored 3 in encodeIndex, this check marks it again when the menu
            // is rebuilt.
            if (GlobalUnit.useMainStream || encodeIndex == clarityList.size()) {
                veryClearClarity.m_bCheckState = true;
                encodeIndex = clarityList.size();
            }
            videoClarityList.add(veryClearClarity);
            // The custom item needs a current encode entry, because getCustomRateConfig builds its
            // choices from that entry.
            if (videoManager == null || videoManager.getSelectedView().getEncodeInfo() != null) {
                ClarityItem customClarity = new ClarityItem();
                customClarity.m_strServerName = getResources().getString(R.string.LiveView_Clarity_Custom);
                videoClarityList.add(customClarity);
            }
        } else {
            // In the fallback, encodeIndex 0 is the low item and 1 is very clear, following
            // GlobalUnit.useMainStream.
            encodeIndex = 0;
            if (GlobalUnit.useMainStream) {
                encodeIndex = 1;
            }

            ClarityItem lowClarity = new ClarityItem();
            lowClarity.m_strServerName = this.getResources().getString(R.string.LiveView_Low_Clearance);
            if (encodeIndex == 0) {
                lowClarity.m_bCheckState = true;
            }
            videoClarityList.add(lowClarity);

            ClarityItem veryClearClarity = new ClarityItem();
            veryClearClarity.m_strServerName = this.getResources().getString(R.string.LiveView_Very_Clear);
            if (encodeIndex == 1) {
                veryClearClarity.m_bCheckState = true;
            }
            videoClarityList.add(veryClearClarity);
        }
        return videoClarityList;
    }

    private void onMenuButtonClick(View view) {
        // Opens the side menu under the title bar and shows the highlighted menu icon.
        updateTitleBarIcon();
    }

    private void onDeviceListButtonClick(View view) {
        // Closes the side menu and releases all channels before the device list opens, since the
        // live windows stop while it is shown.
        dismissSidePanel();
        releaseAllResources();
        if (this.mainActivity != null) {
            this.mainActivity.openDeviceList(false);
        }
    }

    private void setRecordSelectByVideoView(VideoView videoView) {
        if (videoView == null)
            return;
        setRecordViewSelected(videoView.getRecordState());
    }

    // Keeps the record button state the same in both popups. landMenu is created together with
    // renderOptions in initLayout, so only renderOptions is tested.
    private void setRecordViewSelected(boolean state) {
        if (this.renderOptions != null) {
            this.renderOptions.setRecordSelected(state);
            this.landMenu.setRecordSelected(state);
        }
    }

    private void onCloudStorageButtonClick(View view) {
        openCloudStorage();
    }

    private void onQuickPanelClick(View view) {
        // Opens the quick panel anchored on the title bar.
        if (quickPanel != null) {
            quickPanel.open(mainActivity, titleBar);
        }
    }

    private void onPanelListClick(View view) {
        PanelListHelper.open(context, true);
    }

    @Override
    public void applyPlayState(boolean isAudio, boolean isRecord, int streamType, boolean isInterphone) {
        if (mainActivity != null) {
            mainActivity.applyPlayState(isAudio, isRecord, streamType, isInterphone);
        }
    }

    // Applies a clarity menu choice. The very-clear label is recognised by its resource string,
    // not by index. Choosing it sets GlobalUnit.useMainStream and restarts the stream. Choosing any other item
    // clears the flag first (restarting if it was set) and then requests that entry.
    public final void switchClarity(int selectIndex, String bigClarity) {
        if (videoManager != null) {
            videoManager.endSelectedZoom();
        }
        VideoView selectedVideo = videoManager.getSelectedView();
        if (videoManager != null) {
            videoManager.getSelectedView();
        }
        if (selectedVideo == null) {
            return;
        }

        // Without encode entries there is no table to pick from, so any choice just toggles
        // between the main stream and the sub stream.
        ArrayList<VideoEncodeInfo> videoEncodeInfoList = selectedVideo.getVideoEncodeInfoList();
        if (videoEncodeInfoList.size() == 0) {
            toggleCodeStream();
        } else if (bigClarity.equals(getResources().getString(R.string.LiveView_Very_Clear))) {
            // Nothing is restarted when the main stream is already on.
            if (videoManager != null && !GlobalUnit.useMainStream) {
                GlobalUnit.useMainStream = true;
                startRequestLive(selectedVideo.getServerName(), selectedVideo.getServerClient(), selectedVideo.getPlayerIndex(), selectedVideo, selectedVideo.getServerAddress(), true);
                selectedVideo.setVideoEncodeInfoList(videoEncodeInfoList);
            }
        } else {
            try {
                if (GlobalUnit.useMainStream) {
                    GlobalUnit.useMainStream = false;
                    startRequestLive(selectedVideo.getServerName(), selectedVideo.getServerClient(), selectedVideo.getPlayerIndex(), selectedVideo, selectedVideo.getServerAddress(), true);
                }

                selectedVideo.setVideoEncodeInfoList(videoEncodeInfoList);
                // useMainStream was cleared just above, so sendEncodeInfoRequest isn't skipped. It
                // gets the 0-based channel, which it compares with the selected window's player
                // index minus one.
                sendEncodeInfoRequest(selectedVideo.getServerAddress(), selectedVideo.getPlayerIndex() - 1, selectIndex, false);
            } catch (IOException pE) {
                pE.printStackTrace();
            }
        }
        // The stream choice is written with commit() to preferences named after the app, under
        // "CodeStreamType", so it is on storage before the method returns.
        SharedPreferences preferences = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("CodeStreamType", GlobalUnit.useMainStream);
        editor.commit();
        // The clicked position is stored even for very-clear. For example, picking the very-clear
        // item of a three-entry list stores 3, which getVideoEncodeInfoList reads as the
        // very-clear position.
        encodeIndex = selectIndex;
    }

    public void onConfigChanged(Configuration newConfig) {
        boolean showLandScape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        Log.i(logTag, "config.orientation=" + newConfig.orientation + "  ==Configuration.ORIENTATION_LANDSCAPE: " + showLandScape);
        // Popups and zoom are reset before the layout switches, so nothing stays anchored to the
        // old orientation's geometry.
        resetState();
        updateLayout(showLandScape);
    }

    // Reapplies render settings after a fish-eye change. Windows without a client, or whose getFishEyeType()
    // value is 0, are skipped. With isForce every remaining window is updated, otherwise only
    // those at serverAddress.
    public final void refreshRenderModes(String serverAddress, boolean isForce) {
        if (videoManager == null) {
            return;
        }
        if (serverAddress == null) {
            return;
        }
        // When one window is shown alone, the loop runs once on the selected window, the one
        // actually on screen.
        boolean isSingleDecode = videoManager.isShownAlone();
        int videoViewSize = isSingleDecode ? 1 : videoManager.getSplitCount();
        for (int i = 0; i < videoViewSize; i++) {
            VideoView videoView = videoManager.getVideoView(i);
            if (isSingleDecode) {
                videoView = videoManager.getSelectedView();
            }
            if (videoView == null
                    || videoView.getServerClient() == null
                    || videoView.getServerClient().getFishEyeType(videoView.getPlayerIndex()) == 0) {
                continue;
            }
            if (isForce || videoView.getServerAddress().equals(serverAddress)) {
                // A window still in plain model 0 takes its default from getFishEyeType, which
                // reads the selected window. Type 2 keeps the plain view with cruise deselected,
                // and type 1 switches to mode 1 with cruise.
                if (videoView.getRenderModel() == 0) {
                    if (getFishEyeType() == 2) {
                        renderOptions.setFishEyeMode(0);
                        renderOptions.setFishEyeSelected(false);
                    } else if (getFishEyeType() == 1) {
                        renderOptions.setFishEyeMode(1);
                        renderOptions.setFishEyeSelected(true);
                        videoView.setRenderModel(renderOptions.getFishEyeMode());
                        videoView.setAutoCruise(renderOptions.isFishEyeActive());
                    }
                } else if (videoView.getSelectState()) {
                    videoView.setRenderModel(renderOptions.getFishEyeMode());
                    videoView.setAutoCruise(renderOptions.isFishEyeActive());
                }
            }
        }

        // The popup is refreshed through message 65557 once the loop has finished.
        handler.sendEmptyMessage(65557);
    }

    @Override
    public void onUnlockByAdmin(boolean result, int errorCode) {
        AppLog.d(logTag, "RequestManualUnlockingResult bSucceed:" + result + " errorCode:" + errorCode);
        // The result is handed to the handler, so the toast from showShareResult is shown from
        // handleMessage.
        Message message = handler.obtainMessage();
        message.what = 1028;
        message.arg1 = errorCode;
        message.obj = result;
        handler.sendMessage(message);
    }

    // Runs on the handler thread. When isShownAlone() is true the loop runs once on the view from getSelectedView(). An
    // online channel is requested again; an offline one is closed and cleared.
    public final void onChannelStateChanged(boolean bOnLine, String strAddress, int iChannel) {
        if (videoManager == null) return;

        // The window scan is posted to the handler, so it runs after any window changes already
        // queued there.
        handler.post(new Runnable() {
            @Override
            public void run() {
                int iPlayerCount = videoManager.getSplitCount();
                boolean bDecHD = videoManager.isShownAlone();
                if (bDecHD)
                    iPlayerCount = 1;

                for (int i = 0; i < iPlayerCount; i++) {
                    VideoView videoView = videoManager.getVideoView(i);
                    if (bDecHD) videoView = videoManager.getSelectedView();
                    if (videoView != null && videoView.getServerClient() != null
                            && videoView.getServerAddress().equals(strAddress)
                            && videoView.getPlayerIndex() == iChannel) {
                        AppLog.d(logTag, "channelStateChanged address = " + strAddress + ", iChannel = " + iChannel + ", online = " + bOnLine);
                        if (bOnLine) {
                            // An online channel is requested again on the same window, subject to
                            // the authorization mask in requestVideoStream.
                            requestVideoStream(videoView.getServerClient(), videoView, iChannel);
                        } else {
                            stopLiveChannel(videoView, videoView.getServerClient(), iChannel, true);
                            videoView.showOffline();
                            videoView.clearStatus();
                            videoView.closeStream();
                            // Any active talk is stopped at once, even if it belongs to another
                            // window.
                            stopTalkIfNeeded(true);
                        }
                    }
                }
            }
        });
    }

    public void updateServerListDevice(ServerBase serverClient, DeviceInfo2 device, int iCode) {
        if (serverListView != null) {
            // Passes the login result to the server list so it can update that device's row.
            serverListView.handleLoginResult(serverClient, device, iCode);
        }
    }

    // Landscape layout: title bar, list and operate bar are hidden and the video area goes full
    // screen.
    public final void hideControls() {
        if (titleBar != null) {
            titleBar.setVisibility(GONE);
        }

        if (videoManager != null) {
            videoManager.setFullScreen(true);
        }

        if (serverListView != null) {
            serverListView.setVisibility(GONE);
        }

        if (operateBar != null) {
            operateBar.setVisibility(GONE);
        }
    }

    // Ends a talk session whose channel no longer has a window. It returns early unless a talk
    // device with a session exists and both talking flags are set. stopNow stops at once.
    // Otherwise talk stops only when no window shows the talk address and channel. For example,
    // talking on channel 3 of a device while a window still plays channel 3 keeps the talk.
    public final void stopTalkIfNeeded(boolean stopNow) {
        DeviceInfo2 talkPermissionDevice = ChannelControl.getInstance().getTalkDevice();
        boolean isTalking = ChannelControl.getInstance().isTalking();
        boolean isTalk = ChannelControl.getInstance().isChannelTalking();
        if (videoManager == null || talkPermissionDevice == null || talkPermissionDevice.getSession() == null || !isTalking || !isTalk) {
            return;
        }
        if (stopNow) {
            ChannelControl.getInstance().stop();
            return;
        }
        int playerCount = videoManager.getSplitCount();
        for (int k = 0; k < playerCount; k++) {
            VideoView videoView = videoManager.getVideoView(k);
            if (videoView.getServerAddress().equals(talkPermissionDevice.getSession().getCurrentAddress())
                    && videoView.getPlayerIndex() == talkPermissionDevice.getSession().talkChannel) {
                return;
            }
        }
        ChannelControl.getInstance().stop();
    }

    public final void openCloudStorage() {
        // A logged-in user goes to cloud storage with the selected window's address and request
        // code 3, so a window must be selected. Other users go to one of three login pages, chosen
        // by GlobalUnit.isChannelDirty and the stored login type.
        if (PrefsReader.getBoolean("isLogin", false)) {
            ARouter.getInstance().build("/home/CloudStorageActivity").withBoolean("skipInterceptor", false)
                    .withString("CloudVideoKEYADDRESS", videoManager.getSelectedView().getServerAddress())
                    .navigation(MainViewActivity.instance, 3);
        } else if (GlobalUnit.isChannelDirty) {
            ARouter.getInstance().build("/login/IT20WebLoginActivity").withBoolean("skipInterceptor", true).navigation(MainViewActivity.instance);
        } else if (PrefsReader.getInt("loginType") == 1) {
            ARouter.getInstance().build("/login/LoginByPhoneActivity").withBoolean("skipInterceptor", true).navigation(MainViewActivity.instance, 3);
        } else {
            ARouter.getInstance().build("/login/LoginByMailActivity").withBoolean("skipInterceptor", true).navigation(MainViewActivity.instance, 3);
        }
        // Channels are released whichever page was opened.
        releaseAllResources();
    }

    public final void updateLayout(boolean bLandscape) {
        Log.i(logTag, "UpdateLayout bLandscape:" + bLandscape);
        if (videoManager != null) {
            // Any zoom is ended and the list's popups are hidden before the controls are shown or
            // hidden.
            videoManager.endSelectedZoom();
        }

        if (this.serverListView != null) {
            this.serverListView.hidePopups();
        }

        if (bLandscape) {
            hideControls();
        } else {
            showControls();
        }
        // A window shown alone is laid out again for the new size.
        if (this.videoManager.isShownAlone()) {
            resetDecodeDisplay();
        }
    }

    @Override
    public void releaseResources() {
        releaseAllResources();
    }

    public final boolean isFavoriteEmpty(boolean isSingleDevice) {
        // Asks FavoriteManager whether any favorite channel exists, for the single-device or
        // multi-device case.
        return FavoriteManager.INSTANCE.hasNoChannels(isSingleDevice);
    }

    public void refreshServerListDevice(DeviceInfo2 device, int iCode) {
        if (serverListView != null) {
            // Passes the device state change to the server list.
            serverListView.onDeviceStateChanged(device, iCode);
        }
    }

    // Binds the first iCount windows to the device's l() channel and address. serverAddress is
    // looked up through DeviceManager.INSTANCE.getDevice.
    public final void fillWindowsWithDevice(String serverAddress, int iCount) {
        DeviceInfo2 deviceInfo = DeviceManager.INSTANCE.getDevice(serverAddress, true);
        if (deviceInfo != null)
            for (int i = 0; i < iCount; i++) {
                VideoView videoView = videoManager.getVideoView(i);
                if (videoView != null) {
                    videoView.setPlayerIndex(deviceInfo.getChannel());
                    videoView.setServerAddress(deviceInfo.getServerAddress());
                    videoView.setServerName(deviceInfo.getServerName());
                }
            }
        // The video menu is refreshed even when the address matched no device.
        renderOptions.updateVideoMenu();
    }

    // The same DefenseManager.INSTANCE.checkProtectSwitch result codes gate navigation to the defense settings page.
    @Override
    public void openProtectSetting(String strServerAddress) {
        if (TextUtils.isEmpty(strServerAddress)) {
            return;
        }
        int result = DefenseManager.INSTANCE.checkProtectSwitch(strServerAddress);
        if (result == -1) {
            ToastUtils.show(context.getString(R.string.VideoView_Info_No_Data));
            return;
        }
        if (result == -2) {
            ToastUtils.show(context.getString(R.string.ErrorCode_Code_Error_Param));
            return;
        }
        if (result == -3) {
            ToastUtils.show(context.getString(R.string.Alarm_Clear_No_Remote_Control_Authority));
            return;
        }
        if (result == -4) {
            ToastUtils.show(context.getString(R.string.Configure_No_Authority));
            return;
        }
        // Popups and channels are released before the defense settings page opens with request
        // code 1.
        dismissSidePanel();
        releaseAllResources();
        ARouter.getInstance().build("/home/DevDefenseCfgAct").withBoolean("skipInterceptor", true)
                .withString("DefenseDetailItemDevId", strServerAddress)
                .navigation(MainViewActivity.instance, 1);
    }

    @Override
    public void onDeviceData(int iReplyIndex, byte[] byReplyInfo, int iInfoLen) {
        AppLog.d(logTag, "ReplyDeviceData iReplyIndex:" + iReplyIndex);
        // The reply index is used as the fish-eye mode, applied to the popup on the UI thread.
        ThreadUtils.runOnUi(new Runnable() {
            @Override
            public void run() {
                setFishEyeMode(iReplyIndex);
            }
        });
    }

    public void applyVideoMatrix(float[] matrixValues) {
        // Applies a zoom matrix to the selected window; nothing happens without one.
        if (videoManager == null) {
            return;
        }
        VideoView videoView = videoManager.getSelectedView();
        if (videoView == null) {
            return;
        }
        videoView.setZoom(matrixValues);
    }

    // Portrait layout. The cloud icon is shown only when cloud is enabled and the stored isLogin
    // flag is set, and the list's page views are refreshed.
    public final void showControls() {
        if (titleBar != null) {
            titleBar.setVisibility(VISIBLE);
            titleBar.setRightShown(true);
            if (GlobalUnit.isCloudEnabled && PrefsReader.getBoolean("isLogin", false)) {
                titleBar.setCloudShown(true);
            } else {
                titleBar.setCloudShown(false);
            }
        }

        if (videoManager != null) {
            videoManager.setFullScreen(false);
        }

        if (serverListView != null) {
            serverListView.setVisibility(VISIBLE);
            serverListView.refreshPageViews();
        }

        if (operateBar != null) {
            operateBar.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onPageChanged(int iReplyIndex, String replyStr, String replyInfo) {
        // Only the "ProtectView" page acts. Its info string is the address whose protection state
        // is requested.
        if (TextUtils.isEmpty(replyStr) || TextUtils.isEmpty(replyInfo)) {
            return;
        }
        Log.i(logTag, "onPageChange position:" + iReplyIndex);

        if (replyStr.equals("ProtectView")) {
            mainActivity.showLoadingDialog();
            int result = DefenseManager.INSTANCE.requestProtectState(replyInfo);
            // Error codes -1 to -3 close the loading dialog. Any other result leaves it open;
            // onDisarmInfo and onDisarmSet are the methods in this class that dismiss it.
            if (result == -1) {
                mainActivity.dismissLoadingDialog();
                ToastUtils.show(context.getString(R.string.MediaPlayer_OffLine));
            } else if (result == -2) {
                mainActivity.dismissLoadingDialog();
                ToastUtils.show(context.getString(R.string.Scan_QRCode_Tip));
            } else if (result == -3) {
                mainActivity.dismissLoadingDialog();
            }
        }
    }

    @Override
    public void onPositionInfo(String serverAddr, int iPlayerIndex, String strPosInfo, int iNO) {
        AppLog.d(logTag, "onPosInfo address: iChannel:" + iPlayerIndex + " posInfo:" + strPosInfo + " streamID:" + iNO);
        // Position info for streams other than 0 is ignored, matching onVideoData, which also
        // forwards only stream 0.
        if (iNO != 0) {
            return;
        }

        if (videoManager != null) {
            videoManager.setPtzPosition(serverAddr, iPlayerIndex, strPosInfo);
        }
    }

    public final int favoritePlayingIndex() {
        // Index of the favorite group FavoriteManager records as playing.
        return FavoriteManager.INSTANCE.getPlayingIndex();
    }

    public final void setFishEyeMode(int mode) {
        // Only the popup's mode changes here; no window is touched.
        renderOptions.setFishEyeMode(mode);
    }

    public void refreshServerListSelection(boolean isRefreshList) {
        // Reloads the list's device data; with isRefreshList the selection is cleared by passing
        // empty names.
        if (serverListView != null) {
            serverListView.refreshDeviceData();
            if (isRefreshList) {
                serverListView.selectDevice("", "");
            }
        }
    }

    // Returns -1 when no window is bound; otherwise it defers to FavoriteManager.INSTANCE.findPlayingGroup.
    public final int findFavoriteIndex(boolean searchNext) {
        // The recorded playing index is cleared before the search.
        resetFavorites();
        ArrayList<ChannelInfo> allInfoList = getChannelInfos("");
        if (allInfoList.size() == 0) {
            return -1;
        }
        return FavoriteManager.INSTANCE.findPlayingGroup(allInfoList, searchNext);
    }

    public void onShow() {
        // Marks the view as shown so onPause saves channels, then refreshes the login icon and
        // hides the soft keyboard.
        if (!started) {
            started = true;
        }
        updateTitleBarLoginState();
        KeyboardUtils.hideSoftInput(mainActivity);
    }

    public final void applyChannelModes(ServerBase serverClient) {
        // Runs applyChannelMode for every 0-based channel position of the client; a null client
        // does nothing.
        if (serverClient == null) {
            return;
        }
        int channelCount = serverClient.getChannelCount();
        for (int i = 0; i < channelCount; i++) {
            applyChannelMode(serverClient, i);
        }
    }

    @Override
    public void onChannelClosed(VideoView videoView, ServerBase serverClient, int newPlayerIndex) {
        // Stops the channel, then ends IPC talk on it when the window had talk on, and disables
        // the motion view.
        stopLiveChannel(videoView, serverClient, newPlayerIndex, true);
        if (videoView.getIPCTalkState()) {
            ChannelControl.getInstance().endChannelTalk(getDeviceByDataId(videoView.getCurDevDataId(), Boolean.FALSE), true, videoView.getPlayerIndex());
        }

        if (mainActivity != null) {
            mainActivity.enableMotionView(false);
        }
    }

    @Override
    public void onEncodeInfo(byte[] byReplyInfo, int iInfoLen, int iChannelIndex, ServerBase serverClient) {
        Log.i(logTag, "ReplyChannelVideoEncodeInfo");
        // Replies for iChannelIndex 1 or 2 are dropped before any parsing.
        if (iChannelIndex == 1 || iChannelIndex == 2) {
            return;
        }
        if (videoManager == null) {
            return;
        }
        if (byReplyInfo == null || iInfoLen == 0) {
            return;
        }
        try {
            ArrayList<VideoEncodeInfo> encodeInfoList = new ArrayList<>();
            EncodeInfoHeader replyHeader;
            // The reply is a header followed by fixed-size records. For most types the record
            // count comes from the array length, for types 10 and 11 from iInfoLen. For example, a
            // reply of header size plus three record sizes yields three records; a trailing
            // partial record is ignored by the integer division.
            if (serverClient.getServerType() != 10 && serverClient.getServerType() != 11) {
                int iStartIndex = EncodeInfoHeader.size();
                int iVideoEncodeInfoLen = VideoEncodeInfo.size();
                int count = (byReplyInfo.length - iStartIndex) / iVideoEncodeInfoLen;
                replyHeader = EncodeInfoHeader.parse(byReplyInfo, 0);
                // A header with recordSize == 0 clears the window's list and stops. The list is set to
                // null, not emptied.
                if (replyHeader.recordSize == 0) {
                    VideoView videoView = videoManager.findWindow(serverClient.currentAddress, replyHeader.channel + 1);
                    if (videoView != null) {
                        videoView.setVideoEncodeInfoList(null);
                    }
                    return;
                }
                for (int i = 0; i < count; i++) {
                    VideoEncodeInfo tmpEncodeInfo = VideoEncodeInfo.parse(byReplyInfo, iStartIndex);
                    iStartIndex += iVideoEncodeInfoLen;
                    // Records flagged device-only or not marked usable are left out of the list.
                    if (tmpEncodeInfo.deviceOnly != 1 && tmpEncodeInfo.usable == 1) {
                        encodeInfoList.add(tmpEncodeInfo);
                    }
                }
            } else {
                int count = (iInfoLen - EncodeInfoHeader.size()) / VideoEncodeInfo.size();
                replyHeader = EncodeInfoHeader.parse(byReplyInfo, 0);
                for (int i = 0; i < count; i++) {
                    encodeInfoList.add(VideoEncodeInfo.parse(byReplyInfo, EncodeInfoHeader.size() + VideoEncodeInfo.size() * i));
                }
                // For types 10 and 11 an empty parse clears the window's list, looked up by the
                // header channel without the +1 offset.
                if (encodeInfoList.size() == 0) {
                    VideoView videoView = videoManager.findWindow(serverClient.currentAddress, replyHeader.channel);
                    if (videoView != null) {
                        videoView.setVideoEncodeInfoList(null);
                    }
                    return;
                }
            }
            try {
                // sort by pixel count of the "WIDTHxHEIGHT" resolution string
                Collections.sort(encodeInfoList, new Comparator<VideoEncodeInfo>() {
                    @Override
                    public int compare(VideoEncodeInfo first, VideoEncodeInfo second) {
                        String resolution = new String(trimNullBytes(first.resolution)).trim().toUpperCase();
                        int index = resolution.indexOf("X");
                        // A resolution without an "X" compares equal to everything. A non-numeric
                        // part throws, and the catch below logs it so the unsorted list is still
                        // stored.
                        if (index == -1) {
                            return 0;
                        }
                        int width = Integer.parseInt(resolution.substring(0, index));
                        int height = Integer.parseInt(resolution.substring(index + 1));
                        String other = new String(trimNullBytes(second.resolution)).trim().toUpperCase();
                        int otherIndex = other.indexOf("X");
                        if (otherIndex == -1) {
                            return 0;
                        }
                        int otherWidth = Integer.parseInt(other.substring(0, otherIndex));
                        int otherHeight = Integer.parseInt(other.substring(otherIndex + 1));
                        return (width * height) - (otherWidth * otherHeight);
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // This is the window channel the reply belongs to. For example, header channel = 0 on a type
            // 0 device looks up channel 1, while channel = 1 on a type 10 device also looks up channel
            // 1.
            int windowChannel = serverClient.getServerType() == 10 || serverClient.getServerType() == 11 ? replyHeader.channel : replyHeader.channel + 1;
            VideoView videoView = videoManager.findWindow(serverClient.currentAddress, windowChannel);
            if (videoView == null) {
                return;
            }
            // The sorted list runs from the smallest picture to the largest, so index 0 is the
            // smallest option.
            videoView.setVideoEncodeInfoList(encodeInfoList);
            // When getSplitCount() isn't 1, the first entry after sorting (the smallest picture) goes to the
            // device through sendEncodeInfoToDevice, and the selection request below is skipped.
            if (videoManager != null && videoManager.getSplitCount() != 1) {
                sendEncodeInfoToDevice(videoView.getVideoEncodeInfoList().get(0), replyHeader.channel, serverClient);
                return;
            }
            // With the sub stream in a single window, entry 0 (the smallest) is requested and
            // marked checked. Under main stream the list is only stored.
            if (!GlobalUnit.useMainStream) {
                // The 0-based channel: types other than 10 and 11 send the header channel as it
                // is, types 10 and 11 subtract one.
                int iAreaIndex = serverClient.getServerType() != 10 && serverClient.getServerType() != 11 ? replyHeader.channel : replyHeader.channel - 1;
                sendEncodeInfoRequest(serverClient.currentAddress, iAreaIndex, 0, true);
                encodeIndex = 0;
            }
        } catch (IOException e) {
            Log.i("LiveViewLayout", "liveview.ReplyChannelVideoIncode 2 " + e.toString());
        }
    }

    // True only for one window with GlobalUnit.streamType equal to 1.
    public final boolean isSingleWindowDecode() {
        return videoManager != null && videoManager.getSplitCount() == 1 && GlobalUnit.streamType == 1;
    }

    public void clearOperateState() {
        // Clears the operate bar's pressed buttons, stops talk and resets the quick panel.
        if (operateBar != null) {
            operateBar.clearPressed();
        }
        ChannelControl.getInstance().stop();
        if (quickPanel != null) {
            quickPanel.reset();
        }
    }

    // Chooses one decode mode for a 0-based channel position from the client's bit masks, and the
    // first set mask wins. The getDecodeModeChannels(7) mask is checked second only for device types 10 and 11; for
    // other types it ranks after getDecodeModeChannels(18). positionIndex must stay below 64, because a long shift uses
    // the count mod 64. For example, position 2 tests bit value 4.
    public final void applyChannelMode(ServerBase serverClient, int positionIndex) {
        if (serverClient == null) {
            return;
        }
        long offset = 1L << positionIndex;
        if ((serverClient.getDecodeModeChannels(1) & offset) != 0L) {
            setDecodeMode(serverClient, positionIndex, 1);
        } else if ((serverClient.getDecodeModeChannels(7) & offset) != 0L && (serverClient.getServerType() == 10 || serverClient.getServerType() == 11)) {
            setDecodeMode(serverClient, positionIndex, 7);
        } else if ((serverClient.getDecodeModeChannels(3) & offset) != 0L) {
            setDecodeMode(serverClient, positionIndex, 3);
        } else if ((serverClient.getDecodeModeChannels(11) & offset) != 0L) {
            setDecodeMode(serverClient, positionIndex, 11);
        } else if ((serverClient.getDecodeModeChannels(2) & offset) != 0L) {
            setDecodeMode(serverClient, positionIndex, 2);
        } else if ((serverClient.getDecodeModeChannels(18) & offset) != 0L) {
            setDecodeMode(serverClient, positionIndex, 18);
        } else if ((serverClient.getDecodeModeChannels(7) & offset) != 0L) {
            setDecodeMode(serverClient, positionIndex, 7);
        } else if ((serverClient.getDecodeModeChannels(6) & offset) != 0L) {
            setDecodeMode(serverClient, positionIndex, 6);
        } else if ((serverClient.getDecodeModeChannels(8) & offset) != 0L) {
            setDecodeMode(serverClient, positionIndex, 8);
        } else if ((serverClient.getDecodeModeChannels(9) & offset) != 0L) {
            setDecodeMode(serverClient, positionIndex, 9);
        } else if ((serverClient.getDecodeModeChannels(17) & offset) != 0L) {
            setDecodeMode(serverClient, positionIndex, 17);
        } else if ((serverClient.getDecodeModeChannels(10) & offset) != 0L) {
            setDecodeMode(serverClient, positionIndex, 10);
        } else if ((offset & serverClient.getDecodeModeChannels(12)) != 0L) {
            setDecodeMode(serverClient, positionIndex, 12);
        } else {
            // A position with no bit set in any mask gets decode mode 0.
            setDecodeMode(serverClient, positionIndex, 0);
        }
    }

    @Override
    public void checkTalkChannel() {
        // Talk channel checks are answered by checkDeviceChannelState.
        checkDeviceChannelState();
    }

    // Sorts clarity items by pixel area, smallest first, and renames the leading low ones. The
    // count is the number of items with height below 352, and that many items from the front are
    // relabelled with an index suffix after the first. For example, 352X288 and 176X144 become
    // "<low>-CIF(176X144)" and "<low>1-CIF(352X288)", where <low> is the LiveView_Low_Clearance
    // string.
    public final void fillClarityNames(List<ClarityItem> videoClarityVoList) {
        Collections.sort(videoClarityVoList, new Comparator<ClarityItem>() {
            @Override
            public int compare(ClarityItem firstItem, ClarityItem secondItem) {
                return firstItem.m_iVideoWidth * firstItem.m_iVideoHeight - secondItem.m_iVideoWidth * secondItem.m_iVideoHeight;
            }
        });
        int lowResolutionCount = 0;
        for (ClarityItem item : videoClarityVoList) {
            if (item.m_iVideoHeight < 352) {
                lowResolutionCount++;
            }
        }
        for (int i = 0; i < lowResolutionCount; i++) {
            ClarityItem videoClarityVo = videoClarityVoList.get(i);
            String strResolution = videoClarityVo.m_iVideoWidth + "X" + videoClarityVo.m_iVideoHeight;
            String strWindow = "";
            if (i != 0) {
                strWindow = "" + i;
            }
            videoClarityVo.m_strServerName = getResources()
                    .getString(R.string.LiveView_Low_Clearance) + strWindow + "-CIF(" + strResolution + ")";
            videoClarityVoList.set(i, videoClarityVo);
        }
    }

    public void onPause() {
        if (this.videoManager != null) {
            this.videoManager.endSelectedZoom();
        }
        // The stop is posted as 1023, so it runs after this method returns. The channel list is
        // saved first, while the windows still hold their bindings.
        if (this.handler != null) {
            this.handler.sendEmptyMessage(1023);
        }
        if (this.started) {
            saveCurrentChannels();
        }
    }

    public final void resetFavorites() {
        // Forgets which favorite group is playing.
        FavoriteManager.INSTANCE.clearPlayingIndex();
    }

    @Override
    public void showSelectedWindowState(VideoView videoView) {
        if (videoView == null) {
            return;
        }
        // Syncs the audio and record buttons with the window the user just selected.
        setAudioState(videoView.getAudioState());
        setRecordViewSelected(videoView.getRecordState());
    }

    @Override
    public void onPicture(int iWidth, byte[] pImageData, int iImageLen, long lPictureSeq1, long lPictureSeq2) {
        if (videoManager != null) {
            // Passes a device picture on to the video manager.
            videoManager.onDevicePicture(iWidth, pImageData, iImageLen, lPictureSeq1, lPictureSeq2);
        }
    }

    // Handles device-level talk, where talking is set but channel talk isn't. The talk is stopped
    // when none of the playing devices has the talk session's address. It returns without action
    // in any other talk state.
    public final void checkDeviceChannelState() {
        if (videoManager == null) return;
        DeviceInfo2 talkPermissionDevice = ChannelControl.getInstance().getTalkDevice();
        boolean isTalking = ChannelControl.getInstance().isTalking();
        boolean isTalk = ChannelControl.getInstance().isChannelTalking();
        if (!isTalking || talkPermissionDevice == null || talkPermissionDevice.getSession() == null || isTalk) {
            return;
        }
        ArrayList<DeviceInfo2> playerDevices = videoManager.getPlayerDevice();
        for (int i = 0; i < playerDevices.size(); i++)
            if (playerDevices.get(i).getServerAddress().equals(talkPermissionDevice.getSession().getCurrentAddress()))
                return;
        ChannelControl.getInstance().stop();
    }

    // Despite the name, it opens the image viewer over every image found in the image directory,
    // grouped by day in the loaded order. The viewer starts at the matched image's running count
    // when currentPath is not empty, otherwise at 0. It returns false, without opening anything,
    // when no day items load.
    public final boolean saveImageToGallery(Activity _activity, String currentPath) {
        ArrayList<MediaItem> imageList = new ArrayList<MediaItem>();
        ArrayList<ImageDayItem> dayList = ImageFileUtils.loadDayItems(ImageFileUtils.getImageDir());
        if (null != dayList && dayList.size() > 0) {
            int index = 0;
            int imagePosition = 0;
            Iterator<ImageDayItem> iter1 = dayList.iterator();
            while (iter1.hasNext()) {
                ImageDayItem itemDay = iter1.next();
                for (ImageDayItem.ImageItem item : itemDay.mList) {
                    index++;
                    MediaItem imageData = new MediaItem();
                    imageData.path = item.mPath;
                    imageData.title = item.strInfo;
                    imageList.add(imageData);
                    if (currentPath.equals(item.mPath)) {
                        imagePosition = index;
                    }
                }
            }

            if (!TextUtils.isEmpty(currentPath)) {
                BigImageActivity.openImageListWithOptions(_activity, imageList, imagePosition, true);
            } else {
                BigImageActivity.openImageListWithOptions(_activity, imageList, 0, true);
            }

            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onLayoutChanged(VideoView videoView) {
        if (videoView == null) {
            return;
        }
        // With the popup open the window's menu state is refreshed. Render modes are then
        // reapplied to every fish-eye window and encode lists are requested again for the new
        // layout.
        if (renderOptions.isPopupShowing()) {
            onWindowSelected(videoView, false);
        }
        refreshRenderModes(videoView.getServerAddress(), true);
        requestEncodeInfos();
    }

    public final void closeAllChannels() {
        // Stops all channels and unbinds the windows. The layout goes back to the grid, the
        // snapshot preview is hidden, the list marks are cleared, the last device id is forgotten
        // and the popups close.
        stopAllPlaybacks(false);
        ChannelControl.getInstance().stop();
        if (videoManager != null) {
            videoManager.resetToGrid();
            videoManager.hideSnapshotPreview();
        }

        if (serverListView != null) {
            serverListView.refreshChannelList(false);
        }

        GlobalUnit.lastDeviceId = "";
        dismissRenderOptions();
    }

    // Plays the shutter sound unless the phone is in silent mode. It tries captureaudio first and
    // falls back to captureaudio1 when creation returns null.
    public final void playCaptureSound() {
        if (SoundSettings.Companion.isSilentMode()) {
            AppLog.d(logTag, "isSilentMode no audio");
            return;
        }
        if (audioPlayer == null) {
            audioPlayer = MediaPlayer.create(context, R.raw.captureaudio);
            if (audioPlayer == null) {
                audioPlayer = MediaPlayer.create(context, R.raw.captureaudio1);
            }
            if (audioPlayer != null) {
                audioPlayer.start();
            }
        } else {
            try {
                audioPlayer.start();
            } catch (IllegalStateException pE) {
                pE.printStackTrace();
                audioPlayer.release();
                audioPlayer = null;
                audioPlayer = MediaPlayer.create(context, R.raw.captureaudio);
                if (audioPlayer == null) {
                    audioPlayer = MediaPlayer.create(context, R.raw.captureaudio1);
                }
                if (audioPlayer != null) {
                    audioPlayer.start();
                }
            }
        }
    }

    @Override
    public void swapFirstWindows() {
        // Swaps the channels of windows 0 and 1.
        swapWindows();
    }

    // Closes every popup and panel, resets zoom for rotation and clears the operate bar's pressed
    // state.
    public final void resetState() {
        if (floatingPanelHelper != null) {
            floatingPanelHelper.dismiss();
        }

        dismissSidePanel();

        if (videoManager != null) {
            videoManager.resetForRotation();
        }

        dismissRenderOptions();

        if (operateBar != null) {
            operateBar.clearPressed();
        }

        if (serverListView != null) {
            serverListView.hidePopups();
        }
    }

    // Applies the start-up mode from GlobalUnit.liveStartMode: 0 is one window, 1 a favorite group, 2 a single
    // preview address and 3 the saved channels. Modes 1-3 only show a tip while connections are
    // manual.
    public final void applyInitMode() {
        int initMode = GlobalUnit.liveStartMode;
        if (initMode == 0) {
            // Mode 0 opens a single empty window and plays nothing.
            showVideoArea(1);
        } else if (initMode == 1) {
            if (ConnectModeManager.INSTANCE.isConnectManual()) {
                ToastUtils.showResId(R.string.LiveView_AutoConnect_Close_Tips);
            } else {
                // GlobalUnit.startFavoriteGroup must hold a decimal number; Integer.valueOf throws otherwise. An
                // index outside the group list falls through to the cleanup below.
                int favIndex = Integer.valueOf(GlobalUnit.startFavoriteGroup);
                List<FavoriteGroup> favoriteGroups = getFavoriteGroups(true);
                if (favIndex > -1 && favIndex < favoriteGroups.size()) {
                    FavoriteGroup favoriteGroup = favoriteGroups.get(favIndex);
                    if (favoriteGroup != null && favoriteGroup.deviceCount == 0) {
                        ToastUtils.show(this.getResources().getString(R.string.LiveView_None_Favorite_Group_For_Single_Device));
                    }
                    List<ChannelInfo> favoriteChannels = new ArrayList<>();
                    boolean needConnect = false;
                    // Each favorite channel is copied into a ChannelInfo so playChannelList can
                    // restore it into windows in order.
                    for (FavoriteChannel group : favoriteGroup.channels) {
                        ChannelInfo channelInfo = new ChannelInfo();
                        channelInfo.m_bPlayStatus = group.m_bPlayStatus;
                        channelInfo.m_strServerAddress = group.m_strServerAddress;
                        channelInfo.m_strServerName = group.m_strServerName;
                        channelInfo.m_iChannel = group.m_iChannel;
                        favoriteChannels.add(channelInfo);
                        DeviceInfo2 deviceInfo2 = getDeviceByAddress(group.m_strServerAddress, Boolean.TRUE);
                        // An inactive device under manual connection that isn't set to connect
                        // automatically gets setAutomaticConnect. initDevices then runs once after
                        // the loop, not once per device.
                        if (deviceInfo2 != null && !deviceInfo2.isActive() && ConnectModeManager.INSTANCE.isConnectManual() && !deviceInfo2.isAutomaticConnectState()) {
                            DeviceManager.INSTANCE.setAutomaticConnect(false, deviceInfo2.getDataId(), true);
                            needConnect = true;
                        }
                    }
                    if (needConnect) {
                        DeviceManager.INSTANCE.initDevices(MainViewActivity.instance);
                    }
                    // With isRestore true the windows are only prepared; the success toast names
                    // the group.
                    if (playChannelList(favoriteChannels, true, 0)) {
                        ToastUtils.show(this.getResources().getString(R.string.Live_Play_FavGroup_Suc) + " " + favoriteGroup.name);
                    }
                    return;
                }
            }
        } else if (initMode == 2) {
            ConnectModeManager connectMode = ConnectModeManager.INSTANCE;
            if (connectMode.isConnectManual()) {
                ToastUtils.showResId(R.string.LiveView_AutoConnect_Close_Tips);
            } else if (TextUtils.isEmpty(GlobalUnit.pendingPreviewAddress) && !GlobalUnit.startPreviewAddress.equals("")) {
                startPreviewAddress(GlobalUnit.startPreviewAddress);
                GlobalUnit.pendingPreviewAddress = GlobalUnit.startPreviewAddress;
                DeviceInfo2 deviceInfo2 = getDeviceByAddress(GlobalUnit.startPreviewAddress, Boolean.TRUE);
                if (deviceInfo2 != null) {
                    if (deviceInfo2.isActive()) {
                        // An already active device doesn't get a loaded callback of its own, so
                        // onServerLoaded is called here directly.
                        onServerLoaded(GlobalUnit.pendingPreviewAddress);
                    } else if (connectMode.isConnectManual() && !deviceInfo2.isAutomaticConnectState()) {
                        DeviceManager deviceManager = DeviceManager.INSTANCE;
                        deviceManager.setAutomaticConnect(false, deviceInfo2.getDataId(), true);
                        deviceManager.initDevices(MainViewActivity.instance);
                    }
                }
            }
        } else if (initMode == 3) {
            if (ConnectModeManager.INSTANCE.isConnectManual()) {
                ToastUtils.showResId(R.string.LiveView_AutoConnect_Close_Tips);
            } else {
                GlobalUnit.configStore.load();
                ArrayList<ChannelInfo> playChannelSets = GlobalUnit.getDefaultChannelList();
                // A stored window count of 0 or less is treated as 1.
                if (GlobalUnit.liveWindowCount <= 0) {
                    GlobalUnit.liveWindowCount = 1;
                }
                showVideoArea(GlobalUnit.liveWindowCount);
                if (videoManager == null) return;
                for (int i = 0; i < playChannelSets.size(); i++) {
                    ChannelInfo dataInfo = playChannelSets.get(i);
                    // Entries without a channel (-1) or with a window position of 16 or more are
                    // skipped.
                    if (dataInfo.m_iChannel != -1 && dataInfo.m_iPosition < 16) {
                        VideoView videoView = videoManager.getVideoView(dataInfo.m_iPosition);
                        if (videoView != null) {
                            videoView.setPlayerIndex(dataInfo.m_iChannel);
                            videoView.setServerAddress(dataInfo.m_strServerAddress);
                            videoView.setServerName(dataInfo.m_strServerName);
                            videoView.setOpened(true);
                            videoView.redraw();
                            DeviceInfo2 deviceInfo2 = getDeviceByAddress(dataInfo.m_strServerAddress, Boolean.TRUE);
                            if (deviceInfo2 != null && deviceInfo2.isActive()) {
                                onServerLoaded(dataInfo.m_strServerAddress);
                            }
                        }
                    }
                }
            }
        }

        // clear windows whose device no longer exists
        int count = this.videoManager.getSplitCount();
        for (int i = 0; i < count; ++i) {
            VideoView videoView = this.videoManager.getVideoView(i);
            if (videoView != null && getDeviceByAddress(videoView.getServerAddress(), Boolean.TRUE) == null) {
                videoView.clearPicture();
                videoView.setOpened(false);
                videoView.closeStream();
            }
        }
    }

    // Reports 1 before the video manager exists.
    @Override
    public int getWindowCount() {
        if (videoManager != null) return videoManager.getSplitCount();
        return 1;
    }

    public void resetPlayback() {
        // Resets popups and stops talk. In a one-window layout the render popups also close, and
        // every window's zoom ends.
        resetState();

        ChannelControl.getInstance().stop();
        if (videoManager != null && videoManager.getSplitCount() == 1) {
            dismissRenderOptions();
        }

        if (videoManager != null) {
            videoManager.endAllZooms();
        }
    }

    // Rebuilds windows from the saved default channel list. The layout keeps the current split
    // unless isRestore is set; then it is derived from the saved count, for example five saved
    // channels give six windows. Each saved channel is bound at its saved position, and windows of
    // inactive devices show logged out. Afterwards the server list either selects the last device
    // looked up or just refreshes.
    public final void restorePlayChannels(boolean isRestore) {
        if (videoManager == null) return;

        ArrayList<ChannelInfo> playChannelSets = GlobalUnit.getDefaultChannelList();
        int playCount = playChannelSets.size();

        GlobalUnit.liveWindowCount = videoManager.getSplitCount();
        if (isRestore) {
            GlobalUnit.liveWindowCount = getWindowCountForChannels(playCount);
        }

        showVideoArea(GlobalUnit.liveWindowCount);

        if (playCount > 0) {
            DeviceInfo2 deviceInfo = null;
            for (int i = 0; i < playChannelSets.size(); i++) {
                ChannelInfo dataInfo = playChannelSets.get(i);
                deviceInfo = getDeviceByAddress(dataInfo.m_strServerAddress, Boolean.TRUE);
                if (deviceInfo != null && dataInfo.m_iChannel != -1) {
                    videoManager.bindWindow(deviceInfo.getServerName(), deviceInfo.getSession(), dataInfo.m_iChannel, videoManager.getVideoView(dataInfo.m_iPosition), deviceInfo.getServerAddress());
                    if (!deviceInfo.isActive()) {
                        videoManager.getVideoView(dataInfo.m_iPosition).showLoggedOut(true);
                    }
                }
            }
            // Streams and encode info are requested together for every bound device.
            requestAllDevices();
            if (isRestore) {
                if (serverListView != null && deviceInfo != null && !deviceInfo.getServerName().equals("")) {
                    serverListView.selectDeviceChannel(deviceInfo.getServerName(), deviceInfo.getDataId(), getSelectChannelIndex());
                }
            } else {
                if (serverListView != null) {
                    serverListView.refreshChannelList(false);
                }
            }
        }
    }

    @Override
    public void playChannel(String strServerAddress, int iPlayerIndex, int windowIndex, boolean isMove) {
        Log.i(logTag, "onChannelClick");
        // In portrait the popup is closed, because it would otherwise stay anchored over the old
        // channel.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            dismissRenderOptions();
        DeviceInfo2 clickDevice = getDeviceByAddress(strServerAddress, Boolean.FALSE);
        if (null == clickDevice)
            return;
        if (null == videoManager)
            return;

        videoManager.hideSnapshotPreview();
        videoManager.endSelectedZoom();
        VideoView targetPlayer;
        // windowIndex -1 targets the selected window, any other value that window position.
        if (windowIndex != -1) {
            targetPlayer = videoManager.getVideoView(windowIndex);
        } else {
            targetPlayer = videoManager.getSelectedView();
        }

        // The new channel replaces whatever the window played; startRequestLive also restarts
        // audio and recording when they were on.
        startRequestLive(clickDevice.getServerName(), clickDevice.getSession(), iPlayerIndex, targetPlayer, clickDevice.getServerAddress(), false);
        // Talk ends when the replaced window carried the talk channel, and device-level talk ends
        // when its device no longer plays.
        stopTalkIfNeeded(false);

        checkDeviceChannelState();
        requestEncodeInfos();
        if (videoManager.isShownAlone()) {
            videoManager.maximizeSelected(false);
        }
        if (mainActivity != null) {
            mainActivity.enableMotionView(false);
        }
    }

    public final void showCloseAllDialog() {
        if (videoManager == null) {
            return;
        }

        // Nothing to confirm when no channel is playing.
        if (videoManager.getPlayChsCount() <= 0)
            return;

        new TipDialogBuilder(context)
                .setTip(context.getString(R.string.Shake_Phone_Close_All_Channel_Tip))
                .setCallback(new TipDialogBuilder.Callback() {
                    @Override
                    public void onCommit() {
                        // Closing happens only after the user confirms.
                        closeAllChannels();
                    }

                    @Override
                    public void onCancel() {
                    }
                })
                .show();
    }

    // Prepares a one-window preview of a device at window 0, on channel 1. The device's own
    // channel and position fields are overwritten with 1 and 0. No stream is requested here; the
    // window is only marked opened and redrawn.
    public final void startPreviewAddress(String strAddress) {
        DeviceInfo2 deviceItem = getDeviceByAddress(strAddress, Boolean.TRUE);
        if (deviceItem == null) {
            return;
        }

        DeviceManager deviceManager = DeviceManager.INSTANCE;
        deviceItem.setChannel(1);
        deviceItem.setPosition(0);
        GlobalUnit.liveWindowCount = 1;
        showVideoArea(1);
        if (videoManager == null) return;
        VideoView videoView = videoManager.getVideoView(deviceItem.getPosition());
        if (videoView == null) {
            return;
        }
        videoView.setPlayerIndex(deviceItem.getChannel());
        videoView.setServerAddress(deviceItem.getServerAddress());
        videoView.setServerName(deviceItem.getServerName());
        videoView.setOpened(true);
        videoView.redraw();
    }

    public final void dismissSidePanel() {
        if (sidePanel != null) {
            sidePanel.dismiss();
        }
    }

    // Shows and opens a channel list. A null list returns false without side effects. An empty
    // list stops playback and returns false. With displayMode 0 the layout is derived from the
    // list size, and a layout of 2 becomes 4 when GlobalUnit.isTvtModeActive() holds.
    public final boolean playChannelList(List<ChannelInfo> playChannelList, boolean isRestore, int displayMode) {
        if (null == playChannelList)
            return false;

        int iRetChannelCount = playChannelList.size();
        if (iRetChannelCount == 0) {
            stopAllPlaybacks(false);
            return false;
        }

        if (videoManager == null) return false;
        int windowSize = displayMode;
        if (windowSize == 0) {
            windowSize = getWindowCountForChannels(iRetChannelCount);
            if (windowSize == 2 && GlobalUnit.isTvtModeActive()) {
                windowSize = 4;
            }

            // A two-window layout is entered with the first window selected.
            if (windowSize == 2) {
                videoManager.selectFirstWindow();
            }
        }

        // Existing channels stop before the layout changes, so no old stream keeps feeding a
        // reused window.
        stopAllPlaybacks(false);
        showVideoArea(windowSize);
        // Restore only fills window fields and the opened flag; no stream is requested in this
        // branch.
        if (isRestore) {
            for (int i = 0; i < iRetChannelCount; i++) {
                ChannelInfo channelInfo = playChannelList.get(i);
                VideoView videoView = videoManager.getVideoView(i);
                if (videoView != null) {
                    videoView.setPlayerIndex(channelInfo.m_iChannel);
                    videoView.setServerAddress(channelInfo.m_strServerAddress);
                    videoView.setServerName(channelInfo.m_strServerName);
                    videoView.setOpened(true);
                    videoView.redraw();
                }
            }
        } else {
            for (int i = 0; i < iRetChannelCount; i++) {
                ChannelInfo dataInfo = playChannelList.get(i);
                DeviceInfo2 deviceInfo2 = getDeviceByAddress(dataInfo.m_strServerAddress, Boolean.FALSE);
                if (deviceInfo2 != null) {
                    VideoView videoView = videoManager.getVideoView(i);
                    if (videoView != null) {
                        // Active devices are bound now and requested by requestAllDevices below.
                        // Inactive ones keep their channel and address but show logged out.
                        if (deviceInfo2.isActive()) {
                            videoManager.bindWindow(deviceInfo2.getServerName(), deviceInfo2.getSession(), dataInfo.m_iChannel, videoView, deviceInfo2.getServerAddress());
                        } else {
                            videoView.setPlayerIndex(dataInfo.m_iChannel);
                            videoView.setServerAddress(deviceInfo2.getServerAddress());
                            videoView.showLoggedOut(true);
                        }
                    }
                }
            }
            requestAllDevices();
            stopTalkIfNeeded(true);
            checkDeviceChannelState();
        }

        if (this.serverListView != null) {
            // The server list highlights the selected window's device and channel, then refreshes
            // its channel marks.
            if (videoManager.getSelectedView() != null) {
                DeviceInfo2 selectedDevice = getDeviceByAddress(videoManager.getSelectedView().getServerAddress(), Boolean.TRUE);
                if (selectedDevice != null)
                    serverListView.selectDeviceChannel(selectedDevice.getServerName(), selectedDevice.getDataId(), this.getSelectChannelIndex());
            }
            serverListView.refreshChannelList(false);
        }
        renderOptions.updateVideoMenu();

        return true;
    }

    @Override
    public void turnPage(boolean isNext) {
        if (this.videoManager == null) {
            return;
        }
        DeviceManager deviceManager = DeviceManager.INSTANCE;
        if (deviceManager.getDeviceList().size() == 0) {
            return;
        }
        int playerCount = videoManager.getSplitCount();
        ArrayList<DeviceInfo2> playerDeviceItems = videoManager.getPlayerDevice();
        // One device playing: the windows page through that device's channels, starting after the
        // highest playing channel going forward or before the lowest going back.
        if (playerDeviceItems.size() == 1) {
            DeviceInfo2 deviceItem;
            if (playerDeviceItems.size() == 0) {
                deviceItem = deviceManager.getDevice(0, false);
            } else {
                deviceItem = getDeviceByAddress(playerDeviceItems.get(0).getServerAddress(), Boolean.FALSE);
            }
            if (deviceItem == null) return;

            int position;
            if (isNext) {
                position = videoManager.getHighestChannel();
            } else {
                position = videoManager.getLowestChannel();
            }

            // A device whose getTotalChannelCount() is 1 has nothing to rotate to.
            if (deviceItem.getTotalChannelCount() == 1) {
                ToastUtils.show(getResources().getString(R.string.LiveView_Device_Only_One_Channel));
                return;
            }

            stopAllPlaybacks(false);
            // No more windows are filled than the device has channels.
            if (deviceItem.getTotalChannelCount() <= playerCount) {
                playerCount = deviceItem.getTotalChannelCount();
            }
            for (int i = 0; i < playerCount; i++) {
                VideoView tempWindow = playerCount == 1 ? videoManager.getSelectedView() : videoManager.getVideoView(i);
                if (tempWindow == null) {
                    continue;
                }

                // Positions wrap within 1..getTotalChannelCount(). With 8 channels, next from 8 gives 1, and previous
                // from 1 gives 8.
                if (isNext) {
                    position++;
                    if (deviceItem.getTotalChannelCount() < position) {
                        position -= deviceItem.getTotalChannelCount();
                    }
                } else if (--position <= 0) {
                    position = deviceItem.getTotalChannelCount();
                }

                videoManager.bindWindow(deviceItem.getServerName(), deviceItem.getSession(), position, tempWindow, deviceItem.getServerAddress());
            }

            requestAllDevices();
            stopTalkIfNeeded(true);
            if (serverListView != null) {
                serverListView.refreshChannelList(false);
            }
            return;
        }

        // Otherwise paging moves between favorite groups. With a single device the search starts
        // from -1. With several devices it starts from the group that findFavoriteIndex finds
        // playing, and stops with a toast when both that group and FavoriteManager's playing index
        // are set.
        int favoriteGroupIndex;
        if (deviceManager.isSingleDevice()) {
            if (isFavoriteEmpty(true)) {
                ToastUtils.show(getResources().getString(R.string.LiveView_None_Favorite_Channel_For_Single_Device));
                return;
            }
            favoriteGroupIndex = -1;
        } else {
            if (isFavoriteEmpty(false)) {
                ToastUtils.show(getResources().getString(R.string.LiveView_None_Favorite_Channel_For_More_Devices));
                return;
            }
            favoriteGroupIndex = findFavoriteIndex(false);
            if (favoriteGroupIndex != -1 && favoritePlayingIndex() != -1) {
                ToastUtils.show(getResources().getString(R.string.LiveView_Only_Favorite_Playing_For_More_Devices));
                return;
            }
        }
        FavoriteGroup favoriteGroup;
        do {
            // Group indexes wrap at both ends. With three groups, forward from 2 goes to 0,
            // backward from 0 goes to 2, and backward from -1 starts at 0. The loop skips groups
            // without channels.
            if (isNext) {
                favoriteGroupIndex++;
                if (favoriteGroupIndex >= FavoriteManager.INSTANCE.getGroupCount())
                    favoriteGroupIndex = 0;
            } else if (favoriteGroupIndex != -1) {
                if (--favoriteGroupIndex <= -1)
                    favoriteGroupIndex = FavoriteManager.INSTANCE.getGroupCount() - 1;
            } else {
                favoriteGroupIndex = 0;
            }
            favoriteGroup = FavoriteManager.INSTANCE.getGroup(favoriteGroupIndex, true);
        } while (favoriteGroup.channels.size() == 0);

        List<ChannelInfo> channelList = new ArrayList<ChannelInfo>();
        for (FavoriteChannel tempChannel : favoriteGroup.channels) {
            ChannelInfo dataInfo = new ChannelInfo();
            dataInfo.m_bPlayStatus = tempChannel.m_bPlayStatus;
            dataInfo.m_strServerAddress = tempChannel.m_strServerAddress;
            dataInfo.m_strServerName = tempChannel.m_strServerName;
            dataInfo.m_iChannel = tempChannel.m_iChannel;
            channelList.add(dataInfo);
        }

        // Display mode 0 lets playChannelList size the layout from the group's channel count.
        playChannelList(channelList, false, 0);
        stopTalkIfNeeded(true);
        checkDeviceChannelState();
    }

    public final void toggleCodeStream() {
        // Flips between main stream and sub stream and restarts the selected window with the new
        // choice.
        GlobalUnit.useMainStream ^= true;

        VideoView videoView = null;
        if (videoManager != null) {
            videoView = videoManager.getSelectedView();
        }

        if (videoView != null) {
            startRequestLive(videoView.getServerName(),
                    videoView.getServerClient(),
                    videoView.getPlayerIndex(),
                    videoView,
                    videoView.getServerAddress(),
                    true);
        }
    }

    // Plays a device's first channels in a layout sized by getLiveModeWindowCount. For example, a
    // device with 3 channels gets a four-window layout showing channels 1, 2 and 3. The server
    // list selection follows through message 65544.
    public final void playSingleDevice(String strServerAddress) {
        DeviceInfo2 deviceInfo = getDeviceByAddress(strServerAddress, Boolean.TRUE);

        if (deviceInfo != null) {
            ArrayList<ChannelInfo> playChannelList = new ArrayList<ChannelInfo>();
            int windowCount = getLiveModeWindowCount(deviceInfo);
            if (windowCount != -1) {
                for (int i = 0; i < windowCount && i < deviceInfo.getTotalChannelCount(); i++) {
                    ChannelInfo channelInfo = new ChannelInfo();
                    channelInfo.m_strServerAddress = deviceInfo.getServerAddress();
                    channelInfo.m_iChannel = i + 1;
                    channelInfo.m_bPlayStatus = true;
                    playChannelList.add(channelInfo);
                }

                playChannelList(playChannelList, false, windowCount);
                Message msg = handler.obtainMessage();
                msg.what = 65544;
                msg.obj = deviceInfo;
                handler.sendMessage(msg);
            }

            // A device that reports no channels still gets selected in the list, and the selected
            // window is unbound.
            if (playChannelList.size() == 0) {
                Message msg = handler.obtainMessage();
                msg.what = 65544;
                msg.obj = deviceInfo;
                handler.sendMessage(msg);

                VideoView videoView = videoManager.getSelectedView();
                if (videoView != null) {
                    videoManager.unbindWindow(videoView);
                }
            }
        }
    }

    @Override
    public void onDisarmInfo(ServerBase serverBase, int iOperate, DisarmInfo cfgInfo) {
        AppLog.d(logTag, "onReplayGetSysDisAlarmInfo errCode:" + iOperate);
        mainActivity.dismissLoadingDialog();

        // The reply's state is stored against the device's data id, with the no-authority flag set
        // for that error code.
        DeviceInfo2 deviceItem = DeviceManager.INSTANCE.getDeviceInfo(serverBase, true);
        if (deviceItem != null && cfgInfo != null) {
            cfgInfo.dataId = deviceItem.getDataId();
            if (iOperate == 536870953) cfgInfo.noAuthority = true;
            DefenseManager.INSTANCE.saveProtectState(cfgInfo);
        }
        if (iOperate != 0) {
            if (iOperate == 536870953) {
                ToastUtils.show(context.getString(R.string.Configure_No_Authority));
                if (deviceItem != null && serverListView != null)
                    serverListView.onSettingUpdated(deviceItem.getDataId());
            } else {
                ToastUtils.show(context.getString(R.string.Playback_Device_Unknown_Error));
            }
        } else if (deviceItem != null) {
            if (serverListView != null)
                serverListView.onSettingUpdated(deviceItem.getDataId());
        } else {
            ToastUtils.show(context.getString(R.string.MediaPlayer_OffLine));
            // A reply whose device is gone is reported with the code that showShareResult also
            // maps to the offline toast.
            iOperate = 536870935;
        }

        // Listeners receive the final code through an RxBus event of type 65623.
        RxBusEvent refreshPlayEvent = new RxBusEvent().setType(65623);
        refreshPlayEvent.setEventParam(iOperate);
        RxBus.getInstance().post(refreshPlayEvent);
    }

    public final void resetDecodeDisplay() {
        // Lays out the windows again; used when one window is shown alone.
        if (videoManager == null) {
            return;
        }
        videoManager.relayout();
    }

    public final void applyPendingMode() {
        // isMuted is set so the changeMode call below skips the warning dialog. Nothing in this
        // class clears it, so later large layouts also go through without the dialog.
        GlobalUnit.isMuted = true;
        changeMode(pendingMode);
        if (serverListView != null) {
            serverListView.updateChannelList(false, getSelectChannelIndex());
        }
    }

    // Lowers the selected window's stream after decode overload. Without encode entries it can
    // only leave the main stream. With entries, a window on main stream drops to the last and
    // largest entry of the ascending list. Otherwise it steps one entry down, for example
    // encodeIndex 2 becomes 1, and at 0 the same entry is sent again. Any step that changes the
    // stream sets showNetworkTip, so onVideoFormat shows the adaptation toast.
    public final void adjustEncodeInfo() {
        if (videoManager == null) {
            return;
        }
        VideoView videoView = videoManager.getSelectedView();
        if (videoView == null) {
            return;
        }

        ArrayList<VideoEncodeInfo> videoEncodeInfoList = videoView.getVideoEncodeInfoList();
        boolean isChange = false;
        if (videoEncodeInfoList.size() <= 0) {
            if (GlobalUnit.useMainStream) {
                toggleCodeStream();
                videoView.setVideoEncodeInfoList(videoEncodeInfoList);
                encodeIndex = 0;
                isChange = true;
            }
        } else {
            if (GlobalUnit.useMainStream) {
                GlobalUnit.useMainStream = false;
                encodeIndex = videoEncodeInfoList.size() - 1;
                startRequestLive(videoView.getServerName(),
                        videoView.getServerClient(),
                        videoView.getPlayerIndex(),
                        videoView,
                        videoView.getServerAddress(),
                        true);
                videoView.setVideoEncodeInfoList(videoEncodeInfoList);
                isChange = true;
            } else {
                if (encodeIndex > 0) {
                    encodeIndex--;
                    isChange = true;
                }
                videoView.setVideoEncodeInfoList(videoEncodeInfoList);
            }

            try {
                // Request errors are swallowed; the stored index still changes.
                sendEncodeInfoRequest(videoView.getServerAddress(), videoView.getPlayerIndex() - 1, encodeIndex, false);
            } catch (Exception pE) {
            }
        }

        if (isChange) {
            showNetworkTip = true;
        }
    }

    public final void toggleRecord() {
        if (videoManager == null) {
            return;
        }

        VideoView playerView = videoManager.getSelectedView();
        if (playerView == null) {
            return;
        }

        int selectedRecordCount = videoManager.getRecordingCount();
        // Recording starts directly when the tip was confirmed before, when nothing else is
        // recording, or when this window is already recording and is being stopped. Otherwise a
        // second recording first needs the user to confirm the tip.
        if (GlobalUnit.recordTipConfirmed || selectedRecordCount < 1 || playerView.getRecordState()) {
            playerView.clearRecordHint();
            videoManager.toggleRecord(playerView.getServerClient(), playerView);
            setRecordSelectByVideoView(playerView);
        } else {
            new TipDialogBuilder(mainActivity)
                    .setTip(getResources().getString(R.string.LiveView_Record_Tips))
                    .setCancelable(false)
                    .setCallback(new TipDialogBuilder.Callback() {
                        @Override
                        public void onCommit() {
                            // Confirming sets the static flag, so the tip isn't shown again while
                            // the process runs.
                            GlobalUnit.recordTipConfirmed = true;
                            if (videoManager == null) {
                                GlobalUnit.isMuted = true;
                                return;
                            }

                            VideoView videoView = videoManager.getSelectedView();
                            if (videoView != null) {
                                videoManager.toggleRecord(videoView.getServerClient(), videoView);
                                setRecordSelectByVideoView(videoView);
                            }
                        }

                        @Override
                        public void onCancel() {
                        }
                    })
                    .show();
        }
    }

    @Override
    public void onStreamStateChanged(ServerBase serverBase, int iPlayerIndex) {
        if (this.videoManager != null && serverBase != null && serverBase.getCurrentAddress() != null) {
            // Only a one-window layout reacts, and then only when the change is for the selected
            // window's client and channel.
            if (this.videoManager.getSplitCount() != 1) {
                return;
            }

            VideoView selectedPlayer = this.videoManager.getSelectedView();
            if (selectedPlayer.getServerClient() != null
                    && selectedPlayer.getServerClient().currentAddress.equals(serverBase.getCurrentAddress())
                    && selectedPlayer.getPlayerIndex() == iPlayerIndex) {
                handler.sendEmptyMessage(65557);
            }
        }
    }

    @Override
    public void onVideoFormat(int iDecID, int videoWidth, int videoHeight, ServerBase serverClient, int bitCount, int colorspace, int playIndex) {
        Log.d("LiveView-->", "onVideoDataFormatHead() ");
        // A new video format means the stream switch worked, so no No_Support toast is due.
        noSupportPending = false;
        if (serverClient == null) {
            return;
        }
        if (videoManager == null) {
            return;
        }
        videoManager.onVideoFormat(iDecID, videoWidth, videoHeight, serverClient, bitCount, colorspace, playIndex);
        // The decoder id is also passed to the client as its channel mode.
        setServerClientMode(serverClient, iDecID);
        if (showNetworkTip) {
            showNetworkTip = false;
            ThreadUtils.runOnUi(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.show(context.getString(R.string.Guide_Video_NetWork_Adapter_Tips));
                }
            });
        }
    }

    // Swaps the channels of windows 0 and 1, which must both exist. Each window's device, channel
    // and client are copied into a new DeviceInfo2 before stopping, so unbinding doesn't lose
    // them. The channels are then bound crosswise and requested again. Audio follows the channel
    // that carried it, and recording moves only when the record button is selected.
    public final void swapWindows() {
        VideoView firstView = videoManager.getVideoView(0);
        VideoView secondView = videoManager.getVideoView(1);
        boolean isFirstAudioOn = firstView.getAudioState();
        boolean isFirstRecordOn = isAudioRecording() ? firstView.getRecordState() : false;
        boolean isSecondAudioOn = secondView.getAudioState();
        boolean isSecondRecordOn = isAudioRecording() ? secondView.getRecordState() : false;

        DeviceInfo2 firstDeviceInfo = getDeviceByAddress(firstView.getServerAddress(), Boolean.FALSE);
        DeviceInfo2 secondDeviceInfo = getDeviceByAddress(secondView.getServerAddress(), Boolean.FALSE);

        if (firstDeviceInfo == null && secondDeviceInfo == null) {
            return;
        }

        DeviceInfo2 tmpDeviceInfoOne = null;
        if (null != firstDeviceInfo) {
            tmpDeviceInfoOne = new DeviceInfo2();
            tmpDeviceInfoOne.setChannel(firstView.getPlayerIndex());
            tmpDeviceInfoOne.setServerName(firstDeviceInfo.getServerName());
            tmpDeviceInfoOne.setSession(firstDeviceInfo.getSession());
            tmpDeviceInfoOne.setServerAddress(firstDeviceInfo.getServerAddress());

            // The window is reset and its stream stopped before unbinding; unbinding first would
            // leave no client to stop.
            firstView.resetWindow();
            stopLiveChannel(firstView, tmpDeviceInfoOne.getSession(), tmpDeviceInfoOne.getChannel(), true);
            videoManager.unbindWindow(firstView);
        }

        if (secondDeviceInfo != null) {
            DeviceInfo2 tmpDeviceInfoTwo = new DeviceInfo2();
            tmpDeviceInfoTwo.setChannel(secondView.getPlayerIndex());
            tmpDeviceInfoTwo.setServerName(secondDeviceInfo.getServerName());
            tmpDeviceInfoTwo.setSession(secondDeviceInfo.getSession());
            tmpDeviceInfoTwo.setServerAddress(secondDeviceInfo.getServerAddress());

            secondView.resetWindow();
            stopLiveChannel(secondView, tmpDeviceInfoTwo.getSession(), tmpDeviceInfoTwo.getChannel(), true);
            videoManager.unbindWindow(secondView);

            videoManager.bindWindow(tmpDeviceInfoTwo.getServerName(), tmpDeviceInfoTwo.getSession(), tmpDeviceInfoTwo.getChannel(), firstView, tmpDeviceInfoTwo.getServerAddress());
            requestVideoStream(tmpDeviceInfoTwo.getSession(), firstView, tmpDeviceInfoTwo.getChannel());
        } else
            videoManager.unbindWindow(firstView);

        if (null != firstDeviceInfo) {
            videoManager.bindWindow(tmpDeviceInfoOne.getServerName(), tmpDeviceInfoOne.getSession(), tmpDeviceInfoOne.getChannel(), secondView, tmpDeviceInfoOne.getServerAddress());
            requestVideoStream(tmpDeviceInfoOne.getSession(), secondView, tmpDeviceInfoOne.getChannel());
        } else
            videoManager.unbindWindow(secondView);

        if (isFirstAudioOn) {
            updateAudioSelection(secondView.getServerClient(), secondView);
        }
        if (isFirstRecordOn) {
            // The window now showing a channel that was recording finishes recording. If it still
            // reports recording, the client's channel mode is set to the player index.
            secondView.finishRecord();
            if (secondView.getRecordState()) {
                secondView.getServerClient().setChannelMode(secondView.getPlayerIndex());
            }
        }

        if (isSecondAudioOn) {
            updateAudioSelection(firstView.getServerClient(), firstView);
        }
        if (isSecondRecordOn) {
            firstView.finishRecord();
            if (firstView.getRecordState()) {
                firstView.getServerClient().setChannelMode(firstView.getPlayerIndex());
            }
        }

        // Both windows changed channels, so their encode lists are requested again.
        requestEncodeInfos();
    }

    // Closes and clears every window that has a channel, resetting its address, name, picture,
    // encode list, opened flag and PTZ and colour buttons. Windows without a channel (-1) are left
    // as they are.
    public void clearAllWindows() {
        if (videoManager == null) {
            return;
        }

        int videoCount = videoManager.getSplitCount();
        for (int windowIndex = 0; windowIndex < videoCount; windowIndex++) {
            VideoView videoView = videoManager.getVideoView(windowIndex);
            if (videoView == null) {
                continue;
            }

            if (videoView.getPlayerIndex() > -1) {
                videoView.closeStream();
                videoView.setServerAddress("");
                videoView.setServerName("");
                videoView.setPlayerIndex(-1);
                videoView.clearPicture();
                videoView.setPrePlayIndex(videoView.getPlayerIndex());
                videoView.clearEncodeInfos();
                videoView.setOpened(false);
                videoView.setCanPtzShow(false);
                videoView.setCanColorShow(false);
                videoView.redraw();
            }
        }
    }

    @Override
    public void onSnapshotPreviewClick(String strImageName, String strImagePath, String strContent) {
        // An empty image name means no snapshot to open.
        if (strImageName.equals("")) {
            return;
        }
        // The viewer opens and the live channels are released. A failed load shows the save-failed
        // toast.
        if (saveImageToGallery(mainActivity, strImagePath)) {
            releaseAllResources();
        } else {
            ToastUtils.show(context.getString(R.string.Face_Search_Save_Fail));
        }
    }

    // Applies a render option to the selected view. Option 6 only toggles cruise, and only while
    // the view isn't in model 0. Option 5 needs mainActivity.enableMotionView(true) to succeed, otherwise the
    // popup reverts. Leaving model 0 for any other model starts cruise.
    public final void applyRenderModeChange(int renderModel, boolean cruise) {
        VideoView videoView = videoManager.getSelectedView();
        if (videoView == null) {
            return;
        }

        if (renderModel == 6 && videoView.getRenderModel() != 0) {
            videoView.setAutoCruise(cruise);
            if (cruise) {
                videoView.beginCruise();
            } else {
                videoView.endCruise();
            }
            return;
        }
        if (renderModel == 5) {
            if (mainActivity.enableMotionView(true)) {
                videoView.setRenderModel(renderModel);
            } else {
                renderOptions.setFishEyeMode(videoView.getRenderModel());
                ToastUtils.show(getResources().getString(R.string.No_Support));
            }
        } else {
            int lastRenderModel = videoView.getRenderModel();
            videoView.setRenderModel(renderModel);
            if (lastRenderModel == 0 && renderModel != 0) {
                renderOptions.setFishEyeSelected(true);
                videoView.setAutoCruise(true);
                videoView.beginCruise();
            } else if (lastRenderModel != 0 && renderModel == 0) {
                videoView.endCruise();
            }
            // Every model other than 5 turns the motion view off.
            mainActivity.enableMotionView(false);
        }
    }

    // Requests streams for the bound channels of every playing device, then encode lists for every
    // window.
    public final void requestAllDevices() {
        if (videoManager == null) {
            return;
        }

        ArrayList<DeviceInfo2> arrDeviceInfoList = videoManager.getPlayerDevice();
        for (int i = 0; i < arrDeviceInfoList.size(); i++) {
            DeviceInfo2 deviceInfo2 = arrDeviceInfoList.get(i);
            if (deviceInfo2 != null) {
                requestLiveChannels(deviceInfo2.getSession(), deviceInfo2.getPlayCHList(), deviceInfo2.getServerAddress());
            }
        }
        requestEncodeInfos();
    }

    @Override
    public void onStatInfo(VideoView videoView, int statInfoType, String statInfo) {
        // Only type 1 statistics are reported. The decode and render costs in the JSON are joined
        // with the client's connection, login and stream costs and sent through StreamStatReporter
        // on the handler thread.
        if (statInfoType == 1) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    AppLog.d("LiveView-->", "VideoMana_Notify_StatInfo, statInfo:" + statInfo);
                    ServerBase serverClient = videoView.getServerClient();
                    if (serverClient != null) {
                        ReqLiveStreamStatInfo reqLiveStreamStatInfo = serverClient.getLiveStreamStat();
                        if (reqLiveStreamStatInfo != null) {
                            DecodeCostStatInfo decodeCostStatInfo = ProtocolGsonUtils.fromJson(statInfo, DecodeCostStatInfo.class);
                            StreamStatReporter.Companion.getInstance().report(reqLiveStreamStatInfo.cid, reqLiveStreamStatInfo.connCost, reqLiveStreamStatInfo.loginCost, reqLiveStreamStatInfo.streamCost, decodeCostStatInfo.decodeCost, decodeCostStatInfo.renderCost);
                            AppLog.d("LiveView-->", String.format("reqLiveStreamStatInfo, addr:%s, cid:%s, connCost:%d,loginCost:%d,streamCost:%d, decodeCost:%d, renderCost:%d"
                                    , serverClient.getCurrentAddress(), reqLiveStreamStatInfo.cid, reqLiveStreamStatInfo.connCost, reqLiveStreamStatInfo.loginCost, reqLiveStreamStatInfo.streamCost, decodeCostStatInfo.decodeCost, decodeCostStatInfo.renderCost));
                        }
                    }
                }
            });
        }
    }

    // Prepares the selected window when the fish-eye panel opens. Touch goes to the window. A
    // window still in plain model 0 takes model 0 without cruise when its type is 2, and model 1
    // with cruise otherwise. The popup then mirrors the window, cruise starts when enabled, and
    // model 5 turns the motion view on.
    public final void applyFishEyeMode() {
        if (videoManager == null)
            return;
        VideoView videoView = videoManager.getSelectedView();
        if (videoView == null)
            return;
        videoView.setTouchState(true);
        if (videoView.getRenderModel() == 0) {
            int curFishEyeModel = videoView.getServerClient().getFishEyeType(videoView.getPlayerIndex());
            boolean autoCruise = false;
            int renderModel;
            if (curFishEyeModel == 2) {
                renderModel = 0;
            } else {
                renderModel = 1;
                autoCruise = true;
            }
            videoView.setAutoCruise(autoCruise);
            videoView.setRenderModel(renderModel);
        }

        renderOptions.setFishEyeMode(videoView.getRenderModel());
        renderOptions.setFishEyeSelected(videoView.getAutoCruise());
        if (videoView.getAutoCruise()) {
            videoView.beginCruise();
        }
        if (this.mainActivity != null && videoView.getRenderModel() == 5) {
            this.mainActivity.enableMotionView(true);
        }
    }

    // Asks each window's client for its encode list, using the 0-based channel. The old list is
    // set to null first, so nothing stale is used until onEncodeInfo stores the reply. A
    // one-window layout asks for the selected window. Windows without a client, channel or encode
    // support are skipped.
    public final void requestEncodeInfos() {
        if (videoManager == null) {
            return;
        }

        int videoViewSize = videoManager.getSplitCount();
        for (int i = 0; i < videoViewSize; i++) {
            VideoView videoView = videoManager.getVideoView(i);
            if (videoViewSize == 1) {
                videoView = videoManager.getSelectedView();
            }

            if (videoView == null) {
                continue;
            }

            int iCurChannel = videoView.getPlayerIndex();
            ServerBase clientController = videoView.getServerClient();
            if (clientController != null && iCurChannel >= 0 && clientController.supportsEncodeInfo()) {
                videoView.setVideoEncodeInfoList(null);
                clientController.requestEncodeInfo(iCurChannel - 1);
            }
        }
    }

    @Override
    public void onDecodeOverload() {
        // Overload reports are throttled in whole seconds. For example, a report at t=100 posts,
        // one at t=108 is ignored, and one at t=111 posts again.
        long currentTime = System.currentTimeMillis() / 1000L;

        if (currentTime - lastClickTime <= 10L) {
            return;
        }

        lastClickTime = currentTime;

        Message msg = handler.obtainMessage();
        msg.what = 36877;
        handler.sendMessage(msg);
    }

    // Maps an uppercase "WIDTHxHEIGHT" string to a bitrate step. CIF-sized strings give 256, D1
    // and VGA sizes 384, 720p-class sizes 512, and 1920X1080 gives 768. Any other string falls
    // back to 256, for example "2560X1440" gives 256. Matching is exact, so surrounding spaces or
    // lowercase would also fall back.
    public final int resolutionToBitrate(String strResolution) {
        strResolution.trim();
        int bitrate;
        if (strResolution.equals("352X288")
                || strResolution.equals("352X240")
                || strResolution.equals("320X240")
                || strResolution.equals("192X144")
                || strResolution.equals("176X144")) {
            bitrate = bitrate256;
        } else if (strResolution.equals("704X576")
                || strResolution.equals("704X480")
                || strResolution.equals("640X480")
                || strResolution.equals("640X360")) {
            bitrate = bitrate384;
        } else if (strResolution.equals("1280X720")
                || strResolution.equals("1280X1024")
                || strResolution.equals("1280X960")) {
            bitrate = bitrate512;
        } else if (strResolution.equals("1920X1080")) {
            bitrate = bitrate768;
        } else {
            bitrate = bitrate256;
        }

        return bitrate;
    }

    public final void setServerClientMode(ServerBase serverClient, int mode) {
        // The mode is handed to the client as it is; a null client is ignored.
        if (null != serverClient) {
            serverClient.setChannelMode(mode);
        }
    }

    @Override
    public boolean isSelectedWindowEmpty() {
        // With no selected window the area counts as empty.
        if (videoManager.getSelectedView() != null) {
            return !videoManager.getSelectedView().hasPicture();
        }
        return true;
    }

    // Parses "WIDTHxHEIGHT" into the item's width and height and returns a label chosen by height
    // band. 704X576 gives SD-D1, 960X576 SD-WD1, 960X960 plain SD, 1280X1024 HD-720P and 1920X1080
    // the 1080P label. Without an "X" it returns an empty label and leaves the item's size fields
    // unchanged.
    public final String formatClarityName(String strResolution, ClarityItem videoUtilsVo) {
        strResolution.trim();
        int xPos = strResolution.indexOf("X");
        if (xPos == -1) {
            return "";
        }

        int width = Integer.parseInt(strResolution.substring(0, xPos));
        int height = Integer.parseInt(strResolution.substring(xPos + 1));
        videoUtilsVo.m_iVideoWidth = width;
        videoUtilsVo.m_iVideoHeight = height;

        if (height < 352) {
            return getResources().getString(R.string.LiveView_Low_Clearance) + "-CIF(" + strResolution + ")";
        } else if (height < 720) {
            if (width < 960) {
                return getResources().getString(R.string.LiveView_SD) + "-D1(" + strResolution + ")";
            } else {
                return getResources().getString(R.string.LiveView_SD) + "-WD1(" + strResolution + ")";
            }
        } else if (height < 1080) {
            if (width == height) {
                return getResources().getString(R.string.LiveView_SD) + "(" + strResolution + ")";
            } else {
                return getResources().getString(R.string.LiveView_HD) + "-720P" + "(" + strResolution + ")";
            }
        } else {
            return getResources().getString(R.string.LiveView_Ultra_Clear) + "-1080P(" + strResolution + ")";
        }
    }

    public final void requestVideoStream(ServerBase serverClient, VideoView videoView, int iPlayerIndex) {
        if (serverClient == null) {
            return;
        }

        if (iPlayerIndex < 0) {
            return;
        }

        DeviceInfo2 deviceInfo = getDeviceByClient(serverClient, true);
        if (deviceInfo == null) {
            return;
        }

        boolean decodeCodeStream = false;
        if (isSingleWindowDecode()) {
            // The GlobalUnit.useMainStream stream choice only applies in single-window decode; every other
            // layout requests with false.
            decodeCodeStream = GlobalUnit.useMainStream;
        }

        // A channel plays only if the device allows remote view and its bit in the
        // authorized-channel mask is set. The bit is the player index minus one, so channel 3
        // tests value 4. Otherwise the window shows the no-authority state.
        if (deviceInfo.isAuthRemoteView()
                && (deviceInfo.getAuthRemoteViewCH() & (1L << (iPlayerIndex - 1))) != 0L) {
            videoView.setOpened(true);
            videoView.setPreCodeStream(decodeCodeStream);
            applyChannelMode(serverClient, iPlayerIndex - 1);
            // needSync rides on this request and is then cleared.
            serverClient.updateChannelMask(iPlayerIndex, needSync, false, decodeCodeStream);
            needSync = false;

            videoView.showOpening();
            return;
        }
        videoView.showNoAuthority(true);
    }

    // Returns the device of the selected window, or null when there is no manager or selection.
    public final DeviceInfo2 getSelectedDevice(boolean isSearch) {
        if (videoManager == null) {
            return null;
        }

        VideoView videoView = videoManager.getSelectedView();
        if (videoView == null) {
            return null;
        }

        return getDeviceByAddress(videoView.getServerAddress(), isSearch);
    }

    // Requests several channels of one logged-in device in one call. Authorized channels that have
    // a window are opened and their bits collected; for example, authorized channels 1 and 3 give
    // mask 5. Windows without authorization show no authority. Types 10 and 11 get the channel
    // list passed whole instead of the mask.
    public final void requestLiveChannels(ServerBase serverClient, ArrayList<Integer> channels, String serverAddress) {
        if (serverClient == null) {
            return;
        }

        DeviceInfo2 tmpDeviceInfo = getDeviceByClient(serverClient, true);
        if (tmpDeviceInfo == null) {
            AppLog.info(logTag, "requestLive devItem = null, , strServerAddress = " + serverAddress);
            return;
        }

        if (!tmpDeviceInfo.isActive()) {
            AppLog.info(logTag, "requestLive devItem.getLoginState() is false");
            return;
        }
        boolean decodeCodeStream = false;
        // Main stream is requested only for a single channel in single-window decode; everything
        // else uses the sub stream.
        if (channels.size() == 1 && isSingleWindowDecode()) {
            decodeCodeStream = GlobalUnit.useMainStream;
        }

        long channelMask = 0L;
        for (int i = 0; i < channels.size(); i++) {
            int iPlayerChannel = channels.get(i);
            AppLog.d(logTag, "requestLive iChannel = " + iPlayerChannel + ", strServerAddress = " + serverAddress);
            VideoView videoView = videoManager.findWindow(serverAddress, iPlayerChannel);
            if (videoView == null) {
                continue;
            }
            if (tmpDeviceInfo.isAuthRemoteView()) {
                if ((tmpDeviceInfo.getAuthRemoteViewCH() & (1L << (iPlayerChannel - 1))) != 0L) {
                    videoView.setOpened(true);
                    videoView.showOpening();
                    channelMask |= (1L << (iPlayerChannel - 1));
                    applyChannelMode(serverClient, iPlayerChannel - 1);
                } else {
                    videoView.showNoAuthority(true);
                }
            } else {
                videoView.showNoAuthority(true);
            }
            videoView.setPreCodeStream(decodeCodeStream);
        }
        if (serverClient.getServerType() != 10 && serverClient.getServerType() != 11) {
            serverClient.updateChannelMaskBits(channelMask, needSync, false, decodeCodeStream);
        } else {
            serverClient.onChannelList(channels, needSync, false, decodeCodeStream);
        }

        needSync = false;
    }

    public final List<FavoriteGroup> getFavoriteGroups(boolean isSingleDevice) {
        return FavoriteManager.INSTANCE.getGroups(isSingleDevice);
    }

    // Derives a reduced frame rate and bitrate from an entry and sends them as a one-record encode
    // request. Frame rate depends on GlobalUnit.liveWindowCount. At 4 it is maxFrameRate / 2, at any other value of 4 or
    // less it is 15, and above 4 it is maxFrameRate / 4. It is then capped at maxFrameRate, forced to 3 when
    // GlobalUnit.streamType is 0, and capped at 30. For example, "704X576" with maxFrameRate = 25, H = 4 and type 0
    // gives 12 fps at 384, rounded by matchBitrate. With H = 9 and "1920X1080" it gives 6 fps at
    // 768.
    public final void sendEncodeInfoToDevice(VideoEncodeInfo videoEncodeInfoVo, int iIndex, ServerBase serverBase) {
        if (serverBase == null || videoManager == null) {
            return;
        }

        int deviceType = serverBase.getServerType();
        // For types other than 10 and 11, the window channel is the 0-based header channel plus
        // one.
        int areaIndex = deviceType != 10 && deviceType != 11 ? iIndex + 1 : iIndex;

        VideoView videoView = videoManager.findWindow(serverBase.getCurrentAddress(), areaIndex);
        if (videoView == null) {
            return;
        }

        int iDeviceType;
        if (deviceType != 10 && deviceType != 11) {
            iDeviceType = videoView.getEncodeDeviceType();
        } else {
            // Types 10 and 11 take the type from the entry's own deviceTypes[0]; other types ask the window.
            iDeviceType = videoEncodeInfoVo.deviceTypes[0];
        }
        // One request holds a header followed by a single encode record.
        byte[] dataBuf = new byte[EncodeInfoHeader.size() + VideoEncodeInfo.size()];
        EncodeInfoHeader replyHeader = new EncodeInfoHeader();
        VideoEncodeInfo confirmInfo = new VideoEncodeInfo();
        confirmInfo.usable = videoEncodeInfoVo.usable;
        System.arraycopy(videoEncodeInfoVo.resolution, 0, confirmInfo.resolution, 0,
                confirmInfo.resolution.length);
        System.arraycopy(videoEncodeInfoVo.bitrates, 0, confirmInfo.bitrates, 0,
                confirmInfo.bitrates.length);
        int streamType;
        // Device type 6 uses stream type 2 for indexes below the window's device channel count and
        // 1 above it. The value is set again further down from the window's own server type before
        // sending.
        if (deviceType == 6) {
            streamType = iIndex < videoView.getDeviceChannelCount() ? 2 : 1;
            confirmInfo.streamType = streamType;
        } else {
            streamType = 1;
        }
        confirmInfo.streamType = streamType;
        // A quality of 0 is sent as 1.
        confirmInfo.quality = videoEncodeInfoVo.quality == 0 ? 1 : videoEncodeInfoVo.quality;
        confirmInfo.deviceOnly = videoEncodeInfoVo.deviceOnly;
        System.arraycopy(videoEncodeInfoVo.deviceTypes, 0, confirmInfo.deviceTypes, 0,
                confirmInfo.deviceTypes.length);
        byte[] clarity = trimNullBytes(videoEncodeInfoVo.resolution);
        int iBitrate = resolutionToBitrate(new String(clarity).trim().toUpperCase());
        int iFrame;
        // When GlobalUnit.liveWindowCount is 4, a 256 bitrate and every type 1 device both drop to 128. For
        // example, "704X576" on type 1 ends at 128, since the mapping below leaves 128 unchanged.
        if (GlobalUnit.liveWindowCount == 4) {
            iFrame = videoEncodeInfoVo.maxFrameRate / 2;
            if (iBitrate == bitrate256) {
                iBitrate = 128;
            }
            if (iDeviceType == 1) {
                iBitrate = 128;
            }
        } else if (GlobalUnit.liveWindowCount <= 4) {
            iFrame = 15;
        } else {
            iFrame = videoEncodeInfoVo.maxFrameRate / 4;
            if (iBitrate == bitrate256) {
                iBitrate = 128;
            }
        }

        // For type 1 devices the bitrate steps down one level: 512 becomes 384, 768 becomes 512
        // and 1536 becomes 1024. 384 itself falls to the initial 256, and other values pass
        // unchanged. For example, "1920X1080" with nine windows on type 1 ends at 512 before
        // matchBitrate.
        int iChBitrate = bitrate256;
        if (iDeviceType == 1) {
            if (iBitrate != bitrate384) {
                if (iBitrate == bitrate512) {
                    iChBitrate = bitrate384;
                } else if (iBitrate == bitrate768) {
                    iChBitrate = bitrate512;
                } else if (iBitrate == bitrate1536) {
                    iChBitrate = 1024;
                } else {
                    iChBitrate = iBitrate;
                }
            }
        } else {
            iChBitrate = iBitrate;
        }

        // The bitrate is rounded to one the entry's table lists, before the frame-rate caps are
        // applied.
        int iTargetBitrate = matchBitrate(iChBitrate, videoEncodeInfoVo.bitrates);
        if (iFrame > videoEncodeInfoVo.maxFrameRate) {
            iFrame = videoEncodeInfoVo.maxFrameRate;
        }

        if (GlobalUnit.streamType == 0) {
            iFrame = 3;
        }

        if (iFrame > 30) {
            iFrame = 30;
        }

        confirmInfo.streamType = videoView.getServerType() == 6 && iIndex < videoView.getDeviceChannelCount() ? 2 : 1;
        confirmInfo.maxFrameRate = iFrame;
        confirmInfo.bitrates[0] = iTargetBitrate;
        replyHeader.channel = iIndex;
        replyHeader.recordSize = VideoEncodeInfo.size();
        try {
            System.arraycopy(replyHeader.toBytes(), 0, dataBuf, 0, EncodeInfoHeader.size());
            System.arraycopy(confirmInfo.toBytes(), 0, dataBuf, EncodeInfoHeader.size(), VideoEncodeInfo.size());
            // The device call takes the 0-based window channel, while the header carries iIndex.
            serverBase.sendTransparentData(areaIndex - 1, dataBuf);
        } catch (IOException pE) {
            pE.printStackTrace();
        }

        // The chosen rates are written back into the entry the caller passed, then set as the
        // window's current entry.
        videoEncodeInfoVo.frameRate = iFrame;
        videoEncodeInfoVo.bitrate = iTargetBitrate;
        if (videoManager == null) {
            return;
        }
        videoView.setEncodeInfo(videoEncodeInfoVo, true);
    }

    // Snaps a bitrate to a device table. An exact match is kept. Otherwise the first larger value
    // in table order is used, which isn't necessarily the nearest. When none is larger, the input
    // is kept. For example, with {256, 512, 1024}, 384 becomes 512 and 2048 stays 2048. Zero
    // entries are never larger, so they are never chosen.
    public final int matchBitrate(int bitrate, int[] supportedBitrates) {
        int iTargetBitrate = bitrate;
        if (supportedBitrates == null) {
            return bitrate;
        }

        for (int i = 0, len = supportedBitrates.length; i < len; i++) {
            if (bitrate == supportedBitrates[i]) {
                return bitrate;
            }
        }

        for (int i = 0, len = supportedBitrates.length; i < len; i++) {
            if (supportedBitrates[i] > bitrate) {
                iTargetBitrate = supportedBitrates[i];
                break;
            }
        }

        return iTargetBitrate;
    }

    public void refreshDisplay() {
        // Redraws every window.
        videoManager.redrawWindows();
    }

    public final DeviceInfo2 getDeviceByAddress(String strServerAddress, Boolean isSearch) {
        // Finds a device by address through DeviceManager, with the search flag passed on.
        return DeviceManager.INSTANCE.findDeviceByAddress(strServerAddress, isSearch);
    }

    // Puts every window back in plain render model 0 with cruise stopped. The popup is then reset
    // from the selected window's fish-eye type: type 2 shows mode 0 without cruise, type 1 mode 1
    // with cruise.
    public void resetRenderModes() {
        if (videoManager == null) return;

        for (int i = 0; i < videoManager.getSplitCount(); i++) {
            VideoView videoView = videoManager.getVideoView(i);
            if (videoView != null) {
                videoView.setRenderModel(0);
                videoView.setAutoCruise(true);
                videoView.endCruise();
            }
        }

        if (this.getFishEyeType() == 2) {
            renderOptions.setFishEyeMode(0);
            renderOptions.setFishEyeSelected(false);
        } else if (this.getFishEyeType() == 1) {
            renderOptions.setFishEyeMode(1);
            renderOptions.setFishEyeSelected(true);
        }
    }

    @Override
    public void onRecordEnd(String result) {
        // The record-end result is handed to the handler as message 65547.
        Message msg = Message.obtain();
        msg.what = 65547;
        msg.obj = result;
        handler.sendMessage(msg);
    }

    public final DeviceInfo2 getDeviceByDataId(String deviceDataID, Boolean isSearch) {
        return DeviceManager.INSTANCE.getDevice(deviceDataID, isSearch);
    }

    public void stopVideoManager() {
        if (videoManager != null) {
            videoManager.endSelectedZoom();
        }
    }

    @Override
    public void onSnapshotSaved(String cameraName, String dataID) {
        if (null != cameraName && !cameraName.equals("")) {
            audioPending = true;
        }
        // Each saved snapshot counts down. For example, with pendingCount 3 the third call plays
        // the sound, provided at least one call carried a camera name. A call that brings the
        // count below zero won't reach zero again until the count is reset.
        if (--pendingCount == 0 && audioPending) {
            playCaptureSound();
            audioPending = false;
        }
    }

    // Finds the device that owns the client through DeviceManager; isExactlyMatch is passed on.
    public final DeviceInfo2 getDeviceByClient(ServerBase clientController, boolean isExactlyMatch) {
        return DeviceManager.INSTANCE.getDeviceInfo(clientController, isExactlyMatch);
    }

    // Saves every bound window's channel, with its window position and the current split count.
    // The list goes both to GlobalUnit's default list and to the config store.
    public void saveCurrentChannels() {
        if (videoManager != null) {
            int windowCount = videoManager.getSplitCount();
            ArrayList<ChannelInfo> allSelectedChannels = getChannelInfos("");
            GlobalUnit.setDefaultChannelList(allSelectedChannels);
            GlobalUnit.configStore.saveChannels(allSelectedChannels, windowCount);
        }
    }

    @Override
    public void onDeviceIdChanged(String strVcaServerAddr, String dataID) {
        if (strVcaServerAddr == null) {
            return;
        }
        // Talk state tied to this address is dropped, and every window showing the address takes
        // the new data id.
        ChannelControl.getInstance().onDeviceRemoved(strVcaServerAddr);
        for (int j = 0; j < videoManager.getSplitCount(); ++j) {
            VideoView videoView = videoManager.getVideoView(j);
            if (videoView.getServerAddress().equals(strVcaServerAddr)) {
                videoView.setCurDevDataId(dataID);
            }
        }

        if (TextUtils.isEmpty(GlobalUnit.pendingPreviewAddress)) return;
        // A preview waiting for this address is consumed here, and message 65544 is posted without
        // a device.
        if (GlobalUnit.pendingPreviewAddress.equals(strVcaServerAddr)) {
            GlobalUnit.pendingPreviewAddress = "";
            handler.sendEmptyMessage(65544);
        }
    }

    public final VideoEncodeInfo pickEncodeInfo(VideoView videoView) {
        ArrayList<VideoEncodeInfo> listVideoSize = videoView.getVideoEncodeInfoList();
        if (listVideoSize == null || listVideoSize.size() <= 0) {
            return null;
        }
        // The decoded size is normalised so width is the larger side. A 720x1280 portrait picture
        // is compared as "1280X720".
        int iCount = listVideoSize.size(), iRet = -1, iVideoWidth = videoView.getVideoWidth(), iVideoHeight = videoView.getVideoHeight();

        // Before any frame is decoded the size is 0, so the first entry is used.
        if (iVideoWidth == 0 || iVideoHeight == 0) return listVideoSize.get(0);

        if (iVideoWidth < iVideoHeight) {
            int iTemp = iVideoWidth;
            iVideoWidth = iVideoHeight;
            iVideoHeight = iTemp;
        }

        for (int i = 0; i < iCount; i++) {
            VideoEncodeInfo encodeInfoVo = listVideoSize.get(i);
            byte[] clarity = trimNullBytes(encodeInfoVo.resolution);
            String encodeClarity = new String(clarity).trim().toUpperCase();
            if (encodeClarity.equals(iVideoWidth + "X" + iVideoHeight)) {
                iRet = i;
                break;
            }
        }

        // no exact match: pick the entry whose width is nearest to the video width
        if (iRet == -1) {
            // The search walks every adjacent pair, up to the last one. An entry i wins when the
            // video width is within the first width or nearer to it. For example, widths {704,
            // 1280, 1920} and a video width of 1000 lie between 704 and 1280. Since 296 > 280,
            // entry 1 (1280) is chosen.
            for (int i = 0; i < iCount - 1; i++) {
                byte[] clarity0 = trimNullBytes(listVideoSize.get(i).resolution);
                String resolution0 = new String(clarity0).trim().toUpperCase();
                int iWidth0 = Integer.parseInt(resolution0.substring(0, resolution0.indexOf("X")));
                byte[] clarity1 = trimNullBytes(listVideoSize.get(i + 1).resolution);
                String resolution1 = new String(clarity1).trim().toUpperCase();
                int iWidth1 = Integer.parseInt(resolution1.substring(0, resolution1.indexOf("X")));
                if (i == 0 && iVideoWidth <= iWidth0) {
                    iRet = i;
                    break;
                }

                if (iWidth0 < iVideoWidth && iVideoWidth <= iWidth1) {
                    if (iVideoWidth - iWidth0 > iWidth1 - iVideoWidth) {
                        iRet = i + 1;
                    } else {
                        iRet = i;
                    }
                    break;
                }
            }
        }

        // When no entry fits, for example widths {704, 1280} with a 1920 wide video, the last
        // entry (1280) is used.
        iRet = iRet == -1 ? iCount - 1 : iRet;
        return listVideoSize.get(iRet);
    }

    public final void setDecodeMode(ServerBase serverBase, int iPlayerIndex, int mode) {
        // Forwards the per-channel decode mode to the video manager.
        if (videoManager != null) {
            videoManager.setDecodeMode(serverBase, iPlayerIndex, mode);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean down = event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN;
        boolean right = event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT;
        // D-pad down or right on the focused device icon moves focus to the first video window and
        // consumes the event.
        if ((down || right) && deviceIconView.equals(findFocus())) {
            if (videoManager != null && videoManager.getFirstVideoView() != null) {
                videoManager.getFirstVideoView().requestFocus();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    // Changes the window layout. Values above 9 need confirmation unless GlobalUnit.isMuted is set:
    // the value is parked in pendingMode and applied by applyPendingMode after the warning dialog.
    // The layout value is stored in GlobalUnit.liveWindowCount before the shrink below uses it.
    public void changeMode(int iModeIndex) {
        Log.i(logTag, "OnChangeMode:" + iModeIndex);
        if (!GlobalUnit.isMuted && iModeIndex > 9) {
            showWarningDialog(65560);
            pendingMode = iModeIndex;
            return;
        }

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            dismissRenderOptions();
        if (videoManager == null) return;
        videoManager.endSelectedZoom();
        int iCurWindowCount = videoManager.getSplitCount();
        GlobalUnit.liveWindowCount = iModeIndex;
        ArrayList<DeviceInfo2> devicelist = videoManager.getPlayerDevice();
        DeviceManager deviceManager = DeviceManager.INSTANCE;
        AppLog.d(logTag, "OnChangeMode isSingleDevice = " + deviceManager.isSingleDevice() + ", devicelist.size = " + devicelist.size());
        // With several devices, or a single device but not exactly one playing device, the windows
        // keep their channels. Only windows beyond the new count are closed. Otherwise the single
        // device is spread over the new windows.
        if (!deviceManager.isSingleDevice() && devicelist.size() != 1) {
            int i = GlobalUnit.liveWindowCount;
            if (iCurWindowCount > i) {
                DeviceInfo2 pItemFirst = null;
                DeviceInfo2 pItemSecond = null;
                // Shrinking to 1 keeps the view returned by getSelectedView(); shrinking to 2 keeps window 1.
                // Every window from that point up to 15 is closed and hidden before the new layout
                // is shown.
                if (i == 1) {
                    VideoView videoView = videoManager.getSelectedView();
                    pItemFirst = new DeviceInfo2();
                    pItemFirst.setServerName(videoView.getServerName());
                    pItemFirst.setSession(videoView.getServerClient());
                    pItemFirst.setChannel(videoView.getPlayerIndex());
                    pItemFirst.setServerAddress(videoView.getServerAddress());
                    i = 0;
                } else if (i == 2) {
                    VideoView videoView = videoManager.getVideoView(1);
                    pItemSecond = new DeviceInfo2();
                    pItemSecond.setServerName(videoView.getServerName());
                    pItemSecond.setSession(videoView.getServerClient());
                    pItemSecond.setChannel(videoView.getPlayerIndex());
                    pItemSecond.setServerAddress(videoView.getServerAddress());
                    videoManager.selectFirstWindow();
                    i = 1;
                }
                for (; i < 16; i++) {
                    VideoView videoView = videoManager.getVideoView(i);
                    if (videoView == null) {
                        continue;
                    }
                    if (videoView.getPlayerIndex() != -1) {
                        DeviceInfo2 pItem = new DeviceInfo2();
                        pItem.setServerAddress(videoView.getServerAddress());
                        pItem.setChannel(videoView.getPlayerIndex());
                        if (videoView.getServerClient() != null) {
                            stopLiveChannel(videoView, videoView.getServerClient(), videoView.getPlayerIndex(), true);
                        }
                    }

                    videoView.setVisibility(INVISIBLE);
                    videoManager.unbindWindow(videoView);
                }

                showVideoArea(iModeIndex);

                // The saved channel is bound into the window it lands in and requested again. That
                // is window 0 for a one-window layout and window 1 for two.
                if (GlobalUnit.liveWindowCount == 1 && pItemFirst != null) {
                    videoManager.bindWindow(pItemFirst.getServerName(), pItemFirst.getSession(), pItemFirst.getChannel(), videoManager.getVideoView(0), pItemFirst.getServerAddress());
                    requestVideoStream(pItemFirst.getSession(), videoManager.getVideoView(0), pItemFirst.getChannel());
                } else if (GlobalUnit.liveWindowCount == 2 && pItemSecond != null) {
                    videoManager.bindWindow(pItemSecond.getServerName(), pItemSecond.getSession(), pItemSecond.getChannel(), videoManager.getVideoView(1), pItemSecond.getServerAddress());
                    requestVideoStream(pItemSecond.getSession(), videoManager.getVideoView(1), pItemSecond.getChannel());
                }
                // Closed windows may have carried talk, so talk and device-level talk are checked.
                stopTalkIfNeeded(true);
                checkDeviceChannelState();
            } else {
                // Growing or keeping the count just shows the layout; bound channels stay.
                showVideoArea(iModeIndex);
            }

            // Encode lists depend on the window count, so they are requested again.
            requestEncodeInfos();
        } else {
            VideoView videoView = videoManager.getSelectedView();
            DeviceInfo2 deviceInfo;
            if (devicelist.size() == 0) {
                deviceInfo = deviceManager.getDevice(0, false);
            } else {
                deviceInfo = getDeviceByAddress(devicelist.get(0).getServerAddress(), Boolean.FALSE);
            }

            if (null == deviceInfo) {
                AppLog.d(logTag, "OnChangeMode pItem = null");
                return;
            }

            // With a single device, channels continue after the selected one and wrap. For
            // example, with getTotalChannelCount() = 4, selected channel 3 and four windows, the windows get
            // channels 3, 4, 1, 2. An unbound window counts as channel 1.
            int iChIndex = (videoView.getPlayerIndex() == -1 ? 1 : videoView.getPlayerIndex()) - 1;
            videoManager.selectFirstWindow();
            ArrayList<DeviceInfo2> arr = videoManager.getPlayerDevice();
            int iArrSize = arr.size();
            for (int i = 0; i < iArrSize; i++) {
                DeviceInfo2 pSaveDev = arr.get(i);
                if (pSaveDev == null) {
                    continue;
                }

                ServerBase sBase = pSaveDev.getSession();
                if (sBase != null) {
                    // Every channel of every playing device is disabled before all windows are
                    // unbound.
                    disableChannelRender(sBase, pSaveDev.getPlayCHList(), true);
                }
            }
            videoManager.unbindAllWindows();
            showVideoArea(iModeIndex);
            int windowCount = iModeIndex;
            // No more windows are filled than the device reports in getTotalChannelCount().
            if (deviceInfo.getTotalChannelCount() <= windowCount) {
                windowCount = deviceInfo.getTotalChannelCount();
            }

            for (int i = 0; i < windowCount; i++) {
                VideoView tmp = videoManager.getVideoView(i);
                if (tmp == null) continue;
                iChIndex++;
                if (deviceInfo.getTotalChannelCount() < iChIndex) {
                    iChIndex -= deviceInfo.getTotalChannelCount();
                }
                videoManager.bindWindow(deviceInfo.getServerName(), deviceInfo.getSession(), iChIndex, tmp, deviceInfo.getServerAddress());
            }

            requestAllDevices();
            stopTalkIfNeeded(true);
            checkDeviceChannelState();
        }

        // The manager's selection is refreshed after the windows change.
        videoManager.refreshSelection();
    }

    @Override
    public void onDisarmSet(ServerBase serverClient, int iResult) {
        AppLog.d(logTag, "onReplayEditSysDisAlarmInfo errCode:" + iResult);
        mainActivity.dismissLoadingDialog();
        // Errors map to the no-authority or unknown-error toast. On success the device's row is
        // refreshed; when the device is gone, the offline toast shows and the offline code is used
        // instead.
        if (iResult != 0) {
            if (iResult == 536870953) {
                ToastUtils.show(context.getString(R.string.Configure_No_Authority));
            } else {
                ToastUtils.show(context.getString(R.string.Playback_Device_Unknown_Error));
            }
        } else {
            DeviceInfo2 tmpItem = DeviceManager.INSTANCE.getDeviceInfo(serverClient, true);
            if (tmpItem != null) {
                DefenseManager.INSTANCE.onProtectSwitched(iResult);
                if (serverListView != null)
                    serverListView.onSettingChanged(tmpItem.getDataId());
            } else {
                ToastUtils.show(context.getString(R.string.MediaPlayer_OffLine));
                iResult = 536870935;
            }
        }
        // Listeners receive the result through an RxBus event of type 65624.
        RxBusEvent refreshPlayEvent = new RxBusEvent().setType(65624);
        refreshPlayEvent.setEventParam(iResult);
        RxBus.getInstance().post(refreshPlayEvent);
    }

    public final void dismissRenderOptions() {
        // Closes both render popups.
        renderOptions.dismissPopupWindow();
        landMenu.dismissPopup();
    }

    // Records in GlobalUnit.lastDeviceId the data id of the selected device, or the only device when one
    // exists. It is left unchanged when the list has one device or fewer but DeviceManager.INSTANCE.getDeviceList().size()
    // isn't 1.
    public final void updateSelectedDevice() {
        if (serverListView.getDeviceCount() > 1) {
            VideoView videoView = null;
            if (videoManager != null) {
                videoView = videoManager.getSelectedView();
            }
            if (videoView != null && videoView.getServerClient() != null) {
                GlobalUnit.lastDeviceId = videoView.getCurDevDataId();
            } else {
                GlobalUnit.lastDeviceId = "";
            }
        } else {
            DeviceManager deviceManager = DeviceManager.INSTANCE;
            if (deviceManager.getDeviceList().size() == 1) {
                DeviceInfo2 deviceItem = deviceManager.getDevice(0, true);
                if (deviceItem == null) {
                    GlobalUnit.lastDeviceId = "";
                } else {
                    GlobalUnit.lastDeviceId = deviceItem.getDataId();
                }
            }
        }
    }

    @Override
    public void closeAllVideo() {
        showCloseAllDialog();
    }

    // Counterpart of requestLiveChannels: stops the given channels of one client. For each
    // positive channel, audio playing on it is stopped. Its window goes back to plain render with
    // cruise enabled, and any recording is finished, which clears the record button when selected.
    // Its bit goes into the disable mask; for example, channels 2 and 5 give mask 18.
    public final void disableChannelRender(ServerBase serverClient, ArrayList<Integer> channels, boolean isSelectedDevice) {
        if (serverClient == null || channels == null)
            return;
        int iChannelSize = channels.size();
        boolean decodeCodeStream = false;
        if (channels.size() == 1 && isSingleWindowDecode()) {
            decodeCodeStream = GlobalUnit.useMainStream;
        }

        long lDisableChannel = 0L;
        for (int i = 0; i < iChannelSize; i++) {
            int iPlayerIndex = channels.get(i);
            if (iPlayerIndex > 0) {
                if (LiveAudioManager.getInstance().isChannelAudioOn(serverClient, iPlayerIndex)) {
                    LiveAudioManager.getInstance().stopAudio(videoManager.getSplitCount());
                }
                VideoView videoView = videoManager.findWindow(serverClient.getCurrentAddress(), iPlayerIndex);
                if (videoView != null) {
                    videoView.setRenderModel(0);
                    videoView.setAutoCruise(true);
                    if (videoView.getRecordState()) {
                        videoView.finishRecord();
                        if (isSelectedDevice && videoView.getSelectState()) {
                            setRecordViewSelected(false);
                        }
                    }
                }
                lDisableChannel |= (1L << (iPlayerIndex - 1));
            }
        }
        // Types 10 and 11 receive the channel list instead of the mask, with the disable flag set.
        if (serverClient.getServerType() != 10 && serverClient.getServerType() != 11) {
            serverClient.updateChannelMaskBits(lDisableChannel, needSync, true, decodeCodeStream);
        } else {
            serverClient.onChannelList(channels, needSync, true, decodeCodeStream);
        }
    }

    public final void initSidePanel() {
        sidePanel = new LiveMenuPopup(getContext());
        sidePanel.setListener(new LiveMenuListener() {
            @Override
            public int getExtraHeight() {
                // The popup's extra height is the server list's height, or 0 before the list
                // exists.
                if (serverListView != null) {
                    return serverListView.getHeight();
                }
                return 0;
            }

            @Override
            public void onLoginRelease() {
                releaseAllResources();
            }

            @Override
            public void onDismiss() {
                if (titleBar != null) {
                    titleBar.setBackIcon(getResources().getDrawable(R.drawable.live_icon_sidebutton_nor));
                }
            }
        });
    }

    // Shows a generic warning. Action 65560 applies the held layout on confirm; any other action
    // code does nothing on confirm.
    public final void showWarningDialog(int action) {
        new TipDialogBuilder(context)
                .setTip(getContext().getString(R.string.Warning))
                .setCallback(new TipDialogBuilder.Callback() {
                    @Override
                    public void onCommit() {
                        if (action == 65560) {
                            applyPendingMode();
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                }).show();
    }

    @Override
    public boolean onGesture(VideoView selectedVideo, int eventCode, boolean isNext) {
        if (selectedVideo == null) {
            return false;
        }

        // Event 1 switches to the adjacent channel; every non-null window consumes the gesture.
        if (eventCode == 1) {
            switchChannel(selectedVideo, isNext);
        }

        return true;
    }

    // Closes windows for an address whose client is type 10 or 11 and reports their channel as not
    // visible. A one-window layout checks the selected window.
    public final void refreshSelectedByAddress(String serverAddress) {
        if (videoManager == null) {
            return;
        }

        if (serverAddress == null) {
            return;
        }

        int videoCount = videoManager.getSplitCount();
        for (int i = 0; i < videoCount; i++) {
            VideoView tempVideo;
            if (videoCount == 1) {
                tempVideo = videoManager.getSelectedView();
            } else {
                tempVideo = videoManager.getVideoView(i);
            }
            if (tempVideo == null) {
                continue;
            }

            if (!tempVideo.getServerAddress().equals(serverAddress)) {
                continue;
            }
            ServerBase serverClient = tempVideo.getServerClient();
            if (serverClient == null) {
                continue;
            }
            int type = serverClient.getServerType();
            if ((type == 10 || type == 11) && !serverClient.isChannelVisible(tempVideo.getPlayerIndex())) {
                tempVideo.clearStatus();
                tempVideo.closeStream();
            }
        }
    }

    public final void initOperateBar() {
        operateBar = (LiveOperateBarView) rootView.findViewById(R.id.live_operate);
        // The operate bar needs the video manager, so initVideoManager must run before this.
        operateBar.setVideoManager(videoManager);
        operateBar.setOperateCallback(new LiveOperateBarView.OperateCallback() {
            @Override
            public void onAudioClick() {
                if (videoManager != null) {
                    VideoView tagView = videoManager.getSelectedView();
                    if (tagView != null) {
                        updateAudioSelection(tagView.getServerClient(), tagView);
                    }
                }
            }

            @Override
            public void onModeSelected(int mode) {
                // A mode chosen on the operate bar changes the layout, refreshes list marks and
                // saves the new window set.
                changeMode(mode);
                if (serverListView != null) {
                    serverListView.updateChannelList(false, getSelectChannelIndex());
                }
                saveCurrentChannels();
            }

            @Override
            public void playChannels(List<ChannelInfo> channelInfoList) {
                playChannelList(channelInfoList, false, 0);
            }

            @Override
            public int getDeviceBarHeight() {
                return getServerListHeight();
            }
        });
    }

    public final void resetSelectedView() {
        if (videoManager == null) {
            return;
        }

        VideoView videoView = videoManager.getSelectedView();
        // Shows the no-resource state and closes the stream of the selected window, which must
        // exist.
        videoView.showNoResource();
        videoView.closeStream();
    }

    @Override
    public int getParentFocusViewId() {
        // 0 is returned before the icon view is set.
        if (null == deviceIconView)
            return 0;
        return deviceIconView.getId();
    }

    @Override
    public int getSelectChannelPosition() {
        // Same value as getSelectChannelIndex: the 1-based player index, or -1.
        return getSelectChannelIndex();
    }

    // Codes -1 to -4 from DefenseManager.INSTANCE.checkProtectSwitch stop with a toast. 0 asks to close protection and 1
    // to open it.
    @Override
    public void switchProtect(String a) {
        int iResult = DefenseManager.INSTANCE.checkProtectSwitch(a);
        if (iResult == -1) {
            ToastUtils.show(context.getString(R.string.VideoView_Info_No_Data));
            return;
        }

        if (iResult == -2) {
            ToastUtils.show(context.getString(R.string.ErrorCode_Code_Error_Param));
            return;
        }

        if (iResult == -3) {
            ToastUtils.show(context.getString(R.string.Alarm_Clear_No_Remote_Control_Authority));
            return;
        }

        String strTip = "";
        if (iResult == 0) {
            strTip = context.getString(R.string.Alarm_Clear_Operation_Close_Protect);
        } else if (iResult == 1) {
            strTip = context.getString(R.string.Alarm_Clear_Operation_Open_Protect);
        } else if (iResult == -4) {
            ToastUtils.show(context.getString(R.string.Configure_No_Authority));
            return;
        }

        new TipDialogBuilder(context)
                .setTip(strTip)
                .setCallback(new TipDialogBuilder.Callback() {
                    @Override
                    public void onCommit() {
                        // The loading dialog stays open on success; codes -1 to -3 close it with a
                        // toast.
                        mainActivity.showLoadingDialog();
                        int result = DefenseManager.INSTANCE.switchProtect(a);
                        if (result == -1) {
                            mainActivity.dismissLoadingDialog();
                            ToastUtils.show(context.getString(R.string.MediaPlayer_OffLine));
                        } else if (result == -2) {
                            mainActivity.dismissLoadingDialog();
                            ToastUtils.show(context.getString(R.string.Scan_QRCode_Tip));
                        } else if (result == -3) {
                            mainActivity.dismissLoadingDialog();
                            ToastUtils.show(context.getString(R.string.ErrorCode_Code_Error_Param));
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                })
                .show();
    }

    // Sets up windows for the way the screen was entered. Type 0 with an address previews that
    // device. Types 2, 1 and 4 restore saved channels, type 2 keeping the current window count and
    // types 1 and 4 deriving it. Type 3 connects all devices when auto-play is on. Type 5 applies
    // the configured start mode. Types 4 and 3 also apply disconnectManual, and afterwards the
    // list selects the selected window's device when that device is active.
    public void initPlayChannels(String serverAddr, int enterLiveType) {
        Log.i("LiveView-->", "initPlayCHs serveraddr:" + serverAddr + "   ienterlivetype:" + enterLiveType);
        if (!serverAddr.equals("") && enterLiveType == 0) {
            startPreviewAddress(serverAddr);
            GlobalUnit.pendingPreviewAddress = serverAddr;
            saveCurrentChannels();
        } else if (enterLiveType == 2) {
            updateLayout(ScreenUtils.isLandscape());
            restorePlayChannels(false);
            saveCurrentChannels();
        } else if (enterLiveType == 1) {
            updateLayout(ScreenUtils.isLandscape());
            restorePlayChannels(true);
            refreshServerList();
            saveCurrentChannels();
        } else if (enterLiveType == 4) {
            updateLayout(ScreenUtils.isLandscape());
            restorePlayChannels(true);
            disconnectManual();
            saveCurrentChannels();
        } else if (enterLiveType == 3) {
            if (GlobalUnit.isAutoPlay) {
                if (null != serverListView)
                    serverListView.connectAllDevices();
            }
            disconnectManual();
        } else if (enterLiveType == 5) {
            refreshServerListSelection(true);
            applyInitMode();
            saveCurrentChannels();
        }
        VideoView tmp = videoManager.getSelectedView();
        if (tmp != null && tmp.getPlayerIndex() > -1) {
            DeviceInfo2 deviceInfo2 = getDeviceByAddress(tmp.getServerAddress(), Boolean.TRUE);
            if (deviceInfo2 != null && deviceInfo2.isActive() && serverListView != null) {
                serverListView.selectDeviceChannel(deviceInfo2.getServerName(), deviceInfo2.getDataId(), getSelectChannelIndex());
            }
        }
        Log.i("checkIntelistVfdCanShow", "initPlayCHs");
        if (null != serverListView)
            serverListView.refreshAll();
    }

    public void refreshOperateBarState() {
        if (floatingPanelHelper != null) {
            // Shows the floating zoom panel over the video area for the selected device.
            floatingPanelHelper.showOver(videoManager, getSelectedDevice(false), getServerListHeight());
        }
    }

    @Override
    public void pageChannels(boolean isNext) {
        // Paging needs a device selected in the server list.
        if (serverListView.getSelectedDeviceInfo(true) == null) {
            return;
        }

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            dismissRenderOptions();
        videoManager.endSelectedZoom();
        ArrayList<DeviceInfo2> playingDevices = videoManager.getPlayerDevice();
        boolean isSingle;
        // A one-window layout, or at most one playing device, pages within a device. needAll is
        // false only when the selected list device is the one already playing, so paging continues
        // from its current channels. Otherwise the selected device is played from channel 1.
        if (videoManager.getSplitCount() == 1) {
            videoManager.maximizeSelected(false);
            isSingle = true;
        } else if (playingDevices == null || playingDevices.size() > 1) {
            isSingle = false;
        } else {
            isSingle = true;
        }
        if (isSingle) {
            DeviceInfo2 deviceItem = serverListView.getSelectedDeviceInfo(true);
            if (deviceItem == null) {
                requestChannelsOfDevice(true, "", isNext);
            } else if (playingDevices.size() == 1) {
                if (deviceItem.getServerAddress().equals(playingDevices.get(0).getServerAddress())) {
                    requestChannelsOfDevice(false, deviceItem.getServerAddress(), isNext);
                } else {
                    requestChannelsOfDevice(true, deviceItem.getServerAddress(), isNext);
                }
            } else if (playingDevices.size() == 0) {
                requestChannelsOfDevice(true, deviceItem.getServerAddress(), isNext);
            }
        } else {
            DeviceInfo2 deviceItem = serverListView.getSelectedDeviceInfo(true);
            if (deviceItem == null) {
                requestChannelsOfDevice(true, "", isNext);
            } else {
                requestChannelsOfDevice(true, deviceItem.getServerAddress(), isNext);
            }
        }

        stopTalkIfNeeded(true);
        checkDeviceChannelState();
    }

    @Override
    public void onRenderModeChanged(int curMode, int oldSelectMode, int curSelectMode) {
        // Passes the render mode change to the video manager.
        if (videoManager != null)
            videoManager.setRenderMode(curMode, oldSelectMode, curSelectMode);
    }

    // Clears the list's channel marks and selection, reloads device data and refreshes the whole
    // list.
    public void resetServerList() {
        if (serverListView != null) {
            serverListView.resetChannels();
            serverListView.refreshDeviceData();
            serverListView.selectDeviceChannel("", "", getSelectChannelIndex());
            refreshServerList();
        }
    }

    public final void updateTitleBarIcon() {
        if (sidePanel != null) {
            sidePanel.showAsDropDown(titleBar);
        }

        if (titleBar != null) {
            titleBar.setBackIcon(getResources().getDrawable(R.drawable.live_icon_sidebutton_hig));
        }
    }

    // For every one of the 16 windows showing this address, recording finishes, the waiting flag
    // clears and the client is detached. The window is then handled by message 1026 when the
    // device still exists, or 1027 when it is gone. Those messages run after the stream has been
    // closed here.
    @Override
    public void onConnectionBroken(String deviceDataID) {
        if (deviceDataID == null)
            return;
        ChannelControl.getInstance().onDeviceRemoved(deviceDataID);
        LiveAudioManager.getInstance().stopDeviceAudio(deviceDataID, videoManager.getSplitCount());

        for (int i = 0; i < 16; i++) {
            VideoView videoView = videoManager.getVideoView(i);
            if (videoView != null) {
                String serverAddr = videoView.getServerAddress();
                if (serverAddr != null && serverAddr.equals(deviceDataID)) {
                    if (videoView.getRecordState()) {
                        videoView.finishRecord();
                    }
                    if (videoView.awaitingDevice) {
                        videoView.awaitingDevice = false;
                    }
                    DeviceInfo2 deviceInfo2 = getDeviceByAddress(serverAddr, Boolean.TRUE);
                    Message msg = handler.obtainMessage();
                    msg.obj = videoView;
                    if (null == deviceInfo2) {
                        msg.what = 1027;
                    } else {
                        msg.what = 1026;
                    }
                    handler.sendMessage(msg);
                    videoView.setServerClient(null);
                    videoView.setCanPtzShow(false);
                    videoView.setCanColorShow(false);
                    videoView.closeStream();
                }
            }
        }

        // The list selection is refreshed through 65544.
        handler.sendEmptyMessage(65544);
    }

    public final void initServerListView() {
        // The list calls back into this layout through both callback interfaces.
        serverListView = (ServerListViewLayout2) rootView.findViewById(R.id.live_control);
        serverListView.bindCallbacks(this, this);
    }

    public void refreshOperateBar() {
        if (operateBar != null) {
            // The operate bar shows the current layout mode.
            operateBar.showSelectedMode();
        }
    }

    // The icon is only shown when GlobalUnit.isTvtModeActive() or GlobalUnit.isTabletModeOn() holds. Focus moves to it after 200 ms,
    // clearing any current focus first.
    public final void initIconView() {
        deviceIconView = (AppCompatImageView) rootView.findViewById(R.id.iv_device);
        if (!GlobalUnit.isTvtModeActive() && !GlobalUnit.isTabletModeOn()) {
            deviceIconView.setVisibility(GONE);
        } else {
            if (GlobalUnit.isTabletModeOn()) {
                ViewGroup.LayoutParams params = deviceIconView.getLayoutParams();
                params.width = context.getResources().getDimensionPixelSize(R.dimen.screen_size_60px);
                deviceIconView.getLayoutParams().height = context.getResources().getDimensionPixelSize(R.dimen.screen_size_60px);
            }
            deviceIconView.setVisibility(VISIBLE);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppLog.d("LiveViewLayout", "getContext() = " + getContext());
                    AppLog.d("LiveViewLayout", "((Activity) getContext()).getCurrentFocus() = " + ((Activity) getContext()).getCurrentFocus());
                    if (getContext() instanceof Activity && ((Activity) getContext()).getCurrentFocus() != null) {
                        ((Activity) getContext()).getCurrentFocus().clearFocus();
                    }
                    deviceIconView.requestFocus();
                }
            }, 200L);
        }

        deviceIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateTitleBarIcon();
            }
        });
    }

    // Maps a share or unlock result to a toast. The code that shows the offline toast is also the
    // one onDisarmInfo and onDisarmSet substitute when the device is gone.
    public final void showShareResult(boolean success, int errorCode) {
        if (success) {
            ToastUtils.show(getResources().getString(R.string.Share_Exit_Success));
        } else if (errorCode == 536870935) {
            ToastUtils.show(getResources().getString(R.string.MediaPlayer_OffLine));
        } else if (errorCode == 536870953) {
            ToastUtils.show(getResources().getString(R.string.Configure_No_Authority));
        } else {
            ToastUtils.show(getResources().getString(R.string.ErrorCode_API_UnSupported));
        }
    }

    @Override
    public void openDeviceList() {
        if (mainActivity != null) {
            // Channels are released before the device list opens.
            releaseAllResources();
            mainActivity.openDeviceList(true);
        }
    }

    public void initTitleBar() {
        titleBar = (CommonTitleBarView) rootView.findViewById(R.id.live_title);
        titleBar.setBackIcon(getResources().getDrawable(R.drawable.button_bar_live_menu_selector))
                .setTitle(getResources().getString(R.string.LiveView_Title))
                .setRightIcon(getResources().getDrawable(R.drawable.button_device_list_selector))
                .setRightShown(true)
                .setCloudIcon(getResources().getDrawable(R.drawable.button_live_cloudstorage_selector))
                .setCloudShown(false)
                .setBadgeShown(false)
                .setLoginShown(false)
                .setOnBackClickListener(view -> onMenuButtonClick(view))
                .setOnRightClickListener(view -> onDeviceListButtonClick(view))
                .setOnCloudClickListener(view -> onCloudStorageButtonClick(view));
        titleBar.getLeftButton().setContentDescription(getResources().getString(R.string.live_menu));
        titleBar.getRightView().setContentDescription(getResources().getString(R.string.Device_List_Title));
        titleBar.findViewById(R.id.iv_title_cloud).setContentDescription(getResources().getString(R.string.cloud_title));

        View quickPanelView = rootView.findViewById(R.id.iv_tyco_quick_panel);
        quickPanelView.setOnClickListener(view -> onQuickPanelClick(view));

        View listPanelView = rootView.findViewById(R.id.iv_tyco_panel_list);
        listPanelView.setOnClickListener(view -> onPanelListClick(view));

        // The quick-panel and panel-list buttons are shown only while GlobalUnit.isAddingChannel
        // is set.
        if (GlobalUnit.isAddingChannel) {
            quickPanelView.setVisibility(VISIBLE);
            listPanelView.setVisibility(VISIBLE);
        } else {
            quickPanelView.setVisibility(GONE);
            listPanelView.setVisibility(GONE);
        }
    }

    public void setSidePanelShown(boolean isShown) {
        // Highlights the side panel and shows or hides the cloud icon together.
        if (sidePanel != null) {
            sidePanel.setHighlighted(isShown);
        }
        if (titleBar != null) {
            titleBar.setCloudShown(isShown);
        }
    }

    @Override
    public void onRecordStateChanged(VideoView selectedVideo) {
        setRecordSelectByVideoView(selectedVideo);
    }

    public final void initVideoManager() {
        videoManager = (VideoManagerLayout) rootView.findViewById(R.id.live_video);
        // The callback is set before initWindows creates the windows, and the layout starts with
        // one window.
        videoManager.setCallback(this);
        videoManager.initWindows();
        showVideoArea(1);
    }

    // Every layout change turns the motion view off; the return value is whatever the manager's
    // showWindows returns.
    public final boolean showVideoArea(int windowCount) {
        Log.i("LiveView-->", "ShowVideoArea:" + windowCount);
        if (videoManager == null) {
            return false;
        }
        if (mainActivity != null) {
            mainActivity.enableMotionView(false);
        }
        return videoManager.showWindows(windowCount, false);
    }

    @Override
    public void reopenChannel(VideoView videoView, ServerBase serverBase, int playerIndex, boolean isSelected) {
        // The window's own client and player index are used; the serverBase and playerIndex
        // arguments aren't read.
        startRequestLive(videoView.getServerName(), videoView.getServerClient(), videoView.getPlayerIndex(), videoView, videoView.getServerAddress(), isSelected);
    }

    // Unbinds, through message 1027, each of the 16 windows whose address no longer matches a
    // known device. Empty addresses are skipped.
    public void cleanupInvalidDevices() {
        if (videoManager == null) {
            return;
        }

        for (int windowIndex = 0; windowIndex < 16; windowIndex++) {
            VideoView tagWindow = videoManager.getVideoView(windowIndex);
            if (tagWindow == null) {
                continue;
            }

            String strServerAddr = tagWindow.getServerAddress();
            if (strServerAddr != null && !TextUtils.isEmpty(strServerAddr)
                    && getDeviceByAddress(strServerAddr, Boolean.TRUE) == null) {
                Message msg = handler.obtainMessage();
                msg.obj = tagWindow;
                msg.what = 1027;
                handler.sendMessage(msg);
            }
        }
    }

    public final void initLayout() {
        // The layout inflates into this view. Order matters: the icon, title bar and video manager
        // must exist before the operate bar, popups and focus links that refer to them.
        // updateLayout comes last because it shows or hides those views.
        rootView = (ConstraintLayout) LayoutInflater.from(context).inflate(R.layout.view_live_layout, this);
        initIconView();
        initTitleBar();
        initVideoManager();
        initServerListView();
        initOperateBar();
        initSidePanel();
        renderOptions = new VideoMenuPopupWindow(getContext());
        renderOptions.setMenuListener(menuCallback);
        renderOptions.setAnchorView(videoManager);
        landMenu = new LandVideoMenuPopup(getContext());
        landMenu.setCallback(menuCallback);
        floatingPanelHelper = new ZoomPopup(getContext());
        // Audio state changes from LiveAudioManager move the audio marker to that channel's window
        // and update the audio buttons.
        LiveAudioManager.getInstance().setAudioStateListener(new LiveAudioManager.AudioStateListener() {
            @Override
            public void onAudioStateChanged(boolean bSupport, ServerBase clientController, int player) {
                if (videoManager != null)
                    videoManager.setAudioChannel(clientController, player);
                setAudioState(bSupport);
            }
        });
        updateLayout(ScreenUtils.isLandscape());

        // Focus is fenced so left and up from the icon stay on it. Right and down go to the first
        // video window, which leads back to the icon.
        deviceIconView.setNextFocusLeftId(deviceIconView.getId());
        deviceIconView.setNextFocusUpId(deviceIconView.getId());
        deviceIconView.setNextFocusRightId(videoManager.getFirstVideoView().getId());
        deviceIconView.setNextFocusDownId(videoManager.getFirstVideoView().getId());
        videoManager.getFirstVideoView().setNextFocusLeftId(deviceIconView.getId());
        videoManager.getFirstVideoView().setNextFocusUpId(deviceIconView.getId());
    }

    public final void refreshOperateBarState2() {
        // Landscape uses the menu shown over the video area, portrait the popup under the title
        // bar.
        if (ScreenUtils.isLandscape() || getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            landMenu.show(videoManager);
        } else {
            renderOptions.showMenu(titleBar);
        }
    }

    // Lists the bound windows as ChannelInfo with their window positions. An empty address lists
    // every bound window, any other only that address's windows. A one-window layout reads the
    // selected window at position 0. For example, channel 5 in window 2 gives position 2, channel
    // 5, play status true.
    @Override
    public ArrayList<ChannelInfo> getChannelInfos(String serverAddress) {
        ArrayList<ChannelInfo> channelInfoList = new ArrayList<>();
        if (videoManager == null) return channelInfoList;

        int playerCount = videoManager.getSplitCount();
        for (int j = 0; j < playerCount; j++) {
            VideoView videoView;
            if (playerCount == 1) {
                videoView = videoManager.getSelectedView();
            } else {
                videoView = videoManager.getVideoView(j);
            }
            if (videoView == null) {
                continue;
            }

            if (videoView.getPlayerIndex() <= -1) {
                continue;
            }

            if (serverAddress.equals("")) {
                ChannelInfo channelInfo = new ChannelInfo();
                channelInfo.m_strServerName = videoView.getServerName();
                channelInfo.m_strServerAddress = videoView.getServerAddress();
                channelInfo.m_iChannel = videoView.getPlayerIndex();
                channelInfo.m_bPlayStatus = true;
                channelInfo.m_iPosition = j;
                channelInfoList.add(channelInfo);
            } else if (videoView.getServerAddress().equals(serverAddress)) {
                ChannelInfo channelInfo = new ChannelInfo();
                channelInfo.m_strServerName = videoView.getServerName();
                channelInfo.m_strServerAddress = videoView.getServerAddress();
                channelInfo.m_iChannel = videoView.getPlayerIndex();
                channelInfo.m_bPlayStatus = true;
                channelInfo.m_iPosition = j;
                channelInfoList.add(channelInfo);
            }
        }

        return channelInfoList;
    }

    public final boolean isAudioRecording() {
        // Reads the record button state of the portrait popup.
        return renderOptions.isRecordSelected();
    }

    // Without a view, audio goes to the manager's getSelectedChannel() index and audio enable is false.
    public final void updateAudioSelection(ServerBase serverClient, VideoView videoView) {
        if (videoManager == null) {
            return;
        }
        int playerIndex;
        boolean audioEnable = false;
        if (videoView != null) {
            playerIndex = videoView.getPlayerIndex();
            audioEnable = videoView.isOpened();
        } else {
            playerIndex = videoManager.getSelectedChannel();
        }
        LiveAudioManager.getInstance().toggleAudio(serverClient, playerIndex, audioEnable, videoManager.getSplitCount());
    }

    @Override
    public void onChannelsChanged() {
        if (serverListView != null) {
            serverListView.refreshChannelList(false);
        }
    }

    // Stops every channel while keeping window bindings, so saveCurrentChannels still records
    // them. Then, 50 ms later, message 65538 runs releaseAllResource, which unbinds the windows.
    public void releaseAllResources() {
        Log.i("LiveView-->", "BackgroundReleaseAllResource");
        if (videoManager != null) {
            videoManager.endSelectedZoom();
        }

        stopAllPlaybacks(true);
        saveCurrentChannels();
        TaskScheduler.getInstance().schedule(0, 50L, new TaskCallback() {
            @Override
            public void onTick(int param) {
                handler.sendEmptyMessage(65538);
            }
        });
    }

    // Binds a channel to a window and requests it. When isSelected is set, the audio state, and
    // with the record button the window's recording, are captured before the old channel stops.
    // Both are restored on the new channel, and the window set is saved.
    public final void startRequestLive(String serverName, ServerBase serverClient, int channelIndex, VideoView videoView, String strServerAddress, boolean isSelected) {
        AppLog.info(logTag, "startRequestLive strServerName = " + serverName + ", iChannelIndex = " + channelIndex + ", strServerAddress = " + strServerAddress);
        if (videoView == null || serverClient == null) {
            return;
        }
        boolean isPreSystemAudioOpen = false;
        if (isSelected) {
            isPreSystemAudioOpen = LiveAudioManager.getInstance().isAudioOn();
            if (this.isAudioRecording()) {
                recordingPending = videoView.getRecordState();
            }
        }
        // The old channel is stopped and unbound first, so the client stops its stream before the
        // window is reused.
        if (videoView.getPlayerIndex() > 0 && videoView.getServerClient() != null) {
            stopLiveChannel(videoView, videoView.getServerClient(), videoView.getPlayerIndex(), true);
            if (videoManager != null) {
                videoManager.unbindWindow(videoView);
            }
        }
        if (videoManager != null) {
            videoManager.bindWindow(serverName, serverClient, channelIndex, videoView, strServerAddress);
        }

        serverClient.getCheckState();
        requestVideoStream(serverClient, videoView, channelIndex);

        if (isPreSystemAudioOpen) {
            updateAudioSelection(serverClient, null);
        }

        if (recordingPending) {
            videoView.startRecord();
            if (videoView.getRecordState()) {
                setRecordViewSelected(true);
            }
        }

        saveCurrentChannels();
    }

    @Override
    public void onDeviceError(String strErrorType, int errorCode, String strNotifyData) {
        Log.d("LiveView-->", "cmd = " + strErrorType + " ;;; errCode = " + errorCode);
        // A resource shortage shows no-resource on the selected window on the UI thread. An admin
        // unlock result of 200 counts as success and goes to the handler as message 1028.
        if (strErrorType.equals("No_Enough_Resource")) {
            ThreadUtils.runOnUi(new Runnable() {
                @Override
                public void run() {
                    resetSelectedView();
                }
            });
        } else if (strErrorType.equals("UnLockingByAdmin")) {
            Message msg = handler.obtainMessage();
            msg.what = 1028;
            msg.arg1 = errorCode;
            if (errorCode == 200) {
                msg.obj = Boolean.TRUE;
            } else {
                msg.obj = Boolean.FALSE;
            }
            handler.sendMessage(msg);
        }
    }

    public void releaseAllResource() {
        AppLog.d(logTag, "---------------liveview.BaseReleaseAllResource---------------");
        // In tablet or TV mode the video area is placed full screen over the whole screen and the
        // list is hidden.
        if (GlobalUnit.isTabletModeOn() || GlobalUnit.isTvtModeActive()) {
            BaseView.placeView(videoManager, GlobalUnit.screenWidth, GlobalUnit.screenHeight, 0, 0);
            videoManager.setFullScreen(true);
            serverListView.setVisibility(INVISIBLE);
            serverListView.hideDevicePopup();
        }

        // The selected device is recorded before the windows are unbound, because afterwards the
        // window has no data id to read.
        updateSelectedDevice();
        if (videoManager != null)
            videoManager.unbindAllWindows();
        setRecordViewSelected(false);
        ChannelControl.getInstance().stop();
        if (audioPlayer != null) {
            audioPlayer.release();
        }
        started = false;
    }

    // Picks a layout from the device's getTotalChannelCount(): 3 gives 4, 5 gives 6, and 12 gives 9. Values of 0 or
    // below also give 9, and a null item gives -1.
    public final int getLiveModeWindowCount(DeviceInfo2 itemInfo) {
        if (null == itemInfo) {
            return -1;
        }

        if (itemInfo.getTotalChannelCount() == 1) {
            return 1;
        } else if (itemInfo.getTotalChannelCount() > 1 && itemInfo.getTotalChannelCount() <= 2) {
            return 2;
        } else if (itemInfo.getTotalChannelCount() > 2 && itemInfo.getTotalChannelCount() <= 4) {
            return 4;
        } else if (itemInfo.getTotalChannelCount() > 4 && itemInfo.getTotalChannelCount() <= 6) {
            return 6;
        } else if (itemInfo.getTotalChannelCount() > 6 && itemInfo.getTotalChannelCount() <= 8) {
            return 8;
        }
        return 9;
    }

    // Finishes recordings and clears the record button, stops audio and talk, and stops all
    // channels without unbinding windows.
    public void stopPreview(boolean isAudio) {
        setRecordViewOff(isAudio);
        if (videoManager != null) {
            LiveAudioManager.getInstance().stopAudio(videoManager.getSplitCount());
        }
        ChannelControl.getInstance().stop();
        stopAllPlaybacks(true);
    }

    // The list's device popup is refreshed when the device reports a name change.
    public final void updateDeviceName(ServerBase serverBase) {
        if (serverListView != null && serverBase != null && !StringUtils.isEmpty(serverBase.getCurrentAddress())) {
            serverListView.refreshDevicePopup();
        }
    }

    // Stops every window's recording and clears the record button.
    public final void setRecordViewOff(boolean isAudio) {
        if (videoManager != null) {
            videoManager.stopAllRecords(isAudio);
        }

        setRecordViewSelected(false);
    }

    @Override
    public void startPlayList(ArrayList<ChannelInfo> channelList, int iEnterLiveType, String serverAddr) {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            dismissRenderOptions();
        // The list is posted as message 65540 through TaskScheduler with no delay, so the switch
        // happens later in handleMessage. An empty list also posts 65541 to fill the windows with
        // the given device instead.
        TaskScheduler.getInstance().schedule(0, 0L, new TaskCallback() {
            @Override
            public void onTick(int param) {
                Message msg = handler.obtainMessage();
                msg.arg1 = iEnterLiveType;
                msg.obj = channelList;
                msg.what = 65540;
                handler.sendMessage(msg);

                if (null == channelList || channelList.size() == 0) {
                    Message msg1 = handler.obtainMessage();
                    msg1.arg1 = iEnterLiveType;
                    msg1.obj = serverAddr;
                    msg1.what = 65541;
                    handler.sendMessage(msg1);
                }
            }
        });
    }

    @Override
    public void onVideoData(int iPlayerCount,
                   byte[] pImageData,
                   int iImageLen,
                   long lFlowInfo,
                   boolean bKeyFlag,
                   int iWidth,
                   int iHeight,
                   long lPictureSeq1,
                   ServerBase src,
                   int iChannel,
                   int iStreamID,
                   int iAlarmType,
                   int iAlarmStatus,
                   int isNetPic,
                   List<ServerMessage.FrameInfo> vamResult) {
        // Frames of stream 0 only are passed to the video manager, one call at a time.
        synchronized (this) {
            if (iStreamID == 0 && videoManager != null) {
                videoManager.onLiveFrame(
                        iPlayerCount,
                        pImageData,
                        iImageLen,
                        lFlowInfo,
                        bKeyFlag,
                        iWidth,
                        iHeight,
                        lPictureSeq1,
                        src,
                        iChannel,
                        iStreamID,
                        iAlarmType,
                        iAlarmStatus,
                        isNetPic,
                        vamResult);
            }
        }
    }

    // Stops every channel of every playing device. Background release keeps window bindings so
    // they can be saved; otherwise windows are unbound too. Talk is stopped either way.
    public void stopAllPlaybacks(boolean isBackground) {
        if (videoManager == null) {
            return;
        }
        ArrayList<DeviceInfo2> devicelist = videoManager.getPlayerDevice();
        int iCount = devicelist.size();
        for (int i = 0; i < iCount; i++) {
            DeviceInfo2 pSaveDev = devicelist.get(i);
            if (pSaveDev == null) {
                continue;
            }

            ServerBase sBase = pSaveDev.getSession();
            if (sBase == null) {
                continue;
            }

            disableChannelRender(sBase, pSaveDev.getPlayCHList(), true);
        }

        if (!isBackground)
            videoManager.unbindAllWindows();
        ChannelControl.getInstance().stop();
    }

    @Override
    public void raiseControls() {
        // Every child except the video area is brought to front, and the title bar last, so it
        // sits above everything.
        for (int i = 0; i < rootView.getChildCount(); i++) {
            View v = rootView.getChildAt(i);
            if (v != videoManager) {
                v.bringToFront();
            }
        }

        if (titleBar != null) {
            titleBar.bringToFront();
        }
    }

    // Dispatches device notifications by code. Per-channel codes are offsets from fixed bases, and
    // the range width comes from clientController.getChannelCount(). With p() = 4, codes 8192-8195 close channel
    // offsets 0-3 and 8705-8708 refresh encode info for player indexes 1-4. Codes 8961-8964 post
    // 65561. Codes 9218-9221 and 9474-9477 bring channels 1-4 online or offline. A null client
    // leaves the count at 0, so every per-channel range is empty.
    @Override
    public void onNotify(ServerBase clientController, int notify) {
        int iChannelCount = 0;
        String strAddress = "";
        int iErrorCode = 0;
        if (null != clientController) {
            iChannelCount = clientController.getChannelCount();
            strAddress = clientController.getCurrentAddress();
            iErrorCode = clientController.getCheckState();
        }

        AppLog.d(logTag, "onInformation strAddress = " + strAddress + ", iCode = " + notify + ", errorCode = " + iErrorCode);
        if (notify == 2) {
            Message message = handler.obtainMessage();
            message.obj = clientController;
            message.what = 36864;
            handler.sendMessage(message);
        } else if (notify == 11) {
            handler.sendEmptyMessage(65549);
        } else if (notify >= 8192 && notify < iChannelCount + 8192) {
            Message message = handler.obtainMessage();
            message.what = 65555;
            message.arg1 = notify - 8192;
            message.obj = strAddress;
            handler.sendMessage(message);
        } else if (notify >= 8705 && notify < iChannelCount + 8705) {
            // The encode refresh applies only in a one-window or alone layout, to the selected
            // window. A zero bitrate in the new entry takes the old one, and a zero frame rate
            // takes the entry's maximum.
            if (videoManager != null && (videoManager.getSplitCount() == 1 || videoManager.isShownAlone())) {
                VideoView videoView = videoManager.getSelectedView();
                if (videoView == null) {
                    return;
                }
                int iChannelIndex = notify - 8705 + 1;
                if (videoView.getServerAddress().equals(strAddress) && videoView.getPlayerIndex() == iChannelIndex) {
                    VideoEncodeInfo oldEncodeInfo = videoView.getEncodeInfo();
                    VideoEncodeInfo newEncodeInfo = pickEncodeInfo(videoView);
                    if (newEncodeInfo != null) {
                        if (newEncodeInfo.bitrate == 0 && oldEncodeInfo != null) {
                            newEncodeInfo.bitrate = oldEncodeInfo.bitrate;
                        }
                        if (newEncodeInfo.frameRate == 0) {
                            newEncodeInfo.frameRate = newEncodeInfo.maxFrameRate;
                        }
                    }
                    videoView.setEncodeInfo(newEncodeInfo, false);

                    showNetworkTip = false;
                    Message msg = handler.obtainMessage();
                    msg.what = 65559;
                    handler.sendMessage(msg);
                }
            }
        } else if (notify >= 8961 && notify < iChannelCount + 8961) {
            Message msg = handler.obtainMessage();
            msg.what = 65561;
            handler.sendMessage(msg);
        } else if (notify == 12295) {
            String address = strAddress;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    refreshRenderModes(address, false);
                }
            });
        } else if (notify > 9217 && notify <= iChannelCount + 9217) {
            onChannelStateChanged(true, strAddress, notify - 9217);
        } else if (notify > 9473 && notify <= iChannelCount + 9473) {
            onChannelStateChanged(false, strAddress, notify - 9473);
        } else if (notify == 12301) {
            AppLog.info(logTag, "=== device name");
            updateDeviceName(clientController);
        } else if (notify == 9985) {
            Message message = handler.obtainMessage();
            message.what = 65572;
            handler.sendMessage(message);
        }
    }

    // Stops one channel of a window. Audio playing on it is stopped and recording finished, which
    // also clears the record button for the selected window. The channel's bit is then cleared
    // with the stream choice the window was opened with.
    public final void stopLiveChannel(VideoView videoView, ServerBase clientControl, int chPlayIndex, boolean isSelectedDev) {
        if (videoView == null || clientControl == null) {
            return;
        }

        if (chPlayIndex < 0) {
            return;
        }

        if (LiveAudioManager.getInstance().isChannelAudioOn(clientControl, chPlayIndex)) {
            LiveAudioManager.getInstance().stopAudio(videoManager.getSplitCount());
        }

        if (videoView.getRecordState()) {
            videoView.finishRecord();
            if (isSelectedDev && videoView.getSelectState()) {
                setRecordViewSelected(false);
            }
        }
        clientControl.updateChannelMask(chPlayIndex, needSync, true, videoView.getPreCodeStream());
    }

    // Rebinds and opens windows for a device that just became available; syncLock keeps concurrent
    // calls from interleaving. A pending preview address (GlobalUnit.pendingPreviewAddress) is consumed on first
    // match. It only leads to playSingleDevice when getSplitCount() is 1 and window 0 shows that address.
    @Override
    public void onServerLoaded(String strServerAddress) {
        synchronized (syncLock) {
            if (mainActivity == null || videoManager == null || strServerAddress == null) {
                return;
            }

            AppLog.d(
                    logTag,
                    "AutoRequestLive GlobalUnit.strPreviewAddress = " + GlobalUnit.pendingPreviewAddress + ", strAddress = " + strServerAddress
                            + ", mode = " + videoManager.getSplitCount() + ", firstWindowAddr = " + videoManager.getVideoView(0).getServerAddress()
            );

            if (!TextUtils.isEmpty(GlobalUnit.pendingPreviewAddress) && GlobalUnit.pendingPreviewAddress.equals(strServerAddress)) {
                GlobalUnit.pendingPreviewAddress = "";
                if (videoManager.getSplitCount() == 1 && videoManager.getVideoView(0).getServerAddress().equals(strServerAddress)) {
                    playSingleDevice(strServerAddress);
                    return;
                }
                AppLog.d(logTag,
                        "AutoRequestLive mVideoManagerLayout.GetDisplayMode() != DISPLAY_CODE.MODE_ONE || !mVideoManagerLayout.GetVideoViewByIndex(0).getServerAddress().equals(strAddress)");
                return;
            }

            ArrayList<Integer> channels = new ArrayList<>();
            DeviceInfo2 deviceInfo = getDeviceByAddress(strServerAddress, Boolean.FALSE);
            AppLog.d(logTag, "AutoRequestLive pItem = " + deviceInfo);
            if (deviceInfo == null) {
                return;
            }
            // A one-window layout scans every window, keeping only the selected one, while larger
            // layouts scan their visible windows.
            int currentCount = videoManager.getSplitCount();
            int videoCount = videoManager.getAllWindowCount();
            if (currentCount != 1) {
                videoCount = currentCount;
            }
            AppLog.d(logTag, "AutoRequestLive videoCount = " + videoCount);
            for (int i = 0; i < videoCount; i++) {
                VideoView videoView = videoManager.getVideoView(i);
                // When getSplitCount() is 1, only the selected window is considered.
                if ((currentCount != 1 || videoView.getSelectState()) && videoView.getServerAddress() != null
                        && videoView.getServerAddress().equals(strServerAddress) && deviceInfo.getSession() != null) {
                    // The channel index is looked up again from the window's player ID; a result
                    // of 0 keeps the existing index.
                    int iPlayerChannel = deviceInfo.getSession().getChannelIndex(Channel.parse(videoView.getPlayerID()));
                    if (iPlayerChannel != 0) {
                        videoView.setPlayerIndex(iPlayerChannel);
                    }

                    if (videoView.getPlayerIndex() >= 0) {
                        // While GlobalUnit.holdLiveRequests is set, no window is rebound and no channel is
                        // requested, though face messages are still delivered.
                        if (!GlobalUnit.holdLiveRequests) {
                            videoManager.bindWindow(deviceInfo.getServerName(), deviceInfo.getSession(), videoView.getPlayerIndex(), videoView, strServerAddress);
                            channels.add(videoView.getPlayerIndex());
                        }

                        if (videoView.getFaceMessageInfo() != null && mainActivity != null) {
                            mainActivity.FaceMatchResponse(videoView.getFaceMessageInfo());
                            videoView.setFaceMessageInfo(null);
                        }
                    }
                }
            }

            AppLog.d(logTag, "AutoRequestLive iChannelList.size = " + channels.size());
            // Streams and encode lists are requested once, for all matching windows together.
            if (channels.size() > 0) {
                if (serverListView != null) {
                    serverListView.selectDeviceChannel(deviceInfo.getServerName(), deviceInfo.getDataId(), getSelectChannelIndex());
                }
                requestLiveChannels(deviceInfo.getSession(), channels, strServerAddress);
                requestEncodeInfos();
            }
        }
    }

    public void setLiveState(boolean isPlaying) {
        if (videoManager != null) {
            // Passes the playing flag to the video manager.
            videoManager.setLivePlaying(isPlaying);
        }
    }

    // Fills windows with channels of one device. With needAll, windows get channels 1 upward.
    // Otherwise the next page is taken after or before the current player index, and it stops
    // early at the device's ends. For example, with getTotalChannelCount() = 8, four windows and current 6 going
    // forward, only 7 and 8 are played. From current 8 it wraps to 1-4.
    public final void requestChannelsOfDevice(boolean needAll, String serverAddress, boolean next) {
        if (serverListView == null) {
            return;
        }

        if (videoManager == null) {
            return;
        }

        int mode = videoManager.getSplitCount();
        DeviceInfo2 deviceItem = getDeviceByAddress(serverAddress, Boolean.FALSE);
        if (deviceItem == null) {
            return;
        }
        int currentPlayerIndex;
        if (next) {
            currentPlayerIndex = videoManager.getHighestChannel();
        } else {
            currentPlayerIndex = videoManager.getLowestChannel();
        }

        int iPlayChannelCount = videoManager.getPlayChsCount();
        // With needAll false, paging stops with the all-playing toast when the device has no more
        // channels than are already playing.
        if (!needAll && deviceItem.getTotalChannelCount() <= iPlayChannelCount) {
            ToastUtils.show(getResources().getString(R.string.LiveView_Device_All_Playing));
            return;
        }

        // The current channels stop before the windows are refilled.
        stopAllPlaybacks(false);

        if (!needAll) {
            List<Integer> iNeedChannelList = new ArrayList<Integer>();
            // wrap around when the next channel would leave the device's channel range
            int iNextChannelIndex = currentPlayerIndex + (next ? 1 : -1);
            if (iNextChannelIndex > deviceItem.getTotalChannelCount()) {
                currentPlayerIndex = 0;
            } else if (iNextChannelIndex <= 0) {
                currentPlayerIndex = deviceItem.getTotalChannelCount() + 1;
            }
            for (int i = 0; i < mode; i++) {
                currentPlayerIndex += next ? 1 : -1;
                if (currentPlayerIndex > deviceItem.getTotalChannelCount() || currentPlayerIndex <= 0) {
                    break;
                }
                iNeedChannelList.add(currentPlayerIndex);
            }

            for (int i = 0; i < iNeedChannelList.size(); i++) {
                // Backward paging collects channels in descending order and binds them reversed,
                // so windows stay ascending. For example, lowest 5 going back with four windows
                // collects 4, 3, 2, 1, and windows 0 to 3 get 1 to 4.
                int iChannel = next ? iNeedChannelList.get(i) : iNeedChannelList.get(iNeedChannelList.size() - 1 - i);

                VideoView slaveVideoView = mode == 1 ? videoManager.getSelectedView() : videoManager.getVideoView(i);
                if (slaveVideoView != null) {
                    videoManager.bindWindow(deviceItem.getServerName(), deviceItem.getSession(), iChannel, slaveVideoView, deviceItem.getServerAddress());
                }
            }
        } else {
            // Starting fresh fills windows with channels 1 upward, but no more windows than the
            // device has channels.
            int iPosition = deviceItem.getTotalChannelCount() >= mode ? mode : deviceItem.getTotalChannelCount();
            for (int i = 0; i < iPosition; i++) {
                VideoView slaveVideoView = mode == 1 ? videoManager.getSelectedView() : videoManager.getVideoView(i);
                if (slaveVideoView != null) {
                    videoManager.bindWindow(deviceItem.getServerName(), deviceItem.getSession(), i + 1, slaveVideoView, deviceItem.getServerAddress());
                }
            }
        }

        requestAllDevices();
        serverListView.updateChannelList(false, getSelectChannelIndex());
    }

    @Override
    public void playAll() {
        // The helper is created on first use and connects every device.
        if (interactionHelper == null) {
            interactionHelper = new InteractionHelper();
        }
        interactionHelper.connectAll(mainActivity);
    }

    // When GlobalUnit.captureAllWindows is false, the batch size comes from GlobalUnit.captureWindowCount instead of the channel
    // count.
    public final void checkPlayerCountTip() {
        if (videoManager == null) {
            return;
        }

        // The count isn't set when the selected window isn't opened, has no channel or shows no
        // picture; the last case also shows a toast.
        if (!videoManager.getSelectedView().isOpened())
            return;
        if (videoManager.getSelectedChannel() == -1) {
            return;
        }
        if (videoManager.isSelectedPictureEmpty()) {
            ToastUtils.show(getResources().getString(R.string.NO_Use_Tip2));
            return;
        }
        if (!GlobalUnit.captureAllWindows) {
            pendingCount = GlobalUnit.captureWindowCount;
        }
    }

    // Moves one window to the adjacent channel of its device, wrapping at both ends. Forward from
    // getTotalChannelCount() goes to 1 and backward from 1 goes to getTotalChannelCount(). Unbound windows and devices with a single
    // channel only get a toast.
    public final void switchChannel(VideoView videoView, boolean isNext) {
        if (videoManager == null) {
            return;
        }

        if (videoView == null) {
            return;
        }

        ServerBase clientControl = videoView.getServerClient();
        if (clientControl == null) {
            return;
        }

        DeviceInfo2 deviceInfo = getDeviceByClient(clientControl, true);
        if (deviceInfo == null || !deviceInfo.isActive()) {
            return;
        }

        int iCurPlayIndex = videoView.getPlayerIndex();
        if (iCurPlayIndex == -1) {
            ToastUtils.show(getResources().getString(R.string.NO_Use_Tip3));
            return;
        }

        if (deviceInfo.getTotalChannelCount() == 1) {
            ToastUtils.show(getResources().getString(R.string.NO_Use_Tip3));
            return;
        }

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            dismissRenderOptions();
        }

        videoManager.hideSnapshotPreview();
        videoManager.unbindWindow(videoView);
        stopLiveChannel(videoView, clientControl, iCurPlayIndex, true);
        // Talk stops only when this window carried IPC talk.
        if (ChannelControl.getInstance().isTalking() && ChannelControl.getInstance().isChannelTalking() && videoView.getIPCTalkState()) {
            ChannelControl.getInstance().stop();
        }
        // For example, with 8 channels forward from 8 gives 1, forward from 3 gives 4, and
        // backward from 1 gives 8.
        int iNextIndex = 1;
        if (isNext) {
            if (iCurPlayIndex != deviceInfo.getTotalChannelCount()) {
                iNextIndex = iCurPlayIndex + 1;
            }
        } else {
            iNextIndex = iCurPlayIndex == 1 ? deviceInfo.getTotalChannelCount() : iCurPlayIndex - 1;
        }

        videoManager.bindWindow(deviceInfo.getServerName(), clientControl, iNextIndex, videoView, deviceInfo.getServerAddress());
        requestVideoStream(clientControl, videoView, iNextIndex);
        requestEncodeInfos();
        if (null != serverListView) {
            serverListView.refreshChannelList(false);
        }

        if (videoManager.isShownAlone()) {
            videoManager.maximizeSelected(false);
        }
        if (mainActivity != null) {
            mainActivity.enableMotionView(false);
        }
    }

    // iChannelIndex is the 0-based offset from the notify code, matched against player index + 1.
    // The first matching window closes its stream and shows no authority.
    public final void closeChannel(String strServerAddr, int iChannelIndex) {
        if (videoManager == null) {
            return;
        }
        int videoViewCount = videoManager.getSplitCount();
        boolean isSlaveDisplay = videoManager.isShownAlone();
        for (int i = 0; i < videoViewCount; i++) {
            VideoView videoView = videoManager.getVideoView(i);
            if (isSlaveDisplay) {
                videoView = videoManager.getSelectedView();
            }
            if (videoView != null && videoView.getServerAddress().equals(strServerAddr)
                    && videoView.getPlayerIndex() == iChannelIndex + 1) {
                videoView.closeStream();
                videoView.showNoAuthority(true);
                break;
            }
        }
    }

    // Returns the bytes before the first zero byte, or a copy of the whole array when none is
    // zero. For example, bytes '7','0','4',0,'x' give "704".
    public final byte[] trimNullBytes(byte[] bytes) {
        int len = 0;
        for (int i = 0; i < bytes.length; i++) {
            if (bytes[i] == 0) {
                break;
            }
            len += 1;
        }

        byte[] _buf = new byte[len];
        for (int i = 0; i < bytes.length; i++) {
            if (bytes[i] == 0) {
                break;
            }
            _buf[i] = bytes[i];
        }

        return _buf;
    }

    @Override
    public boolean isPointInWindow(int x, int y) {
        // The point must lie strictly inside the video area, with the top edge moved down by the
        // title bar's height.
        int[] location = new int[2];
        videoManager.getLocationOnScreen(location);
        int titleBarHeight = getResources().getDimensionPixelSize(R.dimen.common_custom_title_bar_height);
        int left = location[0];
        int top = location[1];
        return left < x && left + videoManager.getWidth() > x
                && titleBarHeight + top < y && top + videoManager.getHeight() > y;
    }

    @Override
    public void onChannelState(String strServerAddress) {
        AppLog.d(logTag, "ReplyChannelState strServerAddress:" + strServerAddress);
        // The address goes to the handler as message 65546, which closes hidden channels.
        Message msg = handler.obtainMessage();
        msg.obj = strServerAddress;
        msg.what = 65546;
        handler.sendMessage(msg);
    }

    // Under manual connection, each window's device that isn't set to connect automatically is
    // flagged through setAutomaticConnect, and the device popup is refreshed.
    public final void disconnectManual() {
        if (ConnectModeManager.INSTANCE.isConnectAutomatic()) {
            return;
        }

        int windowCount = videoManager.getSplitCount();
        for (int windowIndex = 0; windowIndex < windowCount; windowIndex++) {
            VideoView videoView = videoManager.getVideoView(windowIndex);
            if (videoView != null && videoView.getServerAddress() != null) {
                DeviceInfo2 deviceInfo = getDeviceByAddress(videoView.getServerAddress(), Boolean.TRUE);
                if (deviceInfo != null && !deviceInfo.isAutomaticConnectState() && serverListView != null) {
                    DeviceManager.INSTANCE.setAutomaticConnect(false, deviceInfo.getDataId(), true);
                    serverListView.refreshDevicePopup();
                }
            }
        }
    }

    // Updates the audio button on the operate bar and on the landscape menu.
    public final void setAudioState(boolean isOpen) {
        if (operateBar != null) {
            operateBar.setAudioSelect(isOpen);
        }

        if (renderOptions != null) {
            landMenu.setAudioSelected(isOpen);
        }
    }

    @Override
    public void onWindowSelected(VideoView selectedVideo, boolean delayed) {
        if (videoManager == null) {
            return;
        }

        if (selectedVideo == null) {
            return;
        }

        // In TV mode the audio button follows the selected window.
        if (GlobalUnit.isTvtModeActive()) {
            this.setAudioState(selectedVideo.getAudioState());
        }

        refreshOperateBarState2();

        // A bound window with an active device moves the server list to its device and channel.
        if (selectedVideo.getPlayerIndex() > -1) {
            DeviceInfo2 deviceInfo = getDeviceByAddress(selectedVideo.getServerAddress(), Boolean.TRUE);
            if (deviceInfo != null && deviceInfo.isActive() && serverListView != null) {
                serverListView.selectDeviceChannel(deviceInfo.getServerName(), deviceInfo.getDataId(), selectedVideo.getPlayerIndex());
            }
        }
    }

    public final void checkAudioPlayChannels() {
        boolean isAudioConflict = false;
        if (videoManager != null) {
            // All-window capture expects one snapshot per playing channel; with none playing there
            // is nothing to count. A warning toast shows when the manager reports a window without
            // a picture.
            pendingCount = videoManager.getPlayChsCount();
            if (pendingCount == 0) {
                return;
            }
            isAudioConflict = videoManager.isNoPictureShown();
        }

        if (isAudioConflict) {
            ToastUtils.show(getResources().getString(R.string.NO_Use_Tip2));
        }
    }

    // Sends the chosen list entry as the new encode setting. It does nothing when there is no
    // selected view, when iSelectIndex is out of range, or when the address or the 0-based channel
    // doesn't match the selected view. It also does nothing while GlobalUnit.useMainStream is set, the flag
    // the very-clear choice turns on.
    public final void sendEncodeInfoRequest(String strServerAddr, int iChanIndex, int iSelectIndex, boolean isForce) throws IOException {
        if (videoManager == null) {
            return;
        }

        VideoView selectedVideo = videoManager.getSelectedView();
        if (selectedVideo == null) {
            return;
        }

        ArrayList<VideoEncodeInfo> allEncodeInfoVoList = selectedVideo.getVideoEncodeInfoList();
        if (allEncodeInfoVoList == null || allEncodeInfoVoList.size() <= iSelectIndex || iSelectIndex < 0) {
            return;
        }

        ServerBase serverClient = selectedVideo.getServerClient();
        if (serverClient == null) {
            return;
        }

        if (!strServerAddr.equals(serverClient.getCurrentAddress())) {
            return;
        }

        if (selectedVideo.getPlayerIndex() - 1 != iChanIndex) {
            return;
        }

        if (GlobalUnit.useMainStream) {
            return;
        }

        VideoEncodeInfo encodeInfoVo = allEncodeInfoVoList.get(iSelectIndex);
        // Types 10 and 11 read the type from the entry's deviceTypes[0]; others ask the selected view.
        int iDeviceType = serverClient.getServerType() != 10 && serverClient.getServerType() != 11
                ? selectedVideo.getEncodeDeviceType() : encodeInfoVo.deviceTypes[0];
        byte[] dataBuf = new byte[EncodeInfoHeader.size() + VideoEncodeInfo.size()];
        // The frame rate is the entry's own maximum d. It is forced to 3 when GlobalUnit.streamType is 0
        // and never exceeds 30; for example maxFrameRate = 60 sends 30.
        int iFrame = encodeInfoVo.maxFrameRate;
        if (GlobalUnit.streamType == 0) {
            iFrame = 3;
        }

        if (iFrame > 30) {
            iFrame = 30;
        }

        byte[] clarity = trimNullBytes(encodeInfoVo.resolution);
        int iChBitrate = resolutionToBitrate(new String(clarity).toUpperCase());
        // Type 1 devices get one step lower than the resolution table. For example, "1280X720"
        // maps to 512, which is lowered to 384. With bitrates = {256, 512, 1024} matchBitrate then rounds
        // 384 up to 512.
        if (iDeviceType == 1) {
            if (iChBitrate == bitrate256) {
                iChBitrate = 128;
            } else if (iChBitrate == bitrate384) {
                iChBitrate = bitrate256;
            } else if (iChBitrate == bitrate512) {
                iChBitrate = bitrate384;
            } else if (iChBitrate == bitrate768) {
                iChBitrate = bitrate512;
            } else if (iChBitrate == bitrate1536) {
                iChBitrate = 1024;
            }
        }

        // The bitrate is rounded to one the entry's own table lists, as in matchBitrate.
        int iBitrate = matchBitrate(iChBitrate, encodeInfoVo.bitrates);

        int iPlayerIndex = selectedVideo.getPlayerIndex() - 1;
        VideoEncodeInfo confirmInfo = new VideoEncodeInfo();
        confirmInfo.usable = encodeInfoVo.usable;
        System.arraycopy(encodeInfoVo.resolution, 0, confirmInfo.resolution, 0,
                confirmInfo.resolution.length);
        System.arraycopy(encodeInfoVo.bitrates, 0, confirmInfo.bitrates, 0,
                confirmInfo.bitrates.length);
        confirmInfo.maxFrameRate = iFrame;
        confirmInfo.bitrates[0] = iBitrate;
        confirmInfo.quality = encodeInfoVo.quality == 0 ? 1 : encodeInfoVo.quality;
        int streamType = 1;
        // When getServerType() is 6, the stream type is also written back into the caller's entry, not just
        // into the copy that is sent.
        if (selectedVideo.getServerType() == 6) {
            if (iPlayerIndex < selectedVideo.getDeviceChannelCount()) {
                streamType = 2;
            }
            encodeInfoVo.streamType = streamType;
        }
        confirmInfo.streamType = streamType;
        System.arraycopy(encodeInfoVo.deviceTypes, 0, confirmInfo.deviceTypes, 0,
                confirmInfo.deviceTypes.length);

        EncodeInfoHeader replyHeader = new EncodeInfoHeader();
        replyHeader.channel = iPlayerIndex;
        replyHeader.recordSize = VideoEncodeInfo.size();
        System.arraycopy(replyHeader.toBytes(), 0, dataBuf, 0, EncodeInfoHeader.size());
        System.arraycopy(confirmInfo.toBytes(), 0, dataBuf, EncodeInfoHeader.size(), VideoEncodeInfo.size());
        // The request is sent on the 0-based channel, the same value as the header channel.
        serverClient.sendTransparentData(iPlayerIndex, dataBuf);

        // The sent rates become the entry's current values, and the entry becomes the window's
        // current encode info.
        encodeInfoVo.frameRate = iFrame;
        encodeInfoVo.bitrate = iBitrate;

        selectedVideo.setEncodeInfo(encodeInfoVo, false);
    }

    public void updateTitleBarBadge() {
        // The badge shows when any push message is unread.
        int waitingNumber = PushMessageManager.getInstance().getUnreadCount();
        if (titleBar != null) {
            if (waitingNumber > 0) {
                titleBar.setBadgeShown(true);
            } else {
                titleBar.setBadgeShown(false);
            }
        }
    }

    // Sends the frame rate and bitrate picked in the custom dialog for the selected window's
    // current entry. Stream type is fixed at 1, and a quality of 0 is sent as 1. The entry's
    // current values are updated even when the window has no client to send to.
    public final void sendCustomEncode(int iFrame, int iBitrate) {
        if (videoManager == null) {
            return;
        }

        videoManager.endSelectedZoom();
        VideoView selectedVideo = videoManager.getSelectedView();
        if (selectedVideo == null)
            return;

        int iPlayerIndex = selectedVideo.getPlayerIndex();
        VideoEncodeInfo tmpEncodeInfoVo = selectedVideo.getEncodeInfo();
        if (tmpEncodeInfoVo == null) {
            return;
        }

        ServerBase serverClient = selectedVideo.getServerClient();
        EncodeInfoHeader replyHeader = new EncodeInfoHeader();
        replyHeader.channel = iPlayerIndex - 1;
        replyHeader.recordSize = VideoEncodeInfo.size();
        if (serverClient != null) {
            try {
                VideoEncodeInfo confirmInfoVo = new VideoEncodeInfo();
                confirmInfoVo.usable = tmpEncodeInfoVo.usable;
                System.arraycopy(tmpEncodeInfoVo.resolution, 0, confirmInfoVo.resolution, 0,
                        confirmInfoVo.resolution.length);
                System.arraycopy(tmpEncodeInfoVo.bitrates, 0, confirmInfoVo.bitrates, 0,
                        confirmInfoVo.bitrates.length);
                confirmInfoVo.bitrates[0] = iBitrate;
                confirmInfoVo.maxFrameRate = iFrame;
                confirmInfoVo.streamType = 1;
                confirmInfoVo.quality = tmpEncodeInfoVo.quality != 0 ? tmpEncodeInfoVo.quality : 1;
                confirmInfoVo.deviceOnly = tmpEncodeInfoVo.deviceOnly;

                ByteArrayOutputStream out = new ByteArrayOutputStream();
                DataOutputStream dout = new DataOutputStream(out);
                dout.write(replyHeader.toBytes(), 0, EncodeInfoHeader.size());
                dout.write(confirmInfoVo.toBytes(), 0, VideoEncodeInfo.size());
                serverClient.sendTransparentData(iPlayerIndex - 1, out.toByteArray());
            } catch (IOException pE) {
                pE.printStackTrace();
            }
        }

        tmpEncodeInfoVo.frameRate = iFrame;
        tmpEncodeInfoVo.bitrate = iBitrate;

        selectedVideo.setEncodeInfo(tmpEncodeInfoVo, false);
    }

    public void refreshServerList() {
        // Refreshes the whole server list.
        if (serverListView != null) {
            serverListView.refreshAll();
        }
    }

    public void updateTitleBarLoginState() {
        if (titleBar == null) {
            return;
        }

        // The login icon shows while any device is logged in.
        boolean alreadyLogin = DeviceManager.INSTANCE.hasLoggedInDevice();
        titleBar.setLoginShown(alreadyLogin);
    }

    // Live view ignores this callback, like the other empty callbacks below.
    @Override
    public void onMotionConfig(boolean enabled) {
    }

    @Override
    public void onPlaybackEnd(String serverAddress, int channel, int slot) {
    }

    @Override
    public void onFrame(VideoView view, int channel, long timestamp) {
    }

    @Override
    public void onConnectError(String serverAddr, String errorCode) {
    }

    @Override
    public void onRecordInfo(ServerBase serverClient, byte[] data, int offset, int count) {
    }

    @Override
    public void onSetMotion(boolean success, int errorCode) {
    }

    @Override
    public void onSetPir(boolean success, int errorCode) {
    }

    @Override
    public void onPirConfig(boolean enabled) {
    }

    @Override
    public void onSetTripwire(boolean success, int errorCode) {
    }

    @Override
    public void onTripwireConfig(boolean enabled) {
    }

    @Override
    public void onCommitManualConnect() {
    }

    @Override
    public void onSetPerimeter(boolean success, int errorCode) {
    }

    // Picks the smallest layout that holds the channel count. For example, 3 gives 4, 7 gives 8,
    // 10 gives 13 and 20 gives 16. 0 or less gives 1.
    public final int getWindowCountForChannels(int channelCount) {
        if (channelCount <= 1) {
            return 1;
        }
        if (channelCount <= 2) {
            return 2;
        }
        if (channelCount <= 4) {
            return 4;
        }
        if (channelCount <= 6) {
            return 6;
        }
        if (channelCount <= 8) {
            return 8;
        }
        if (channelCount <= 9) {
            return 9;
        }
        if (channelCount <= 13) {
            return 13;
        }
        return 16;
    }

    @Override
    public void onPerimeterConfig(boolean enabled) {
    }

    @Override
    public void onPowerConfig(String powerMode) {
    }
}
