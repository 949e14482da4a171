/*
 * Runs the last step of adding a doorbell. The confirm button asks the server whether the device
 * serial is already bound, and either reports who owns it or hands the serial to DeviceBindManager
 * to start binding. The activity is the manager's callback only while resumed. When
 * onGetDeviceInfo2 accepts a serial, it unregisters, submits the bind through dealBindQrCode, then
 * polls checkBind on the main-thread handler every 2 seconds until the server reports the device
 * bound or the retry limit is passed. Success posts a bind result event, opens the local device
 * list and closes the page; leaving by back posts an exit event instead.
 */
package com.beldevo.devicemanager.doorbell;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.beldevo.devicemanager.doorbell.bean.BindInfoBean;
import com.beldevo.user.model.bean.UserInfoBeanNew;

import unnamed.BaseWifiConfigActivity;
import unnamed.BindResultEvent;
import unnamed.DeviceBindApi;
import unnamed.DeviceBindManager;
import unnamed.DeviceManager;
import unnamed.DeviceType;
import com.comelitgroup.tvtappandroid.R;
import unnamed.ErrorCode;
import unnamed.RxBus;
import unnamed.GlobalUnit;
import unnamed.AppLog;
import unnamed.JsonUtils;
import unnamed.RxBusEvent;
import unnamed.DeviceBindApi.ResultCallback;
import com.alibaba.android.arouter.launcher.ARouter;
import unnamed.SerialUtil;
import unnamed.ToastUtils;

@Route(path = "/door/AddDoorBellDeviceActivity")
public class AddDoorBellDeviceActivity extends BaseWifiConfigActivity implements DeviceBindManager.BindCallback {

    /**
     * Created in initListener; checkBind returns at once while it is still null, so no query or
     * poll can run before that.
     */
    public DeviceBindApi deviceBindApi;

    public boolean isBinding = false;

    /**
     * Counts re-queries made by the polling handler. Trace: the first checkBind is not counted;
     * each unbound reply schedules a message that raises the count from 0 up to 11, so twelve
     * queries run before the twelfth message finds 11 > 10 and reports failure, about 24 seconds
     * of delays in all. The count goes back to 0 only on that failure branch.
     */
    public int bindCount = 0;

    private void onTitleBarBack(View view) {
        onBackPressed();
    }

    @Override
    public void initListener() {
        if (null != titleBar) {
            // The title-bar back goes through onBackPressed, so it posts the same exit event as
            // the system back key.
            titleBar.setOnBackClickListener(this::onTitleBarBack);
        }

        deviceBindApi = new DeviceBindApi();

        btnNext.setOnClickListener(this::onConfirmClick);

        setLoadingDialogKeyBackDisable();
    }

    @Override
    public void onBackPressed() {
        // Posts the exit event with isFailed false before the base class finishes the page.
        reportExitEvent(false);
        super.onBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();
        AppLog.log("AddDoorBellDeviceActivity","onPause ");
        // Pairs with register in onResume, so the manager's device callbacks reach this page only
        // while it is in the foreground.
        DeviceBindManager.getInstance().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        refreshUi();
        AppLog.log("AddDoorBellDeviceActivity","onResume ");
        DeviceBindManager.getInstance().register(this);
    }

