/*
 * Drives the live-view control panel: a ConstraintLayout holding a title, page-turn and close
 * buttons, a ViewPager2 with a channel grid page and a protection page, and device and channel
 * pop-ups. Device data comes from DeviceManager through refreshDeviceData into deviceItems and
 * channelGroups, whose indexes stay aligned under listLock. The selected device is the data id
 * kept as titleView's tag and copied into selectedDataId. Login results arrive through
 * handleLoginResult and are turned into messages for handler, which updates the title, channel
 * list and host callback. A host must call bindCallbacks after construction so that views are
 * found and listeners bound; the posted onLayoutReady then fills the lists.
 */
package com.beldevo.live.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.beldevo.live.popup.DeviceListPopWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import me.relex.circleindicator.CircleIndicator3;

import unnamed.AppLog;
import unnamed.ChannelCalculator;
import unnamed.ChannelInfo;
import unnamed.ChannelItem;
import unnamed.ChannelListListener;
import unnamed.ChannelListPopWindow;
import unnamed.StringUtils;
import unnamed.ConnectModeManager;
import unnamed.DeviceInfo2;
import unnamed.DeviceListListener;
import unnamed.DeviceManager;
import unnamed.DragHelper;
import unnamed.GlobalUnit;
import com.comelitgroup.tvtappandroid.R;
import unnamed.ImageTipDialog;
import unnamed.LoginServer;
import unnamed.LoginServerManager;
import unnamed.NotifyCallback;
import unnamed.PageViewAdapter;
import unnamed.ProtectStateManager;
import unnamed.WeakHandler;
import unnamed.ServerBase;
import unnamed.ServerItemListener;
import unnamed.TaskCallback;
import unnamed.TaskScheduler;
import unnamed.ThreadUtils;
import unnamed.TipDialogBuilder;
import unnamed.ToastUtils;
import kotlin.Unit;

/**
 * desc   : 视频播放区域控制面板
 */
public class ServerListViewLayout2 extends ConstraintLayout implements ServerItemListener, ChannelListListener {

    // UI
    public ImageView channelListButton;
    public ImageView turnPreviousButton;
    public ImageView turnNextButton;
    public TextView titleView;
    public ImageView protectSettingIcon;
    public TextView protectStatusView;
    public TextView protectSwitchView;
    public View optionsView;
    public ImageView closeAllButton;
    public ConstraintLayout contentLayout;
    public CircleIndicator3 indicator;

    //　listener
    public ServerListViewCallback callback;  // 回调主类
    public NotifyCallback notifyCallback;  // 推送通知回调
    /**
     * Created on the first drag start and reused for later drags; stopped on drag end or cancel.
     */
    public DragHelper helper;

    // data
    public ArrayList<ChannelInfo> contentDataList;   // 内容下拉框显示列表
    /**
     * Data id of the device whose channels are shown; copied from titleView's tag in
     * updateChannelList and compared with session ids in updateAlarmForDevice. It starts empty, so
     * the equals calls made on it do not meet null at first.
     */
    public String selectedDataId = "";
    /**
     * Null until the first refreshDeviceData; methods that read it under listLock return early or
     * report zero while it is null. Entry i belongs with channelGroups entry i.
     */
    public ArrayList<ChannelInfo> deviceItems = null;  // 设备列表
    /**
     * Guards deviceItems and channelGroups. Readers copy the data ids out under it and make the
     * slower DeviceManager calls after releasing it.
     */
    public final Object listLock = new Object();

    // 屏幕加载的通道集合。channelGroups index对应每个设备的位置, 内部，是每个设备自己的通道列表
    public ArrayList<ArrayList<ChannelItem>> channelGroups = null;
    // 待播放的通道表
    public ArrayList<ChannelInfo> playingChannels = null;

    /**
     * Created once by ensureChannelsView and tagged "ChsView", the tag onPageSelected reports for
     * the channel page.
     */
    public ChannelsView channelsView;
    /**
     * Held while updateChannelList copies the selected device's channel items and the host's
     * playing list.
     */
    public ReentrantLock channelLock = new ReentrantLock();
    /**
     * Guards every change to pageViews, the list the pager adapter is built on.
     */
    public ReentrantLock pageLock = new ReentrantLock();
    // 视图列表
    public List<View> pageViews = new ArrayList<>();
    /**
     * Filled from computeChannelRange in startPlayDevice and passed to startPlayList; the reused
     * warning dialog reads it at commit time.
     */
    public int startOffset = 0;
    /**
     * Set to true at the start of connectAllDevices, even when manual connect mode then makes it
     * return early.
     */
    public boolean started = false;

    /**
     * Null until initPagerViews runs; updatePageViews returns at once while it is null.
     */
    public PageViewAdapter pagerAdapter;
    /**
     * Inflated in initPagerViews, tagged "ProtectView", and added to or removed from pageViews by
     * updatePageViews.
     */
    public ConstraintLayout protectView;
    /**
     * Channel names per address; written under this object's monitor by cacheChannelNames and read
     * by getChannelNameList.
     */
    public final Map<String, ArrayList<String>> channelNameCache = new HashMap<>();


    /**
     * Message codes for handler; handleLoginResult picks one for each login result it handles.
     */
    public final int msgShowChannels = 0x2003;
    public final int msgError = 0x2005;
    public final int msgConnectionBroken = 0x2007;

    /**
     * Created on the first showDevicePopup call; its listener routes back into onConnectClick,
     * onDeviceSelected and onDeviceItemSelected.
     */
    public DeviceListPopWindow devicePopup;
    /**
     * Created by ensureChannelPopup with this view as its ChannelListListener.
     */
    public ChannelListPopWindow channelPopup;
    /**
     * Built on the first large-offset call to startPlayDevice and reused after that.
     */
    public TipDialogBuilder tipDialog;
    /**
     * Device id that the reused dialog passes to startPlayList on commit; each startPlayDevice
     * call that shows the warning overwrites it.
     */
    private String tipDataId;

    /**
     * Returning false means the panel does not consume the touches that reach it, so they go back
     * to the parent; child views still handle their own.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    /**
     * Page turns and close-all only log and forward to the host callback; nothing happens before
     * bindCallbacks sets it.
     */
    private void onTurnPreviousClick(View v) {
        AppLog.info("ServerListView-->", "operation--->Turn Previous");
        if (callback != null) {
            callback.turnPage(false);
        }
    }

    private void onTurnNextClick(View v) {
        AppLog.info("ServerListView-->", "operation--->Turn Next");
        if (callback != null) {
            callback.turnPage(true);
        }
    }

    private void onCloseAllClick(View v) {
        AppLog.info("ServerListView-->", "operation--->close all video");
        if (callback != null) {
            callback.closeAllVideo();
        }
    }

    /**
     * Both protection handlers pass selectedDataId, so they act on the device currently shown in
     * the title.
     */
    private void onProtectSettingClick(View view) {
        if (protectSettingIcon != null) {
            callback.openProtectSetting(selectedDataId);
        }
    }

