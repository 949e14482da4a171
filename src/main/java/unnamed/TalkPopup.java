/*
 * Runs the popup for a two-way audio (talk) session on one device channel. showAsDropDown records
 * the device, channel and talk type, then shows a record-audio permission dialog; the helper's
 * grant callback calls startTalk. startTalk checks device support, installs talkCallback on the
 * device session, and then either shows the popup at once or starts talk through the
 * ChannelControl singleton, whose volumeListener later shows or closes the popup. Server data with
 * codes 4170 and 4187 update the audio setting or report a mode change. The shared message,
 * audioMode and awaitingModify fields link the mode dialog, server replies and the dismiss
 * listener.
 */
package unnamed;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.PopupWindow;

import com.beldevo.network.BaseActivity;
import com.comelitgroup.tvtappandroid.R;

import java.util.ArrayList;

public class TalkPopup {
    public Context context;
    /**
     * Set by showAsDropDown; isLandscapeTalk reads it to pick the side-panel layout in showPopup.
     */
    public ChannelControl.ChannelControlType talkType;
    public TalkView talkView;
    public PopupWindow popupWindow;
    public View anchorView;
    public DeviceInfo2 deviceItem;
    public int channel;
    public ServerBase serverClient;
    public PermissionHelper permissionHelper;
    /**
     * Set when the user changes the audio mode; showModifyResult toasts only while it is true and
     * clears it, so each change gives at most one toast.
     */
    public boolean awaitingModify = false;
    /**
     * Latest parsed server message, replaced whole by applyMessage; the mode dialog edits its
     * audioSetting.mode before sending it back.
     */
    public TalkMessage message = new TalkMessage();
    public DeviceTalkListener callback;
    /**
     * Last audio mode received or chosen, "" until then; compared against "TALKBACK" and
     * "ALARM_AUDIO".
     */
    public String audioMode = "";


    /**
     * initViews must precede bindCallbacks, because talkView is created there.
     */
    public TalkPopup(Context context) {
        this.context = context;
        initViews();
        bindCallbacks();
    }

    public final boolean isLandscapeTalk() {
        return talkType == ChannelControl.ChannelControlType.TYPE_CHANNEL_TALK_LAND || talkType == ChannelControl.ChannelControlType.TYPE_DEVICE_TALK_LAND;
    }

    /**
     * Null messages are ignored. Example: suppose a successful message has mode ALARM_AUDIO and
     * the channel needsUpdate while the popup shows. Then mode is sent back as TALKBACK, but
     * audioMode stays "ALARM_AUDIO", so dismissListener later restores ALARM_AUDIO and sends it
     * again.
     */
    public final void applyMessage(TalkMessage message) {
        if (message == null) {
            return;
        }
        this.message = message;
        boolean showSettingBtn = false;
        // The settings button appears only for a successful reply with a non-empty audio setting
        // that has params and reports setting support.
        boolean hasAudioSetting = message.success && this.message.audioSetting != null && !this.message.audioSetting.isEmpty() && this.message.audioSetting.params != null;
        if (hasAudioSetting) {
            showSettingBtn = this.message.isSettingSupported();
            audioMode = this.message.audioSetting.mode;
        }
        if (talkView != null) {
            talkView.setShowSettingBtn(showSettingBtn);
        }
        if (hasAudioSetting && deviceItem != null) {
            // The channel lookup may return null, which skips the update check.
            Channel ch = deviceItem.getSession().getChannel(channel);
            if (showSettingBtn && ch != null) {
                boolean needUpdate = ch.needsUpdate(this.message.talkConfig);
                if (needUpdate && popupWindow.isShowing()) {
                    if (this.message.audioSetting != null && !this.message.audioSetting.isEmpty() && audioMode.equals("ALARM_AUDIO")) {
                        this.message.audioSetting.mode = "TALKBACK";
                        startServerStream();
                    }
                }
            }
        }
    }

    public final void showModifyResult(boolean success) {
        // Replies that arrive when no user change is pending are ignored.
        if (!awaitingModify)
            return;

        awaitingModify = false;
        Resources res = context.getResources();

        if (success)
            ToastUtils.show(res.getString(R.string.Modify_Sucess));
        else
            ToastUtils.show(res.getString(R.string.Modify_Fair));
    }

