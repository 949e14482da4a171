/*
 * Drives the manual hotspot step of doorbell Wi-Fi setup and the cloud add and bind checks that
 * follow it. When the phone is joined to the network named by device, onResume asks
 * WifiConfigManager to connect. That manager reports progress codes through onNotifyMsg, which
 * relays them to the handler, and the handler maps each code to a loading tip, a result dialog or
 * the next step. The success codes start a register check whose answer arrives in onDeviceInfo;
 * that leads to addDevice and then to checkBind polling until the server reports the device bound.
 * Counters, the result dialog and the handler are per-activity state that all these callbacks
 * share.
 */
package com.beldevo.devicemanager.doorbell;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.beldevo.devicemanager.doorbell.bean.BindInfoBean;

import unnamed.RxBus;
import unnamed.AppLog;
import unnamed.BaseWifiConfigActivity;
import unnamed.RxBusEvent;
import unnamed.ConfigResultDialog;
import unnamed.DeviceBindApi;
import unnamed.BindResultEvent;
import unnamed.DeviceRegisterManager;
import unnamed.DeviceCapability;
import unnamed.ErrorCode;
import unnamed.GlobalUnit;
import unnamed.JsonUtils;
import unnamed.DeviceBindApi.ResultCallback;
import com.alibaba.android.arouter.launcher.ARouter;
import unnamed.SerialUtil;
import com.comelitgroup.tvtappandroid.R;
import unnamed.ToastUtils;
import unnamed.WifiConfigManager;
import unnamed.WifiUtil;

@Route(path = "/door/WifiConfigHandConnectActivity")
public class WifiConfigHandConnectActivity extends BaseWifiConfigActivity implements WifiConfigManager.ConfigListener, DeviceRegisterManager.RegisterListener {
    public static final String TAG = WifiConfigHandConnectActivity.class.getSimpleName();

    /**
     * Delay in milliseconds before asking DeviceRegisterManager again after onDeviceInfo did not
     * accept the answer.
     */
    private static final int RECHECK_REGISTER_TIME = 3000;
    /**
     * Milliseconds allowed between the join-hotspot step (1001) and the configuring step (1002)
     * before the timeout dialog is shown.
     */
    private static final int WIFI_CONFIG_TIMEOUT = 30000;

    /**
     * Handler codes of 1000 and above are this activity's own steps; the low codes (0 to 8, 31)
     * come from WifiConfigManager through onNotifyMsg.
     */
    private static final int MSG_JOIN_DEVICE_HOT_SPOT = 1001;
    private static final int MSG_CONFIGING_NETWORK = 1002;
    private static final int MSG_CLOSE_LOADING = 1003;
    private static final int MSG_RECHECK_REGISTER = 1004;
    private static final int MSG_CONFIGING_NETWORK_TIMEOUT = 1005;
    private static final int MSG_SOCKET_CONNECT_TIMEOUT = 1007;

    /**
     * Shared limit for both retryCount and bindCount, though the two cases compare against it
     * differently (see the handler).
     */
    private static final int RECHECK_COUNT_TIME = 10;

    /**
     * A final field set to a constant, so it counts as a compile-time constant and can be used as
     * a case label in the handler; its value 3200 is also matched in the dialog's onConfirm.
     */
    public final int checkBindWhat = 3200;

    /**
     * Number of register rechecks done so far; reset to 0 only when the limit is hit.
     */
    public int retryCount;
    /**
     * Number of bind re-queries done so far; reset to 0 only when the limit is hit.
     */
    public int bindCount;

    /**
     * Set once connectDevice has been asked for during the current visible session; cleared in
     * onStop.
     */
    public boolean addRequested;

    /**
     * Single dialog reused for every failure; each handler case sets its result code and message
     * again before showing it.
     */
    public ConfigResultDialog resultDialog;
    public DeviceBindApi bindService = new DeviceBindApi();