    private void onProtectSwitchClick(View view) {
        callback.switchProtect(selectedDataId);
    }


    // 点击了视频列表的某个通道
    private Unit handleChannelClick(String server, Integer channel) {
        onChannelClick(server, channel);
        return null;
    }

    // 只保留在线设备，并更新其播放状态
    private void getDeviceRecState() {
        // Appends one entry for each device that DeviceManager reports as active and records in
        // DeviceManager whether the host has any of its channels playing. It appends without
        // clearing, so callers clear contentDataList first, as refreshContentList does. Example:
        // with three devices where only the second is active, contentDataList gains one item
        // holding that device's id.
        if (contentDataList == null) {
            return;
        }
        // The ids are copied under listLock so that the DeviceManager and callback calls below run
        // without holding the lock.
        ArrayList<String> dids = new ArrayList<>();
        synchronized (listLock) {
            if (deviceItems == null) {
                return;
            }
            for (int i = 0; i < deviceItems.size(); ++i) {
                ChannelInfo item = deviceItems.get(i);
                dids.add(item.dataId);
            }
        }

        for (int i = 0; i < dids.size(); ++i) {
            String did = dids.get(i);
            DeviceInfo2 info = getDeviceInfo(did, false);
            if (info == null) {
                continue;
            }
            if (info.isActive()) {
                // The play state is looked up by server address, while the list entry is keyed by
                // data id.
                boolean play = hasPlayingChannels(info.getServerAddress());
                DeviceManager.INSTANCE.updatePlayState(did, play, false);

                ChannelInfo item = new ChannelInfo();
                item.dataId = did;
                contentDataList.add(item);
            }
        }

        if (null != devicePopup) {
            devicePopup.setData(contentDataList);
        }
    }

    private void onChannelParentClick(View view) {
        showDevicePopup();
    }

    // 点击通道列表按钮
    private void onChannelListClick(View v) {
        // Returns when ensureChannelPopup has not yet created the popup. Otherwise the names are
        // read fresh from the connected selected device before the popup is toggled.
        if (channelPopup == null) return;
        DeviceInfo2 device = getSelectedDeviceInfo(true);
        if (device != null) {
            channelPopup.setChannelNames(getChannelNameList(device.getServerAddress(), true));
        }
        showChannelPopup();
    }

    /**
     * -1 marks no channel as current, because updateChannelList skips playing entries below
     * channel 1 before comparing.
     */
    public void selectDevice(String serverName, String serverAddress) {
        selectDeviceChannel(serverName, serverAddress, -1);
    }

    /**
     * Keeps the button's selected look in step with the popup after the popup closes by itself.
     */
    @Override
    public void onChannelListDismiss() {
        channelListButton.setSelected(false);
    }


    /**
     * Rebuilds the list only when the device popup already exists, and pushes the new list into
     * it.
     */
    public void refreshDevicePopup() {
        if (devicePopup != null) {
            refreshContentList(true);
        }
    }

    // 自动连接且设备数达到上限时提示
    public final void onConnectClick() {
        // In automatic mode, with deviceItems.size() at or above GlobalUnit.colorBitDepth, the
        // user must switch to manual connect first; otherwise the host is asked to play all.
        // Commit switches the mode, cancels the auto-connect task, tells the host, plays all and
        // schedules a device refresh. Cancel leaves everything as it is. In automatic mode
        // deviceItems must already be filled.
        if (callback != null) {
            if (ConnectModeManager.INSTANCE.isConnectAutomatic() && deviceItems.size() >= GlobalUnit.colorBitDepth) {
                new ImageTipDialog(getContext())
                        .setIcon(R.drawable.over_client_tip)
                        .setMessage(getContext().getString(R.string.Over_Max_Client_Tip))
                        .setCallback(new ImageTipDialog.Callback() {
                            @Override
                            public void onCommit() {
                                ConnectModeManager.INSTANCE.setConnectManual();
                                GlobalUnit.autoConnect = false;
                                GlobalUnit.autoConnectTask.cancel();
                                if (callback != null) {
                                    callback.onCommitManualConnect();
                                    callback.playAll();
                                }
                                requestDeviceRefresh();
                            }

                            @Override
                            public void onCancel() {

                            }
                        })
                        .show();
            } else {
                callback.playAll();
            }
        }
    }


    /// 处理登陆回调
    public void handleLoginResult(ServerBase server, DeviceInfo2 device, int errorCode) {
        // Turns the result into a handler message so the view work runs later in handler: codes
        // 12296 and 3 send msgConnectionBroken, 0 and 13 send msgShowChannels, 1 sends msgError
        // with a text chosen by the device's error type, 101 runs the path for 3 and then sends a
        // network error, and 102 sends an unknown-device error. Other codes do nothing. The paths
        // that send msgShowChannels or msgConnectionBroken first rebuild the device lists.
        if (device == null) {
            return;
        }

        switch (errorCode) {
            case 12296:
            case 3:
                // refreshDeviceData is itself synchronized on this object, so this block only adds
                // the message sending to the same lock.
                synchronized (this) {
                    refreshDeviceData();
                    Message msg = handler.obtainMessage();
                    msg.obj = device;
                    msg.what = msgConnectionBroken;
                    handler.sendMessage(msg);
                }
                break;
            case 0:
            case 13: {
                refreshDeviceData();
                Message msg = handler.obtainMessage();
                msg.obj = device;
                msg.what = msgShowChannels;
                handler.sendMessage(msg);
                break;
            }
            case 1: {
                String tmpError = "";
                // Error types with no matching string give an empty text, which is still sent to
                // the host.
                switch (device.getErrType()) {
                    case 1:
                        tmpError = getContext().getString(R.string.No_Use_Tip8);
                        break;
                    case 4:
                        tmpError = getContext().getString(R.string.Root_Login_Net_Limit);
                        break;
                    case 2:
                        tmpError = getContext().getString(R.string.Root_Login_Failed);
                        break;
                    case 3:
                        tmpError = getContext().getString(R.string.Login_Failed_Over_Flow);
                        break;
                    case 5:     // 用户无控制权限
                        tmpError = getContext().getString(R.string.Configure_No_Authority);
                        break;
                    case 18:
                        tmpError = getContext().getString(R.string.Login_FAIL_SYSTEM_BUSY);
                        break;
                    case 26:
                        tmpError = getContext().getString(R.string.Login_Fail_User_Locked);
                        break;
                    default: {
                        tmpError = "";
                    }
                    break;
                }
                // The text travels in the message Bundle under the key errorCode, which the
                // msgError case reads back.
                Message msg = new Message();
                msg.what = msgError;
                msg.obj = device;
                Bundle bundle = new Bundle();
                bundle.putString("errorCode", tmpError);
                msg.setData(bundle);
                handler.sendMessage(msg);
                break;
            }
            case 101:   // 连接断开
                // Recursing with code 3 rebuilds the lists and queues msgConnectionBroken before
                // this error message, so the handler processes the broken connection first.
                handleLoginResult(server, device, 3);
                Message msg = new Message();
                msg.what = msgError;
                msg.obj = device;
                Bundle bundle = new Bundle();
                bundle.putString("errorCode", getResources().getString(R.string.ServerListViewLayout_Network_Connect_Failure));
                msg.setData(bundle);
                handler.sendMessage(msg);
                break;
            case 102:
                Message msg1 = new Message();
                msg1.what = msgError;
                msg1.obj = device;
                Bundle bundle1 = new Bundle();
                bundle1.putString("errorCode", getResources().getString(R.string.No_Use_Unknown_Device));
                msg1.setData(bundle1);
                handler.sendMessage(msg1);
                break;
        }

    }

