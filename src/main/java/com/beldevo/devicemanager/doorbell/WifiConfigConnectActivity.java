/*
 * Runs the automatic Wi-Fi setup of a doorbell and then registers and binds the device to the
 * cloud account. WifiConfigManager reports progress codes through onNotifyMsg, which forwards them
 * to msgHandler; the handler maps each code to a loading text, a result dialog, a navigation or
 * the next polling step. On a success code with cloud add enabled, checkRegister is polled every 3
 * s through onDeviceInfo until it reports registration, then addDevice runs and checkBind polls
 * the bind state every 2 s until the device is bound. One shared resultDialog carries a result
 * code that decides what its confirm button does. Both manager listeners are registered in
 * onResume and removed in onPause.
 */
package com.beldevo.devicemanager.doorbell;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.beldevo.base.tool.AppUtils;
import com.beldevo.devicemanager.doorbell.bean.BindInfoBean;

import unnamed.RxBusEvent;
import unnamed.TipDialog;
import com.comelitgroup.tvtappandroid.R;
import unnamed.ToastUtils;
import unnamed.GlobalUnit;
import unnamed.BaseWifiConfigActivity;
import com.alibaba.android.arouter.launcher.ARouter;
import unnamed.SerialUtil;
import unnamed.ErrorCode;
import unnamed.DeviceBindApi;
import unnamed.DeviceBindApi.ResultCallback;
import unnamed.JsonUtils;
import unnamed.RxBus;
import unnamed.BindResultEvent;
import unnamed.AppLog;
import unnamed.DeviceRegisterManager;
import unnamed.DeviceCapability;
import unnamed.WifiConfigManager;
import com.beldevo.base.tool.NetworkUtil;

/**
 * Implements both listener interfaces, so one instance receives the configuration progress from
 * WifiConfigManager and the registration reports from DeviceRegisterManager.
 */
@Route(path = "/door/WifiConfigConnectActivity")
public class WifiConfigConnectActivity extends BaseWifiConfigActivity implements WifiConfigManager.ConfigListener, DeviceRegisterManager.RegisterListener {

    private static final String logTag = WifiConfigConnectActivity.class.getSimpleName();

    /**
     * Created in onCreate by initResultDialog before any message is handled, because every handler
     * branch that fails uses it; the result code set before each show selects the action in
     * onConfirm.
     */
    private TipDialog resultDialog;

    /**
     * Counts register rechecks driven by code 1004: values 0 to 9 each trigger one more
     * checkRegister, so ten rechecks run, and the eleventh 1004 shows the failure dialog and
     * resets it to 0.
     */
    private int registerCount;
    /**
     * Counts bind rechecks; because the test is bindCount > 10, values 0 to 10 each allow a
     * recheck, so eleven rechecks follow the first checkBind and the twelfth message shows the
     * failure dialog and resets it.
     */
    private int bindCount;
    private DeviceBindApi bindChecker = new DeviceBindApi();

    /**
     * Serves both as the handler code for a pending bind recheck and as the dialog result code
     * after a bind failure, so confirming that dialog opens the manual add page.
     */
    private final int recheckWhat = 3200;//define the recheck bound what