    /**
     * Takes a View so it can serve as a click handler; the view itself is not used.
     */
    public static void openWifiSettings(View view) {
        WifiUtil.openWifiSettings();
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * These static accessors take the activity as an argument, and the handler and callbacks reach
     * fields and methods through them. The increment helpers return the value from before the
     * increment.
     */
    public static ConfigResultDialog getResultDialog(WifiConfigHandConnectActivity activity) {
        return activity.resultDialog;
    }

    public static Handler getHandler(WifiConfigHandConnectActivity activity) {
        return activity.handler;
    }

    public static int getRetryCount(WifiConfigHandConnectActivity activity) {
        return activity.retryCount;
    }

    public static int setRetryCount(WifiConfigHandConnectActivity activity, int i) {
        activity.retryCount = i;
        return i;
    }

    public static int incrementRetryCount(WifiConfigHandConnectActivity activity) {
        return activity.retryCount++;
    }

    public static int getBindCount(WifiConfigHandConnectActivity activity) {
        return activity.bindCount;
    }

    public static int setBindCount(WifiConfigHandConnectActivity activity, int i) {
        activity.bindCount = i;
        return i;
    }

    public static int incrementBindCount(WifiConfigHandConnectActivity activity) {
        return activity.bindCount++;
    }

    public static void startCheckBind(WifiConfigHandConnectActivity activity, String str) {
        activity.checkBind(str);
    }

    public static void invokeOpenAddDoorBell(WifiConfigHandConnectActivity activity) {
        activity.openAddDoorBell();
    }

    public static void invokeSendWhat(WifiConfigHandConnectActivity activity, int i) {
        activity.sendWhat(i);
    }

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * the activity, the main thread. All UI changes in the configuration flow go through it.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            AppLog.info(getTag(), "msg.what = " + message.what);
            // Every message is dropped once the manager is no longer configuring, including
            // register rechecks and bind polls, so those chains stop silently at that point.
            if (!WifiConfigManager.getInstance().isConfiguring()) {
                return;
            }
            switch (message.what) {
                // Codes 1 and 1006 cancel the pending hotspot timeout and show the timed-out
                // message with an OK button.
                case 1:
                case 1006:
                    AppLog.info(getTag(), "MSG_NETERR_DICCONNECT_SOCKET_ERROR...");
                    getHandler(WifiConfigHandConnectActivity.this).removeMessages(MSG_CONFIGING_NETWORK_TIMEOUT);
                    dismissLoadingDialog();
                    getResultDialog(WifiConfigHandConnectActivity.this).setCancelable(false);
                    getResultDialog(WifiConfigHandConnectActivity.this).setCanceledOnTouchOutside(false);
                    getResultDialog(WifiConfigHandConnectActivity.this).setResultCode(message.what);
                    getResultDialog(WifiConfigHandConnectActivity.this).setButtonText(getString(R.string.Configure_Alarm_Trigger_OK));
                    getResultDialog(WifiConfigHandConnectActivity.this).setMessage(getString(R.string.Network_Allocation_Timed_Out));
                    getResultDialog(WifiConfigHandConnectActivity.this).show();
                    break;
                // Codes 0 and 31 finish the Wi-Fi step; the manager's add-to-cloud flag chooses
                // between registering the device and ending at the local configuration page.
                case 0:
                case 31:
                    // The register answer arrives in onDeviceInfo, which either adds the device or
                    // schedules MSG_RECHECK_REGISTER.
                    if (WifiConfigManager.getInstance().isAddToCloud()) {
                        showLoadingDialogWithTip(getString(R.string.WIFI_Config_Adding_a_Device));
                        DeviceRegisterManager.getInstance().checkRegister(device.sn, WifiConfigHandConnectActivity.this);
                    } else {
                        dismissLoadingDialog();
                        // The local path passes WifiConfigSuccess=true to the next page and closes
                        // this one.
                        ARouter.getInstance().build("/home/LocalConfigActivity").withBoolean("skipInterceptor", true).withBoolean("WifiConfigSuccess", true).navigation();
                        closePage();
                    }
                    break;
                // Code 4 is accepted and ignored.
                case 4:
                    break;
                case 3:
                    dismissLoadingDialog();
                    getResultDialog(WifiConfigHandConnectActivity.this).setCancelable(false);
                    getResultDialog(WifiConfigHandConnectActivity.this).setCanceledOnTouchOutside(false);
                    getResultDialog(WifiConfigHandConnectActivity.this).setResultCode(3);
                    getResultDialog(WifiConfigHandConnectActivity.this).setMessage(getString(R.string.WIFI_Config_Config_Network_Result_Connected_Failed));
                    getResultDialog(WifiConfigHandConnectActivity.this).show();
                    break;
                case 6:
                    dismissLoadingDialog();
                    getResultDialog(WifiConfigHandConnectActivity.this).setCancelable(false);
                    getResultDialog(WifiConfigHandConnectActivity.this).setCanceledOnTouchOutside(false);
                    getResultDialog(WifiConfigHandConnectActivity.this).setResultCode(6);
                    getResultDialog(WifiConfigHandConnectActivity.this).setMessage(getString(R.string.WIFI_Config_Config_Network_Result_Password_Error));
                    getResultDialog(WifiConfigHandConnectActivity.this).show();
                    break;
                case 5:
                    dismissLoadingDialog();
                    getResultDialog(WifiConfigHandConnectActivity.this).setCancelable(false);
                    getResultDialog(WifiConfigHandConnectActivity.this).setCanceledOnTouchOutside(false);
                    getResultDialog(WifiConfigHandConnectActivity.this).setResultCode(5);
                    // The frequency-band error formats the band reported by the manager into the
                    // message text.
                    getResultDialog(WifiConfigHandConnectActivity.this).setMessage(String.format(getString(R.string.WIFI_Config_Config_Network_Result_Frequency_Range_Error), WifiConfigManager.getInstance().getFrequencyBand()));
                    getResultDialog(WifiConfigHandConnectActivity.this).show();
                    break;
                case MSG_SOCKET_CONNECT_TIMEOUT:
                    AppLog.info(getTag(), "MSG_SOCKET_CONNECT_TIMEOUT...");
                    getHandler(WifiConfigHandConnectActivity.this).removeMessages(MSG_CONFIGING_NETWORK_TIMEOUT);
                    dismissLoadingDialog();
                    getResultDialog(WifiConfigHandConnectActivity.this).setCancelable(false);
                    getResultDialog(WifiConfigHandConnectActivity.this).setCanceledOnTouchOutside(false);
                    getResultDialog(WifiConfigHandConnectActivity.this).setResultCode(message.what);
                    getResultDialog(WifiConfigHandConnectActivity.this).setButtonText(getString(R.string.Configure_Alarm_Trigger_OK));
                    getResultDialog(WifiConfigHandConnectActivity.this).setMessage(getString(R.string.WIFI_Config_Config_Network_Result_Not_Connected_Device));
                    getResultDialog(WifiConfigHandConnectActivity.this).show();
                    break;
                case 7:
                case 8:
                    dismissLoadingDialog();
                    getResultDialog(WifiConfigHandConnectActivity.this).setCancelable(false);
                    getResultDialog(WifiConfigHandConnectActivity.this).setCanceledOnTouchOutside(false);
                    getResultDialog(WifiConfigHandConnectActivity.this).setResultCode(message.what);
                    getResultDialog(WifiConfigHandConnectActivity.this).setMessage(getString(R.string.WIFI_Config_Config_Network_Result_Connected_Failed));
                    getResultDialog(WifiConfigHandConnectActivity.this).show();
                    break;
                // Starts the 30-second window. Unless 1002 (or 1, 1006, 1007) removes the timeout
                // first, MSG_CONFIGING_NETWORK_TIMEOUT fires and shows the failure dialog.
                case MSG_JOIN_DEVICE_HOT_SPOT:
                    getHandler(WifiConfigHandConnectActivity.this).sendEmptyMessageDelayed(MSG_CONFIGING_NETWORK_TIMEOUT, WIFI_CONFIG_TIMEOUT);
                    showLoadingDialogWithTip(getString(R.string.WIFI_Config_Joining_Hotspot_Tip));
                    break;
                // Reaching the configuring step cancels the join timeout started at 1001.
                case MSG_CONFIGING_NETWORK:
                    getHandler(WifiConfigHandConnectActivity.this).removeMessages(MSG_CONFIGING_NETWORK_TIMEOUT);
                    showLoadingDialogWithTip(getString(R.string.WIFI_Config_Configing_Network_Tip));
                    break;
                case MSG_CONFIGING_NETWORK_TIMEOUT:
                    AppLog.info(getTag(), "MSG_CONFIGING_NETWORK_TIMEOUT...");
                    dismissLoadingDialog();
                    getResultDialog(WifiConfigHandConnectActivity.this).setCancelable(false);
                    getResultDialog(WifiConfigHandConnectActivity.this).setCanceledOnTouchOutside(false);
                    getResultDialog(WifiConfigHandConnectActivity.this).setResultCode(message.what);
                    getResultDialog(WifiConfigHandConnectActivity.this).setButtonText(getString(R.string.Configure_Alarm_Trigger_OK));
                    getResultDialog(WifiConfigHandConnectActivity.this).setMessage(getString(R.string.WIFI_Config_Config_Network_Result_Connected_Failed));
                    getResultDialog(WifiConfigHandConnectActivity.this).show();
                    break;
                // Dismisses the result dialog, not the loading dialog.
                case MSG_CLOSE_LOADING:
                    if (getResultDialog(WifiConfigHandConnectActivity.this).isShowing()) getResultDialog(WifiConfigHandConnectActivity.this).dismiss();
                    break;
                // Fired 3 seconds after onDeviceInfo did not accept an answer.
                case MSG_RECHECK_REGISTER:
                    AppLog.info(getTag(), "MSG_RECHECK_REGISTER count = " + getRetryCount(WifiConfigHandConnectActivity.this));
                    // Checks before incrementing. Counts 0 to 9 each trigger one more
                    // checkRegister, so up to 10 rechecks follow the first check. When the count
                    // reaches 10 it is reset and the dialog appears with code 1004, which
                    // onConfirm maps to the manual-add page.
                    if (getRetryCount(WifiConfigHandConnectActivity.this) < RECHECK_COUNT_TIME) {
                        incrementRetryCount(WifiConfigHandConnectActivity.this);
                        DeviceRegisterManager.getInstance().checkRegister(device.sn, WifiConfigHandConnectActivity.this);
                    } else {
                        setRetryCount(WifiConfigHandConnectActivity.this, 0);
                        dismissLoadingDialog();
                        getResultDialog(WifiConfigHandConnectActivity.this).setCancelable(false);
                        getResultDialog(WifiConfigHandConnectActivity.this).setCanceledOnTouchOutside(false);
                        getResultDialog(WifiConfigHandConnectActivity.this).setResultCode(message.what);
                        getResultDialog(WifiConfigHandConnectActivity.this).setMessage(getString(R.string.Doorbell_Check_Network));
                        getResultDialog(WifiConfigHandConnectActivity.this).show();
                    }
                    break;
                // Posted by checkBind 2 seconds after each not-yet-bound reply; obj carries the
                // serial that was queried.
                case checkBindWhat:
                    // Uses > rather than <. Counts 0 to 10 each trigger a re-query, so 11
                    // re-queries follow the first one, and the dialog appears when the count
                    // reaches 11. The code 3200 then leads to the manual-add page in onConfirm.
                    if (getBindCount(WifiConfigHandConnectActivity.this) > RECHECK_COUNT_TIME) {
                        AppLog.info(getTag(), "bindCount > RECHECK_COUNT_TIME");
                        setBindCount(WifiConfigHandConnectActivity.this,0);
                        dismissLoadingDialog();
                        getResultDialog(WifiConfigHandConnectActivity.this).setCancelable(false);
                        getResultDialog(WifiConfigHandConnectActivity.this).setCanceledOnTouchOutside(false);
                        getResultDialog(WifiConfigHandConnectActivity.this).setResultCode(message.what);
                        getResultDialog(WifiConfigHandConnectActivity.this).setMessage(getString(R.string.Add_Fair));
                        getResultDialog(WifiConfigHandConnectActivity.this).show();
                    } else {
                        incrementBindCount(WifiConfigHandConnectActivity.this);
                        // Reuses the serial from the message, so every poll queries the same
                        // (already encoded) value.
                        checkBind(message.obj.toString());
                    }
                    break;
                // Any other code closes the loading dialog and shows a toast instead of the result
                // dialog.
                default:
                    dismissLoadingDialog();
                    ToastUtils.show(getString(R.string.Network_Allocation_Timed_Out));
                    break;
            }
        }
    };

    /**
     * Callback from WifiConfigManager, registered in onResume and removed in onPause.
     */
    @Override
    public void onNotifyMsg(int msg) {
        AppLog.info(TAG, "msg = " + msg);
        // Code 0 goes to the handler at once; all other codes are posted through the handler 2
        // seconds later. Both paths end in handleMessage on the main thread.
        if (msg == 0) {
            sendWhat(msg);
        } else
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    invokeSendWhat(WifiConfigHandConnectActivity.this, msg);
                }
            }, 2000);
    }

    /**
     * Only type 1008 is handled; its object must be a DeviceCapability, or the cast throws.
     */
    @Override
    public void onDataReceived(int type, Object object) {
        if (type == 1008) {
            dismissLoadingDialog();
            DeviceCapability emergencyDisarmStatus = (DeviceCapability) object;

            // The extra keys (including the spelling pwdLeve) must match what the target page
            // reads. customerAdministrator is turned into a String with new String(...).
            ARouter.getInstance().build("/device/DoorBellActiveDeviceActivity")
                    .withBoolean("skipInterceptor", true)
                    .withInt("pwdLeve", emergencyDisarmStatus.pwdLevel)
                    .withString("customerAdministrator", new String(emergencyDisarmStatus.customerAdministrator))
                    .navigation();
        }

    }

    /**
     * Reached from the result dialog after the register or bind checks run out.
     */
    public final void openAddDoorBell() {
        // Manual-add mode and the current device are set on the shared manager before
        // navigating, so the next page can read them from it.
        WifiConfigManager.getInstance().setManualAdd(true);
        WifiConfigManager.getInstance().setDevice(device);
        ARouter.getInstance().build("/door/AddDoorBellDeviceActivity").withBoolean("skipInterceptor", true).navigation(this);
    }

    /**
     * Asks the bind service whether the serial is bound. Nothing happens if the service is null or
     * the serial is empty.
     */
    public final void checkBind(final String sn) {
        if (bindService != null && !TextUtils.isEmpty(sn)) {
            bindService.queryBind(sn, new ResultCallback<String>() {
                @Override
                public void onFailure(int code, String msg) {
                    // A failed query closes the loading dialog and schedules no further poll, so
                    // the bind chain ends here.
                    AppLog.info(getTag(), "checkBind onFailure:" + msg);
                    dismissLoadingDialog();
                }

                @Override
                public void onSuccess(String result) {
                    AppLog.info(getTag(), "checkBind onSuccess:" + result);
                    // A reply that does not parse to a bean counts as not bound and is polled
                    // again.
                    BindInfoBean bindInfoBean = JsonUtils.fromJson(result, BindInfoBean.class);
                    if (null != bindInfoBean && bindInfoBean.getBound()) {
                        // After a bound reply, 500 ms pass before the page closes; onDestroy's
                        // removeCallbacksAndMessages would drop this runnable if the activity were
                        // destroyed first.
                        getHandler(WifiConfigHandConnectActivity.this).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoadingDialog();
                                // 添加成功，跳转到Local
                                ARouter.getInstance().build("/home/LocalDeviceActivity").withBoolean("skipInterceptor", true).navigation();
                                // The stored serial is the same value passed to checkBind, which
                                // onDeviceInfo encoded with SerialUtil.
                                GlobalUnit.lastOperation = sn;
                                BindResultEvent deviceEvent = new BindResultEvent();
                                // The event is posted before closePage so listeners see type
                                // 65586, code 200 and refresh=true.
                                deviceEvent.setType(65586);
                                deviceEvent.setCode(200);
                                deviceEvent.setRefresh(true);
                                RxBus.getInstance().post(deviceEvent);
                                closePage();
                            }
                        }, 500);

                    } else {
                        // Schedules the next poll through the handler, where bindCount limits the
                        // number of tries.
                        Message msg = Message.obtain();
                        msg.obj = sn;
                        msg.what = checkBindWhat;
                        getHandler(WifiConfigHandConnectActivity.this).sendMessageDelayed(msg, 2000);
                    }
                }
            });
        }
    }

    /**
     * Called from onCreate before any handler message can show the dialog; the button text set
     * here stays in effect for cases that do not set their own.
     */
    public final void setupResultDialog() {
        resultDialog = new ConfigResultDialog(this);
        resultDialog.setButtonText(getString(R.string.Configure_Alarm_Trigger_OK));
        resultDialog.setListener(new ConfigResultDialog.OnResultListener() {
            @Override
            public void onCancel() {
                getResultDialog(WifiConfigHandConnectActivity.this).dismiss();
            }

            @Override
            public void onConfirm(int what) {
                // The values match result codes the handler passes to setResultCode: 5 and 6 for
                // frequency and password errors send the user back to Wi-Fi input, while 1004 and
                // 3200 (register or bind checks used up) open manual add. Other codes only
                // dismiss.
                switch (what) {
                    case 5: //频率
                    case 6:
                        ARouter.getInstance().build("/door/WifiConfigInputActivity").withBoolean("skipInterceptor", true).navigation();
                        break;
                    case 1004:
                        invokeOpenAddDoorBell(WifiConfigHandConnectActivity.this);
                        break;
                    case 3200:
                        invokeOpenAddDoorBell(WifiConfigHandConnectActivity.this);
                        break;
                }

                // Runs for every code, including those that also navigate.
                getResultDialog(WifiConfigHandConnectActivity.this).dismiss();
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_connect_wifi;
    }

    /**
     * Posts the code to the handler so its processing happens on the main thread. The obtained
     * message is not the one sent; only the what value is passed on.
     */
    public final void sendWhat(int what) {
        Message msg = Message.obtain();
        msg.what = what;
        handler.sendEmptyMessage(what);
    }

    /**
     * Places the password on the system clipboard as plain text with the label "wifipwd",
     * replacing whatever was there.
     */
    public final void copyWifiPassword(String password) {
        //获取剪贴板管理器：
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // 创建普通字符型ClipData
        ClipData mClipData = ClipData.newPlainText("wifipwd", password);
        // 将ClipData内容放到系统剪贴板里。
        cm.setPrimaryClip(mClipData);
    }

    /**
     * The title button opens the system Wi-Fi settings. When a device is present its Wi-Fi name
     * and password are shown, and the password is put on the clipboard before the user goes to
     * those settings.
     */
    @Override
    public void initListener() {
        super.initListener();
        titleRightButton.setText(getString(R.string.Go_Setting));
        titleRightButton.setOnClickListener(ve -> openWifiSettings(ve));
        if (device != null) {
            copyWifiPassword(device.getWifiPassword());
            ((TextView)findViewById(R.id.wifi_name)).setText(device.getWifiName());
            ((TextView)findViewById(R.id.wifi_pwd)).setText(device.getWifiPassword());
        }
        // Disables Back on the loading dialog, so the user cannot dismiss it while a step is
        // running.
        setLoadingDialogKeyBackDisable();
    }


    /**
     * Injection runs before super.onCreate, so fields filled from the route are set before the
     * base setup and the steps below.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        ARouter.getInstance().inject(this);
        super.onCreate(savedInstanceState);
        // The result dialog must exist before the manager is initialised and any progress message
        // can reach the handler.
        setupResultDialog();
        WifiConfigManager.getInstance().init();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLog.info(TAG, "onDestroy");
        handler.removeMessages(MSG_RECHECK_REGISTER);
        handler.removeMessages(MSG_CONFIGING_NETWORK_TIMEOUT);
        // Clears every pending message and runnable, including delayed onNotifyMsg relays, bind
        // polls and the 500 ms success runnable, so none runs after destroy.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Both listeners are removed while paused, so progress and register callbacks that arrive in
     * that time are not received here.
     */
    @Override
    public void onPause() {
        super.onPause();
        AppLog.info(TAG, "onPause");
        WifiConfigManager.getInstance().removeListener(this);
        DeviceRegisterManager.getInstance().removeListener(this);
    }

    /**
     * Listeners are registered again on every resume, matching their removal in onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        AppLog.info(TAG, "onResume");
        WifiConfigManager.getInstance().setListener(this);
        WifiConfigManager.getInstance().bindActivity(this);
        DeviceRegisterManager.getInstance().addListener(this);
        // This runs only when the phone is joined to the network named in device. The
        // addRequested flag keeps repeated resumes from calling connectDevice again. onStop clears
        // the flag, so coming back from the system Wi-Fi settings can try once more.
        if (WifiUtil.isWifiConnected() && device != null && WifiUtil.getConnectedSsid() != null && WifiUtil.getConnectedSsid().equals(device.getWifiName()) && !addRequested) {
            addRequested = true;
            // connectDevice is only requested on API level 29 or higher; on lower levels the flag
            // is still set but no connection is started.
            if (Build.VERSION.SDK_INT >= 29)
                WifiConfigManager.getInstance().connectDevice(device);
        }
    }

    /**
     * Clearing the flag lets the next onResume, for example after returning from system settings,
     * request the connection again.
     */
    @Override
    public void onStop() {
        super.onStop();
        addRequested = false;
    }

    /**
     * Event type 65647 starts the same register check as handler codes 0 and 31 on the cloud path,
     * without the isConfiguring guard.
     */
    @Override
    public void onRxBusEvent(RxBusEvent event) {

        switch (event.getType()) {

            case 65647:
                showLoadingDialogWithTip(getString(R.string.WIFI_Config_Adding_a_Device));
                DeviceRegisterManager.getInstance().checkRegister(device.sn, WifiConfigHandConnectActivity.this);
                break;

            default:
                break;
        }
    }

    /**
     * Register callback, reached after checkRegister from the handler, the RxBus event or a
     * recheck.
     */
    @Override
    public void onDeviceInfo(final String jsondata, final int contextType) {
        AppLog.info(TAG, "deviceInfo = " + jsondata + ", contextType = " + contextType);
        // Answers whose contextType equals DeviceRegisterManager.ContextType are ignored and
        // schedule no recheck.
        if (contextType == DeviceRegisterManager.ContextType.getValue()) {
            return;
        }
        // If the manager accepts the info, the device is added. Otherwise a recheck is posted
        // after RECHECK_REGISTER_TIME, and the handler's retryCount limit bounds how often this
        // repeats.
        if (DeviceRegisterManager.getInstance().handleDeviceInfo(jsondata, this)) {
            // Removing the listener first keeps later device-info callbacks from starting a second
            // addDevice.
            DeviceRegisterManager.getInstance().removeListener(this);
            DeviceRegisterManager.getInstance().addDevice(device, new ResultCallback<String>() {
                @Override
                public void onFailure(int code, String msg) {
                    AppLog.info(getTag(), "onFailure() errCode = " + code + " ;;; errorMsg = " + msg + " count = " + getRetryCount(WifiConfigHandConnectActivity.this));
                    dismissLoadingDialog();
                    ErrorCode errorCode = ErrorCode.TD7085;
                    // TD7085 shows its own message and ends the flow here. TD7096 is handled like
                    // a success: it opens the local device list and closes the page.
                    if (code == errorCode.code()) {
                        ToastUtils.show(errorCode.msg());
                        return;
                    } else if (code == ErrorCode.TD7096.code()) {
                        ARouter.getInstance().build("/home/LocalDeviceActivity").withBoolean("skipInterceptor", true).navigation();
                        ToastUtils.show(getString(R.string.Add_Sucess));
                        closePage();

                        return;
                    }
                    // Other failures show Add_Fair when msg is empty, otherwise the code joined
                    // directly to the text, e.g. code 500 and "busy" give "500busy".
                    ToastUtils.show(TextUtils.isEmpty(msg) ? getString(R.string.Add_Fair) : code + msg);
                }

                @Override
                public void onSuccess(String result) {
                    // The serial is encoded before the bind query, and the same encoded value is
                    // reused by every later poll.
                    startCheckBind(WifiConfigHandConnectActivity.this, SerialUtil.encode(device.sn));
                }
            });
        }else
            handler.sendEmptyMessageDelayed(MSG_RECHECK_REGISTER, RECHECK_REGISTER_TIME);
    }

}