    private void onConfirmClick(View view) {
        // With no device the tap does nothing and no loading dialog appears.
        if (null != device) {
            showLoadingDialogWithTip(getResources().getString(R.string.Wait_for_a_moment));
            // The query sends the serial encoded by SerialUtil, but both startBind calls below
            // pass the raw device.sn.
            deviceBindApi.queryBind(SerialUtil.encode(device.sn), new ResultCallback<String>() {
                @Override
                public void onFailure(int errCode, String errorMsg) {
                    AppLog.log("AddDoorBellDeviceActivity", "getDeviceBindStatus onFailure():" + errorMsg);
                    // A failed status query does not stop the flow; binding starts as if the
                    // device were unbound, and the loading dialog stays up.
                    DeviceBindManager.getInstance().startBind(device.sn, AddDoorBellDeviceActivity.this);
                }

                @Override
                public void onSuccess(String data) {
                    AppLog.log("AddDoorBellDeviceActivity", "getDeviceBindStatus onSuccess():" + data + " ;;; UserInfoBeanNew.Companion.getUserId() = " + UserInfoBeanNew.Companion.getUserId());
                    BindInfoBean bindInfoBean = JsonUtils.fromJson(data, BindInfoBean.class);
                    // The device counts as taken only if the reply parses, carries bind info and
                    // has the bound flag set; any other reply starts binding.
                    if (null != bindInfoBean && null != bindInfoBean.getBindInfo() && bindInfoBean.getBound()) {
                        dismissLoadingDialog();
                        // Same user id as the current account gives the already-bound-by-you tip;
                        // otherwise the owner's nickname is formatted into the message.
                        if (UserInfoBeanNew.Companion.getUserId().equals(bindInfoBean.getBindInfo().getUserId())) {
                            ToastUtils.show(getString(R.string.NO_Use_Tip4));
                        } else {
                            ToastUtils.show(String.format(getString(R.string.device_has_been_bound_by_account), bindInfoBean.getBindInfo().getNickname()));
                        }
                    } else {
                        DeviceBindManager.getInstance().startBind(device.sn, AddDoorBellDeviceActivity.this);
                    }
                }
            });
        }
    }

    public final void reportExitEvent(boolean isFailed) {
        RxBusEvent event = new RxBusEvent();
        // The event carries isFailed as its parameter and this page's route path as the extra
        // parameter, so RxBus subscribers can tell which page exited.
        event.setType(65640);
        event.setEventParam(isFailed);
        event.setEventParamEx("/door/AddDoorBellDeviceActivity");
        RxBus.getInstance().post(event);
    }

    public final void refreshUi() {
        // 标题
        titleBar.setTitle(getResources().getString(R.string.Guide_Add_Device));
        btnNext.setText(getResources().getString(R.string.Configure_Account_UI_Add));

        // E3110 and DB_320WIPN share one image, C14 has its own, and every other type or a missing
        // current device falls back to the default image.
        if (DeviceManager.getInstance().getCurrentDevice() != null && (DeviceType.E3110.toString().equals(DeviceManager.getInstance().getCurrentDevice().type) || DeviceType.DB_320WIPN.toString().equals(DeviceManager.getInstance().getCurrentDevice().type))) {
            ivDevice.setImageDrawable(getDrawable(R.drawable.devicemanager_icon_ca441_nor));
        } else if (DeviceManager.getInstance().getCurrentDevice() != null && DeviceType.C14.toString().equals(DeviceManager.getInstance().getCurrentDevice().type)) {
            ivDevice.setImageDrawable(getDrawable(R.drawable.devicemanager_icon_cc01a_nor));
        } else {
            ivDevice.setImageDrawable(getDrawable(R.drawable.devicemanager_icon_cc001_nor));
        }

        // Hides the agreement, reset and tip rows of the shared base layout, so this page shows
        // only the device image and its serial.
        llAgree.setVisibility(View.GONE);
        llReset.setVisibility(View.GONE);

        llTipA.setVisibility(View.GONE);
        llTipB.setVisibility(View.GONE);

        tvSn.setVisibility(View.VISIBLE);
        if (device != null) {
            tvSn.setText(device.sn);
        }
    }