    @SuppressLint("CheckResult")
    public final void requestRecordPermission() {
        // Requires the context to be a BaseActivity; the null check only covers a null context.
        BaseActivity activity = (BaseActivity) context;
        if (activity == null)
            return;
        PermissionRequester requester = new PermissionRequester(activity);
        // Only a denial reaches the user, as a toast; a grant does nothing further on this path.
        requester.requestPermission(Manifest.permission.RECORD_AUDIO).subscribe(aBoolean -> onPermissionResult(aBoolean));
    }

    private void onPermissionResult(Boolean aBoolean) {
        if (!aBoolean) {
            ToastUtils.showToast(context.getResources().getString(R.string.Configure_No_Authority));
        }
    }

    /**
     * Passes the flag unchanged to setPlayMute. It is called with true on a grant for request code
     * -1 and with false for stream requests other than 256.
     */
    public final void setStreamEnabled(boolean enable) {
        if (serverClient != null) {
            serverClient.setPlayMute(enable);
        }
    }

    @SuppressLint("CheckResult")
    public final void requestPermissionThenTalk(ChannelControl.ChannelControlType type, int param) {
        BaseActivity activity = (BaseActivity) context;
        if (activity == null)
            return;
        PermissionRequester requester = new PermissionRequester(activity);
        requester.requestPermission(Manifest.permission.RECORD_AUDIO).subscribe(aBoolean -> {
            // The recording flag is set before the result is checked, so it is set whatever the
            // result.
            GlobalUnit.isRecording = true;
            if (aBoolean) {
                startTalk(type, param);
            } else {
                ToastUtils.showToast(context.getResources().getString(R.string.Configure_No_Authority));
            }
        });
    }