    /**
     * Empty ids are ignored. The title is set only when the device is found connected; the channel
     * list is refreshed in either case, and the popup is toggled, which closes it when it is open.
     */
    public void onDeviceSelected(String dataId) {
        if (dataId == null || dataId.isEmpty()) {
            return;
        }

        DeviceInfo2 info = getDeviceInfo(dataId, true);
        if (info != null) {
            setTitleText(info.getServerName(), info.getDataId());
        }
        refreshChannelList(true);

        if (devicePopup != null)
            devicePopup.setData(contentDataList);

        showDevicePopup();
    }

    /**
     * Only state 12288 rebuilds the pages, and the rebuild is run through ThreadUtils.runOnUi.
     */
    public void onDeviceStateChanged(DeviceInfo2 device, int stateType) {
        if (device == null)
            return;


        if (stateType == 12288) {
            ThreadUtils.runOnUi(new Runnable() {
                @Override
                public void run() {
                    updatePageViews(false);
                }
            });
        }
    }

    /**
     * Runs from the post in the constructor. If bindCallbacks has not run yet, contentLayout and
     * pagerAdapter are still null and the page update inside refreshAll returns early.
     */
    public final void onLayoutReady() {
        refreshContentList(false);
        ensureChannelsView();

        refreshAll();

    }

    // 撤防状态
    public void updateAlarmState(boolean isAlarm) {
        // Does nothing until initPagerViews has found the three protection views. One flag drives
        // the selected look of the icon and the status and picks both texts: true shows the opened
        // status with the close action.
        if (protectSettingIcon == null || protectStatusView == null || protectSwitchView == null) {
            return;
        }

        protectSettingIcon.setSelected(isAlarm);
        protectStatusView.setSelected(isAlarm);
        String valueText = getContext().getString(isAlarm ? R.string.Alarm_Opened : R.string.Alarm_Closed);
        protectStatusView.setText(valueText);

        String actionText = getContext().getString(isAlarm ? R.string.Click_Alarm_Close : R.string.Click_Alarm_Open);
        protectSwitchView.setText(actionText);
    }

    /**
     * Hands DeviceManager.refreshDevices to TaskScheduler, so the caller does not wait for it.
     */
    public final void requestDeviceRefresh() {
        TaskScheduler.getInstance().schedule(
                0, 0L, new TaskCallback() {
                    @Override
                    public void onTick(int controlFlag) {
                        DeviceManager.INSTANCE.refreshDevices();
                    }
                }
        );
    }

    /**
     * Both settings callbacks act only when the session is the selected device.
     */
    public void onSettingChanged(String session) {
        updateAlarmForDevice(session);
    }

    public void onSettingUpdated(String session) {
        updateAlarmForDevice(session);
    }

    /**
     * Creates the channel grid once; later calls keep the existing view and its click listener.
     */
    public final void ensureChannelsView() {
        if (channelsView == null) {

            channelsView = new ChannelsView(getContext()).setClickListener((s, integer) -> handleChannelClick(s, integer)).setUseInPlayback(false);
            channelsView.setTag("ChsView");
        }
    }

    // 刷新视频列表
    public void refreshChannelList(boolean needRefresh) {
        // The host's selected window position is the channel to mark as current, or -1 without a
        // callback.
        int channel = getSelectChannelIndex();
        updateChannelList(needRefresh, channel);
    }

    /**
     * Copies the selected device's channel items and the host's playing channels, clears every
     * play flag, then sets it again for channels found in the playing list. A playing entry with
     * channel n marks item n-1, and entries outside 1..size are skipped: with four items, channel
     * 5 is ignored and channel 2 marks index 1, which also gets isCurrChannelPlay when channel is
     * 2. The copied list holds the same ChannelItem objects as channelGroups, so the flags change
     * there too.
     */
    public void updateChannelList(boolean needRefresh, int channel) {
        // The title tag is the source of the selection. When it differs from selectedDataId, the
        // selection is taken from it and the pages are rebuilt at the end.
        String session = (String) titleView.getTag();
        boolean isChanged = false;
        if (!selectedDataId.equals(session)) {
            selectedDataId = (String) titleView.getTag();
            isChanged = true;
        }

        channelLock.lock();

        ArrayList<ChannelItem> channelItems = new ArrayList<>();
        ArrayList<ChannelInfo> playingItems = new ArrayList<>();
        DeviceInfo2 devInfo = getSelectedDeviceInfo(false);
        if (devInfo != null) {
            channelItems.addAll(getChannelInfoList(devInfo.getServerAddress()));
            if (callback != null) {
                playingItems.addAll(callback.getChannelInfos(devInfo.getServerAddress()));
            }
        }
        channelLock.unlock();
        // 先清除播放状态，再标记正在播放的通道
        for (int i = 0; i < channelItems.size(); ++i) {
            ChannelItem tmpCh = channelItems.get(i);
            tmpCh.m_bPlayStatus = false;
            tmpCh.isCurrChannelPlay = false;
        }

        for (int i = 0; i < playingItems.size(); ++i) {
            ChannelInfo item = playingItems.get(i);
            if (item.m_iChannel - 1 < 0 || item.m_iChannel - 1 >= channelItems.size()) {
                continue;
            }

            if (channel == item.m_iChannel) {
                channelItems.get(item.m_iChannel - 1).isCurrChannelPlay = true;
            }
            channelItems.get(item.m_iChannel - 1).m_bPlayStatus = true;
        }

        if (channelsView != null) {
            channelsView.setChannelList(channelItems, needRefresh);
        }

        if (channelPopup != null) {
            // The channel popup and its button stay only for server types 10 and 11; any other
            // type, or no device, hides the button and closes the popup.
            if (devInfo != null && (10 == devInfo.getServerType() ||
                    11 == devInfo.getServerType())) {
                channelPopup.setChannels(channelItems, getChannelNameList(devInfo.getServerAddress(), false));
                channelListButton.setVisibility(VISIBLE);

            } else {
                hideChannelList();
            }
        }
        if (isChanged) {
            updatePageViews(true);
        }
    }