    /**
     * Callers pass the encoded serial; the handler passes the same string back from msg.obj. A
     * null API or empty serial returns without dismissing the loading dialog.
     */
    public final void checkBind(String sn) {
        if (deviceBindApi == null || TextUtils.isEmpty(sn)) {
            return;
        }
        deviceBindApi.queryBind(sn, new ResultCallback<String>() {
            @Override
            public void onFailure(int errCode, String errorMsg) {
                AppLog.log("AddDoorBellDeviceActivity", "checkBind onFailure:" + errorMsg);
                // A failed query ends polling: the dialog is dismissed and no further message is
                // scheduled.
                dismissLoadingDialog();
            }

            @Override
            public void onSuccess(String data) {
                AppLog.log("AddDoorBellDeviceActivity", "checkBind onSuccess:" + data);
                BindInfoBean bindInfoBean = JsonUtils.fromJson(data, BindInfoBean.class);
                if (null != bindInfoBean && bindInfoBean.getBound()) {
                    // The 500 ms delay runs the navigation, event posting and page close on the
                    // main-thread handler.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            //跳转局域网设备列表
                            ARouter.getInstance().build("/home/LocalDeviceActivity").withBoolean("skipInterceptor", true).navigation();
                            // Stores the encoded serial, not the raw one, as the last operation.
                            GlobalUnit.lastOperation = sn;
                            BindResultEvent commandEvent = new BindResultEvent();
                            commandEvent.setType(65586);
                            commandEvent.setCode(200);
                            commandEvent.setRefresh(true);
                            RxBus.getInstance().post(commandEvent);
                            dismissLoadingDialog();
                            closePage();
                        }
                    }, 500);

                } else {
                    // Schedules the next poll in 2 seconds, carrying the serial in msg.obj so the
                    // handler can query the same device again.
                    Message msg = Message.obtain();
                    msg.obj = sn;
                    msg.what = MSG_CHECK_BIND;
                    handler.sendMessageDelayed(msg, 2 * 1000);
                }
            }
        });
    }

    /**
     * A final int set from a constant expression is a compile-time constant, which the switch case
     * label below requires.
     */
    public final int MSG_CHECK_BIND = 3200;
    /**
     * Tied to the main looper, so the polls, toasts and dialog calls it triggers all run on the UI
     * thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_CHECK_BIND:
                    // Past the limit the poll reports failure and stops. Otherwise the count rises
                    // and the same serial is queried again.
                    if (bindCount > 10) {
                        // 检测查询绑定次数大于RECHECK_COUNT_TIME查询不到绑定信息则认为绑定失败
                        dismissLoadingDialog();
                        ToastUtils.show(getString(R.string.Device_Bind_Failed));
                        AppLog.log("AddDoorBellDeviceActivity", "bindCount > RECHECK_COUNT_TIME");
                        bindCount = 0;
                    } else {
                        bindCount++;
                        checkBind(msg.obj.toString());
                    }
                    break;
            }
        }
    };

    @Override
    public void onGetDeviceInfo2(String sn, int contextType) {
        AppLog.log("AddDoorBellDeviceActivity", "onGetDeviceInfo() deviceInfo = " + sn + ", contextType = " + contextType);
        // Callbacks whose contextType equals DeviceBindManager.ContextType's type are ignored
        // here.
        if (contextType == DeviceBindManager.ContextType.getType()) {
            return;
        }
        // When the manager accepts the serial for this page, the page unregisters first so later
        // callbacks cannot submit a second bind while this one is pending.
        if (DeviceBindManager.getInstance().isBindDevice(sn, this)) {
            DeviceBindManager.getInstance().unregister(this);
            DeviceBindManager.getInstance().dealBindQrCode(device, new ResultCallback<String>() {
                @Override
                public void onFailure(int errCode, String errorMsg) {
                    dismissLoadingDialog();
                    AppLog.log("AddDoorBellDeviceActivity", "dealBindWIFIQRCodeBean onFailure() errCode = " + errCode + " ;;; errorMsg = " + errorMsg);
                    // The two known error codes get their own messages; any other failure shows
                    // the server message, or a generic add-failed text when that message is empty.
                    if (errCode == ErrorCode.TD7085.code()) {
                        ToastUtils.show(ErrorCode.TD7085.msg());
                    } else if (errCode == ErrorCode.TD7096.code()) {
                        ToastUtils.showResId(R.string.device_has_been_bound);
                    } else {
                        if (!TextUtils.isEmpty(errorMsg)) {
                            ToastUtils.show(errorMsg);
                        } else {
                            ToastUtils.showResId(R.string.Add_Fair);
                        }
                    }
                }

                @Override
                public void onSuccess(String data) {
                    // A submitted bind starts polling with the encoded serial, and the loading
                    // dialog stays up until polling ends.
                    checkBind(SerialUtil.encode(device.sn));
                }
            });
        } else {
            //二维码不属于绑定格式
            dismissLoadingDialog();
            // A serial that is not in bind format dismisses the dialog and routes to the Wi-Fi
            // configuration page.
            ARouter.getInstance().build("/door/WifiConfigBindDeviceActivity").withBoolean("skipInterceptor",true).navigation(this);
        }
    }

}