    @SuppressLint("DefaultLocale")
    public final void showPermissionDialog(ChannelControl.ChannelControlType type, int param) {
        final ArrayList<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.RECORD_AUDIO);
        final ArrayList<Integer> reasonString = new ArrayList<>();
        reasonString.add(R.string.RecordAudioPermission);
        String reason = PermissionHelper.buildDescription(context.getResources(), reasonString, R.string.RecordAudioPermissionDescriptionForTalk);
        int requestCode = ChannelControl.getInstance().getRequestCode(type);
        permissionHelper.show(reason, permissions, requestCode, String.format("%d", param));
    }

    /**
     * Returns false without a session; otherwise returns the result of sending the current
     * message, including its audioSetting.mode.
     */
    public final boolean startServerStream() {
        if (serverClient == null) {
            return false;
        }

        boolean res = serverClient.sendTalkMessage(channel, message);

        return res;
    }

    TalkView.Callback talkViewCallback = new TalkView.Callback() {
        @Override
        public void onClose() {
            // Stops talk before closing; dismissPopups also releases the permission helper.
            ChannelControl.getInstance().stop();
            dismissPopups();
        }

        @Override
        public void onDoorBellClick() {
            showDoorBellAlert();
        }

        @Override
        public void onAudioModeClick() {
            if (message.audioSetting.isEmpty()) {
                return;
            }
            ListDialog dialog = new ListDialog(context);
            ArrayList<String> supportList = new ArrayList<>();
            String audioModeStr = "";
            // Builds labels only for TALKBACK and ALARM_AUDIO and skips other modes. The selected
            // label depends only on the current mode, so it stays "" when the list of supported
            // modes is empty.
            for (String mode : message.capability.supportedModes) {
                if (mode.equals("TALKBACK")) {
                    supportList.add(context.getResources().getString(R.string.Talkback_Talkback));
                } else if (mode.equals("ALARM_AUDIO")) {
                    supportList.add(context.getResources().getString(R.string.Talkback_Alarm_audio));
                }

                if (message.audioSetting.mode.equals("TALKBACK")) {
                    audioModeStr = context.getResources().getString(R.string.Talkback_Talkback);
                } else if (message.audioSetting.mode.equals("ALARM_AUDIO")) {
                    audioModeStr = context.getResources().getString(R.string.Talkback_Alarm_audio);
                }
            }

            dialog.setTitle(context.getResources().getString(R.string.Talkback_Speaker))
                    .setItems(supportList)
                    .setSelected(audioModeStr)
                    .setItemSelectListener(new ListDialog.ItemSelectListener() {
                        @Override
                        public void onItemSelected(String item, int index) {
                            onAudioModeSelected(item);
                }
            }).show();
        }

        @Override
        public void onStreamRequest(int param) {
            // Param 256 opens the permission dialog with request code -1, and its grant enables
            // the stream through setStreamEnabled(true); any other value disables it.
            if (param == 256) {
                // First request permission
                ensurePermissionHelper();
                final ArrayList<String> permissions = new ArrayList<>();
                permissions.add(Manifest.permission.RECORD_AUDIO);
                final ArrayList<Integer> reasonString = new ArrayList<>();
                reasonString.add(R.string.RecordAudioPermission);
                String reason = PermissionHelper.buildDescription(context.getResources(), reasonString, R.string.RecordAudioPermissionDescriptionForTalk);
                permissionHelper.show(reason, permissions, -1, "");
            } else {
                setStreamEnabled(false);
            }
        }

        // Maps the chosen label back to its protocol string; an unknown label is kept as it is.
        // Reselecting TALKBACK while already in TALKBACK sends nothing. Every other choice sets
        // awaitingModify, so the 4187 reply shows a toast.
        public void onAudioModeSelected(String item) {
            String audioModeStr = item;
            if (item.equals(context.getResources().getString(R.string.Talkback_Talkback))) {
                audioModeStr = "TALKBACK";
            } else if (item.equals(context.getResources().getString(R.string.Talkback_Alarm_audio))) {
                audioModeStr = "ALARM_AUDIO";
            }
            audioMode = audioModeStr;

            if (message.audioSetting.mode.equals(audioMode) && audioMode.equals("TALKBACK")) {
                return;
            }

            message.audioSetting.mode = audioMode;
            awaitingModify = true;
            startServerStream();
            // Switching to alarm audio ends the talk session
            if (audioMode.equals("ALARM_AUDIO")) {
                ChannelControl.getInstance().stop();
                dismissPopups();
            }
        }
    };

    /**
     * Only confirming answers the door bell on the current channel; cancelling does nothing, and
     * touching outside does not close the dialog.
     */
    public final void showDoorBellAlert() {
        new TipDialogBuilder(context)
                .setTip(context.getResources().getString(R.string.DoorBell_Open_Alert_Title))
                .setCanceledOnTouchOutside(false)
                .setRightButtonText(context.getResources().getString(R.string.Configure_Alarm_Trigger_OK))
                .setLeftButtonText(context.getResources().getString(R.string.Free_Version_Alert_Cancel))
                .setCallback(new TipDialogBuilder.Callback() {
                    @Override
                    public void onCommit() {
                        if (serverClient != null) {
                            serverClient.answerDoorBell(channel);
                        }
                    }

                    @Override
                    public void onCancel() {
                        // Do nothing
                    }
                })
                .show();
    }

    /**
     * Only onData acts; the other callbacks are empty.
     */
    public ServerCallback talkCallback = new ServerCallback() {
        @Override
        public void onResponse(ServerMessage.ResponseMessage response) {
        }

        @Override
        public void onData(String cookie, int error, String url, byte[] data, int len) {
            // The work is posted through ThreadUtils.post rather than run inline. The payload is
            // decoded as UTF-8 and parsed, and parse failures are printed and ignored.
            ThreadUtils.post(new Runnable() {
                @Override
                public void run() {
                    // Code 4170 feeds applyMessage, code 4187 feeds showModifyResult, and any
                    // other code is ignored.
                    if (error == 4170) {
                        try {
                            String resultString = new String(data, "UTF-8");
                            TalkMessage message = TalkMessage.parse(resultString);
                            TalkPopup.this.applyMessage(message);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (error == 4187) {
                        try {
                            String resultString = new String(data, "UTF-8");
                            TalkMessage message = TalkMessage.parse(resultString);
                            showModifyResult(message.success);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

        @Override
        public void onStreamData(ServerBase client, int channel, byte[] data, int len) {
        }

        @Override
        public void onServerEvent(ServerMessage.ServerEvent type, int param) {
        }

        @Override
        public void onServerError(String cookie, int error, int requestType, int channel, boolean isTransfer) {
        }
    };

    /**
     * Needs both a device and a session. Device types 6 and 9 need both audio-talk authorization
     * and talk-state support. Other types check per-channel support for channel talk types and
     * device-wide support otherwise.
     */
    public final void startTalk(ChannelControl.ChannelControlType type, int param) {
        if (deviceItem == null || serverClient == null) {
            return;
        }
        if (deviceItem.getDeviceType() == 6 || deviceItem.getDeviceType() == 9) {
            if (!deviceItem.isAuthAudioTalk() || !deviceItem.isSupportTalkState()) {
                ToastUtils.showToastResId(R.string.Device_UnSupport_Talk);
                return;
            }
        } else {
            if (type == ChannelControl.ChannelControlType.TYPE_CHANNEL_TALK || type == ChannelControl.ChannelControlType.TYPE_CHANNEL_TALK_LAND) {
                if (!deviceItem.getSession().isTalkSupported(channel)) {
                    ToastUtils.showToastResId(R.string.Device_UnSupport_Talk);
                    return;
                }
            } else if (!deviceItem.isSupportTalkState()) {
                ToastUtils.showToastResId(R.string.Device_UnSupport_Talk);
                return;
            }
        }

        // Installs the callback before talk starts so that server replies reach applyMessage.
        serverClient.setServerCallback(talkCallback);

        // Hides the settings button until an applyMessage with audio settings turns it on again.
        talkView.setShowSettingBtn(false);
        if (serverClient.isTalkEnabled(channel)) {
            talkView.setDeviceInfo(true, deviceItem.getProductType());
        } else {
            talkView.setDeviceInfo(false, deviceItem.getProductType());
        }

        // When canStartTalk is true, the popup is shown at once. Alarm types get the channel
        // suffix, so a server named "Cam" on channel 2 gives "Cam-" plus the label plus "2".
        // Otherwise talk starts through ChannelControl, and volumeListener shows the popup on
        // later state changes.
        if (ChannelControl.getInstance().canStartTalk(deviceItem, channel, type)) {
            String title = "";
            if (ChannelControl.getInstance().isAlarmType(type)) {
                title = deviceItem.getServerName() + "-" + context.getString(R.string.Configure_Alarm_Trigger_Ptz_Channel) + channel;
            } else {
                title = deviceItem.getServerName();
            }
            showPopup(title);
            return;
        }

        ChannelControl.getInstance().setVolumeListener(type, volumeListener);
        ChannelControl.getInstance().startTalk(type, deviceItem, channel, param);
    }

    public ChannelControl.TalkListener volumeListener = new ChannelControl.TalkListener() {
        @Override
        public void onVolumeChanged(double value) {
            if (talkView != null) {
                talkView.setVolume(value);
            }
        }

        // Closes the popup and notifies the callback; setTalkState(false) is sent only when the
        // server stopped the talk.
        @Override
        public void onTalkStopped(boolean isServer) {
            dismissPopups();
            if (callback == null)
                return;

            callback.onTalkEnded();
            if (isServer) {
                callback.setTalkState(serverClient, channel, false);
            }
        }

        @Override
        public void onTalkStateChanged(boolean onOff) {
            // Off shows the plain server name; on adds the channel suffix and reports the active
            // state to the callback.
            if (!onOff) {
                showPopup(deviceItem.getServerName());
            } else {
                String title = deviceItem.getServerName() + "-" + context.getString(R.string.Configure_Alarm_Trigger_Ptz_Channel) + channel;
                showPopup(title);
                if (callback != null) {
                    callback.setTalkState(serverClient, channel, true);
                }
            }
        }
    };

    /**
     * Builds a new PopupWindow on every call, replacing the one made in initViews. Landscape uses
     * a right-side panel that is full height; portrait uses a full-width drop-down under
     * anchorView, with its height from callback.getHeight(), so callback must be set. anchorView
     * must also have been set by showAsDropDown.
     */
    public final void showPopup(String title) {
        if (popupWindow.isShowing()) {
            // A visible window is closed first; windows made here carry dismissListener, so
            // closing one may resend the audio mode.
            popupWindow.dismiss();
        }
        talkView.setTitle(title);
        talkView.setTitleColor(context.getResources().getColor(R.color.common_button_high_text));
        if (isLandscapeTalk()) {
            AbsoluteLayout.LayoutParams item_params = new AbsoluteLayout.LayoutParams(LayoutUtils.getWidth(context), ScreenUtils.getScreenHeight((Activity) context), 0, 0);
            talkView.setLayoutParams(item_params);
            talkView.setFullWidth(false);
            popupWindow = new PopupWindow(talkView, LayoutUtils.getWidth(context), -1);
            popupWindow.setFocusable(true);
            popupWindow.setOnDismissListener(dismissListener);
            popupWindow.showAtLocation(anchorView, Gravity.RIGHT, 0, 0);
        } else {
            AbsoluteLayout.LayoutParams item_params = new AbsoluteLayout.LayoutParams(GlobalUnit.screenWidth, callback.getHeight(), 0, 0);
            talkView.setLayoutParams(item_params);
            talkView.setFullWidth(true);
            popupWindow = new PopupWindow(talkView, -1, callback.getHeight());
            popupWindow.setFocusable(true);
            popupWindow.setOnDismissListener(dismissListener);
            popupWindow.showAsDropDown(anchorView);
        }
        if (callback != null) {
            callback.onPopupShown();
        }
    }

    /**
     * Restores ALARM_AUDIO if applyMessage switched to TALKBACK while the popup was open, then
     * hides the settings button.
     */
    public PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            if( message.audioSetting!=null && !message.audioSetting.isEmpty()) {
                if( message.audioSetting.params!=null && audioMode.equals("ALARM_AUDIO") && !message.audioSetting.mode.equals(audioMode))
                {
                    message.audioSetting.mode = audioMode;
                    startServerStream();
                }
            }
            if( talkView!=null) {
                talkView.setShowSettingBtn(false);
            }
        }
    };

    /**
     * Created lazily; dismissPopups releases it and sets it to null, so it is rebuilt on the next
     * use. Request code -1 stands for the stream toggle, and any other code is turned back into a
     * talk type with fromValue, with param parsed as an int.
     */
    public final void ensurePermissionHelper() {
        if (permissionHelper == null) {
            permissionHelper = new PermissionHelper(context, new PermissionCallback() {
                @Override
                public void onGranted(int requestCode, String param) {
                    if (requestCode == -1) {
                        setStreamEnabled(true);
                    } else {
                        startTalk(ChannelControl.getInstance().fromValue(requestCode), Integer.parseInt(param));
                    }
                }

                @Override
                public void onDenied(int requestCode, String param) {
                    // Do nothing
                }

                @Override
                public void onRationale(int requestCode, String param) {
                    // A rationale result asks for the permission directly instead of showing the
                    // dialog again.
                    if (requestCode == -1) {
                        requestRecordPermission();
                    } else {
                        requestPermissionThenTalk(ChannelControl.getInstance().fromValue(requestCode), Integer.parseInt(param));
                    }
                }
            });
        }
    }

    public void setCallback(DeviceTalkListener callback) {
        this.callback = callback;
    }

    /**
     * The initial popup is focusable and uses LayoutUtils height; it stays in use until showPopup
     * replaces it.
     */
    public final void initViews() {
        talkView = new TalkView(context, null);
        AbsoluteLayout.LayoutParams item_params = new AbsoluteLayout.LayoutParams(GlobalUnit.screenWidth, LayoutUtils.getHeight(context), 0, 0);
        talkView.setLayoutParams(item_params);
        talkView.setDefaultTitle("");

        talkView.setFocusable(true);
        talkView.setFocusableInTouchMode(true);

        popupWindow = new PopupWindow(talkView, -1, LayoutUtils.getHeight(context), true);
    }

    /**
     * The device, channel and type are stored before the null checks, so they change even when the
     * call returns early; anchorView is stored only when it is non-null. Talk itself starts later,
     * from the permission grant.
     */
    public void showAsDropDown(View anchorView, DeviceInfo2 item, int channel, ChannelControl.ChannelControlType type, int param) {
        deviceItem = item;
        this.channel = channel;
        this.talkType = type;

        if (anchorView == null) {
            AppLog.warn("TalkPopupWindow", "showAsDropDown view is null");
            return;
        }
        this.anchorView = anchorView;
        if (deviceItem == null) {
            AppLog.warn("TalkPopupWindow", "showAsDropDown deviceItem is null");
            return;
        }
        serverClient = deviceItem.getSession();
        if (serverClient == null) {
            AppLog.warn("TalkPopupWindow", "showAsDropDown mServerClient is null");
            return;
        }

        ensurePermissionHelper();
        showPermissionDialog(type, param);
    }

    /**
     * Closes the popup and releases the permission helper, so the next permission request builds a
     * fresh helper.
     */
    public void dismissPopups() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }

        if (permissionHelper != null) {
            permissionHelper.release();
            permissionHelper = null;
        }
    }

    /**
     * Creates the permission helper up front, so the stream request path can call
     * permissionHelper.show right away.
     */
    public final void bindCallbacks() {
        talkView.setCallback(talkViewCallback);
        ensurePermissionHelper();
    }

}