    // 显示或隐藏通道列表
    public final void showChannelPopup() {
        // Toggles the popup: an open one is dismissed, a closed one opens under optionsView at
        // contentLayout's height. The button's selected look follows the result.
        ensureChannelPopup();

        if (channelPopup.isShowing()) {
            channelPopup.dismiss();
        } else {
            channelPopup.show(optionsView, contentLayout.getHeight());
        }
        channelListButton.setSelected(channelPopup.isShowing());
    }

    // 选择某个设备的通道，通道号可以是-1
    public void selectDeviceChannel(String serverName, String serverAddress, int channel) {
        // An empty name, or a device that is unknown or not active, falls back to the first entry
        // of the rebuilt content list, or to an empty title when there is none, and refreshes the
        // channel list fully. Otherwise the title is set, and the list is fully refreshed only
        // when the title tag held a different value. serverAddress is passed to getDeviceInfo as
        // the data id and stored as the title tag.
        if (serverName == null) return;

        DeviceInfo2 info = getDeviceInfo(serverAddress, true);
        boolean isValid = info != null ? info.isActive() : false;
        if (serverName.equals("") || !isValid) {
            refreshContentList(true);

            if (titleView != null) {
                if (contentDataList != null && contentDataList.size() > 0) {
                    DeviceInfo2 device = getDeviceInfo(contentDataList.get(0).dataId, true);
                    if (device != null) {
                        setTitleText(device.getServerName(), device.getDataId());
                    } else {
                        setTitleText("", "");
                    }
                } else {
                    setTitleText("", "");
                }
            }

            updateChannelList(true, channel);
        } else {
            boolean isChanged = true;
            String tmpItem = (String) titleView.getTag();
            if (!TextUtils.isEmpty(tmpItem) && tmpItem.equals(serverAddress)) {
                isChanged = false;
            }

            setTitleText(serverName, serverAddress);
            updateChannelList(isChanged, channel);
        }
    }

    /**
     * Only makes sure the popup exists; an existing popup is kept as it is.
     */
    public final void resetChannelPopup() {
        ensureChannelPopup();
    }

    // 找到相应的设备，并更新其撤防信息
    public final void updateAlarmForDevice(String session) {
        // Sessions other than the selected one are ignored. The closed state is read on the
        // calling thread and captured, then the pages and protection texts are updated on the UI
        // thread with the inverse flag, so a closed state shows as not alarmed.
        if (!selectedDataId.equals(session)) {
            return;
        }

        final boolean isClosed =
                ProtectStateManager.INSTANCE.isAlarmClosed(session);

        ThreadUtils.runOnUi(
                new Runnable() {
                    @Override
                    public void run() {
                        updatePageViews(false);
                        updateAlarmState(!isClosed);
                    }
                }
        );
    }

    /**
     * The tag set here is what later selection checks read back as the selected id.
     */
    public final void setTitleText(String text, String serverTag) {
        if (titleView != null) {
            titleView.setText(text);
            titleView.setTag(serverTag);
        }
    }

    public final void refreshPageViews() {
        updatePageViews(false);
    }

    @Override
    public void onDragStart() {
        if (helper == null) {
            helper = new DragHelper();
        }
        helper.start(getContext());
    }


    /// 更新缓存
    public void cacheChannelNames(String session, ArrayList<String> names) {
        // An empty session or name list is ignored, so a failed read never clears a cached entry.
        // The name count is also stored in DeviceManager for the same session.
        if (StringUtils.isEmpty(session) || StringUtils.isEmptyList(names)) {
            return;
        }
        synchronized (this) {
            if (channelNameCache.containsKey(session)) {
                channelNameCache.remove(session);
            }
            DeviceManager.INSTANCE.setChannelNameCount(session, names.size());
            channelNameCache.put(session, names);
        }
    }