    @SuppressLint("HandlerLeak")
    private Handler msgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Once the manager is no longer configuring, every message is dropped, including
            // delayed timeouts and rechecks still in the queue.
            if(!WifiConfigManager.getInstance().isConfiguring()) return;
            AppLog.log(logTag, "msg.what = " + msg.what);
            switch (msg.what) {
                // Codes 0 and 31 are the success path: with cloud add enabled the register poll
                // starts; otherwise the local config page opens with WifiConfigSuccess set and
                // this page closes.
                case 0:
                case 31:
                    if (WifiConfigManager.getInstance().isAddToCloud()) {
                        showLoadingDialogWithTip(getString(R.string.WIFI_Config_Adding_a_Device));
                        DeviceRegisterManager.getInstance().checkRegister(device.sn, WifiConfigConnectActivity.this);
                    } else {
                        dismissLoadingDialog();
                        ARouter.getInstance().build("/home/LocalConfigActivity").withBoolean("skipInterceptor", true)
                                .withBoolean("WifiConfigSuccess", true).navigation();
                        closePage();
                    }
                    break;
                case 1001:
                    // Code 1002 removes this pending 1005, so the timeout dialog appears only if
                    // the configuring stage is not reported within 30 s of 1001.
                    msgHandler.sendEmptyMessageDelayed(1005, 30000L);//30秒判断Socket连接是否成功
                    showLoadingDialogWithTip(getString(R.string.WIFI_Config_Joining_Hotspot_Tip));
                    break;
                case 1002:
                    msgHandler.removeMessages(1005);
                    showLoadingDialogWithTip(getString(R.string.WIFI_Config_Configing_Network_Tip));
                    break;
                case 1:
                case 1006:
                    AppLog.log(logTag, "MSG_NETERR_DICCONNECT_SOCKET_ERROR...");
                    // Cancels the 30 s timeout so that it does not show a second dialog over this
                    // one.
                    msgHandler.removeMessages(1005);
                    dismissLoadingDialog();
                    // One dialog is reused for every result, so each result sets its own code.
                    resultDialog.setCancelVisible(false);
                    resultDialog.setTitleVisible(false);
                    // Codes 1 and 1006 have no case in onConfirm, so confirming only dismisses the
                    // dialog.
                    resultDialog.setResultCode(msg.what);
                    resultDialog.setConfirmText(getString(R.string.Configure_Alarm_Trigger_OK));
                    resultDialog.setContent(getString(R.string.Network_Allocation_Timed_Out));
                    resultDialog.show();
                    break;
                case 1003:
                    // Sent first by onStartConnectClick so that a result left open from an earlier
                    // attempt closes before the retry.
                    if (resultDialog.isShowing()) resultDialog.dismiss();
                    break;
                case 1004:
                    AppLog.log(logTag, "MSG_RECHECK_REGISTER count = " + registerCount);
                    // Each recheck calls checkRegister again, and its report comes back through
                    // onDeviceInfo, which schedules the next 1004 while the device is still
                    // unregistered.
                    if (registerCount < 10) {
                        registerCount++;
                        DeviceRegisterManager.getInstance().checkRegister(device.sn, WifiConfigConnectActivity.this);
                    } else {
                        registerCount = 0;
                        dismissLoadingDialog();
                        resultDialog.setCancelVisible(false);
                        resultDialog.setTitleVisible(false);
                        resultDialog.setResultCode(msg.what);
                        resultDialog.setContent(getString(R.string.Add_Fair));
                        resultDialog.show();
                    }
                    break;

                case recheckWhat:
                    if (bindCount > 10) {
                        AppLog.log(logTag, "bindCount > RECHECK_COUNT_TIME");
                        bindCount = 0;
                        dismissLoadingDialog();
                        resultDialog.setCancelVisible(false);
                        resultDialog.setTitleVisible(false);
                        resultDialog.setResultCode(msg.what);
                        resultDialog.setContent(getString(R.string.Add_Fair));
                        resultDialog.show();
                    } else {
                        bindCount += 1;
                        // msg.obj holds the encoded serial that checkBind put on the recheck
                        // message; sendMessage never sets obj, so this code must come from
                        // checkBind.
                        checkBind(msg.obj.toString());
                    }
                    break;
                // Fires 30 s after 1001 unless 1002, 1, 1006 or 1007 removed it first; its result
                // code has no confirm action.
                case 1005:
                    AppLog.log(logTag, "MSG_CONFIGING_NETWORK_TIMEOUT...");
                    dismissLoadingDialog();
                    resultDialog.setCancelVisible(false);
                    resultDialog.setTitleVisible(false);
                    resultDialog.setResultCode(msg.what);
                    resultDialog.setConfirmText(getString(R.string.Configure_Alarm_Trigger_OK));
                    resultDialog.setContent(getString(R.string.WIFI_Config_Config_Network_Result_Connected_Failed));
                    resultDialog.show();
                    break;
                case 1007:
                    AppLog.log(logTag, "MSG_SOCKET_CONNECT_TIMEOUT...");
                    msgHandler.removeMessages(1005);
                    dismissLoadingDialog();
                    resultDialog.setCancelVisible(false);
                    resultDialog.setTitleVisible(false);
                    resultDialog.setResultCode(msg.what);
                    resultDialog.setConfirmText(getString(R.string.Configure_Alarm_Trigger_OK));
                    resultDialog.setContent(getString(R.string.WIFI_Config_Config_Network_Result_Not_Connected_Device));
                    resultDialog.show();
                    break;
                // Shows the generic connection failure text.
                case 3:
                    dismissLoadingDialog();
                    resultDialog.setCancelVisible(false);
                    resultDialog.setTitleVisible(false);
                    resultDialog.setResultCode(msg.what);
                    resultDialog.setContent(getString(R.string.WIFI_Config_Config_Network_Result_Connected_Failed));
                    resultDialog.show();
                    break;
                // Codes 6 and 5 send the user back to WifiConfigInputActivity on confirm, so the
                // network details can be entered again.
                case 6://wifi password err
                    dismissLoadingDialog();
                    resultDialog.setCancelVisible(false);
                    resultDialog.setTitleVisible(false);
                    resultDialog.setResultCode(msg.what);
                    resultDialog.setContent(getString(R.string.WIFI_Config_Config_Network_Result_Password_Error));
                    resultDialog.show();
                    break;
                case 5://5G
                    dismissLoadingDialog();
                    resultDialog.setCancelVisible(false);
                    resultDialog.setTitleVisible(false);
                    resultDialog.setResultCode(msg.what);
                    resultDialog.setContent(getString(R.string.WIFI_Config_Config_Network_Result_Frequency_Range_Error));
                    resultDialog.show();
                    break;
                // For 7 and 8, confirm retries the configuration if the phone is still on the
                // device hotspot.
                case 7:
                case 8:
                    dismissLoadingDialog();
                    resultDialog.setCancelVisible(false);
                    resultDialog.setTitleVisible(false);
                    resultDialog.setResultCode(msg.what);
                    resultDialog.setContent(getString(R.string.WIFI_Config_Config_Network_Result_Connected_Failed));
                    resultDialog.show();
                    break;
                // Any other code only shows a toast, with no dialog and no confirm action.
                default:
                    dismissLoadingDialog();
                    ToastUtils.show(getString(R.string.Network_Allocation_Timed_Out));
                    break;
            }
        }
    };

    @Override
    public void onDeviceInfo(String deviceInfo, int contextType) {
        AppLog.log(logTag, "deviceInfo = " + deviceInfo + ", contextType = " + contextType);
        if (contextType == DeviceRegisterManager.ContextType.getValue()) return;
        // A true result means the device is registered; the listener is removed first, so a later
        // report cannot start a second addDevice.
        if (DeviceRegisterManager.getInstance().handleDeviceInfo(deviceInfo, this)) {
            DeviceRegisterManager.getInstance().removeListener(this);

            DeviceRegisterManager.getInstance().addDevice(device, new ResultCallback<String>() {
                @Override
                public void onSuccess(String data) {
                    // The serial is encoded once here, and the same string is reused for every
                    // bind recheck and stored in GlobalUnit.lastOperation.
                    checkBind(SerialUtil.encode(device.sn));
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    AppLog.log(logTag, "onFailure() errCode = " + errorCode + " ;;; errorMsg = " + errorMsg + " count = " + registerCount);
                    dismissLoadingDialog();
                    // TD7085 shows its own message only.
                    if (errorCode == ErrorCode.TD7085.code()) {
                        ToastUtils.show(ErrorCode.TD7085.msg());
                        return;
                    } else if (errorCode == ErrorCode.TD7096.code()) {
                        ARouter.getInstance().build("/home/LocalDeviceActivity").withBoolean("skipInterceptor", true).navigation();
                        ToastUtils.show(getString(R.string.Add_Sucess));
                        closePage();
                        return;
                    }
                    // Without a message a generic failure text shows; otherwise the code and
                    // message are joined with no separator, so code 500 with "busy" shows
                    // "500busy".
                    ToastUtils.show(TextUtils.isEmpty(errorMsg) ? getString(R.string.Add_Fair) : errorCode + errorMsg);
                }
            });
        } else {
            // register after 3 seconds
            msgHandler.sendEmptyMessageDelayed(1004, 3000);
        }
    }

    /**
     * Asks the server whether the device is bound; rechecks later while it is not.
     * @param data
     */
    private void checkBind(String data) {
        // On empty data the method returns without calling back, so no recheck is scheduled and
        // the loading dialog is left as it is.
        if(bindChecker == null || TextUtils.isEmpty(data)) return;
        bindChecker.queryBind(data, new ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                AppLog.log(logTag, "checkBind onSuccess:" + result);
                // A result that yields no bean is handled like an unbound device and leads to
                // another recheck.
                BindInfoBean infoBean = JsonUtils.fromJson(result, BindInfoBean.class);
                if (null != infoBean && infoBean.getBound()) {
                    // The 500 ms delay runs the navigation, the event and the page close on
                    // msgHandler's thread after the query callback.
                    msgHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ARouter.getInstance().build("/home/LocalDeviceActivity").withBoolean("skipInterceptor", true).navigation();
                            GlobalUnit.lastOperation = data;

                            BindResultEvent event = new BindResultEvent();
                            // Posts event type 65586 with code 200 and the refresh flag set before
                            // the page closes.
                            event.setType(65586);
                            event.setCode(200);
                            event.setRefresh(true);
                            RxBus.getInstance().post(event);
                            dismissLoadingDialog();
                            closePage();
                        }
                    }, 500);
                } else {
                    // not bound yet, check again later
                    Message nextMassage = Message.obtain();
                    nextMassage.obj = data;
                    nextMassage.what = recheckWhat;
                    // Each recheck goes through the recheckWhat case, where bindCount limits how
                    // many follow.
                    msgHandler.sendMessageDelayed(nextMassage, 2000);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                AppLog.log(logTag, "checkBind onFailure:" + errorMsg);
                dismissLoadingDialog();
                resultDialog.setCancelVisible(false);
                resultDialog.setTitleVisible(false);
                resultDialog.setResultCode(recheckWhat);
                resultDialog.setContent(getString(R.string.Add_Fair));
                resultDialog.show();
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_connect_wifi;
    }

    /**
     * The listener switches on the result code of the dialog being confirmed; cases that return
     * early leave the dialog open.
     */
    private void initResultDialog() {
        resultDialog = new TipDialog(this);
        resultDialog.setConfirmText(getString(R.string.Configure_Alarm_Trigger_OK));
        resultDialog.setOnDialogClickListener(new TipDialog.OnDialogClickListener() {
            @Override
            public void onConfirm(int msg) {
                switch (msg) {
                    case 6:
                    case 5:
                        ARouter.getInstance().build("/door/WifiConfigInputActivity").withBoolean("skipInterceptor", true).navigation();
                        break;
                    case 7:
                    case 8:
                        // A retry needs the hotspot; below Android Q it also sends 1001, which
                        // shows the joining text and arms the 30 s timeout, while Q and later
                        // start without that timeout.
                        if (!NetworkUtil.isHotspotConnected()) {
                            ToastUtils.showResId(R.string.WIFI_Config_Config_Network_Result_Phone_No_Connected_Hotspot);
                            return;
                        }
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                            sendMessage(1001);
                        }
                        WifiConfigManager.getInstance().startConfig(device);
                        break;
                    // Result code 1000 comes from the prompt shown in onCreate on versions below
                    // Q; confirming it starts the configuration with the 30 s timeout armed.
                    case 1000:
                        if (!NetworkUtil.isHotspotConnected()) {
                            ToastUtils.showResId(R.string.WIFI_Config_Config_Network_Result_Phone_No_Connected_Hotspot);
                            return;
                        }
                        sendMessage(1001);
                        WifiConfigManager.getInstance().startConfig(device);
                        break;
                    // After a register or bind failure, confirm switches to manual add.
                    case 1004:
                    case recheckWhat:
                        openAddDoorBell();
                        break;
                    default:
                        break;
                }
                // Reached only when no early return happened, so a missing hotspot keeps the
                // dialog open for another try.
                resultDialog.dismiss();

            }

            @Override
            public void onCancel() {
                resultDialog.dismiss();
            }
        });
    }

    /**
     * The manager is marked for manual add and given the device before navigation; the activity is
     * passed to navigation as its context.
     */
    private void openAddDoorBell() {
        WifiConfigManager.getInstance().setManualAdd(true);
        WifiConfigManager.getInstance().setDevice(device);
        ARouter.getInstance().build("/door/AddDoorBellDeviceActivity").withBoolean("skipInterceptor", true).navigation(this);
    }

    private void openHandConnectPage(View view) {
        if (device == null) {
            ToastUtils.showResId(R.string.WIFI_Config_Config_Network_Result_Disconnect_Device);
            return;
        }
        ARouter.getInstance().build("/door/WifiConfigHandConnectActivity").withBoolean("skipInterceptor", true).navigation();
    }

    /**
     * The order is hotspot check, device check, 1003 to close an old result, the timeout below Q,
     * and then the configuration start.
     */
    private void onStartConnectClick(View view) {
        if (!NetworkUtil.isHotspotConnected()) {
            ToastUtils.showResId(R.string.WIFI_Config_Config_Network_Result_Phone_No_Connected_Hotspot);
            return;
        }
        if (device == null) {
            ToastUtils.showResId(R.string.WIFI_Config_Config_Network_Result_Disconnect_Device);
            return;
        }
        sendMessage(1003);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            sendMessage(1001);
        }
        WifiConfigManager.getInstance().startConfig(device);
    }

    @Override
    public void onDataReceived(int msg, Object info) {
        // Code 1008 carries a DeviceCapability whose pwdLevel and customerAdministrator are passed
        // to the activation page; this page stays open behind it.
        if (msg == 1008) {
            //握手成功，跳转下一个页面
            dismissLoadingDialog();
            DeviceCapability cap = (DeviceCapability) info;
            ARouter.getInstance().build("/device/DoorBellActiveDeviceActivity").withBoolean("skipInterceptor", true)
                    .withInt("pwdLeve", cap.pwdLevel).withString("customerAdministrator", new String(cap.customerAdministrator)).navigation();
        }
    }

    @Override
    public void onNotifyMsg(final int msg) {
        AppLog.log(logTag, "onNotifyMsg() msg = " + msg);
        // Success codes go to the handler at once; any other code is delayed 2 s, so a code 6
        // report shows its dialog 2 s later.
        if (msg != 0 && msg != 31) {
            msgHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendMessage(msg);
                }
            }, 2000);
        } else {
            sendMessage(msg);
        }
    }

    /**
     * Only the code is sent, with no obj, so this cannot be used for recheckWhat, which reads
     * msg.obj.
     */
    private void sendMessage(int what) {
        Message msg = Message.obtain();
        msg.what = what;
        msgHandler.sendEmptyMessage(msg.what);
    }


    @Override
    public void initView() {
        super.initView();
        // Reuses the base Wi-Fi layout but hides the password and clipboard views and shows the
        // device's Wi-Fi name when a device is set.
        titleText.setText(getString(R.string.WIFI_Config_Auto_Connect_Title));
        detailText.setText(getString(R.string.WIFI_Config_Auto_Connect_Detail_Title));
        findViewById(R.id.wifi_pwd_title).setVisibility(View.GONE);
        findViewById(R.id.wifi_pwd).setVisibility(View.GONE);
        findViewById(R.id.tv_clipboard_hint).setVisibility(View.GONE);
        if (device != null) ((TextView) findViewById(R.id.wifi_name)).setText(device.getWifiName());
    }

    @Override
    public void initListener() {
        super.initListener();
        // The wifi_auto_connect view opens the manual connection page, and the next button starts
        // the automatic configuration.
        View handConnect = findViewById(R.id.wifi_auto_connect);
        handConnect.setVisibility(View.VISIBLE);
        handConnect.setOnClickListener(this::openHandConnectPage);
        btnNext.setOnClickListener(this::onStartConnectClick);
        // The back key is turned off on the loading dialog so that it stays up while the
        // configuration and the polling run.
        setLoadingDialogKeyBackDisable();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Injection runs before super.onCreate, so routed fields are set before anything the base
        // class does during creation.
        ARouter.getInstance().inject(this);
        super.onCreate(savedInstanceState);
        initResultDialog();
        // Any socket the shared manager still holds is stopped before this page starts its own
        // configuration.
        WifiConfigManager.getInstance().stopSocket();
        // Without a device, no configuration or prompt starts, though resultDialog already exists
        // for later messages.
        if (device == null) return;
        // From Android Q the configuration starts at once and without the 30 s timeout; older
        // versions first ask the user to join the device network and use result code 1000 for the
        // confirm action.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            WifiConfigManager.getInstance().startConfig(device);
        } else {
            resultDialog.setContent(String.format(getString(R.string.Doorbell_Want_Connect_Wlan), AppUtils.getAppName(), device.getWifiName()));
            resultDialog.setCancelText(getString(R.string.Free_Version_Alert_Cancel));
            resultDialog.setConfirmText(getString(R.string.Push_Configure_Ignoring_Battery_Add));
            resultDialog.setResultCode(1000);
            resultDialog.show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLog.log(logTag, "WifiConfigConnectActivity onDestroy");
        // Drops pending register rechecks and the 30 s timeout, along with all other queued
        // messages and delayed runnables.
        msgHandler.removeMessages(1004);
        msgHandler.removeMessages(1005);
        msgHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onPause() {
        super.onPause();
        AppLog.log(logTag, "WifiConfigConnectActivity onPause");
        // Both listeners are removed while the page is in the background and added again in
        // onResume.
        WifiConfigManager.getInstance().removeListener(this);
        DeviceRegisterManager.getInstance().removeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLog.log(logTag, "onResume");
        WifiConfigManager.getInstance().setListener(this);
        // Besides the listener, the manager is given this activity on every resume.
        WifiConfigManager.getInstance().bindActivity(this);
        DeviceRegisterManager.getInstance().addListener(this);
    }

    @Override
    public void onRxBusEvent(RxBusEvent event) {
        // Event type 65647 restarts the register poll; registerCount is not reset here, so the
        // rechecks left over from earlier attempts still apply.
        if (event.getType() == 65647) {
            showLoadingDialogWithTip(getString(R.string.WIFI_Config_Adding_a_Device));
            DeviceRegisterManager.getInstance().checkRegister(device.sn, this);
        }
    }
}