    // 更新视频列表页面
    public final void updatePageViews(boolean isChannelUpdate) {
        // Keeps pageViews in step with the selected device. The channel page is added once and
        // stays; the protection page is kept only when the device is active, its session supports
        // protection and it is not a shared account. With isChannelUpdate true, the protection
        // page is removed now and added back 50 ms later; without it, the delayed check only
        // removes the page if support has gone. contentLayout and pagerAdapter are set through
        // bindCallbacks, so this does nothing before that.
        if (contentLayout == null) return;
        if (pagerAdapter == null) return;

        boolean isProtectPosted = false;
        DeviceInfo2 device = getSelectedDeviceInfo(false);
        if (device != null && device.isActive()) {
            // 撤防视图
            isProtectPosted = device.getSession() != null && device.getSession().isProtectSupported() && !device.isAccountShare();

            if (channelsView == null) {
                ensureChannelsView();
            }


            pageLock.lock();
            if (channelsView != null && !pageViews.contains(channelsView)) {
                pageViews.add(channelsView);
            }

            // 动态添加和移除撤防页
            if (isProtectPosted && !isChannelUpdate) {
                if (!pageViews.contains(protectView)) {
                    pageViews.add(protectView);
                }
            } else {
                if (pageViews.contains(protectView)) {
                    pageViews.remove(protectView);
                }
            }
            pageLock.unlock();

            indicator.setVisibility(isProtectPosted ? VISIBLE : GONE);

            pagerAdapter.notifyDataSetChanged();


            // Copied into an effectively final local so the delayed Runnable can read it.
            boolean finalIsProtectPosted = isProtectPosted;
            ThreadUtils.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            boolean isChanged = false;
                            if (finalIsProtectPosted && isChannelUpdate) {
                                pageLock.lock();
                                if (!pageViews.contains(protectView)) {
                                    pageViews.add(protectView);
                                    isChanged = true;
                                }
                                pageLock.unlock();

                                if (isChanged) {
                                    pagerAdapter.notifyDataSetChanged();
                                }
                            } else {
                                // Reads the selected device again when the Runnable runs rather
                                // than reusing the one read before the delay.
                                DeviceInfo2 device = getSelectedDeviceInfo(false);
                                if (device != null && device.getSession() != null) {
                                    if (!device.getSession().isProtectSupported() || device.isAccountShare()) {
                                        isChanged = false;
                                        pageLock.lock();
                                        if (pageViews.contains(protectView)) {
                                            isChanged = true;
                                            pageViews.remove(protectView);
                                        }
                                        pageLock.unlock();

                                        if (isChanged) {
                                            pagerAdapter.notifyDataSetChanged();
                                        }
                                    }
                                }
                            }
                        }
                    }, 50L
            );

        } else {
            // No active selected device: only the channel page can remain, and the indicator is
            // hidden.
            pageLock.lock();
            if (pageViews.contains(protectView)) {
                pageViews.remove(protectView);
            }
            pageLock.unlock();

            pagerAdapter.notifyDataSetChanged();
            indicator.setVisibility(GONE);
        }
    }

    public void hidePopups() {
        if (channelPopup != null) {
            channelPopup.dismiss();
        }

        if (devicePopup != null) {
            devicePopup.dismiss();
        }
    }

    /**
     * Called from the device popup's play action with the server address first and the data id
     * second. The first value starts playback and becomes the title text, the second becomes the
     * title tag; the channels are then refreshed and the popup toggled.
     */
    public void onDeviceItemSelected(String dataId, String dataId2) {
        if (!StringUtils.isEmpty(dataId)) {

            startPlayDevice(dataId, dataId2);

            setTitleText(dataId, dataId2);
            refreshChannelList(true);
            if (devicePopup != null)
                devicePopup.setData(contentDataList);

            showDevicePopup();
        }
    }

    public DeviceInfo2 getSelectedDeviceInfo(boolean isConnected) {
        return getDeviceInfo(selectedDataId, isConnected);
    }

    /**
     * Always reads through the selected device, whatever address is passed. With isForce the names
     * come straight from the session and are cached; otherwise the cached entry for serverAddress
     * is used, and the session is read only when that entry is missing or empty. Returns null with
     * no selected device or session, or with an empty serverAddress when isForce is false.
     */
    public List<String> getChannelNameList(String serverAddress, boolean isForce) {
        AppLog.d("ServerListView-->", "-----getChannlNameList isForceRead " + isForce);
        ArrayList<String> names = null;
        DeviceInfo2 deviceInfo = getSelectedDeviceInfo(false);
        if (deviceInfo != null && deviceInfo.getSession() != null) {
            if (isForce) {
                names = deviceInfo.getSession().getNames2();
                if (!StringUtils.isEmptyList(names)) {
                    AppLog.d("ServerListView-->", "-----getChannlNameList isForceRead Get " + names.size());
                    cacheChannelNames(deviceInfo.getSession().getCurrentAddress(), names);
                }
            } else if (!StringUtils.isEmpty(serverAddress)) {
                names = channelNameCache.get(serverAddress);
                if (StringUtils.isEmptyList(names)) {
                    names = deviceInfo.getSession().getNames2();
                    if (!StringUtils.isEmptyList(names)) {
                        AppLog.d("ServerListView-->", "-----getChannlNameList cache null ");
                        cacheChannelNames(deviceInfo.getSession().getCurrentAddress(), names);
                    }
                } else {
                    AppLog.d("ServerListView-->", "-----getChannlNameList cache " + names.size());
                }
            }
        }
        return names;
    }

    /**
     * Plays the channel in no specific window (-1) unless it is already playing; only when
     * playback was requested is the list marked again with this channel as current.
     */
    @Override
    public void onChannelClick(String serverName, int channel) {
        if (playChannelChecked(serverName, channel, -1)) {
            updateChannelList(false, channel);
        }
    }

    // 刷新下拉窗口区的
    public final void refreshContentList(boolean isShowPop) {
        // Clears and rebuilds contentDataList from the active devices. The same list object is
        // reused, and it is the one given to DeviceListPopWindow when the popup is created. It is
        // pushed into the popup only when isShowPop is true.
        Log.i("ServerListView-->", "getContentDataList");
        if (contentDataList == null) {
            contentDataList = new ArrayList<>();
        }
        if (!contentDataList.isEmpty()) {
            contentDataList.clear();
        }

        getDeviceRecState();
        if (isShowPop) {
            if (devicePopup != null)
                devicePopup.setData(contentDataList);
        }
    }

    public int getDeviceCount() {
        synchronized (listLock) {
            return deviceItems != null ? deviceItems.size() : 0;
        }
    }

    public int getSelectChannelIndex() {
        if (callback != null)
            return callback.getSelectChannelPosition();
        else
            return -1;
    }

    /**
     * Every device lookup in this class goes through here, so DeviceManager alone decides what the
     * connected flag selects.
     */
    public final DeviceInfo2 getDeviceInfo(String dataId, boolean isConnected) {
        return DeviceManager.INSTANCE.getDevice(dataId, isConnected);
    }

    /**
     * True when the host reports at least one playing channel for this address; false without a
     * callback or with a null list.
     */
    public final boolean hasPlayingChannels(String ip) {
        if (callback != null) {
            ArrayList<ChannelInfo> channels = callback.getChannelInfos(ip);
            if (channels != null && channels.size() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Used when the selected device's type does not offer the channel popup.
     */
    public final void hideChannelList() {
        channelListButton.setVisibility(GONE);
        if (channelPopup != null)
            channelPopup.dismiss();

        channelListButton.setSelected(false);
    }

    @Override
    public void onTitleClick(final TextView view) {
        showDevicePopup();
    }

    /**
     * findViews runs first because bindClickListeners sets listeners on the buttons it finds.
     */
    public final void initViews() {
        findViews();
        resetChannels();
        bindClickListeners();
    }

    public void hideDevicePopup() {
        if (devicePopup != null) {
            devicePopup.dismiss();
        }
    }

    /**
     * Rebuilds the device lists, which also attaches notifyCallback to every session, then
     * registers notifyCallback with DeviceManager; both expect bindCallbacks to have set it.
     */
    public final void resetChannels() {
        refreshDeviceData();
        registerNotifyCallback();
    }

    /**
     * Finds the device by dataId2, asks computeChannelRange for a channel count and a start
     * offset, and fills playingChannels with channels 1..min(count, total channel count), all
     * flagged as playing. Example: a count of 4 on a 16-channel device gives channels 1 to 4. An
     * offset above 9 with GlobalUnit.isMuted false needs the warning confirmed first, and
     * confirming sets isMuted so later calls play at once; otherwise the list goes straight to
     * startPlayList.
     */
    public void startPlayDevice(String dataId, String dataId2) {
        if (dataId.equals(""))
            return;

        // Reset before the lookup so an unknown device or a null range leaves the offset at 0.
        startOffset = 0;
        ChannelInfo item = null;
        synchronized (listLock) {
            for (int i = 0; i < deviceItems.size(); ++i) {
                ChannelInfo item1 = deviceItems.get(i);
                if (item1 != null && item1.dataId.equals(dataId2)) {
                    item = item1;
                    break;
                }
            }
        }

        if (item == null) {
            return;
        }

        int[] arr = computeChannelRange(item);
        if (arr == null) {
            return;
        }

        int count = arr[0];
        startOffset = arr[1];

        if (playingChannels == null) {
            playingChannels = new ArrayList<>();
        } else {
            playingChannels.clear();
        }


        DeviceInfo2 devInfo = getDeviceInfo(item.dataId, true);
        for (int i = 0; i < count && i < devInfo.getTotalChannelCount(); ++i) {
            ChannelInfo item1 = new ChannelInfo();
            item1.m_strServerAddress = devInfo.getServerAddress();
            item1.m_iChannel = i + 1;
            item1.m_bPlayStatus = true;

            playingChannels.add(item1);
        }

        // 数量大于9时，先提示用户
        if (!GlobalUnit.isMuted && startOffset > 9) {
            // The dialog is built once and reused. Its commit reads playingChannels, startOffset
            // and the device id when pressed, so it uses the values from the latest call.
            tipDataId = dataId2;
            if (tipDialog == null) {
                tipDialog = new TipDialogBuilder(getContext()).setTip(getContext().getString(R.string.Warning)).setCanceledOnTouchOutside(false)
                        .setSingleButton(true).setCallback(new TipDialogBuilder.Callback() {
                            @Override
                            public void onCommit() {
                                GlobalUnit.isMuted = true;
                                if (callback != null) {
                                    callback.startPlayList(playingChannels, startOffset, tipDataId);
                                }
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
            }
            if (!tipDialog.isShowing()) {
                tipDialog.show();
            }

        } else {
            if (callback != null) {
                callback.startPlayList(playingChannels, startOffset, dataId2);
            }
        }
    }

    public final void bindClickListeners() {
        // channel
        findViewById(R.id.ll_channel_parent).setOnClickListener(v -> onChannelParentClick(v));
        channelListButton.setOnClickListener(v -> onChannelListClick(v));
        turnPreviousButton.setOnClickListener(v -> onTurnPreviousClick(v));
        turnNextButton.setOnClickListener(v -> onTurnNextClick(v));
        closeAllButton.setOnClickListener(v -> onCloseAllClick(v));

    }

    /**
     * Inflates the panel layout into this view at full size and posts onLayoutReady, so it runs
     * after the current message rather than inside the constructor. Views are not looked up here;
     * bindCallbacks does that. The handler field is already set when this body runs, because Java
     * runs field initialisers before the constructor body wherever they are declared.
     */
    public ServerListViewLayout2(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        addView(LayoutInflater.from(context).inflate(R.layout.view_center_control_layout, null),
                new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT));
        post(() -> onLayoutReady());
    }

    /**
     * Walks deviceItems in order and returns the channelGroups entry at the same index for the
     * first connected, active device with this address, relying on refreshDeviceData keeping both
     * lists aligned. The list returned is the one stored in channelGroups, not a copy. Unknown or
     * inactive addresses give a new empty list.
     */
    public ArrayList<ChannelItem> getChannelInfoList(String serverAddress) {
        if (channelGroups == null) {
            return new ArrayList<ChannelItem>();
        }
        synchronized (listLock) {
            if (deviceItems == null) {
                return new ArrayList<ChannelItem>();
            }

            for (int i = 0; i < deviceItems.size(); ++i) {
                ChannelInfo item = deviceItems.get(i);
                DeviceInfo2 devInfo = getDeviceInfo(item.dataId, true);
                if (devInfo == null) {
                    continue;
                }
                if (devInfo.getServerAddress().equals(serverAddress) && devInfo.isActive() && i < channelGroups.size()) {
                    return channelGroups.get(i);
                }
            }
        }
        return new ArrayList<>();
    }

    /// 刷新device data
    public synchronized void refreshDeviceData() {
        // Builds new lists outside listLock and swaps their contents in under it, so item i always
        // pairs with channel group i. Each device gets channel items numbered 1..total channel
        // count, each carrying its address, channel name and, when a session exists, the GUID the
        // session gives for that number. Each call also attaches the shared stream listener and
        // notifyCallback to every session.
        ArrayList<ChannelInfo> items = new ArrayList<>();
        ArrayList<ArrayList<ChannelItem>> groups = new ArrayList<>();
        List<DeviceInfo2> devices = DeviceManager.INSTANCE.getDevices(true);
        for (int i = 0; i < devices.size(); ++i) {
            String dataId = devices.get(i).getDataId();
            DeviceInfo2 devInfo = getDeviceInfo(dataId, false);
            if (devInfo == null) {
                continue;
            }

            ChannelInfo item = new ChannelInfo();
            item.dataId = devInfo.getDataId();
            ArrayList<ChannelItem> channels = new ArrayList<>();


            for (int y = 0; y < devInfo.getTotalChannelCount(); ++y) {
                ChannelItem childItem = new ChannelItem();
                childItem.m_strServerAddress = devInfo.getServerAddress();
                childItem.m_strChannelName = devInfo.getChannelName();
                childItem.m_iChannel = y + 1;
                if (devInfo.getSession() != null) {
                    childItem.m_iChannelGUID = devInfo.getSession().getChannel(childItem.m_iChannel);
                }

                channels.add(childItem);
            }

            items.add(item);
            groups.add(channels);

            // 注册事件
            if (devInfo.getSession() != null) {
                devInfo.getSession().addStreamListener(DeviceManager.INSTANCE.getStreamListener());
                devInfo.getSession().setNotifyCallback(notifyCallback);
            }
        }

        synchronized (listLock) {
            if (deviceItems == null) {
                deviceItems = new ArrayList<>();
                channelGroups = new ArrayList<>();
            } else {
                deviceItems.clear();
                channelGroups.clear();
            }

            deviceItems.addAll(items);
            channelGroups.addAll(groups);
        }

    }

    public final void ensureChannelPopup() {
        if (channelPopup == null) {
            channelPopup = new ChannelListPopWindow(getContext());
            channelPopup.setListener(this);
        }
    }


    /**
     * Scans the host's playing list for an entry with the same address and channel number; false
     * without a callback or a list.
     */
    public boolean isChannelPlaying(String serverAddress, int channel) {
        if (callback != null) {
            ArrayList<ChannelInfo> channels = callback.getChannelInfos("");
            if (channels == null) {
                return false;
            }

            for (int i = 0; i < channels.size(); ++i) {
                ChannelInfo item = channels.get(i);
                if (item.m_strServerAddress.equals(serverAddress) && item.m_iChannel == channel) {
                    return true;
                }
            }
        }
        return false;
    }

    public void registerNotifyCallback() {
        DeviceManager.INSTANCE.registerNotifyCallback(notifyCallback);
    }

    /**
     * Tests the centre of the dropped item against the host's window area: x 100 with width 80
     * gives screenX 140. Only a drop inside starts playback of that device; the drag helper is
     * stopped in both cases.
     */
    @Override
    public void onDragEnd(int x, int y, String serverName, String serverAddress, int itemWidth, int itemHeight) {
        int screenX = x + itemWidth / 2;
        int screenY = y + itemHeight / 2;
        if (callback != null && callback.isPointInWindow(screenX, screenY)) {
            startPlayDevice(serverName, serverAddress);
            AppLog.info("ServerListView-->", "operation--->gesture Drag Server:" + serverName);
        }

        if (helper != null) {
            helper.stop();
        }
    }

    // 计算各种通道数，播放通道数
    public int[] computeChannelRange(ChannelInfo item) {
        // Returns a two-int array filled by ChannelCalculator from the device and the host's
        // window count; startPlayDevice reads index 0 as the channel count and index 1 as the
        // start offset. Null when the device is not found connected or there is no callback.
        DeviceInfo2 devInfo = getDeviceInfo(item.dataId, true);
        if (devInfo != null && callback != null) {
            int flag = callback.getWindowCount();
            int[] arr = new int[2];
            ChannelCalculator.INSTANCE.calculate(devInfo, arr, flag);
            return arr;
        }
        return null;
    }


    /**
     * 外部必须要传递的参数
     * @param callback
     * @param notifyCallback
     * @return
     */
    public ServerListViewLayout2 bindCallbacks(ServerListViewCallback callback, NotifyCallback notifyCallback) {
        // Both callbacks are stored before initViews, because refreshDeviceData inside it attaches
        // notifyCallback to the sessions and the bound listeners forward to callback.
        this.callback = callback;
        this.notifyCallback = notifyCallback;
        initViews();
        return this;
    }


    /**
     * Builds and logs in a LoginServer on a TaskScheduler task. If LoginServerManager.add refuses
     * it, the new object is released and no login starts. isAutotricChecked only decides whether
     * the shared stream listener is attached before login.
     */
    public void startDeviceConnection(String serverName, String serverAddress, String wlan_name,
                                      String userName, String password, boolean isDebug, boolean isDemo,
                                      int serverType, boolean isAutotricChecked, String nationality_code) {
        TaskScheduler.getInstance().schedule(
                0, 0L, new TaskCallback() {
                    @Override
                    public void onTick(int controlFlag) {
                        LoginServer loginServer = new LoginServer(getContext(), serverName, serverAddress, wlan_name,
                                userName, password, isDebug, isDemo, serverType, nationality_code);
                        if (LoginServerManager.INSTANCE.add(loginServer)) {
                            if (isAutotricChecked) {
                                loginServer.addStreamListener(DeviceManager.INSTANCE.getStreamListener());
                            }
                            loginServer.login();
                        } else {
                            loginServer.release();
                        }
                    }
                }
        );
    }


    /**
     * In manual mode this only sets started. Otherwise, on an executor thread, it copies the
     * device ids and tries to connect each inactive device: an existing LoginServer for its
     * address logs in again, types 11 and 13 go through DeviceManager.connectDevice, and other
     * types get a new LoginServer through startDeviceConnection.
     */
    public void connectAllDevices() {
        started = true;
        if (ConnectModeManager.INSTANCE.isConnectManual()) {
            return;
        }
        ThreadUtils.getExecutor().execute(
                new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<String> dids = new ArrayList<>();
                        synchronized (listLock) {
                            if (deviceItems == null) {
                                return;
                            }

                            for (int i = 0; i < deviceItems.size(); ++i) {
                                ChannelInfo item = deviceItems.get(i);
                                dids.add(item.dataId);
                            }
                        }
                        AppLog.info("ServerListView-->", "informations-->The total number of devices:" + dids.size());

                        for (int i = 0; i < dids.size(); ++i) {
                            String did = dids.get(i);
                            DeviceInfo2 devInfo = getDeviceInfo(did, true);
                            if (devInfo == null) {
                                continue;
                            }

                            if (!devInfo.isActive()) {
                                LoginServer loginServer = LoginServerManager.INSTANCE.find(devInfo.getServerAddress());
                                if (loginServer != null) {
                                    loginServer.login();
                                } else {
                                    if (devInfo.getServerType() == 11 || devInfo.getServerType() == 13) {
                                        DeviceManager.INSTANCE.connectDevice(getContext(), devInfo, false, false, true);
                                    } else {
                                        startDeviceConnection(devInfo.getServerName(), devInfo.getServerAddress(), devInfo.getWlanName(),
                                                devInfo.getUserName(), devInfo.getPassword(), false, false, devInfo.getServerType(),
                                                true, devInfo.getNationalityCode());
                                    }
                                }
                            }
                        }
                    }
                }
        );

    }

    /**
     * Same connect steps as connectAllDevices, but only for inactive devices whose server name
     * equals the argument, and on the calling thread, which SystemClock.sleep blocks for 200 ms
     * after each matched device. The popup data is then set again through handler.
     */
    public void connectDevicesByName(String nationality_code) {

        ArrayList<String> dids = new ArrayList<>();
        synchronized (listLock) {
            if (deviceItems == null) {
                return;
            }
            for (int i = 0; i < deviceItems.size(); ++i) {
                ChannelInfo item = deviceItems.get(i);
                dids.add(item.dataId);
            }
        }
        for (int i = 0; i < dids.size(); ++i) {
            String did = dids.get(i);
            DeviceInfo2 devInfo = getDeviceInfo(did, true);
            if (devInfo == null) {
                continue;
            }

            if (!devInfo.isActive()) {
                if (devInfo.getServerName().equals(nationality_code)) {
                    LoginServer loginServer = LoginServerManager.INSTANCE.find(devInfo.getServerAddress());
                    if (loginServer != null) {
                        loginServer.login();
                    } else {
                        if (devInfo.getServerType() == 11 || devInfo.getServerType() == 13) {
                            DeviceManager.INSTANCE.connectDevice(getContext(), devInfo, false, false, true);
                        } else {
                            startDeviceConnection(devInfo.getServerName(), devInfo.getServerAddress(), devInfo.getWlanName(),
                                    devInfo.getUserName(), devInfo.getPassword(), false, false, devInfo.getServerType(),
                                    true, devInfo.getNationalityCode());
                        }
                    }

                    SystemClock.sleep(200);

                }
            }
        }
        handler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        if (devicePopup != null) {
                            devicePopup.setData(contentDataList);
                        }
                    }
                }
        );
    }


    /**
     * Inflates the protection page without adding it, wires its two buttons and sets up the pager
     * over pageViews, which starts empty; updatePageViews adds pages later and reports each change
     * with notifyDataSetChanged. The indicator follows adapter changes and starts hidden.
     */
    public final void initPagerViews() {
        ViewPager2 viewPager = findViewById(R.id.viewpager_live_content);

        protectView = (ConstraintLayout) LayoutInflater.from(getContext()).inflate(R.layout.view_live_content_protect, null);
        protectView.setTag("ProtectView");

        protectSettingIcon = protectView.findViewById(R.id.iv_protect_setting);
        protectStatusView = protectView.findViewById(R.id.tv_protect_status);
        protectSwitchView = protectView.findViewById(R.id.tv_protect_switch);
        LinearLayout btnProtectSetting = protectView.findViewById(R.id.btn_protect_switch);
        View btnProtectSwitch = protectView.findViewById(R.id.cl_btn_protect_switch);
        btnProtectSetting.setOnClickListener(v -> onProtectSettingClick(v));
        btnProtectSwitch.setOnClickListener(v -> onProtectSwitchClick(v));

        pagerAdapter = new PageViewAdapter(getContext(), pageViews);
        viewPager.setAdapter(pagerAdapter);
        indicator.setViewPager(viewPager);
        pagerAdapter.registerAdapterDataObserver(indicator.getAdapterDataObserver());
        indicator.setVisibility(GONE);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Reports the page tag, ChsView or ProtectView, together with the selected device;
                // the bounds check gives an empty tag when the position is past the end of
                // pageViews.
                String tag = "";
                if (position < pageViews.size()) {
                    View view = pageViews.get(position);
                    tag = (String) view.getTag();
                }
                callback.onPageChanged(position, tag, selectedDataId);
            }
        });
    }

    /**
     * Needs the layout inflated in the constructor; initPagerViews runs last because it uses the
     * indicator found here.
     */
    public final void findViews() {
        optionsView = findViewById(R.id.include_opt);
        titleView = findViewById(R.id.tv_tab_channel_title);
        channelListButton = findViewById(R.id.iv_channel_list);
        turnPreviousButton = findViewById(R.id.iv_TurnPrevious);
        turnNextButton = findViewById(R.id.iv_TurnNext);
        closeAllButton = findViewById(R.id.iv_CloseAllVideo);
        contentLayout = findViewById(R.id.cl_content);
        indicator = findViewById(R.id.indicator);

        initPagerViews();
    }

    @Override
    public void onDragCancel() {
        if (helper != null) {
            helper.stop();
        }
    }

    /**
     * A channel that is already playing shows a toast and returns false; otherwise the host is
     * asked to play it in the given window without forcing, and true is returned even without a
     * callback.
     */
    public boolean playChannelChecked(String serverAddress, int channel, int windowIndex) {
        if (isChannelPlaying(serverAddress, channel)) {
            ToastUtils.show(getResources().getString(R.string.Serverlist_Same_Channel));
            return false;
        }

        if (callback != null) {
            callback.playChannel(serverAddress, channel, windowIndex, false);
        }
        return true;
    }

    /**
     * Rebuilds the pages, makes sure the channel popup exists, then rebuilds the content list
     * without pushing it to the device popup.
     */
    public void refreshAll() {
        refreshPageViews();
        resetChannelPopup();
        refreshContentList(false); // 检查
    }

    /**
     * Creates the popup once with contentDataList and its listener, rebuilds the list on every
     * call, then toggles it: an open popup closes, and a closed one opens under optionsView at
     * contentLayout's height.
     */
    public void showDevicePopup() {
        if (devicePopup == null) {
            devicePopup = new DeviceListPopWindow(getContext(), false, contentDataList);
            devicePopup.setListener(new DeviceListListener() {
                @Override
                public void onConnectAll() {
                    onConnectClick();
                }

                @Override
                public void onDeviceSelect(String dataId) {
                    onDeviceSelected(dataId);
                }

                @Override
                public void onClose() {


                }

                @Override
                public void onDevicePlay(String serverAddress, String dataId) {
                    onDeviceItemSelected(serverAddress, dataId);
                }
            });
        }

        refreshContentList(true);

        if (devicePopup.isShowing()) {
            devicePopup.dismiss();
        } else {
            devicePopup.setHeight(
                    contentLayout.getHeight()
            );
            devicePopup.show(optionsView);
        }
    }

    /**
     * After all videos close, rebuilds the pages and play marks, submits the grid's current list
     * again with a full refresh, and closes the channel popup.
     */
    public void resetAfterCloseAll() {
        closeAllButton.setVisibility(VISIBLE);
        if (channelsView != null) {
            refreshPageViews();
            refreshChannelList(false);

            channelsView.setChannelList(channelsView.channels, true);
        }

        if (channelPopup != null) {
            channelPopup.dismiss();
        }
    }

    public ServerListViewLayout2(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ServerListViewLayout2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Receives the messages sent by handleLoginResult and the Runnable posted by
     * connectDevicesByName, and does the view and callback work for them.
     */
    public Handler handler = new WeakHandler(new WeakHandler.Callback() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case msgShowChannels: {
                    DeviceInfo2 info = ((DeviceInfo2) msg.obj);
                    System.out.println("m_tvServername.getText() = " + titleView.getText() + ", iItem.serverName = " + info.getServerName() + ", m_iServerListViewInterface = " + callback);

                    // A newly loaded device becomes the selection only while the title is empty;
                    // otherwise only the host is told it has loaded.
                    if (titleView.getText().toString().trim().equals("")) {
                        setTitleText(info.getServerName(), info.getDataId());
                        int index = -1;
                        if (callback != null) {
                            index = callback.getSelectChannelPosition();
                        }
                        Log.i("ServerListView-->", "selecttag=" + index);
                        selectDeviceChannel(info.getServerName(), info.getDataId(), index);
                        refreshChannelList(true);
                    }

                    if (callback != null) {
                        callback.onServerLoaded(info.getServerAddress());
                    }
                    break;
                }

                case msgError: {
                    DeviceInfo2 item = (DeviceInfo2) msg.obj;
                    Bundle data = msg.getData();
                    if (callback != null && data != null) {
                        callback.onConnectError(item.getServerAddress(), data.getString("errorCode", ""));
                    }
                    break;
                }
                case msgConnectionBroken: {  // 故障设备
                    DeviceInfo2 item = (DeviceInfo2) msg.obj;
                    if (item == null) {
                        break;
                    }

                    if (callback != null) {
                        callback.onConnectionBroken(item.getServerAddress());
                    }

                    // When the broken device is the one shown, the selection moves to the first
                    // active device in the rebuilt list, or the title is cleared when none is
                    // left. If that first entry is not found connected, the old title stays.
                    String session = (String) titleView.getTag();
                    if (item.getDataId().equals(session)) {
                        refreshContentList(true);
                        if (contentDataList != null && contentDataList.size() > 0) {
                            ChannelInfo contentDataIdItem = contentDataList.get(0);
                            DeviceInfo2 deviceInfo = getDeviceInfo(contentDataIdItem.dataId, true);
                            if (deviceInfo != null) {
                                setTitleText(deviceInfo.getServerName(), deviceInfo.getDataId());
                            }
                        } else {
                            setTitleText("", "");
                        }

                        refreshChannelList(true);
                    }
                    Log.e("ServerListViewLayout2", "serverListViewlayout:CONNECTION_BROKEN:showChsView:" + item.getServerName() + "~~" + titleView.getText().toString().trim());
                    break;
                }
            }
        }
    });

    /**
     * Host side of the panel, set by bindCallbacks; playback, page turns, protection actions and
     * connection errors are all handed to it.
     */
    public interface ServerListViewCallback {
        void onCommitManualConnect();

        void onPageChanged(int position, String tag, String session);

        int getWindowCount();

        void startPlayList(ArrayList<ChannelInfo> channels, int offset, String dataId);

        void onConnectError(String serverAddr, String errorCode);

        void closeAllVideo();

        int getSelectChannelPosition();

        void openProtectSetting(String dataId);

        void turnPage(boolean isNext);

        void onConnectionBroken(String serverAddress);

        void playAll();

        ArrayList<ChannelInfo> getChannelInfos(String empty);

        boolean isPointInWindow(int x, int y);

        void onServerLoaded(String serverType);

        void playChannel(String serverAddress, int channelCount, int windowIndex, boolean isForced);

        void switchProtect(String dataId);
    }

}
