/*
 * Shows the status and settings screen for one device, chosen by the "deviceInfoAddress" intent
 * extra. onCreate turns that address into devDataId, measures the screen and calls bindViews,
 * which gives every row one shared click listener and shows or hides rows by device type, product
 * type and session capabilities. onResume installs notify and play callbacks on the device session
 * and then sends the queries that fit the device type; replies reach the views through uiHandler
 * messages, ThreadUtils.runOnUiThread or Runnables posted to uiHandler. A tap either opens another
 * screen or pushes a setting to the session, and for switches the reply path flips the control
 * back when the device reports failure. Lookups go through findDevice with devDataId, except
 * bindDevice and loadDeviceAddress, which search by address, and RxBus events drive upgrade
 * progress, the update badge, share results and closing the page.
 */
package com.beldevo.devicemanager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.sdk.lib.bridge.utils.H5UrlUtil;
import com.sdk.router.RouterManager;
import com.comelitgroup.tvtappandroid.R;
import com.beldevo.device.ui.ModifyDevicePassActivity;
import com.beldevo.device.ui.information.DeviceCommonInfoActivity;
import com.beldevo.network.BaseActivity;
import com.beldevo.protocol_sdk.TVTOpenSDK;
import com.beldevo.skin.CustomSwitch;
import com.beldevo.view.CommonTitleBarView;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import unnamed.AlarmConfig;
import unnamed.AlarmStatus;
import unnamed.AppLog;
import unnamed.AudioOption;
import unnamed.BaseView;
import unnamed.RxBusEvent;
import unnamed.ByteUtils;
import unnamed.ChannelDetectInfo;
import unnamed.ChannelInfo;
import unnamed.ChimeOption;
import unnamed.CloudUpgradeDialog;
import unnamed.CloudUpgradeDialogListener;
import unnamed.CloudUpgradeInfo;
import unnamed.DeviceInfo2;
import unnamed.DeviceManager;
import unnamed.DeviceStatusEvent;
import unnamed.DiskStatus;
import unnamed.DoorbellConfigCache;
import unnamed.DvrChannelInfo;
import unnamed.GlobalUnit;
import unnamed.InfoItem;
import unnamed.InfoListAdapter;
import unnamed.PacketUtil;
import unnamed.ItemDetailDialog;
import unnamed.LoadingDialog;
import unnamed.NetInterfaceConfig;
import unnamed.NetPortInfo;
import unnamed.NetworkConfig;
import unnamed.NotifyCallback;
import unnamed.PacketHeader;
import unnamed.PacketEntry;
import unnamed.ByteParser;
import com.alibaba.android.arouter.launcher.ARouter;
import unnamed.ResponseXmlUtil;
import unnamed.RxBus;
import unnamed.WeakHandler;
import unnamed.ScheduleInfo;
import unnamed.SdkTask;
import unnamed.SdkTaskRunner;
import unnamed.ServerBase;
import unnamed.ServerMessage;
import unnamed.ThreadUtils;
import unnamed.TimeZoneOption;
import unnamed.TimeoutChecker;
import unnamed.TipDialogBuilder;
import unnamed.ToastUtils;
import unnamed.UserInfo;

/**
 * The static helpers further down take the activity as an argument and each reads, writes or
 * forwards to one member; the anonymous callbacks reach shared state through them, and the setters
 * return the value they store.
 */
public class DeviceInfoActivity extends BaseActivity {
    /**
     * Static, so it is shared by every instance and outlives the activity; the update-status row's
     * click sets it to true just before openCloudUpgrade runs.
     */
    public static boolean cloudUpgradeFlag;
    /**
     * Set on the UI thread to the display name of the cached time zone option whose zone id
     * matches the GetDateAndTime reply.
     */
    public TextView timeZoneText;
    /**
     * Title bar height in pixels, read in initScreenMetrics; showNetworkInfo places its scroll
     * panel this far from the top and makes it this much shorter than the screen.
     */
    public int titleBarHeight;
    public TextView chimeText;
    public TextView messageReminderText;
    /**
     * Margin from common_margin_10; section titles in the network panel start two margins in and
     * are four margins narrower than the screen.
     */
    public int marginSize;
    /**
     * Row height for the network panel lists; each list is sized to its row count times this
     * value, so it shows every row without scrolling on its own.
     */
    public int lineHeight;
    /**
     * With status "no card" this text is shown, the arrow is hidden and the SD card row loses its
     * click listener; any other status reverses all three.
     */
    public TextView noSdCardText;
    public ImageView sdCardArrow;
    public ConstraintLayout sdCardLayout;
    /**
     * These three come from the GetDeviceInfo reply and are passed to the doorbell info page as
     * extras; they stay null until that reply has been parsed.
     */
    public String softwareVersion;
    public String deviceModel;
    public String deviceSerialNum;
    /**
     * Set from GetSdCardStatus replies or onSdCardStatus; both strings go to the SD card page as
     * extras, and the status "no card" switches the row off.
     */
    public String sdCardSize;
    public String sdCardStatus;
    /**
     * Network type from the GetWifiSignalLevel reply; only "wireless" shows the signal icon and
     * the real SSID.
     */
    public String netType;
    /**
     * Raw address from the intent; onCreate resolves it to devDataId and onResume passes it to
     * bindDevice on each resume.
     */
    public String deviceInfoAddress;
    /**
     * The detection title and switch rows are shown only for device type 7, and each switch row
     * only when the session reports that capability for channel 0.
     */
    public TextView detectionTitleText;
    public ConstraintLayout informationSensorLayout;
    public CustomSwitch informationSensorSwitch;
    public ConstraintLayout pirAlarmLayout;
    public CustomSwitch pirAlarmSwitch;
    public ConstraintLayout perimeterLayout;
    public CustomSwitch perimeterSwitch;
    public ConstraintLayout tripwireLayout;
    public CustomSwitch tripwireSwitch;
    public ConstraintLayout powerModeLayout;
    /**
     * Shown when the session's debug mode type is 1; type 2 shows the diagnosis row instead.
     */
    public ConstraintLayout debugModeLayout;
    public CustomSwitch debugModeSwitch;
    public ConstraintLayout diagnosisModeLayout;
    public TextView diagnosisModeText;
    public TextView powerModeText;
    /**
     * Black text colour read once in initScreenMetrics and applied to the network panel's section
     * titles.
     */
    public int textColor;
    /**
     * Cancelled and cleared together by cancelRefreshTasks, which runs in onDestroy and whenever
     * upgrade progress reaches an end state or names another device.
     */
    public Timer refreshTimer;
    public TimerTask refreshTask;
    /**
     * Created in initDeviceType with an error listener that shows the error message as a toast.
     */
    public SdkTaskRunner sdkTaskRunner;

    /**
     * 消息类型
     */
    public final int msgRefreshDone = 0;
    public final int msgStepOne = 1;
    public final int msgStepTwo = 2;
    public final int msgStepThree = 3;
    public final int msgOffline = 5;
    public final int msgRefreshCloud = 11;
    /**
     * 0x1000 is 4096, the uiHandler case that toasts a query timeout and hides the loading view;
     * the handler switches on literal values rather than on these fields.
     */
    public final int msgQueryTimeout = 0x1000;
    /**
     * 0x0065 to 0x0068 equal 101 to 104, the cases that open the channel, alarm, record and disk
     * pages once consumePendingRequest returns true.
     */
    public final int msgDeviceChannel = 0x0065;
    public final int msgDeviceAlarm = 0x0066;
    public final int msgDeviceRecord = 0x0067;
    public final int msgDeviceDisk = 0x0068;
    public final int msgDeviceSettings = 0x0069;
    public final int msgP2pCommand = 0x0100;
    public final int msgP2pReply = 0x0101;
    public final int msgP2pReplyEx = 0x0102;
    public final int msgP2pNotify = 0x0103;
    public final int msgSecondary = 0x0107;
    /**
     * 0x0108 is 264, which redraws the update badge, and 0x0109 is 265, which applies a P2P access
     * query or edit result.
     */
    public final int msgDeviceRefresh = 0x0108;
    public final int msgP2pAccess = 0x0109;
    /**
     * 0x0200 to 0x0202 are 512 to 514: draw a QR bitmap from message.obj, report that the latest
     * version is installed, and open the upgrade prompt in mode 17.
     */
    public final int msgQrCode = 0x0200;
    public final int msgNetworkLatest = 0x0201;
    public final int msgUpgradeBegin = 0x0202;
    /**
     * 0x0205 is 517, the value deviceEventListener posts together with the encryption status
     * string.
     */
    public final int msgCloudUpgradeHint = 0x0205;

    /**
     * Filled in initScreenMetrics from the default display; columnWidth is a third of the width,
     * so a 1080 pixel wide screen gives QR images 360 pixels square.
     */
    public int screenWidth = 0;
    public int screenHeight = 0;
    public int columnWidth = 0;
    public int itemHeight = 0;
    /**
     * Container passed to the loading dialog and used to hold the network panel;
     * secondaryViewFactory is emptied when the install dialog in mode 18 is confirmed.
     */
    public BaseView viewFactory = null;
    public BaseView secondaryViewFactory = null;
    public TextView titleView = null;
    /**
     * Data id of the device named by the intent address, set by loadDeviceAddress; findDevice
     * hands it to DeviceManager on every lookup, so handlers act on whatever device that id maps
     * to when they run.
     */
    public String devDataId = "";
    public ListView basicInfoList = null;
    public ListView networkInfoList = null;
    public ListView pppoeInfoList = null;
    /**
     * Filled from binary replies in onConfigData: channelInfos for device type 6, networkConfig
     * and scheduleArray for type 8.
     */
    public DvrChannelInfo[] channelInfos = null;
    public NetworkConfig networkConfig = null;
    public ScheduleInfo[] scheduleArray = null;
    public InfoListAdapter basicAdapter = null;
    public InfoListAdapter networkAdapter = null;
    public InfoListAdapter pppoeAdapter = null;
    public ScrollView scrollView = null;
    public InfoListAdapter adapter = null;
    public TextView pageTitle = null;
    /**
     * Built from command 4103 text; for user type 1, updateChannelList fills each entry's name and
     * record type from the session.
     */
    public ArrayList<ChannelInfo> channelList = null;
    /**
     * Replaced by the parse of each command 4106 reply just before the alarm page is opened.
     */
    public AlarmStatus cloudInfo = new AlarmStatus();
    public AlarmConfig alarmInfo = null;
    /**
     * Set by command 4108; replies 4107 and 4116 merge into it by channel key and read its size,
     * so they expect a 4108 reply to have arrived first.
     */
    public ArrayList<ChannelDetectInfo> channelStatusList = null;
    public ImageView qrImageView = null;
    /**
     * Rebuilt from scratch by dispatchDeviceData for every data type 1795 entry.
     */
    public ArrayList<DiskStatus> diskInfoList = new ArrayList<>();
    public UserInfo[] userList = null;
    public NetPortInfo netPortInfo = null;
    /**
     * These three serve consumePendingRequest: the lock guards the list, and a reply counts as
     * expected only when the list's last element equals pendingRequestCode.
     */
    public ReentrantLock stateLock = new ReentrantLock();
    public List<Integer> pendingRequests = new ArrayList<>();
    public int pendingRequestCode = 0;
    public TextView upgradeHintView = null;
    public TextView upgradeVersionText = null;
    public ConstraintLayout upgradeProgressPanel = null;
    public ConstraintLayout installProgressPanel = null;
    public ProgressBar downloadProgressBar = null;
    public TextView downloadPercentText = null;
    public TextView downloadStatusText = null;
    public TextView upgradeButton = null;
    /**
     * Read from the "deviceUserType" extra with default 0; the value 1 makes channel replies take
     * names from the session and is passed on as "isAccountDevice".
     */
    public int deviceUserType = 0;
    public TextView shareStatusText = null;
    /**
     * Its checked state is sent as the tamperProtection value, and it is what a failed
     * SetAccessControlConfig reply inverts.
     */
    public CustomSwitch accessControlSwitch = null;
    public TextView encryptStatusText = null;
    public ConstraintLayout updateStatusLayout = null;
    public TextView updateStatusText = null;
    public TextView wifiNameText = null;
    public TextView wifiLevelView = null;
    public TextView updateBadgeText = null;
    public ImageView updateRedDot = null;
    /**
     * Last power mode string reported by the device, passed to the power setting page; empty until
     * onPowerConfig has run.
     */
    public String powerMode = "";
    /**
     * Both dialogs are created in onCreate, so the handler cases that use them rely on onCreate
     * having run.
     */
    public CloudUpgradeDialog cloudUpgradeHelper = null;
    public LoadingDialog loadingHelper = null;
    public RelativeLayout rootLayout = null;

    // 列表项点击处理
    public View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            final DeviceInfo2 device = findDeviceFor(DeviceInfoActivity.this, Boolean.FALSE);
            if (device != null && !device.isActive()) {
                ToastUtils.showResId(R.string.MediaPlayer_OffLine);
                return;
            }
            // Both base-info rows lead to the same method; openDeviceInfo chooses the doorbell
            // route for device type 13.
            if (id == R.id.cl_device_base_info || id == R.id.cl_device_base_info_doorbell) {
                openDeviceInfoPage(DeviceInfoActivity.this);
            } else if (id == R.id.cl_time_zone) {
                // Time zone, chime, wireless ringer and message rows pass devDataId so the target
                // page looks the device up itself.
                ARouter.getInstance().build("/device/DoorBellTimeZoneActivity")
                        .withString("strCurDevDataId", getDevDataId(DeviceInfoActivity.this))
                        .withBoolean("skipInterceptor", true).navigation();
            } else if (id == R.id.cl_chime) {
                ARouter.getInstance().build("/device/WiredChimeActivity")
                        .withString("strCurDevDataId", getDevDataId(DeviceInfoActivity.this))
                        .withBoolean("skipInterceptor", true).navigation();
            } else if (id == R.id.cl_wireless_ringer) {
                ARouter.getInstance().build("/device/WirelessChimeActivity")
                        .withString("strCurDevDataId", getDevDataId(DeviceInfoActivity.this))
                        .withBoolean("skipInterceptor", true).navigation();
            } else if (id == R.id.cl_message_reminder) {
                ARouter.getInstance().build("/device/LeaveWordAudioActivity")
                        .withString("strCurDevDataId", getDevDataId(DeviceInfoActivity.this))
                        .withBoolean("skipInterceptor", true).navigation();
            } else if (id == R.id.cl_device_channel_status) {
                openChannelPage(DeviceInfoActivity.this);
            } else if (id == R.id.cl_device_alarm_status) {
                openAlarmPage(DeviceInfoActivity.this);
            } else if (id == R.id.cl_device_record_status) {
                openRecordPage(DeviceInfoActivity.this);
            } else if (id == R.id.cl_device_net_status) {
                openNetPage(DeviceInfoActivity.this);
            } else if (id == R.id.cl_device_user_status) {
                openUserPage(DeviceInfoActivity.this);
            } else if (id == R.id.cl_device_disk_status) {
                openDiskPage(DeviceInfoActivity.this);
            } else if (id == R.id.cl_device_cloud_encrypt_status) {
                // The encryption page is keyed by the session's current address rather than by
                // devDataId.
                if (device == null) {
                    return;
                }
                String address = device.getSession().currentAddress;
                ARouter.getInstance().build("/device/CloudStorageEncryptActivity").withBoolean("skipInterceptor", true)
                        .withString("CloudVideoKEYADDRESS", address).navigation();
            } else if (id == R.id.cl_device_update_status) {
                // Sets the static flag before leaving for the upgrade screen; openCloudUpgrade
                // chooses between an H5 page and a native page.
                DeviceInfoActivity.cloudUpgradeFlag = true;
                DeviceInfoActivity.this.openCloudUpgrade();
            } else if (id == R.id.tv_device_share_status_status) {
                // Toggles the share text's selected state first and sends the new value with
                // setP2pAccess. The 8227 reply arrives as message 265, which hides the loading
                // view shown here and, when the device rejects the change, flips the state back
                // and toasts.
                if (device != null && device.getSession() != null) {
                    DeviceInfoActivity activity = DeviceInfoActivity.this;
                    activity.loadingHelper.show(getViewFactory(activity),
                            getScreenWidth(DeviceInfoActivity.this), GlobalUnit.loadingOffset, 0, 0);
                    getShareStatusText(DeviceInfoActivity.this)
                            .setSelected(!getShareStatusText(DeviceInfoActivity.this).isSelected());
                    // A session on an inactive device is not used, so in that case only the
                    // selected state changes.
                    ServerBase session = null;
                    if (device.isActive()) {
                        session = device.getSession();
                    }
                    if (session != null) {
                        session.setP2pAccess(getShareStatusText(DeviceInfoActivity.this).isSelected());
                    }
                }
            } else if (id == R.id.cl_device_sd_card) {
                // The SD card page gets the size and status strings from the latest
                // GetSdCardStatus or onSdCardStatus reply; the row carries this listener only
                // while a card is present.
                ARouter.getInstance().build("/device/DeviceSDCardActivity")
                        .withString("sdCardStatus", getSdCardStatus(DeviceInfoActivity.this))
                        .withString("sdCardSize", getSdCardSize(DeviceInfoActivity.this))
                        .withString("strCurDevDataId", getDevDataId(DeviceInfoActivity.this))
                        .withBoolean("skipInterceptor", true).navigation();
            } else if (id == R.id.sw_device_access_control_status) {
                if (device != null && device.getSession() != null) {
                    ServerBase session = null;
                    if (device.isActive()) {
                        session = device.getSession();
                    }
                    if (session != null) {
                        // Sends the switch's current state as text, so a checked switch gives
                        // <AccessControl><tamperProtection>true</tamperProtection></AccessControl>;
                        // the reply returns through onDoorbellResponse under the same command
                        // name.
                        session.sendRequest("SetAccessControlConfig", "SetAccessControlConfig", "<AccessControl><tamperProtection>"
                                + getAccessControlSwitch(DeviceInfoActivity.this).isChecked() + "</tamperProtection></AccessControl>", null);
                    }
                }
            } else if (id == R.id.cl_device_reset_pass_status) {
                // Both password rows open the same page and differ only in the mode value: the
                // find mode here, the modify mode in the next branch.
                if (device == null) {
                    return;
                }
                String address = device.getSession().currentAddress;
                ARouter.getInstance().build("/device/ModifyDevicePassActivity").withBoolean("skipInterceptor", true)
                        .withString("ModifyDevicePassActivityKeyAddress", address)
                        .withInt("ModifyDevicePassActivityKeyType", ModifyDevicePassActivity.Companion.getMODE_FIND())
                        .navigation();
            } else if (id == R.id.cl_device_modify_pass) {
                if (device == null) {
                    return;
                }
                String address = device.getSession().currentAddress;
                ARouter.getInstance().build("/device/ModifyDevicePassActivity").withBoolean("skipInterceptor", true)
                        .withString("ModifyDevicePassActivityKeyAddress", address)
                        .withInt("ModifyDevicePassActivityKeyType", ModifyDevicePassActivity.Companion.getMODE_MODIFY())
                        .navigation();
            } else if (id == R.id.sw_information_sensor) {
                // Each detection switch sends the state it shows at click time; the matching onSet
                // callback toasts the result and inverts the switch when the device reports
                // failure.
                if (device != null && device.getSession() != null) {
                    device.getSession().setMotionConfig(getInformationSensorSwitch(DeviceInfoActivity.this).isChecked());
                }
            } else if (id == R.id.sw_pir_alarm) {
                if (device != null && device.getSession() != null) {
                    device.getSession().setPirConfig(getPirAlarmSwitch(DeviceInfoActivity.this).isChecked());
                }
            } else if (id == R.id.sw_perimeter) {
                // While tripwire is checked, any tap on the perimeter switch waits for
                // confirmation. Cancel unchecks perimeter without sending anything; OK sends its
                // current state, and a success reply makes SetPEA re-read the tripwire config.
                if (getTripwireSwitch(DeviceInfoActivity.this).isChecked()) {
                    new TipDialogBuilder(DeviceInfoActivity.this)
                            .setTip(getResources().getString(R.string.Open_Switch_Tip,
                                    getResources().getString(R.string.PushConfigure_Message_PEA),
                                    getResources().getString(R.string.PushConfigure_Message_TRIPWIRE)))
                            .setCancelable(false)
                            .setRightButtonText(getResources().getString(R.string.Configure_Alarm_Trigger_OK))
                            .setLeftButtonText(getResources().getString(R.string.Free_Version_Alert_Cancel))
                            .setCallback(new TipDialogBuilder.Callback() {
                                @Override
                                public void onCancel() {
                                    getPerimeterSwitch(DeviceInfoActivity.this).setChecked(false);
                                }

                                @Override
                                public void onCommit() {
                                    if (device != null && device.getSession() != null) {
                                        device.getSession().setPerimeterConfig(getPerimeterSwitch(DeviceInfoActivity.this).isChecked());
                                    }
                                }
                            }).show();
                } else if (device != null && device.getSession() != null) {
                    device.getSession().setPerimeterConfig(getPerimeterSwitch(DeviceInfoActivity.this).isChecked());
                }
            } else if (id == R.id.sw_tripwire) {
                // Mirror of the perimeter case: with perimeter checked, tripwire waits for
                // confirmation, and success makes SetTripWire re-read the perimeter config.
                if (getPerimeterSwitch(DeviceInfoActivity.this).isChecked()) {
                    new TipDialogBuilder(DeviceInfoActivity.this)
                            .setTip(getResources().getString(R.string.Open_Switch_Tip,
                                    getResources().getString(R.string.PushConfigure_Message_TRIPWIRE),
                                    getResources().getString(R.string.PushConfigure_Message_PEA)))
                            .setCancelable(false)
                            .setRightButtonText(getResources().getString(R.string.Configure_Alarm_Trigger_OK))
                            .setLeftButtonText(getResources().getString(R.string.Free_Version_Alert_Cancel))
                            .setCallback(new TipDialogBuilder.Callback() {
                                @Override
                                public void onCancel() {
                                    getTripwireSwitch(DeviceInfoActivity.this).setChecked(false);
                                }

                                @Override
                                public void onCommit() {
                                    if (device != null && device.getSession() != null) {
                                        device.getSession().setTripwireConfig(getTripwireSwitch(DeviceInfoActivity.this).isChecked());
                                    }
                                }
                            }).show();
                } else if (device != null && device.getSession() != null) {
                    device.getSession().setTripwireConfig(getTripwireSwitch(DeviceInfoActivity.this).isChecked());
                }
            } else if (id == R.id.cl_power_mode) {
                // The power setting page gets the last reported mode and the device's server
                // address.
                ARouter.getInstance().build("/device/PowerSettingActivity")
                        .withString("powerMode", getPowerMode(DeviceInfoActivity.this))
                        .withString("devSN", device.getServerAddress()).withBoolean("skipInterceptor", true).navigation();
            } else if (id == R.id.sw_debug_mode) {
                // Confirmation is asked only when the switch now shows on; turning it off is sent
                // at once. The result comes back as XML response type 12291.
                if (getDebugModeSwitch(DeviceInfoActivity.this).isChecked()) {
                    new TipDialogBuilder(DeviceInfoActivity.this)
                            .setTip(getResources().getString(R.string.Information_Debug_Mode_Tip))
                            .setCancelable(false)
                            .setRightButtonText(getResources().getString(R.string.Configure_Alarm_Trigger_OK))
                            .setLeftButtonText(getResources().getString(R.string.Free_Version_Alert_Cancel))
                            .setCallback(new TipDialogBuilder.Callback() {
                                @Override
                                public void onCancel() {
                                    getDebugModeSwitch(DeviceInfoActivity.this).setChecked(false);
                                }

                                @Override
                                public void onCommit() {
                                    if (device != null && device.getSession() != null) {
                                        device.getSession().setDebugMode(getDebugModeSwitch(DeviceInfoActivity.this).isChecked(), 0);
                                    }
                                }
                            }).show();
                } else if (device != null && device.getSession() != null) {
                    device.getSession().setDebugMode(getDebugModeSwitch(DeviceInfoActivity.this).isChecked(), 0);
                }
            } else if (id == R.id.cl_diagnosis_mode) {
                // Opens the diagnosis page; its row is visible only for debug mode type 2.
                ARouter.getInstance().build("/device/DeviceDiagnosisModeActivity")
                        .withString("strCurDevDataId", getDevDataId(DeviceInfoActivity.this))
                        .withBoolean("skipInterceptor", true).navigation();
            }
        }
    };

    /**
     * Registered only through a WeakReference in requestData(517), so this field is what keeps the
     * listener reachable while the activity lives. Only the encryption callback does work: it
     * forwards the status string as message 517 so the view change runs on uiHandler.
     */
    public ServerBase.StatusCallback deviceEventListener = new ServerBase.StatusCallback() {
        @Override
        public void onEncryptStatus(int channel, String status) {
            Message message = DeviceInfoActivity.this.uiHandler.obtainMessage(517);
            message.obj = status;
            DeviceInfoActivity.this.uiHandler.sendMessage(message);
        }

        @Override
        public void onStateChanged(int channel, boolean state) {
        }

        @Override
        public void onCommandResult(int channel, boolean result, String cmd) {
        }
    };

    // 界面消息处理
    public Handler uiHandler = new WeakHandler(new WeakHandler.Callback() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                // Posted after a 4109 P2P status reply has been stored in DeviceManager.
                case 0:
                    if (isPendingRequest(DeviceInfoActivity.this)) {
                        openDeviceInfoPage(DeviceInfoActivity.this);
                    }
                    break;
                // Follows a network config reply: device type 8 builds the local network panel
                // from networkConfig, while types 10 and 11 open the shared info page.
                case 1:
                    if (isPendingRequest(DeviceInfoActivity.this)) {
                        DeviceInfo2 device = findDeviceFor(DeviceInfoActivity.this, Boolean.TRUE);
                        if (device.getDeviceType() == 8) {
                            DeviceInfoActivity.this.showNetworkInfo();
                        } else if (device.getDeviceType() == 10 || device.getDeviceType() == 11) {
                            openNetPage(DeviceInfoActivity.this);
                        }
                    }
                    break;
                case 2:
                    if (isPendingRequest(DeviceInfoActivity.this)) {
                        openUserPage(DeviceInfoActivity.this);
                    }
                    break;
                case 5: {
                    DeviceInfoActivity activity = DeviceInfoActivity.this;
                    showMessage(activity, activity.getResources().getString(R.string.No_Use_Device_Offline));
                    break;
                }
                case 11:
                    getCloudUpgradeHelper(DeviceInfoActivity.this).dismiss();
                    break;
                // The text starts as closed in gray; "notEncrypt" and "notEncrypted" keep that,
                // "encrypted" switches to opened in the stronger colour, and any other value also
                // keeps the closed look. The loading view shown by requestData(517) is hidden
                // here.
                case 517: {
                    String status = (String) message.obj;
                    Activity activity = DeviceInfoActivity.this;
                    String text = activity.getString(R.string.PushConfig_Closed);
                    Resources resources = DeviceInfoActivity.this.getResources();
                    int color = resources.getColor(R.color.common_text_gray);
                    Log.i("information-->", "cloudstorage encrypted:" + status);
                    switch (status) {
                        case "notEncrypt":
                        case "notEncrypted":
                            text = DeviceInfoActivity.this.getString(R.string.PushConfig_Closed);
                            color = DeviceInfoActivity.this.getResources().getColor(R.color.common_text_gray);
                            break;
                        case "encrypted":
                            text = DeviceInfoActivity.this.getString(R.string.PushConfig_Opened);
                            color = DeviceInfoActivity.this.getResources().getColor(R.color.password_level_stronger);
                            break;
                        default:
                            break;
                    }
                    if (getEncryptStatusText(DeviceInfoActivity.this) != null) {
                        getEncryptStatusText(DeviceInfoActivity.this).setText(text);
                        getEncryptStatusText(DeviceInfoActivity.this).setTextColor(color);
                    }
                    DeviceInfoActivity activity1 = DeviceInfoActivity.this;
                    activity1.loadingHelper.hide(getViewFactory(activity1));
                    break;
                }
                // Shows the timeout toast and hides the loading view without touching
                // pendingRequests.
                case 4096: {
                    DeviceInfoActivity activity = DeviceInfoActivity.this;
                    showMessage(activity, activity.getResources().getString(R.string.Query_Data_Timeout));
                    activity.loadingHelper.hide(getViewFactory(activity));
                    break;
                }
                case 264:
                    DeviceInfoActivity.this.refreshUpdateBadge();
                    break;
                // Hides loading and calls consumePendingRequest for its effect of popping a
                // matching entry and stopping the timeout check. A query result (8226) sets the
                // share state to what the device reports; a failed edit (8227) undoes the toggle
                // made in the click handler.
                case 265: {
                    DeviceInfoActivity activity = DeviceInfoActivity.this;
                    activity.loadingHelper.hide(getViewFactory(activity));
                    isPendingRequest(DeviceInfoActivity.this);
                    P2pAccessResult result = (P2pAccessResult) message.obj;
                    if (result != null) {
                        int command = result.command;
                        if (command == 8226) {
                            getShareStatusText(DeviceInfoActivity.this).setSelected(result.accessEnabled);
                        } else if (command == 8227 && !result.success) {
                            // 设置失败，恢复开关状态
                            getShareStatusText(DeviceInfoActivity.this)
                                    .setSelected(!getShareStatusText(DeviceInfoActivity.this).isSelected());
                            showMessage(activity, activity.getResources().getString(R.string.Information_Network_IPV6_Fail));
                        }
                    }
                    break;
                }
                case 101:
                    if (isPendingRequest(DeviceInfoActivity.this)) {
                        openChannelPage(DeviceInfoActivity.this);
                    }
                    break;
                case 102:
                    if (isPendingRequest(DeviceInfoActivity.this)) {
                        openAlarmPage(DeviceInfoActivity.this);
                    }
                    break;
                case 103:
                    if (isPendingRequest(DeviceInfoActivity.this)) {
                        openRecordPage(DeviceInfoActivity.this);
                    }
                    break;
                case 104:
                    if (isPendingRequest(DeviceInfoActivity.this)) {
                        openDiskPage(DeviceInfoActivity.this);
                    }
                    break;
                // Renders the string in message.obj as a QR bitmap columnWidth pixels on each
                // side; a null bitmap leaves the image unchanged.
                case 512: {
                    Bitmap bitmap = GlobalUnit.qrHelper.createQrBitmap((String) message.obj,
                            getColumnWidth(DeviceInfoActivity.this), getColumnWidth(DeviceInfoActivity.this), false, null);
                    if (bitmap != null) {
                        getQrImageView(DeviceInfoActivity.this).setImageBitmap(bitmap);
                    }
                    break;
                }
                // Reached when the device already runs the latest version: hides loading, toasts
                // it, and hides the upgrade hint if that view exists.
                case 513: {
                    DeviceInfoActivity activity = DeviceInfoActivity.this;
                    activity.loadingHelper.hide(getViewFactory(activity));
                    showMessage(activity, activity.getResources()
                            .getString(R.string.DeviceManager_Cloud_Upgrade_Already_Latest_Version));
                    if (getUpgradeHintView(DeviceInfoActivity.this) != null) {
                        getUpgradeHintView(DeviceInfoActivity.this).setVisibility(View.INVISIBLE);
                    }
                    break;
                }
                // Mode 17 is the upgrade prompt; onDialogShown and onDialogConfirm, set up in
                // onCreate, act on it.
                case 514: {
                    DeviceInfoActivity activity = DeviceInfoActivity.this;
                    activity.loadingHelper.hide(getViewFactory(activity));
                    if (getCloudUpgradeHelper(DeviceInfoActivity.this) != null) {
                        getCloudUpgradeHelper(DeviceInfoActivity.this).showUpgradeDialog(
                                DeviceInfoActivity.this.getResources().getString(R.string.DeviceManager_Cloud_Upgrade_Begin),
                                17);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    });

    public static TextView getNoSdCardText(DeviceInfoActivity activity) {
        return activity.noSdCardText;
    }

    public static ImageView getSdCardArrow(DeviceInfoActivity activity) {
        return activity.sdCardArrow;
    }

    public static ConstraintLayout getSdCardLayout(DeviceInfoActivity activity) {
        return activity.sdCardLayout;
    }

    public static View.OnClickListener getItemClickListener(DeviceInfoActivity activity) {
        return activity.itemClickListener;
    }

    public static TextView getMessageReminderText(DeviceInfoActivity activity) {
        return activity.messageReminderText;
    }

    public static BaseView getSecondaryViewFactory(DeviceInfoActivity activity) {
        return activity.secondaryViewFactory;
    }

    public static TextView getChimeText(DeviceInfoActivity activity) {
        return activity.chimeText;
    }

    public static TextView getTimeZoneText(DeviceInfoActivity activity) {
        return activity.timeZoneText;
    }

    /**
     * Receives each entry split out by the play listener; dispatchDeviceData acts only on data
     * type 1795.
     */
    public static void forwardDeviceData(DeviceInfoActivity activity, short dataType, byte[] data, int dataLen, int result) {
        activity.dispatchDeviceData(dataType, data, dataLen, result);
    }

    public static void openDeviceInfoPage(DeviceInfoActivity activity) {
        activity.openDeviceInfo();
    }

    public static void openChannelPage(DeviceInfoActivity activity) {
        activity.openChannelInfo();
    }

    public static void openAlarmPage(DeviceInfoActivity activity) {
        activity.openAlarmInfo();
    }

    public static void openRecordPage(DeviceInfoActivity activity) {
        activity.openRecordInfo();
    }

    public static void openNetPage(DeviceInfoActivity activity) {
        activity.openNetInfo();
    }

    public static void openUserPage(DeviceInfoActivity activity) {
        activity.openUserInfo();
    }

    public static void openDiskPage(DeviceInfoActivity activity) {
        activity.openDiskInfo();
    }

    public static DvrChannelInfo[] getChannelInfos(DeviceInfoActivity activity) {
        return activity.channelInfos;
    }

    /**
     * isPlay is passed straight to DeviceManager.findDeviceById together with devDataId.
     */
    public static DeviceInfo2 findDeviceFor(DeviceInfoActivity activity, Boolean isPlay) {
        return activity.findDevice(isPlay);
    }

    public static BaseView getViewFactory(DeviceInfoActivity activity) {
        return activity.viewFactory;
    }

    public static void showMessage(DeviceInfoActivity activity, String s) {
        activity.showToast(s);
    }

    public static DvrChannelInfo[] setChannelInfos(DeviceInfoActivity activity, DvrChannelInfo[] array) {
        activity.channelInfos = array;
        return array;
    }

    public static void refreshChannelList(DeviceInfoActivity activity) {
        activity.updateChannelList();
    }

    public static int getScreenWidth(DeviceInfoActivity activity) {
        return activity.screenWidth;
    }

    public static AlarmStatus setCloudInfo(DeviceInfoActivity activity, AlarmStatus cloudInfo) {
        activity.cloudInfo = cloudInfo;
        return cloudInfo;
    }

    public static TextView getShareStatusText(DeviceInfoActivity activity) {
        return activity.shareStatusText;
    }

    public static NetPortInfo getNetPortInfo(DeviceInfoActivity activity) {
        return activity.netPortInfo;
    }

    public static void handleItemClickFromAdapter(DeviceInfoActivity activity, View view, int position, InfoListAdapter listAdapter) {
        activity.handleItemClick(view, position, listAdapter);
    }

    public static NetPortInfo setNetPortInfo(DeviceInfoActivity activity, NetPortInfo netPortInfo) {
        activity.netPortInfo = netPortInfo;
        return netPortInfo;
    }

    public static CloudUpgradeDialog getCloudUpgradeHelper(DeviceInfoActivity activity) {
        return activity.cloudUpgradeHelper;
    }

    public static ArrayList getChannelStatusList(DeviceInfoActivity activity) {
        return activity.channelStatusList;
    }

    /**
     * Named as a check, but it removes the matched entry, so a second call for the same reply
     * returns false.
     */
    public static boolean isPendingRequest(DeviceInfoActivity activity) {
        return activity.consumePendingRequest();
    }

    public static ArrayList setChannelStatusList(DeviceInfoActivity activity, ArrayList channelStatusList) {
        activity.channelStatusList = channelStatusList;
        return channelStatusList;
    }

    public static int getColumnWidth(DeviceInfoActivity activity) {
        return activity.columnWidth;
    }

    public static String getDevDataId(DeviceInfoActivity activity) {
        return activity.devDataId;
    }

    public static ImageView getQrImageView(DeviceInfoActivity activity) {
        return activity.qrImageView;
    }

    /**
     * Goes through applyAccessControl, which moves the change onto the UI thread, so reply
     * callbacks can call it from any thread.
     */
    public static void setAccessControlState(DeviceInfoActivity activity, boolean checked) {
        activity.applyAccessControl(checked);
    }

    public static TextView getEncryptStatusText(DeviceInfoActivity activity) {
        return activity.encryptStatusText;
    }

    public static CustomSwitch getAccessControlSwitch(DeviceInfoActivity activity) {
        return activity.accessControlSwitch;
    }

    public static NetworkConfig setNetworkConfig(DeviceInfoActivity activity, NetworkConfig networkConfig) {
        activity.networkConfig = networkConfig;
        return networkConfig;
    }

    public static String getNetType(DeviceInfoActivity activity) {
        return activity.netType;
    }

    public static ScheduleInfo[] getScheduleArray(DeviceInfoActivity activity) {
        return activity.scheduleArray;
    }

    public static String setNetType(DeviceInfoActivity activity, String netType) {
        activity.netType = netType;
        return netType;
    }

    public static ScheduleInfo[] setScheduleArray(DeviceInfoActivity activity, ScheduleInfo[] scheduleArray) {
        activity.scheduleArray = scheduleArray;
        return scheduleArray;
    }

    public static void updateWifiLevel(DeviceInfoActivity activity, String netType, int wifiLevel) {
        activity.setWifiLevelIcon(netType, wifiLevel);
    }

    public static ArrayList setChannelList(DeviceInfoActivity activity, ArrayList channelList) {
        activity.channelList = channelList;
        return channelList;
    }

    public static void refreshWifiName(DeviceInfoActivity activity, String netType, String wifiName) {
        activity.setWifiName(netType, wifiName);
    }

    public static int getUserType(DeviceInfoActivity activity) {
        return activity.deviceUserType;
    }

    public static TextView getUpgradeHintView(DeviceInfoActivity activity) {
        return activity.upgradeHintView;
    }

    public static String setSoftwareVersion(DeviceInfoActivity activity, String softwareVersion) {
        activity.softwareVersion = softwareVersion;
        return softwareVersion;
    }

    public static String setDeviceModel(DeviceInfoActivity activity, String deviceModel) {
        activity.deviceModel = deviceModel;
        return deviceModel;
    }

    public static String setDeviceSerialNum(DeviceInfoActivity activity, String deviceSerialNum) {
        activity.deviceSerialNum = deviceSerialNum;
        return deviceSerialNum;
    }

    public static String getSdCardSize(DeviceInfoActivity activity) {
        return activity.sdCardSize;
    }

    public static String setSdCardSize(DeviceInfoActivity activity, String sdCardSize) {
        activity.sdCardSize = sdCardSize;
        return sdCardSize;
    }

    public static String getSdCardStatus(DeviceInfoActivity activity) {
        return activity.sdCardStatus;
    }

    public static String setSdCardStatus(DeviceInfoActivity activity, String sdCardStatus) {
        activity.sdCardStatus = sdCardStatus;
        return sdCardStatus;
    }

    public static void refreshSdCardView(DeviceInfoActivity activity, String status) {
        activity.updateSdCardView(status);
    }

    public static void handleSwitchResult(DeviceInfoActivity activity, boolean success, int code) {
        activity.showSwitchResult(success, code);
    }

    public static CustomSwitch getDebugModeSwitch(DeviceInfoActivity activity) {
        return activity.debugModeSwitch;
    }

    public static TextView getDiagnosisModeText(DeviceInfoActivity activity) {
        return activity.diagnosisModeText;
    }

    public static CustomSwitch getTripwireSwitch(DeviceInfoActivity activity) {
        return activity.tripwireSwitch;
    }

    public static TextView getUpgradeVersionText(DeviceInfoActivity activity) {
        return activity.upgradeVersionText;
    }

    public static CustomSwitch getPerimeterSwitch(DeviceInfoActivity activity) {
        return activity.perimeterSwitch;
    }

    public static CustomSwitch getPirAlarmSwitch(DeviceInfoActivity activity) {
        return activity.pirAlarmSwitch;
    }

    public static CustomSwitch getInformationSensorSwitch(DeviceInfoActivity activity) {
        return activity.informationSensorSwitch;
    }

    public static TextView getPowerModeText(DeviceInfoActivity activity) {
        return activity.powerModeText;
    }

    public static String getPowerMode(DeviceInfoActivity activity) {
        return activity.powerMode;
    }

    /**
     * Reached only from the UI-thread lambda in applyAccessControl.
     */
    private void setAccessControlChecked(boolean checked) {
        accessControlSwitch.setChecked(checked);
    }

    public static String setPowerMode(DeviceInfoActivity activity, String powerMode) {
        activity.powerMode = powerMode;
        return powerMode;
    }

    // 禁止解析外部实体
    private static void disableExternalEntities(SAXReader reader) {
        // Each reader made in the reply callbacks passes through here before it reads; if the
        // reader rejects a feature, the exception is printed and parsing continues with the
        // reader's defaults.
        try {
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (SAXException e) {
            e.printStackTrace();
        }
    }

    /**
     * Doorbell (type 13) queries sent on resume, each answered by command name in
     * onDoorbellResponse. The loading dialog shown first is dismissed when the GetDeviceInfo reply
     * is handled, and that request is sent last.
     */
    public final void requestSettings(DeviceInfo2 device) {
        showLoadingDialog();
        // Wired and combined chime types ask for the same wired config; a wireless-only chime
        // sends no query here.
        if (device.getSession().supportChime()) {
            if (device.getSession().getChimeType().equals("wiredChime")) {
                device.getSession().sendRequest("GetWiredChimeConfig", "GetWiredChimeConfig", "", null);
            }
            if (device.getSession().getChimeType().equals("wiredAndwireless")) {
                device.getSession().sendRequest("GetWiredChimeConfig", "GetWiredChimeConfig", "", null);
            }
        }
        if (device.getSession().supportLeaveWord()) {
            device.getSession().sendRequest("GetLeaveWordAudioConfig", "GetLeaveWordAudioConfig", "", null);
        }
        device.getSession().sendRequest("GetDateAndTime", "GetDateAndTime", "", null);
        device.getSession().sendRequest("GetAccessControlConfig", "GetAccessControlConfig", "", null);
        device.getSession().sendRequest("GetWifiSignalLevel", "GetWifiSignalLevel", "", null);
        device.getSession().sendRequest("GetWifiInfoConfig", "GetWifiInfoConfig", "", null);
        device.getSession().sendRequest("GetSdCardStatus", "GetSdCardStatus", "", null);
        device.getSession().sendRequest("GetDeviceInfo", "GetDeviceInfo", "", null);
    }

    /**
     * Type 7 queries: motion config is requested whenever a session exists, the others only when
     * the session reports the capability for channel 0, and perimeter support gates both the
     * tripwire and perimeter queries. Replies come back through the matching on...Config callbacks
     * installed in bindDevice.
     */
    public final void refreshDeviceStatus(DeviceInfo2 device) {
        ServerBase session = device.getSession();
        if (session == null) {
            return;
        }

        session.requestMotionConfig();
        if (session.supportSdCard()) {
            session.requestSdCardStatus();
        }
        if (session.isPirSupported(0)) {
            session.requestPirConfig();
        }
        if (session.supportPowerMode()) {
            session.requestPowerConfig();
        }
        if (session.isPerimeterSupported(0)) {
            session.requestTripwireConfig();
            session.requestPerimeterConfig();
        }
    }

    /**
     * Runs on every resume to install fresh callbacks. notifyEnabled is cleared before the swap
     * and set again once both listeners are in place; a null address, an unknown device or a
     * missing session returns before anything changes.
     */
    public void bindDevice(String address) {
        if (address == null) {
            return;
        }

        DeviceInfo2 device = findDeviceByAddress(address, Boolean.FALSE);
        if (device == null || device.getSession() == null) {
            return;
        }

        device.getSession().notifyEnabled = false;

        // Callbacks that touch views switch to the UI thread with ThreadUtils.runOnUiThread or
        // uiHandler.post, while onConfigData parses where it is called and reports through
        // uiHandler messages.
        device.getSession().setNotifyCallback(new NotifyCallback() {

            // After a failed PIR change the switch is flipped back, since the tap left it showing
            // the requested state.
            private void SetAlarmMotionEnable(boolean result, int code) {
                handleSwitchResult(DeviceInfoActivity.this, result, code);
                if (!result) {
                    getPirAlarmSwitch(DeviceInfoActivity.this).setChecked(!getPirAlarmSwitch(DeviceInfoActivity.this).isChecked());
                }
            }

            // A successful tripwire change re-reads the perimeter config, whose reply sets the
            // perimeter switch through onPerimeterConfig.
            private void SetTripWire(boolean result, int code) {
                handleSwitchResult(DeviceInfoActivity.this, result, code);
                if (!result) {
                    getTripwireSwitch(DeviceInfoActivity.this).setChecked(!getTripwireSwitch(DeviceInfoActivity.this).isChecked());
                } else {
                    DeviceInfo2 device = findDeviceFor(DeviceInfoActivity.this, Boolean.FALSE);
                    if (device != null && device.getSession() != null) {
                        device.getSession().requestPerimeterConfig();
                    }
                }
            }

            private void updateTripwireSwitch(boolean checked) {
                getTripwireSwitch(DeviceInfoActivity.this).setChecked(checked);
            }

            // Shows the cached option's display name and caches a new option that pairs the zone
            // id from the reply with that name.
            private void updateTimeZone(TimeZoneOption timeZone, String timeZoneName) {
                getTimeZoneText(DeviceInfoActivity.this).setText(timeZone.getDisplayName());
                DoorbellConfigCache.INSTANCE.setTimeZone(new TimeZoneOption(timeZoneName, timeZone.getDisplayName()));
            }

            // Caches a copy of the matched chime option alongside updating the label.
            private void updateChime(ChimeOption chime) {
                getChimeText(DeviceInfoActivity.this).setText(chime.getName());
                DoorbellConfigCache.INSTANCE.setChime(new ChimeOption(chime.getValue(), chime.getName()));
            }

            private void updateTextChime(AudioOption audio) {
                getMessageReminderText(DeviceInfoActivity.this).setText(audio.getName());
                DoorbellConfigCache.INSTANCE.setAudio(new AudioOption(audio.getId(), audio.getName()));
            }

            // Reads content/debugModeSwitch: "on" checks the switch and marks diagnosis opened,
            // any other value does the opposite. A missing element throws inside the try and
            // leaves both views unchanged.
            private void updateSwitchStatus(SAXReader saxReader, String sResponse) {
                try {
                    if (saxReader.read(new StringReader(sResponse)).getRootElement().element("content")
                            .element("debugModeSwitch").getStringValue().equals("on")) {
                        getDebugModeSwitch(DeviceInfoActivity.this).setChecked(true);
                        getDiagnosisModeText(DeviceInfoActivity.this)
                                .setText(DeviceInfoActivity.this.getString(R.string.PushConfig_Opened));
                    } else {
                        getDebugModeSwitch(DeviceInfoActivity.this).setChecked(false);
                        getDiagnosisModeText(DeviceInfoActivity.this)
                                .setText(DeviceInfoActivity.this.getString(R.string.PushConfig_Closed));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A "success" status only toasts; otherwise the errorCode text goes to
            // showSwitchResult and the debug switch is inverted back. A non-numeric errorCode
            // throws before the switch is restored.
            private void updateDebugModeResult(SAXReader saxReader, String sResponse) {
                try {
                    Element rootElement = saxReader.read(new StringReader(sResponse)).getRootElement();
                    if (rootElement.element("status").getStringValue().equals("success")) {
                        DeviceInfoActivity activity = DeviceInfoActivity.this;
                        showMessage(activity, activity.getResources().getString(R.string.Share_Exit_Success));
                    } else {
                        String code = rootElement.element("errorCode").getStringValue();
                        if (code != null) {
                            handleSwitchResult(DeviceInfoActivity.this, false, Integer.parseInt(code));
                        }
                        getDebugModeSwitch(DeviceInfoActivity.this)
                                .setChecked(!getDebugModeSwitch(DeviceInfoActivity.this).isChecked());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            private void updateSensorSwitch(boolean checked) {
                getInformationSensorSwitch(DeviceInfoActivity.this).setChecked(checked);
            }

            private void updatePerimeterSwitch(boolean checked) {
                getPerimeterSwitch(DeviceInfoActivity.this).setChecked(checked);
            }

            private void updatePirSwitch(boolean checked) {
                getPirAlarmSwitch(DeviceInfoActivity.this).setChecked(checked);
            }

            // Maps the three known mode strings to labels; an unknown string leaves the label as
            // it was but is still stored as powerMode.
            private void refreshPowerMode(String mode) {
                if ("fullPowerMode".equals(mode)) {
                    getPowerModeText(DeviceInfoActivity.this).setText(R.string.Information_Full_PowerMode);
                } else if ("lowPowerMode".equals(mode)) {
                    getPowerModeText(DeviceInfoActivity.this).setText(R.string.Information_Low_PowerMode);
                } else if ("manualSleepMode".equals(mode)) {
                    getPowerModeText(DeviceInfoActivity.this).setText(R.string.Information_Stop_PowerMode);
                }
                setPowerMode(DeviceInfoActivity.this, mode);
            }

            // Same row logic as updateSdCardView, but it also stores size and status for the SD
            // card page; totalSize arrives as a long and is kept as its decimal text, e.g. 32000
            // becomes "32000".
            private void updateSdCardStatus(String sdCardTotalSize, String status) {
                setSdCardSize(DeviceInfoActivity.this, sdCardTotalSize);
                setSdCardStatus(DeviceInfoActivity.this, status);
                if ("no card".equals(getSdCardStatus(DeviceInfoActivity.this))) {
                    getNoSdCardText(DeviceInfoActivity.this).setVisibility(View.VISIBLE);
                    getNoSdCardText(DeviceInfoActivity.this)
                            .setText(DeviceInfoActivity.this.getResources().getString(R.string.TF_Format_Card_Status_NoCard));
                    getSdCardArrow(DeviceInfoActivity.this).setVisibility(View.GONE);
                    getSdCardLayout(DeviceInfoActivity.this).setOnClickListener(null);
                } else {
                    getNoSdCardText(DeviceInfoActivity.this).setVisibility(View.GONE);
                    getSdCardArrow(DeviceInfoActivity.this).setVisibility(View.VISIBLE);
                    getSdCardLayout(DeviceInfoActivity.this)
                            .setOnClickListener(getItemClickListener(DeviceInfoActivity.this));
                }
            }

            // Motion result: toast, and invert the sensor switch on failure.
            private void SetZoneSensor(boolean result, int code) {
                handleSwitchResult(DeviceInfoActivity.this, result, code);
                if (!result) {
                    getInformationSensorSwitch(DeviceInfoActivity.this)
                            .setChecked(!getInformationSensorSwitch(DeviceInfoActivity.this).isChecked());
                }
            }

            // A successful perimeter change re-reads the tripwire config, so the tripwire switch
            // is refreshed from the device.
            private void SetPEA(boolean result, int code) {
                handleSwitchResult(DeviceInfoActivity.this, result, code);
                if (!result) {
                    getPerimeterSwitch(DeviceInfoActivity.this).setChecked(!getPerimeterSwitch(DeviceInfoActivity.this).isChecked());
                } else {
                    DeviceInfo2 device = findDeviceFor(DeviceInfoActivity.this, Boolean.FALSE);
                    if (device != null && device.getSession() != null) {
                        device.getSession().requestTripwireConfig();
                    }
                }
            }

            // These callbacks only carry the value to the UI thread; the helper methods above do
            // the view work.
            @Override
            public void onPerimeterConfig(boolean value) {
                ThreadUtils.runOnUiThread(() -> updatePerimeterSwitch(value));
            }

            // Decodes config replies where it is called, by device type first and command second;
            // results go into fields and a handler message tells the UI which page to open or
            // refresh. A missing device drops the reply.
            @Override
            public void onConfigData(int command, byte[] data, int dataLen) {
                DeviceInfo2 device = findDeviceFor(DeviceInfoActivity.this, Boolean.TRUE);
                if (device == null) {
                    return;
                }
                int deviceType = device.getDeviceType();
                int i = 0;
                if (deviceType == 6) {
                    // For type 6, command 393223 only posts message 1, and 393219 carries a
                    // channel table.
                    if (command == 393223) {
                        DeviceInfoActivity.this.uiHandler.sendEmptyMessage(1);
                    } else if (command == 393219) {
                        // The first four bytes hold the record count; each record takes
                        // DvrChannelInfo.size() + 4 bytes and is parsed from its first byte,
                        // starting at offset 4. If size() were 60, three records would need 3 * 64
                        // + 4 = 196 bytes.
                        int count = PacketUtil.readInt(data, 0);
                        int stride = DvrChannelInfo.size() + 4;
                        // Negative counts and tables longer than the data are dropped; the long
                        // multiply keeps a huge count from wrapping into a small int that would
                        // pass the check.
                        if (count < 0 || (long) count * stride + 4 > data.length) {
                            return;
                        }
                        // An exception part way through leaves the remaining slots null and skips
                        // message 2.
                        setChannelInfos(DeviceInfoActivity.this, new DvrChannelInfo[count]);
                        try {
                            for (; i < count; i++) {
                                getChannelInfos(DeviceInfoActivity.this)[i] = DvrChannelInfo.parse(data, i * stride + 4);
                            }
                            DeviceInfoActivity.this.uiHandler.sendEmptyMessage(2);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (device.getDeviceType() == 8) {
                    // Command 113 fills networkConfig, then message 1 builds the network panel
                    // from it.
                    if (command == 113) {
                        try {
                            setNetworkConfig(DeviceInfoActivity.this, NetworkConfig.parse(data, 0));
                            DeviceInfoActivity.this.uiHandler.sendEmptyMessage(1);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else if (command == 114) {
                        // Schedule records are fixed-size and packed back to back; integer
                        // division drops a partial tail, so 100 bytes with 32-byte records give 3
                        // records and leave 4 bytes unread.
                        int count = dataLen / ScheduleInfo.size();
                        setScheduleArray(DeviceInfoActivity.this, new ScheduleInfo[count]);
                        int offset = 0;
                        try {
                            for (; i < count; i++) {
                                getScheduleArray(DeviceInfoActivity.this)[i] = ScheduleInfo.parse(data, offset);
                                offset += ScheduleInfo.size();
                            }
                            DeviceInfoActivity.this.uiHandler.sendEmptyMessage(2);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (device.getDeviceType() == 10 || device.getDeviceType() == 11) {
                    // For types 10 and 11 each payload is UTF-8 text handed to a model parser.
                    if (command == 4103) {
                        try {
                            setChannelList(DeviceInfoActivity.this, ChannelInfo.parseList(new String(data, "UTF-8")));
                            // For user type 1, names and record types are filled from the session
                            // before the channel page opens.
                            if (1 == getUserType(DeviceInfoActivity.this)) {
                                refreshChannelList(DeviceInfoActivity.this);
                            }
                            DeviceInfoActivity.this.uiHandler.sendEmptyMessage(101);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    } else if (command == 4106) {
                        try {
                            setCloudInfo(DeviceInfoActivity.this, AlarmStatus.parse(new String(data, "UTF-8")));
                            DeviceInfoActivity.this.uiHandler.sendEmptyMessage(102);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    } else if (command == 4104) {
                        DeviceInfoActivity.this.uiHandler.sendEmptyMessage(103);
                    } else if (command == 4134) {
                        // Command 4134 stores port info; the timing only feeds the log line.
                        try {
                            long startTime = System.currentTimeMillis();
                            setNetPortInfo(DeviceInfoActivity.this, NetPortInfo.parse(new String(data, "UTF-8")));
                            AppLog.i("DeviceInfoActivity",
                                    "----2------INFO_QUERY_NET_STATUS-----------time1 - time = "
                                    + (System.currentTimeMillis() - startTime));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    } else if (command == 4115) {
                        // Copies three port values into the object stored by 4134, so this branch
                        // expects a 4134 reply to have set netPortInfo first.
                        try {
                            long startTime = System.currentTimeMillis();
                            NetPortInfo portInfo = NetPortInfo.parse(new String(data, "UTF-8"));
                            AppLog.i("DeviceInfoActivity",
                                    "----1------CONFIG_QUERY_NETPORT------------time1 - time = "
                                    + (System.currentTimeMillis() - startTime));
                            getNetPortInfo(DeviceInfoActivity.this).httpPort = portInfo.httpPort;
                            getNetPortInfo(DeviceInfoActivity.this).serverPort = portInfo.serverPort;
                            getNetPortInfo(DeviceInfoActivity.this).extraPort = portInfo.extraPort;
                            DeviceInfoActivity.this.uiHandler.sendEmptyMessage(1);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    } else if (command == 4108) {
                        // Sets the list that 4107 and 4116 replies later update in place.
                        try {
                            setChannelStatusList(DeviceInfoActivity.this, ChannelDetectInfo.parseList(new String(data, "UTF-8")));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    } else if (command == 4107) {
                        try {
                            // Copies five state fields from each update into the stored entry with
                            // the same channel key; stored entries without a match keep their
                            // values. Every stored entry is compared with every update.
                            ArrayList<ChannelDetectInfo> list = ChannelDetectInfo.parseStateList(new String(data, "UTF-8"));
                            int size = getChannelStatusList(DeviceInfoActivity.this).size();
                            int newSize = list.size();
                            for (int j = 0; j < size; j++) {
                                ChannelDetectInfo current = (ChannelDetectInfo) getChannelStatusList(DeviceInfoActivity.this).get(j);
                                for (int k = 0; k < newSize; k++) {
                                    ChannelDetectInfo update = list.get(k);
                                    if (current.channelKey.isSameAs(update.channelKey)) {
                                        current.motionState = update.motionState;
                                        current.detectState = update.detectState;
                                        current.sensorState = update.sensorState;
                                        current.lossState = update.lossState;
                                        current.recordState = update.recordState;
                                        getChannelStatusList(DeviceInfoActivity.this).set(j, current);
                                    }
                                }
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        // Here message 104 is sent only when the stored list is empty.
                        if (getChannelStatusList(DeviceInfoActivity.this).size() == 0) {
                            DeviceInfoActivity.this.uiHandler.sendEmptyMessage(104);
                        }
                    } else if (command == 4116) {
                        try {
                            // Each reply carries one channel's disk state and bumps that entry's
                            // responseCount; total sums the counts over the list after this reply.
                            // With four channels each answered once, total reaches 4 and message
                            // 104 opens the disk page; a channel answering twice counts twice.
                            ChannelDetectInfo update = ChannelDetectInfo.parseSingle(new String(data, "UTF-8"));
                            int size = getChannelStatusList(DeviceInfoActivity.this).size();
                            int total = 0;
                            for (; i < size; i++) {
                                ChannelDetectInfo current = (ChannelDetectInfo) getChannelStatusList(DeviceInfoActivity.this).get(i);
                                if (update.channelKey.isSameAs(current.channelKey)) {
                                    current.diskState = update.diskState;
                                    current.responseCount++;
                                    getChannelStatusList(DeviceInfoActivity.this).set(i, current);
                                }
                                total += current.responseCount;
                            }
                            if (total == getChannelStatusList(DeviceInfoActivity.this).size()) {
                                DeviceInfoActivity.this.uiHandler.sendEmptyMessage(104);
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    } else if (command == 4109) {
                        try {
                            // A parsed status updates DeviceManager under devDataId; message 0 is
                            // sent whether or not parsing yielded a status.
                            DeviceStatusEvent status = DeviceStatusEvent.parse(new String(data, "UTF-8"));
                            if (status != null) {
                                DeviceManager.INSTANCE.updateP2pStatus(getDevDataId(DeviceInfoActivity.this), status);
                            }
                            DeviceInfoActivity.this.uiHandler.sendEmptyMessage(0);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    } else if (command == 8226) {
                        // snAccess is read only when the reply reports success, and only the exact
                        // text "true" enables access; the result goes to message 265.
                        P2pAccessResult result = new P2pAccessResult();
                        result.command = command;
                        try {
                            String response = new String(data, "UTF-8");
                            Log.i("P2P_ACCESS", "CONFIG_QUERY_P2P_ACCESS:" + response);
                            // The assignment inside the condition stores success and tests it in
                            // one step.
                            if (result.success = ResponseXmlUtil.isSuccess(response)) {
                                String access = ResponseXmlUtil.getValue(response, "snAccess");
                                if (!TextUtils.isEmpty(access) && "true".equals(access)) {
                                    result.accessEnabled = true;
                                }
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        Message message = DeviceInfoActivity.this.uiHandler.obtainMessage(265);
                        message.obj = result;
                        DeviceInfoActivity.this.uiHandler.sendMessage(message);
                    } else if (command == 8227) {
                        // Edit replies carry only success or failure; message 265 uses it to
                        // decide whether to undo the toggle.
                        P2pAccessResult result = new P2pAccessResult();
                        result.command = command;
                        try {
                            String response = new String(data, "UTF-8");
                            Log.i("P2P_ACCESS", "CONFIG_EDIT_P2P_ACCESS:" + response);
                            result.success = ResponseXmlUtil.isSuccess(response);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        Message message = DeviceInfoActivity.this.uiHandler.obtainMessage(265);
                        message.obj = result;
                        DeviceInfoActivity.this.uiHandler.sendMessage(message);
                    }
                }
            }

            @Override
            public void onSdCardStatus(String status, long totalSize) {
                // The size is turned into text here so updateSdCardStatus stores the same kind of
                // string the XML path does.
                ThreadUtils.runOnUiThread(() -> updateSdCardStatus(String.valueOf(totalSize), status));
            }

            @Override
            public void onSetMotion(boolean result, int code) {
                ThreadUtils.runOnUiThread(() -> SetZoneSensor(result, code));
            }

            @Override
            public void onSetPir(boolean result, int code) {
                ThreadUtils.runOnUiThread(() -> SetAlarmMotionEnable(result, code));
            }

            @Override
            public void onPirConfig(boolean value) {
                ThreadUtils.runOnUiThread(() -> updatePirSwitch(value));
            }

            @Override
            public void onSetPerimeter(boolean result, int code) {
                ThreadUtils.runOnUiThread(() -> SetPEA(result, code));
            }

            @Override
            public void onTripwireConfig(boolean value) {
                ThreadUtils.runOnUiThread(() -> updateTripwireSwitch(value));
            }

            @Override
            public void onSetTripwire(boolean result, int code) {
                ThreadUtils.runOnUiThread(() -> SetTripWire(result, code));
            }

            // Handles doorbell replies by command name with a fresh reader per call; each parsing
            // branch sits in its own try, so a missing element or malformed XML is printed and
            // that reply leaves the views untouched.
            @Override
            public void onDoorbellResponse(String sCmd, int iResult, String sResponse) {
                AppLog.i("doorbelltest", "cmd = " + sCmd + " ;;; errCode = " + iResult);
                SAXReader saxReader = new SAXReader();
                saxReader.setEncoding("UTF-8");
                disableExternalEntities(saxReader);
                String value = "";
                switch (sCmd) {
                    // Prefers time/timezoneInfo/timeZone and falls back to time/timeZone; the
                    // value is matched against zone ids in the cached list and only the first
                    // match updates the view.
                    case "GetDateAndTime":
                        try {
                            Element rootElement = saxReader.read(new StringReader(sResponse)).getRootElement();
                            if (rootElement.element("time").element("timezoneInfo") != null
                                    && rootElement.element("time").element("timezoneInfo").element("timeZone") != null) {
                                value = rootElement.element("time").element("timezoneInfo").element("timeZone")
                                        .getStringValue();
                            } else if (rootElement.element("time").element("timeZone") != null) {
                                value = rootElement.element("time").element("timeZone").getStringValue();
                            }
                            Log.d("timezone", "timeZoneName = " + value);
                            for (TimeZoneOption option : DoorbellConfigCache.INSTANCE.getTimeZoneList()) {
                                if (option.getZoneId().equals(value)) {
                                    // Copied to an effectively final local so the lambda can
                                    // capture it.
                                    String finalValue = value;
                                    ThreadUtils.runOnUiThread(() -> updateTimeZone(option, finalValue));
                                    break;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    // Tamper protection is on only for the exact text "true"; the cache is updated
                    // here and the switch later on the UI thread through applyAccessControl.
                    case "GetAccessControlConfig":
                        try {
                            final String tamper = saxReader.read(new StringReader(sResponse)).getRootElement()
                                    .element("AccessControl").element("tamperProtection").getStringValue();
                            DoorbellConfigCache.INSTANCE.getStatus().setTamperProtection("true".equals(tamper));
                            DeviceInfoActivity.this.uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    setAccessControlState(DeviceInfoActivity.this, "true".equals(tamper));
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    // Matches chimeType against the cached chime values; an unmatched value leaves
                    // the label unchanged.
                    case "GetWiredChimeConfig":
                        try {
                            String chimeValue = saxReader.read(new StringReader(sResponse)).getRootElement()
                                    .element("wiredChime").element("chimeType").getStringValue();
                            Log.d("chime", "chimeValue = " + chimeValue);
                            for (ChimeOption chime : DoorbellConfigCache.INSTANCE.getChimeList()) {
                                if (chime.getValue().equals(chimeValue)) {
                                    ThreadUtils.runOnUiThread(() -> updateChime(chime));
                                    break;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    // The SSID is cached and passed to setWifiName, which shows it only when
                    // netType is "wireless"; netType comes from a separate GetWifiSignalLevel
                    // reply.
                    case "GetWifiInfoConfig":
                        try {
                            final String ssid = saxReader.read(new StringReader(sResponse)).getRootElement()
                                    .element("wireless").element("ssid").getStringValue();
                            DoorbellConfigCache.INSTANCE.getStatus().setSsid(ssid);
                            DeviceInfoActivity.this.uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    DeviceInfoActivity activity = DeviceInfoActivity.this;
                                    refreshWifiName(activity, getNetType(activity), ssid);
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    // audioID is read first, then the audio list is rebuilt from DOM nodes under
                    // the first audioList element. A missing list or an empty first node ends the
                    // call early and leaves the cached list as it was.
                    case "GetLeaveWordAudioConfig":
                        try {
                            int audioId = Integer.parseInt(saxReader.read(new StringReader(sResponse)).getRootElement()
                                    .element("leaveWordAudio").element("audioID").getStringValue());
                            NodeList audioList = ServerMessage.getNodeList(sResponse, "audioList");
                            if (audioList == null) {
                                return;
                            }
                            Node audio = audioList.item(0);
                            if (!audio.hasChildNodes()) {
                                return;
                            }
                            NodeList item = audio.getChildNodes();
                            // The cached list is cleared and refilled in reply order; each option
                            // is added before its fields are set, so an item lacking audioID or
                            // audioName keeps that field's default.
                            DoorbellConfigCache.INSTANCE.getAudioList().clear();
                            for (int i = 0; i < item.getLength(); i++) {
                                if (item.item(i).getNodeName().equals("item")) {
                                    AudioOption option = new AudioOption();
                                    org.w3c.dom.Element itemElement = (org.w3c.dom.Element) item.item(i);
                                    DoorbellConfigCache.INSTANCE.getAudioList().add(option);
                                    for (int j = 0; j < itemElement.getChildNodes().getLength(); j++) {
                                        if (itemElement.getChildNodes().item(j) != null
                                                && itemElement.getChildNodes().item(j).getNodeName().equals("audioID")) {
                                            option.setId(Integer.parseInt(itemElement.getChildNodes().item(j).getFirstChild()
                                                    .getNodeValue()));
                                        }
                                        if (itemElement.getChildNodes().item(j) != null && itemElement.getChildNodes()
                                                .item(j).getNodeName().equals("audioName")) {
                                            option.setName(itemElement.getChildNodes().item(j).getFirstChild().getNodeValue());
                                        }
                                    }
                                }
                            }
                            // The selected id picks the label; only the first option with that id
                            // is shown.
                            for (AudioOption option : DoorbellConfigCache.INSTANCE.getAudioList()) {
                                if (option.getId() == audioId) {
                                    ThreadUtils.runOnUiThread(() -> updateTextChime(option));
                                    break;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case "SetAccessControlConfig":
                        // A result of 200 caches the switch's current state. Any other result
                        // caches the opposite state, flips the switch back and toasts the
                        // unsupported message.
                        if (iResult == 200) {
                            DoorbellConfigCache.INSTANCE.getStatus()
                                    .setTamperProtection(getAccessControlSwitch(DeviceInfoActivity.this).isChecked());
                            break;
                        }
                        DoorbellConfigCache.INSTANCE.getStatus()
                                .setTamperProtection(!getAccessControlSwitch(DeviceInfoActivity.this).isChecked());
                        setAccessControlState(DeviceInfoActivity.this, !getAccessControlSwitch(DeviceInfoActivity.this).isChecked());
                        ToastUtils.showResId(R.string.ErrorCode_API_UnSupported);
                        break;
                    // DeviceNo is preferred, with sn as the fallback for the serial. The loading
                    // dialog from requestSettings is dismissed after this branch whether parsing
                    // worked or not.
                    case "GetDeviceInfo":
                        try {
                            Element rootElement = saxReader.read(new StringReader(sResponse)).getRootElement();
                            setSoftwareVersion(DeviceInfoActivity.this,
                                    rootElement.element("deviceInfo").element("softwareVersion").getStringValue());
                            setDeviceModel(DeviceInfoActivity.this,
                                    rootElement.element("deviceInfo").element("model").getStringValue());
                            if (rootElement.element("deviceInfo").element("DeviceNo") != null) {
                                setDeviceSerialNum(DeviceInfoActivity.this,
                                        rootElement.element("deviceInfo").element("DeviceNo").getStringValue());
                            } else {
                                setDeviceSerialNum(DeviceInfoActivity.this,
                                        rootElement.element("deviceInfo").element("sn").getStringValue());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        DeviceInfoActivity.this.uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                DeviceInfoActivity.this.dismissLoadingDialog();
                            }
                        });
                        break;
                    // Both values are stored for the SD card page and the cache, then the row is
                    // updated on the UI thread.
                    case "GetSdCardStatus":
                        try {
                            Element rootElement = saxReader.read(new StringReader(sResponse)).getRootElement();
                            setSdCardSize(DeviceInfoActivity.this,
                                    rootElement.element("sdCardInfo").element("totalSize").getStringValue());
                            setSdCardStatus(DeviceInfoActivity.this,
                                    rootElement.element("sdCardInfo").element("status").getStringValue());
                            DoorbellConfigCache.INSTANCE.getStatus().setSdCardStatus(getSdCardStatus(DeviceInfoActivity.this));
                            DeviceInfoActivity.this.uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    DeviceInfoActivity activity = DeviceInfoActivity.this;
                                    refreshSdCardView(activity, getSdCardStatus(activity));
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    // The level is parsed before netType is read, so a bad level skips both; on
                    // any failure the cached net type is set to "".
                    case "GetWifiSignalLevel":
                        try {
                            Element rootElement = saxReader.read(new StringReader(sResponse)).getRootElement();
                            final int level = Integer.parseInt(rootElement.element("signalLevel").element("value")
                                    .getStringValue());
                            setNetType(DeviceInfoActivity.this,
                                    rootElement.element("signalLevel").element("netType").getStringValue());
                            DoorbellConfigCache cache = DoorbellConfigCache.INSTANCE;
                            cache.getStatus().setSignalLevel(level);
                            cache.getStatus().setNetType(getNetType(DeviceInfoActivity.this));
                            DeviceInfoActivity.this.uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    DeviceInfoActivity activity = DeviceInfoActivity.this;
                                    updateWifiLevel(activity, getNetType(activity), level);
                                }
                            });
                        } catch (Exception e) {
                            DoorbellConfigCache.INSTANCE.getStatus().setNetType("");
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onMotionConfig(boolean value) {
                ThreadUtils.runOnUiThread(() -> updateSensorSwitch(value));
            }

            // Two XML response types: 12290 carries the debug switch state and 12291 the result of
            // setting it. The reader is made here and used later inside the UI-thread lambda.
            @Override
            public void onXmlResponse(int responseType, String sResponse) {
                SAXReader saxReader = new SAXReader();
                saxReader.setEncoding("UTF-8");
                disableExternalEntities(saxReader);
                if (responseType == 12290) {
                    ThreadUtils.runOnUiThread(() -> updateSwitchStatus(saxReader, sResponse));
                } else if (responseType == 12291) {
                    ThreadUtils.runOnUiThread(() -> updateDebugModeResult(saxReader, sResponse));
                }
            }

            @Override
            public void onPowerConfig(String status) {
                ThreadUtils.runOnUiThread(() -> refreshPowerMode(status));
            }
        });

        // Splits a batched binary reply: a PacketHeader holding entryCount, then entryCount
        // PacketEntry records, then the payloads back to back in entry order.
        device.getSession().setPlayListener(new NotifyCallback() {
            @Override
            public void onData(ServerBase server, int command, byte[] data, int dataLen) {
                // Rejects null data and a length outside 1..data.length before any offset
                // arithmetic.
                if (data != null && dataLen > 0 && dataLen <= data.length) {
                    int i = 0;
                    // A reply shorter than one PacketHeader cannot hold the item count, so it is
                    // ignored before the head is parsed.
                    if (dataLen < PacketHeader.size()) {
                        return;
                    }
                    PacketHeader head = ByteParser.parseHeader(data, 0);
                    // A header with no entries has nothing to forward.
                    if (head.entryCount <= 0) {
                        return;
                    }
                    int offset = PacketHeader.size() + 0;
                    // End of the entry table, computed in long so a large entryCount cannot wrap.
                    // If PacketHeader.size() were 8 and PacketEntry.size() 12, three entries end
                    // at 44, and a 100 byte reply leaves a 56 byte payload buffer.
                    long headerLen = (long) offset + (long) head.entryCount * PacketEntry.size();
                    if (headerLen > dataLen) {
                        return;
                    }
                    byte[] buffer = new byte[(int) (dataLen - headerLen)];
                    // Copies the payload area, which starts at headerLen, into buffer.
                    ByteUtils.copyFrom(data, buffer, (int) headerLen);
                    int remaining = buffer.length;
                    for (; i < head.entryCount; i++) {
                        // Entry records are read from data at offset, which steps one PacketEntry
                        // per pass, while payload bytes are read from the front of buffer.
                        PacketEntry item = ByteParser.parseEntry(data, offset);
                        // An entry longer than the unread payload ends the loop; entries before it
                        // have already been forwarded.
                        if (item.length < 0 || item.length > remaining) {
                            break;
                        }
                        forwardDeviceData(DeviceInfoActivity.this, item.command, buffer, item.length, item.count);
                        // Moves the unread payload to the start of buffer by copying from index
                        // item.length, so the next entry again reads from index 0; remaining
                        // counts the bytes still unread.
                        ByteUtils.copyFrom(buffer, buffer, item.length);
                        remaining -= item.length;
                        offset += PacketEntry.size();
                    }
                    DeviceInfoActivity.this.uiHandler.sendEmptyMessage(105);
                }
            }
        });

        // Turned back on only after both listeners are installed.
        device.getSession().notifyEnabled = true;
    }

    /**
     * Called at the end of onResume for any device with a session; it sends the basic config and
     * runtime status queries.
     */
    public final void releaseDevice(DeviceInfo2 device) {
        if (device.getSession() == null) {
            return;
        }
        device.getSession().queryBasicConfig();
        device.getSession().queryRuntimeStatus();
    }

    /**
     * RxBus type 65601: a DeviceStatusEvent is re-posted as a type 65637 event carrying its
     * request flag and string parameter.
     */
    public final void onAccountEvent(final RxBusEvent busEvent) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (busEvent instanceof DeviceStatusEvent) {
                    DeviceStatusEvent transferEvent = (DeviceStatusEvent) busEvent;
                    DeviceInfoActivity.this.postEvent(transferEvent.isRequest(), (String) transferEvent.getEventParam());
                }
            }
        });
    }

    /**
     * Types 65602 and 65628 both feed updateUpgradeProgress, which runs on the UI thread.
     */
    public final void onDeviceStatusEvent(final RxBusEvent busEvent) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (busEvent instanceof DeviceStatusEvent) {
                    DeviceStatusEvent status = (DeviceStatusEvent) busEvent;
                    DeviceInfoActivity.this.updateUpgradeProgress(status.getSerial(), status.getState(),
                            status.getPercent(), status.getDescription(), status.isSuccess());
                }
            }
        });
    }

    public final void closePage() {
        finish();
    }

    /**
     * Type 65627: re-posts the boolean and string parameters as a type 65637 event, the same shape
     * onAccountEvent produces.
     */
    public final void onShareResultEvent(final RxBusEvent busEvent) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DeviceInfoActivity.this.postEvent((Boolean) busEvent.getEventParam(), (String) busEvent.getEventParamEx());
            }
        });
    }

    public final void onUpgradeEvent(final RxBusEvent busEvent) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (busEvent instanceof DeviceStatusEvent) {
                    DeviceStatusEvent status = (DeviceStatusEvent) busEvent;
                    DeviceInfoActivity.this.updateUpgradeProgress(status.getSerial(), status.getState(),
                            status.getPercent(), status.getDescription(), status.isSuccess());
                }
            }
        });
    }

    /**
     * Type 65626: hands the event parameter to onDeviceChanged on the UI thread.
     */
    public final void onDeviceEventParam(final RxBusEvent busEvent) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DeviceInfoActivity.this.onDeviceChanged(busEvent.getEventParam());
            }
        });
    }

    /**
     * Called from onCreate before the device address is resolved.
     */
    public final void initDeviceType(int userType) {
        this.deviceUserType = userType;
        sdkTaskRunner = new SdkTaskRunner(new SdkTask.ErrorListener() {
            @Override
            public void onError(String s, int serverId, String message) {
                ToastUtils.show(message);
            }
        });
    }

    /**
     * Moves the switch change onto the UI thread, so reply callbacks may call it from any thread.
     */
    public final void applyAccessControl(boolean checked) {
        ThreadUtils.runOnUiThread(() -> setAccessControlChecked(checked));
    }

    public final void showToast(String tips) {
        ToastUtils.show(tips);
    }

    /**
     * Only data type 1795 is handled: disk records are fixed-size, packed from offset 0, and
     * replace the previous list, so 96 bytes with 32-byte records give 3 disks. Other types are
     * ignored.
     */
    public final void dispatchDeviceData(short dataType, byte[] data, int dataLen, int result) {
        if (dataType == 1795) {
            if (diskInfoList == null) {
                diskInfoList = new ArrayList<>();
            }
            diskInfoList.clear();
            int count = dataLen / DiskStatus.size();
            for (int i = 0; i < count; i++) {
                DiskStatus disk = ByteParser.parseDiskStatus(data, DiskStatus.size() * i);
                diskInfoList.add(disk);
            }
        }
    }

    /**
     * Wireless networks show the signal view and the SSID; any other type hides the signal view
     * and shows a fixed label.
     */
    public final void setWifiName(String netType, String wifiName) {
        if ("wireless".equals(netType)) {
            wifiLevelView.setVisibility(View.VISIBLE);
            wifiNameText.setText(wifiName);
        } else {
            wifiLevelView.setVisibility(View.GONE);
            wifiNameText.setText(getResources().getString(R.string.Information_WiFi_NetName));
        }
    }

    /**
     * Sends the query named by type to an active device's session and shows the loading view. Type
     * 0 asks for command 4109 on server types 10 and 11 and opens the info page directly
     * otherwise; 101 to 104 request the one command whose reply opens that page; 3 and 105 ask for
     * 1541 and 1795; 265 queries P2P access; 517 registers deviceEventListener.
     */
    public final void requestData(int type) {
        DeviceInfo2 device = findDevice(Boolean.FALSE);
        // With no device, or an inactive one, only type 0 does anything: it stops the timeout
        // check and calls openDeviceInfo.
        if (device == null) {
            if (type == 0) {
                TimeoutChecker.INSTANCE.stopCheckTimeOut();
                openDeviceInfo();
            }
            return;
        }
        ServerBase session;
        if (device.isActive()) {
            session = device.getSession();
        } else {
            session = null;
        }
        if (session != null) {
            if (type == 0) {
                if (session.getServerType() != 10 && session.getServerType() != 11) {
                    TimeoutChecker.INSTANCE.stopCheckTimeOut();
                    openDeviceInfo();
                    return;
                }
                ArrayList<Integer> cmdList = new ArrayList<>();
                cmdList.add(Integer.valueOf(4109));
                session.requestConfigItems(cmdList, false);
            } else if (type == 1) {
                session.checkUpgradeSupport();
            } else if (type == 2) {
                session.checkCloudUpgradeConfig();
            } else if (type == 3) {
                ArrayList<Integer> cmdList = new ArrayList<>();
                cmdList.add(Integer.valueOf(1541));
                cmdList.add(Integer.valueOf(1795));
                session.requestConfigItems(cmdList, false);
            } else if (type == 101) {
                ArrayList<Integer> cmdList = new ArrayList<>();
                cmdList.add(Integer.valueOf(4103));
                session.requestConfigItems(cmdList, false);
            } else if (type == 102) {
                ArrayList<Integer> cmdList = new ArrayList<>();
                cmdList.add(Integer.valueOf(4106));
                session.requestConfigItems(cmdList, false);
            } else if (type == 103) {
                ArrayList<Integer> cmdList = new ArrayList<>();
                cmdList.add(Integer.valueOf(4104));
                session.requestConfigItems(cmdList, false);
            } else if (type == 104) {
                ArrayList<Integer> cmdList = new ArrayList<>();
                cmdList.add(Integer.valueOf(4108));
                session.requestConfigItems(cmdList, false);
            } else if (type == 105) {
                ArrayList<Integer> cmdList = new ArrayList<>();
                cmdList.add(Integer.valueOf(1541));
                cmdList.add(Integer.valueOf(1795));
                session.requestConfigItems(cmdList, false);
            } else if (type == 265) {
                session.queryP2pAccess();
            } else if (type == 517) {
                session.addStatusListener(new WeakReference<>(deviceEventListener));
            }
            // Reached for every type that gets this far, including values not listed above; type 0
            // on other server types returns before it.
            loadingHelper.show(viewFactory, screenWidth, GlobalUnit.loadingOffset, 0, 0);
        } else if (type == 0) {
            TimeoutChecker.INSTANCE.stopCheckTimeOut();
            openDeviceInfo();
        }
    }

    /**
     * Success toasts the success string; two specific failure codes get the offline and
     * no-authority messages, and any other failure shows the unsupported message.
     */
    public final void showSwitchResult(boolean success, int code) {
        if (success) {
            showToast(getResources().getString(R.string.Share_Exit_Success));
        } else if (code == 536870935) {
            showToast(getResources().getString(R.string.MediaPlayer_OffLine));
        } else if (code == 536870953) {
            showToast(getResources().getString(R.string.Configure_No_Authority));
        } else {
            showToast(getResources().getString(R.string.ErrorCode_API_UnSupported));
        }
    }

    /**
     * notifyEnabled is cleared on every back press, and bindDevice in onResume is what sets it
     * again. With the network panel visible, back hides it and restores the title rather than
     * finishing.
     */
    public void handleBack() {
        DeviceInfo2 device = findDevice(Boolean.FALSE);
        if (device != null && device.getSession() != null) {
            device.getSession().notifyEnabled = false;
        }
        ScrollView view = scrollView;
        if (view != null && view.getVisibility() == View.VISIBLE) {
            scrollView.setVisibility(View.INVISIBLE);
            titleView.setText(getString(R.string.Free_Version_Alert_Professional));
        } else {
            finish();
        }
    }

    /**
     * "no card" shows the label, hides the arrow and removes the row's click listener; any other
     * status restores the arrow and listener.
     */
    public final void updateSdCardView(String status) {
        if (status.equals("no card")) {
            noSdCardText.setVisibility(View.VISIBLE);
            noSdCardText.setText(getResources().getString(R.string.TF_Format_Card_Status_NoCard));
            sdCardArrow.setVisibility(View.GONE);
            sdCardLayout.setOnClickListener(null);
        } else {
            noSdCardText.setVisibility(View.GONE);
            sdCardArrow.setVisibility(View.VISIBLE);
            sdCardLayout.setOnClickListener(itemClickListener);
        }
    }

    /**
     * Three routes: type 7 opens the IPC upgrade H5 page, a session supporting H5 upgrade opens
     * the general H5 page with login type 1 when getDeviceFrom is 2 and 0 otherwise, and anything
     * else opens the native page keyed by server address. Nothing happens without a device and
     * session.
     */
    public void openCloudUpgrade() {
        DeviceInfo2 device = findDevice(Boolean.TRUE);
        if (device != null && device.getSession() != null) {
            if (device.getDeviceType() == 7) {
                String h5Url = TVTOpenSDK.getInstance().getDCUrl() + "/userapp/#/cloud/ipcUpgrade";
                String finalUrl = H5UrlUtil.Companion.getUrl(h5Url, device.getDataId(), device.getDeviceSN(), 0, true, false);
                AppLog.i("DeviceInfoActivity", "cloudUpgradeH5Url:%s", finalUrl);
                RouterManager.getInstance().open(this, finalUrl, true);
            } else if (device.getSession().supportH5Upgrade()) {
                String h5Url = TVTOpenSDK.getInstance().getDCUrl() + "/userapp/#/cloud/upgrade";
                String dataId = device.getDataId();
                Integer loginType = device.getDeviceFrom() == 2 ? 1 : 0;
                String cloudId = device.getDeviceSN();
                String finalUrl = H5UrlUtil.Companion.getUrl(h5Url, dataId, cloudId, loginType, true, false);
                AppLog.i("DeviceInfoActivity", "cloudUpgradeH5Url:%s", finalUrl);
                RouterManager.getInstance().open(this, finalUrl, true);
            } else {
                ARouter.getInstance().build("/device/DeviceCloudUpgradeActivity").withString("devSN", device.getServerAddress())
                        .withBoolean("skipInterceptor", true).navigation();
            }
        }
    }

    /**
     * Picks the icon by level: above -25 uses wifi3, above -50 up to -25 wifi2, above -100 up to
     * -50 wifi1, and exactly -100 the lost icon. So -40 shows wifi2 and -60 wifi1, while a value
     * below -100 keeps the previous background.
     */
    public final void setWifiLevelIcon(String netType, int wifiLevel) {
        if ("wireless".equals(netType)) {
            wifiLevelView.setVisibility(View.VISIBLE);
            if (wifiLevel > -25) {
                wifiLevelView.setBackground(getResources().getDrawable(R.drawable.devicemanager_icon_devicewifi3_nor));
            } else if (-50 < wifiLevel && wifiLevel <= -25) {
                wifiLevelView.setBackground(getResources().getDrawable(R.drawable.devicemanager_icon_devicewifi2_nor));
            } else if (-100 < wifiLevel && wifiLevel <= -50) {
                wifiLevelView.setBackground(getResources().getDrawable(R.drawable.devicemanager_icon_devicewifi1_nor));
            } else if (wifiLevel == -100) {
                wifiLevelView.setBackground(getResources().getDrawable(R.drawable.devicemanager_icon_devicewifilost_nor));
            }
        } else {
            wifiLevelView.setVisibility(View.GONE);
        }
    }

    /**
     * Cancels and nulls both, so a repeated call does nothing further.
     */
    public final void cancelRefreshTasks() {
        Timer timer = this.refreshTimer;
        if (timer != null) {
            timer.cancel();
            this.refreshTimer = null;
        }
        TimerTask task = this.refreshTask;
        if (task != null) {
            task.cancel();
            this.refreshTask = null;
        }
    }

    /**
     * Acts only while the update row is visible and the device is active; a positive new-version
     * count shows an empty badge with the red dot, a zero count hides both.
     */
    public void refreshUpdateBadge() {
        ViewGroup updateLayout = this.updateStatusLayout;
        if (updateLayout != null && updateLayout.getVisibility() == View.VISIBLE) {
            DeviceInfo2 device = findDevice(Boolean.FALSE);
            if (device != null && device.getSession() != null && device.isActive()) {
                if (device.getSession().getNewVersionCount() > 0) {
                    updateBadgeText.setVisibility(View.VISIBLE);
                    updateRedDot.setVisibility(View.VISIBLE);
                    updateBadgeText.setText("");
                } else {
                    updateBadgeText.setVisibility(View.GONE);
                    updateRedDot.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * The page openers pass the device's server address and an info type from
     * DeviceCommonInfoActivity; a missing device makes them return without navigating.
     */
    public final void openAlarmInfo() {
        DeviceInfo2 device = findDevice(Boolean.TRUE);
        if (device == null) {
            return;
        }
        ARouter.getInstance().build("/device/DeviceCommonInfoActivity").withString("devSN", device.getServerAddress())
                .withInt("DeviceInfoType", DeviceCommonInfoActivity.infoTypes.getAlarmType()).withBoolean("skipInterceptor", true)
                .navigation();
    }

    /**
     * Type 13 goes to the doorbell page with the version, model and serial read from
     * GetDeviceInfo; these are null if that reply has not been handled yet.
     */
    public final void openDeviceInfo() {
        DeviceInfo2 device = findDevice(Boolean.TRUE);
        if (device == null) {
            return;
        }
        if (device.getDeviceType() == 13) {
            ARouter.getInstance().build("/device/DooeBellDeviceInfo").withString("devSN", device.getServerAddress())
                    .withString("SoftWareVersion", softwareVersion)
                    .withString("DeviceModel", deviceModel).withString("DeviceSerialNum", deviceSerialNum)
                    .withBoolean("skipInterceptor", true).navigation();
        } else {
            ARouter.getInstance().build("/device/DeviceCommonInfoActivity").withString("devSN", device.getServerAddress())
                    .withInt("DeviceInfoType", DeviceCommonInfoActivity.infoTypes.getBaseType()).withBoolean("skipInterceptor", true)
                    .navigation();
        }
    }

    /**
     * isAccountDevice is true for user type 1.
     */
    public final void openChannelInfo() {
        DeviceInfo2 device = findDevice(Boolean.TRUE);
        if (device == null) {
            return;
        }
        ARouter.getInstance().build("/device/DeviceChannelInfoActivity").withString("devSN", device.getServerAddress())
                .withBoolean("isAccountDevice", 1 == deviceUserType).withBoolean("skipInterceptor", true).navigation();
    }

    /**
     * Builds rows from networkConfig, which a command 113 reply sets, using the interface at
     * activeIndex. The first call builds a scroll panel with three titled lists; later calls
     * reveal it and attach new adapters. The loading view is hidden at the end.
     */
    public void showNetworkInfo() {
        titleView.setText(getResources().getString(R.string.Information_Network_Info));
        ArrayList<InfoItem> networkInfo = new ArrayList<>();
        InfoItem network_status = new InfoItem();
        network_status.title = getResources().getString(R.string.Information_Network_Status);
        NetworkConfig config = networkConfig;
        // The status row uses the No_Use_DVR4_22 text when the active interface's connectState is
        // 1, and the unconnected text otherwise.
        boolean nDevIsOnLine = config.interfaces[config.activeIndex].connectState == 1;
        if (nDevIsOnLine) {
            network_status.value = getResources().getString(R.string.No_Use_DVR4_22);
        } else {
            network_status.value = getResources().getString(R.string.Information_Network_UnConnected);
        }
        network_status.value = nDevIsOnLine ? getResources().getString(R.string.No_Use_DVR4_22)
                : getResources().getString(R.string.Information_Network_UnConnected);
        networkInfo.add(network_status);

        // ipType 1 selects the IPv4 byte-array fields; any other value selects the IPv6 fields,
        // with the prefix length shown in the subnet row.
        short ipType = networkConfig.interfaces[networkConfig.activeIndex].ipv4Config.ipType;

        InfoItem ip_address = new InfoItem();
        ip_address.title = getResources().getString(R.string.Information_Network_IPAddress);
        NetInterfaceConfig[] interfaces = networkConfig.interfaces;
        int index = networkConfig.activeIndex;
        ip_address.value = (ipType == 1) ? new String(interfaces[index].ipv4Config.address)
                : new String(interfaces[index].ipv6Config.address);
        networkInfo.add(ip_address);

        InfoItem submask_address = new InfoItem();
        submask_address.title = getResources().getString(R.string.Information_Network_SubMask);
        submask_address.value = (ipType == 1) ? new String(networkConfig.interfaces[networkConfig.activeIndex].ipv4Config.subMask)
                : String.valueOf(networkConfig.interfaces[networkConfig.activeIndex].ipv6Config.prefixLength);
        networkInfo.add(submask_address);

        InfoItem gateway_address = new InfoItem();
        gateway_address.title = getResources().getString(R.string.Information_Network_Gateway);
        gateway_address.value = (ipType == 1) ? new String(networkConfig.interfaces[networkConfig.activeIndex].ipv4Config.gateway)
                : String.valueOf(networkConfig.interfaces[networkConfig.activeIndex].ipv6Config.gateway);
        networkInfo.add(gateway_address);

        InfoItem dns1_address = new InfoItem();
        dns1_address.title = getResources().getString(R.string.Information_Network_OneDNS);
        dns1_address.value = (ipType == 1) ? new String(networkConfig.interfaces[networkConfig.activeIndex].ipv4Config.dns1)
                : String.valueOf(networkConfig.interfaces[networkConfig.activeIndex].ipv6Config.dns1);
        networkInfo.add(dns1_address);

        InfoItem dns2_address = new InfoItem();
        dns2_address.title = getResources().getString(R.string.Information_Network_TwoDNS);
        dns2_address.value = (ipType == 1) ? new String(networkConfig.interfaces[networkConfig.activeIndex].ipv4Config.dns2)
                : String.valueOf(networkConfig.interfaces[networkConfig.activeIndex].ipv6Config.dns2);
        networkInfo.add(dns2_address);

        InfoItem host_item = new InfoItem();
        host_item.title = getResources().getString(R.string.No_Use_DVR4_10);
        // new String(byte[]) decodes with the platform default charset, as do the other byte-array
        // rows.
        host_item.value = new String(networkConfig.hostInfo.name);
        networkInfo.add(host_item);

        InfoItem http_port = new InfoItem();
        http_port.title = getResources().getString(R.string.Information_Network_HttpPort);
        http_port.value = String.valueOf(networkConfig.httpPort);
        networkInfo.add(http_port);

        InfoItem server_port = new InfoItem();
        server_port.title = getResources().getString(R.string.Information_Network_ServerPort);
        server_port.value = String.valueOf(networkConfig.serverPort);
        networkInfo.add(server_port);

        InfoItem mac_address = new InfoItem();
        mac_address.title = getResources().getString(R.string.Information_Network_MAC);
        // The MAC comes from the device record rather than networkConfig; with no device the row
        // is empty.
        DeviceInfo2 device = findDevice(Boolean.TRUE);
        if (device == null) {
            mac_address.value = "";
        } else {
            mac_address.value = device.getMac();
        }
        networkInfo.add(mac_address);

        ArrayList<InfoItem> pppoeInfo = new ArrayList<>();
        InfoItem pppoe_status = new InfoItem();
        pppoe_status.title = getResources().getString(R.string.No_Use_DVR4_14);
        pppoe_status.value = (networkConfig.pppoe.enabled == 1) ? getResources().getString(R.string.No_Use_DVR4_22)
                : getResources().getString(R.string.No_Use_DVR4_23);
        pppoeInfo.add(pppoe_status);

        InfoItem pppoe_username = new InfoItem();
        pppoe_username.title = getResources().getString(R.string.No_Use_DVR4_15);
        pppoe_username.value = new String(networkConfig.pppoe.userName);
        pppoeInfo.add(pppoe_username);

        InfoItem pppoe_pwd = new InfoItem();
        pppoe_pwd.title = getResources().getString(R.string.No_Use_DVR4_16);
        pppoe_pwd.value = new String(networkConfig.pppoe.password);
        pppoeInfo.add(pppoe_pwd);

        InfoItem pppoe_ipaddress = new InfoItem();
        pppoe_ipaddress.title = getResources().getString(R.string.No_Use_DVR4_17);
        pppoe_ipaddress.value = new String(networkConfig.pppoe.ipAddress);
        pppoeInfo.add(pppoe_ipaddress);

        InfoItem pppoe_mac = new InfoItem();
        pppoe_mac.title = getResources().getString(R.string.No_Use_DVR4_18);
        pppoe_mac.value = new String(networkConfig.pppoe.mac);
        pppoeInfo.add(pppoe_mac);

        ArrayList<InfoItem> advancedInfo = new ArrayList<>();
        InfoItem ddns_item = new InfoItem();
        ddns_item.title = getResources().getString(R.string.No_Use_DVR4_19);
        ddns_item.value = (networkConfig.interfaces[networkConfig.activeIndex].ddns.enabled == 1)
                ? getResources().getString(R.string.enable) : getResources().getString(R.string.disabled);
        advancedInfo.add(ddns_item);

        // The panel is built once. Later calls show it again and give the adapters the new rows.
        if (scrollView == null) {
            scrollView = new ScrollView(this);
            // Positions are absolute: the panel starts below the title bar and fills the rest of
            // the screen.
            scrollView.setLayoutParams(new AbsoluteLayout.LayoutParams(screenWidth, screenHeight - titleBarHeight, 0, titleBarHeight));
            viewFactory.addView(scrollView);

            AbsoluteLayout mainLayout = new AbsoluteLayout(this);
            mainLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(screenWidth, screenHeight - titleBarHeight, 0, 0));
            mainLayout.setBackgroundColor(getResources().getColor(R.color.common_content_gray_bg));
            scrollView.addView(mainLayout);

            TextView title = viewFactory.addTextView(this, mainLayout,
                    getResources().getString(R.string.No_Use_DVR4_1), screenWidth - marginSize * 4, itemHeight,
                    marginSize * 2, 0, 1);
            title.setTextColor(textColor);
            title.setTextSize(0, getResources().getDimensionPixelSize(R.dimen.text_size_34px));
            title.setGravity(19);

            // top is the running y offset inside mainLayout: each title adds itemHeight and each
            // list adds its row count times lineHeight. With itemHeight 54 and lineHeight 48, ten
            // rows put the second title at 54 + 480 = 534.
            int top = itemHeight + 0;
            basicInfoList = new ListView(this);
            basicInfoList.setLayoutParams(new AbsoluteLayout.LayoutParams(screenWidth, networkInfo.size() * lineHeight, 0, top));
            // As a colour int, -1 is 0xFFFFFFFF, opaque white; background, cache hint and selector
            // all use it.
            basicInfoList.setBackgroundColor(-1);
            basicInfoList.setDivider(null);
            basicInfoList.setCacheColorHint(-1);
            basicInfoList.setSelector(new ColorDrawable(-1));
            mainLayout.addView(basicInfoList);
            InfoListAdapter.OnItemClickCallback basicClick = new InfoListAdapter.OnItemClickCallback() {
                @Override
                public void onItemClick(View itemView, int position, InfoListAdapter listAdapter) {
                    handleItemClickFromAdapter(DeviceInfoActivity.this, itemView, position, listAdapter);
                }
            };
            basicAdapter = new InfoListAdapter(this, networkInfo, basicClick);
            basicInfoList.setAdapter(basicAdapter);
            top = top + networkInfo.size() * lineHeight;

            TextView generalInfo = viewFactory.addTextView(this, mainLayout,
                    getResources().getString(R.string.No_Use_DVR4_2), screenWidth - marginSize * 4, itemHeight,
                    marginSize * 2, top, 1);
            generalInfo.setTextColor(textColor);
            generalInfo.setTextSize(0, getResources().getDimensionPixelSize(R.dimen.text_size_34px));
            generalInfo.setGravity(19);

            top = top + itemHeight;
            networkInfoList = new ListView(this);
            networkInfoList.setLayoutParams(new AbsoluteLayout.LayoutParams(screenWidth, pppoeInfo.size() * lineHeight, 0, top));
            networkInfoList.setBackgroundColor(-1);
            networkInfoList.setDivider(null);
            networkInfoList.setCacheColorHint(-1);
            networkInfoList.setSelector(new ColorDrawable(-1));
            mainLayout.addView(networkInfoList);
            InfoListAdapter.OnItemClickCallback networkClick = new InfoListAdapter.OnItemClickCallback() {
                @Override
                public void onItemClick(View itemView, int position, InfoListAdapter listAdapter) {
                    handleItemClickFromAdapter(DeviceInfoActivity.this, itemView, position, listAdapter);
                }
            };
            networkAdapter = new InfoListAdapter(this, pppoeInfo, networkClick);
            networkInfoList.setAdapter(networkAdapter);
            top = top + pppoeInfo.size() * lineHeight;

            TextView pppoeInfoTitle = viewFactory.addTextView(this, mainLayout,
                    getResources().getString(R.string.Information_Network_PPPoE), screenWidth - marginSize * 4, itemHeight,
                    marginSize * 2, top, 1);
            pppoeInfoTitle.setTextColor(textColor);
            pppoeInfoTitle.setTextSize(0, getResources().getDimensionPixelSize(R.dimen.text_size_34px));
            pppoeInfoTitle.setGravity(19);

            top = top + itemHeight;
            pppoeInfoList = new ListView(this);
            pppoeInfoList.setLayoutParams(new AbsoluteLayout.LayoutParams(screenWidth, advancedInfo.size() * lineHeight, 0, top));
            pppoeInfoList.setBackgroundColor(-1);
            pppoeInfoList.setDivider(null);
            pppoeInfoList.setCacheColorHint(-1);
            pppoeInfoList.setSelector(new ColorDrawable(-1));
            mainLayout.addView(pppoeInfoList);
            InfoListAdapter.OnItemClickCallback pppoeClick = new InfoListAdapter.OnItemClickCallback() {
                @Override
                public void onItemClick(View itemView, int position, InfoListAdapter listAdapter) {
                    handleItemClickFromAdapter(DeviceInfoActivity.this, itemView, position, listAdapter);
                }
            };
            pppoeAdapter = new InfoListAdapter(this, advancedInfo, pppoeClick);
            pppoeInfoList.setAdapter(pppoeAdapter);
        } else {
            // Reuses the three ListViews; one click callback serves all three new adapters, since
            // it forwards each click with the adapter it came from.
            scrollView.setVisibility(View.VISIBLE);
            InfoListAdapter.OnItemClickCallback refreshClick = new InfoListAdapter.OnItemClickCallback() {
                @Override
                public void onItemClick(View itemView, int position, InfoListAdapter listAdapter) {
                    handleItemClickFromAdapter(DeviceInfoActivity.this, itemView, position, listAdapter);
                }
            };
            basicAdapter = new InfoListAdapter(this, networkInfo, refreshClick);
            basicInfoList.setAdapter(basicAdapter);
            networkAdapter = new InfoListAdapter(this, pppoeInfo, refreshClick);
            networkInfoList.setAdapter(networkAdapter);
            pppoeAdapter = new InfoListAdapter(this, advancedInfo, refreshClick);
            pppoeInfoList.setAdapter(pppoeAdapter);
            basicAdapter.notifyDataSetChanged();
            networkAdapter.notifyDataSetChanged();
            pppoeAdapter.notifyDataSetChanged();
        }
        loadingHelper.hide(viewFactory);
    }

    /**
     * Looks up every row, gives them all itemClickListener, hides the optional ones, then reveals
     * rows by device type when the device has a session and is active. Without both, the status
     * and detection rows stay hidden.
     */
    @SuppressLint("ResourceAsColor")
    public final void bindViews() {
        DeviceInfo2 device = findDevice(Boolean.FALSE);
        boolean isOnline;
        ServerBase session;
        int deviceType;
        // Without a device, deviceType 0 and a null session route control to the hide-everything
        // branch.
        if (device != null) {
            isOnline = device.isActive();
            deviceType = device.getDeviceType();
            session = device.getSession();
        } else {
            session = null;
            isOnline = false;
            deviceType = 0;
        }

        rootLayout = (RelativeLayout) findViewById(R.id.ll_layout);
        CommonTitleBarView title_bar_device_information = (CommonTitleBarView) findViewById(R.id.title_bar_device_info);
        ConstraintLayout device_base_info_layout = (ConstraintLayout) findViewById(R.id.cl_device_base_info);
        ConstraintLayout device_base_info_layout_doorbell = (ConstraintLayout) findViewById(R.id.cl_device_base_info_doorbell);
        ConstraintLayout time_zone_layout = (ConstraintLayout) findViewById(R.id.cl_time_zone);
        ConstraintLayout chime_layout = (ConstraintLayout) findViewById(R.id.cl_chime);
        ConstraintLayout message_reminder_layout = (ConstraintLayout) findViewById(R.id.cl_message_reminder);
        ConstraintLayout wireless_ringer_layout = (ConstraintLayout) findViewById(R.id.cl_wireless_ringer);
        ConstraintLayout channel_status_layout = (ConstraintLayout) findViewById(R.id.cl_device_channel_status);
        ConstraintLayout alarm_status_layout = (ConstraintLayout) findViewById(R.id.cl_device_alarm_status);
        ConstraintLayout record_status_layout = (ConstraintLayout) findViewById(R.id.cl_device_record_status);
        ConstraintLayout net_status_layout = (ConstraintLayout) findViewById(R.id.cl_device_net_status);
        ConstraintLayout user_status_layout = (ConstraintLayout) findViewById(R.id.cl_device_user_status);
        ConstraintLayout disk_status_layout = (ConstraintLayout) findViewById(R.id.cl_device_disk_status);
        ConstraintLayout encrypt_status_layout = (ConstraintLayout) findViewById(R.id.cl_device_cloud_encrypt_status);
        sdCardLayout = (ConstraintLayout) findViewById(R.id.cl_device_sd_card);
        ConstraintLayout access_control_layout = (ConstraintLayout) findViewById(R.id.cl_device_access_control);
        ConstraintLayout wifi_layout = (ConstraintLayout) findViewById(R.id.cl_device_wifi);
        updateStatusLayout = (ConstraintLayout) findViewById(R.id.cl_device_update_status);
        updateStatusText = (TextView) findViewById(R.id.tv_device_update_status);
        ConstraintLayout share_status_layout = (ConstraintLayout) findViewById(R.id.cl_device_share_status);
        ConstraintLayout reset_password_layout = (ConstraintLayout) findViewById(R.id.cl_device_reset_pass_status);
        ConstraintLayout modify_password_layout = (ConstraintLayout) findViewById(R.id.cl_device_modify_pass);
        encryptStatusText = (TextView) findViewById(R.id.tv_device_cloud_encrypt_status_status);
        shareStatusText = (TextView) findViewById(R.id.tv_device_share_status_status);
        accessControlSwitch = (CustomSwitch) findViewById(R.id.sw_device_access_control_status);
        wifiNameText = (TextView) findViewById(R.id.tv_device_wifi_name);
        wifiLevelView = (TextView) findViewById(R.id.tv_device_wifi_level);
        updateBadgeText = (TextView) findViewById(R.id.tv_device_update_status_status);
        updateRedDot = (ImageView) findViewById(R.id.tv_device_update_status_red_point);
        noSdCardText = (TextView) findViewById(R.id.tv_device_no_sd_card);
        sdCardArrow = (ImageView) findViewById(R.id.iv_device_sd_card_arrow);
        timeZoneText = (TextView) findViewById(R.id.tv_time_zone);
        chimeText = (TextView) findViewById(R.id.tv_chime);
        messageReminderText = (TextView) findViewById(R.id.tv_message_reminder);
        detectionTitleText = (TextView) findViewById(R.id.tv_detection_switch_title);
        informationSensorLayout = (ConstraintLayout) findViewById(R.id.cl_information_sensor);
        pirAlarmLayout = (ConstraintLayout) findViewById(R.id.cl_pir_alarm);
        perimeterLayout = (ConstraintLayout) findViewById(R.id.cl_perimeter);
        tripwireLayout = (ConstraintLayout) findViewById(R.id.cl_tripwire);
        powerModeLayout = (ConstraintLayout) findViewById(R.id.cl_power_mode);
        powerModeText = (TextView) findViewById(R.id.tv_power_mode);
        informationSensorSwitch = (CustomSwitch) findViewById(R.id.sw_information_sensor);
        pirAlarmSwitch = (CustomSwitch) findViewById(R.id.sw_pir_alarm);
        perimeterSwitch = (CustomSwitch) findViewById(R.id.sw_perimeter);
        tripwireSwitch = (CustomSwitch) findViewById(R.id.sw_tripwire);
        debugModeLayout = (ConstraintLayout) findViewById(R.id.cl_debug_mode);
        debugModeSwitch = (CustomSwitch) findViewById(R.id.sw_debug_mode);
        diagnosisModeLayout = (ConstraintLayout) findViewById(R.id.cl_diagnosis_mode);
        diagnosisModeText = (TextView) findViewById(R.id.tv_diagnosis_mode_status);

        title_bar_device_information.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DeviceInfoActivity.this.handleBack();
            }
        });

        device_base_info_layout.setOnClickListener(itemClickListener);
        device_base_info_layout_doorbell.setOnClickListener(itemClickListener);
        time_zone_layout.setOnClickListener(itemClickListener);
        chime_layout.setOnClickListener(itemClickListener);
        wireless_ringer_layout.setOnClickListener(itemClickListener);
        message_reminder_layout.setOnClickListener(itemClickListener);
        channel_status_layout.setOnClickListener(itemClickListener);
        alarm_status_layout.setOnClickListener(itemClickListener);
        record_status_layout.setOnClickListener(itemClickListener);
        net_status_layout.setOnClickListener(itemClickListener);
        user_status_layout.setOnClickListener(itemClickListener);
        disk_status_layout.setOnClickListener(itemClickListener);
        encrypt_status_layout.setOnClickListener(itemClickListener);
        access_control_layout.setOnClickListener(itemClickListener);
        wifi_layout.setOnClickListener(itemClickListener);
        updateStatusLayout.setOnClickListener(itemClickListener);
        share_status_layout.setOnClickListener(itemClickListener);
        reset_password_layout.setOnClickListener(itemClickListener);
        modify_password_layout.setOnClickListener(itemClickListener);
        diagnosisModeLayout.setOnClickListener(itemClickListener);
        shareStatusText.setOnClickListener(itemClickListener);
        accessControlSwitch.setOnClickListener(itemClickListener);
        informationSensorSwitch.setOnClickListener(itemClickListener);
        pirAlarmSwitch.setOnClickListener(itemClickListener);
        perimeterSwitch.setOnClickListener(itemClickListener);
        tripwireSwitch.setOnClickListener(itemClickListener);
        powerModeLayout.setOnClickListener(itemClickListener);
        debugModeSwitch.setOnClickListener(itemClickListener);

        // Optional rows start hidden; the type branches below turn on only what applies.
        device_base_info_layout_doorbell.setVisibility(View.GONE);
        time_zone_layout.setVisibility(View.GONE);
        chime_layout.setVisibility(View.GONE);
        wireless_ringer_layout.setVisibility(View.GONE);
        message_reminder_layout.setVisibility(View.GONE);
        wifi_layout.setVisibility(View.GONE);
        sdCardLayout.setVisibility(View.GONE);
        access_control_layout.setVisibility(View.GONE);
        encrypt_status_layout.setVisibility(View.GONE);
        updateStatusLayout.setVisibility(View.GONE);
        share_status_layout.setVisibility(View.GONE);
        reset_password_layout.setVisibility(View.GONE);
        modify_password_layout.setVisibility(View.GONE);
        updateBadgeText.setVisibility(View.GONE);
        updateRedDot.setVisibility(View.GONE);
        detectionTitleText.setVisibility(View.GONE);
        informationSensorLayout.setVisibility(View.GONE);
        pirAlarmLayout.setVisibility(View.GONE);
        perimeterLayout.setVisibility(View.GONE);
        tripwireLayout.setVisibility(View.GONE);
        powerModeLayout.setVisibility(View.GONE);
        debugModeLayout.setVisibility(View.GONE);
        diagnosisModeLayout.setVisibility(View.GONE);
        if (session != null && isOnline) {
            // Types 6 and 9 keep the net and user rows as the layout sets them and hide the other
            // status rows.
            if (deviceType == 6 || deviceType == 9) {
                channel_status_layout.setVisibility(View.GONE);
                alarm_status_layout.setVisibility(View.GONE);
                record_status_layout.setVisibility(View.GONE);
                disk_status_layout.setVisibility(View.GONE);
                encrypt_status_layout.setVisibility(View.GONE);
                updateStatusLayout.setVisibility(View.GONE);
                share_status_layout.setVisibility(View.GONE);
                reset_password_layout.setVisibility(View.GONE);
                modify_password_layout.setVisibility(View.GONE);
            } else if (deviceType == 10 || deviceType == 11) {
                // Types 10 and 11 hide the user row; the update row and its badge depend on cloud
                // upgrade support, and the share, encryption and password rows on sharing state
                // and type.
                user_status_layout.setVisibility(View.GONE);
                if (session.supportCloudUpgrade()) {
                    updateStatusLayout.setVisibility(View.VISIBLE);
                    if (device.getSession().getNewVersionCount() > 0) {
                        updateBadgeText.setVisibility(View.VISIBLE);
                        updateRedDot.setVisibility(View.VISIBLE);
                        updateBadgeText.setText("");
                    } else {
                        updateBadgeText.setVisibility(View.GONE);
                        updateRedDot.setVisibility(View.GONE);
                    }
                }
                // The encryption row needs type 11, a device that is not an account share, cloud
                // encryption support, no share restriction, and GlobalUnit.isDeleting set.
                if (deviceType == 11 && device != null && !device.isAccountShare() && device.getSession().supportCloudEncrypt()
                        && !device.isShareRestricted() && GlobalUnit.isDeleting) {
                    encrypt_status_layout.setVisibility(View.VISIBLE);
                }
                if (deviceType == 11 && device != null && !device.isAccountShare()) {
                    if (!device.isShareRestricted()) {
                        share_status_layout.setVisibility(View.VISIBLE);
                    }
                    // The reset row appears when GlobalUnit.compareVersions, splitting on "_",
                    // finds the protocol version at or above 1_4_0 for sessions using the lower
                    // threshold, or 1_4_5 otherwise.
                    String version = session.usesLowerVersionThreshold() ? "1_4_0" : "1_4_5";
                    if (GlobalUnit.compareVersions(device.getSession().getProtocolVersion(device.getSoftVersion()), version, "_") >= 0) {
                        reset_password_layout.setVisibility(View.VISIBLE);
                    }
                    // Queries P2P access so that message 265 can set the share switch.
                    requestData(265);
                }
                if (deviceType == 10 && device != null && !device.isAccountShare()) {
                    modify_password_layout.setVisibility(View.VISIBLE);
                }
                // Debug mode type 1 shows the debug switch, type 2 the diagnosis row.
                if (device != null && device.getSession() != null) {
                    if (device.getSession().getDebugModeType() == 1) {
                        debugModeLayout.setVisibility(View.VISIBLE);
                    } else if (device.getSession().getDebugModeType() == 2) {
                        diagnosisModeLayout.setVisibility(View.VISIBLE);
                    }
                }
                TextView alarmButton = (TextView) findViewById(R.id.tv_device_alarm_status);
                TextView recordButton = (TextView) findViewById(R.id.tv_device_record_status);
                TextView netButton = (TextView) findViewById(R.id.tv_device_net_status);
                TextView diskButton = (TextView) findViewById(R.id.tv_device_disk_status);
                // These rows stay visible but are enabled only when the device reports the
                // matching capability.
                alarm_status_layout.setEnabled(device.isAlarmMgr());
                alarmButton.setEnabled(device.isAlarmMgr());
                record_status_layout.setEnabled(device.isRec());
                recordButton.setEnabled(device.isRec());
                net_status_layout.setEnabled(device.isNet());
                netButton.setEnabled(device.isNet());
                disk_status_layout.setEnabled(device.isDiskMgr());
                diskButton.setEnabled(device.isDiskMgr());
            } else if (deviceType == 13) {
                // Type 13 swaps the base row for the doorbell one and shows the SD card, Wi-Fi and
                // time zone rows; product type 10 adds access control and hides reset, product
                // type 9 adds reset.
                sdCardLayout.setVisibility(View.VISIBLE);
                if (device.getProductType() == 10) {
                    access_control_layout.setVisibility(View.VISIBLE);
                    reset_password_layout.setVisibility(View.GONE);
                } else if (device.getProductType() == 9) {
                    reset_password_layout.setVisibility(View.VISIBLE);
                }
                device_base_info_layout.setVisibility(View.GONE);
                device_base_info_layout_doorbell.setVisibility(View.VISIBLE);
                wifi_layout.setVisibility(View.VISIBLE);
                channel_status_layout.setVisibility(View.GONE);
                alarm_status_layout.setVisibility(View.GONE);
                record_status_layout.setVisibility(View.GONE);
                net_status_layout.setVisibility(View.GONE);
                user_status_layout.setVisibility(View.GONE);
                disk_status_layout.setVisibility(View.GONE);
                encrypt_status_layout.setVisibility(View.GONE);
                updateStatusLayout.setVisibility(View.GONE);
                share_status_layout.setVisibility(View.GONE);
                modify_password_layout.setVisibility(View.GONE);
                time_zone_layout.setVisibility(View.VISIBLE);
                // Wired and combined chime types show the chime row; wireless and combined types
                // show the wireless ringer row.
                if (device.getSession().supportChime()) {
                    if (device.getSession().getChimeType().equals("wiredChime")
                            || device.getSession().getChimeType().equals("wiredAndwireless")) {
                        chime_layout.setVisibility(View.VISIBLE);
                    }
                    if (device.getSession().getChimeType().equals("wirelessChime")
                            || device.getSession().getChimeType().equals("wiredAndwireless")) {
                        wireless_ringer_layout.setVisibility(View.VISIBLE);
                    }
                }
                if (device.getSession().supportLeaveWord()) {
                    message_reminder_layout.setVisibility(View.VISIBLE);
                }
            } else if (deviceType == 7) {
                // Type 7 shows the detection section with the motion row in every case and the
                // other detection, power and SD card rows by capability; the update row follows
                // the same rule as for types 10 and 11.
                channel_status_layout.setVisibility(View.GONE);
                alarm_status_layout.setVisibility(View.GONE);
                record_status_layout.setVisibility(View.GONE);
                net_status_layout.setVisibility(View.GONE);
                user_status_layout.setVisibility(View.GONE);
                disk_status_layout.setVisibility(View.GONE);
                encrypt_status_layout.setVisibility(View.GONE);
                share_status_layout.setVisibility(View.GONE);
                reset_password_layout.setVisibility(View.GONE);
                modify_password_layout.setVisibility(View.GONE);
                detectionTitleText.setVisibility(View.VISIBLE);
                informationSensorLayout.setVisibility(View.VISIBLE);
                ServerBase deviceSession = device.getSession();
                if (deviceSession != null) {
                    if (deviceSession.isPerimeterSupported(0)) {
                        perimeterLayout.setVisibility(View.VISIBLE);
                        tripwireLayout.setVisibility(View.VISIBLE);
                    }
                    if (deviceSession.isPirSupported(0)) {
                        pirAlarmLayout.setVisibility(View.VISIBLE);
                    }
                    if (deviceSession.supportPowerMode()) {
                        powerModeLayout.setVisibility(View.VISIBLE);
                    }
                    if (deviceSession.supportSdCard()) {
                        sdCardLayout.setVisibility(View.VISIBLE);
                    }
                }
                if (session.supportCloudUpgrade()) {
                    updateStatusLayout.setVisibility(View.VISIBLE);
                    if (device.getSession().getNewVersionCount() > 0) {
                        updateBadgeText.setVisibility(View.VISIBLE);
                        updateRedDot.setVisibility(View.VISIBLE);
                        updateBadgeText.setText("");
                    } else {
                        updateBadgeText.setVisibility(View.GONE);
                        updateRedDot.setVisibility(View.GONE);
                    }
                }
            } else {
                // Any other device type hides every status and detection row.
                channel_status_layout.setVisibility(View.GONE);
                alarm_status_layout.setVisibility(View.GONE);
                record_status_layout.setVisibility(View.GONE);
                net_status_layout.setVisibility(View.GONE);
                user_status_layout.setVisibility(View.GONE);
                disk_status_layout.setVisibility(View.GONE);
                encrypt_status_layout.setVisibility(View.GONE);
                updateStatusLayout.setVisibility(View.GONE);
                share_status_layout.setVisibility(View.GONE);
                reset_password_layout.setVisibility(View.GONE);
                modify_password_layout.setVisibility(View.GONE);
                detectionTitleText.setVisibility(View.GONE);
                informationSensorLayout.setVisibility(View.GONE);
                pirAlarmLayout.setVisibility(View.GONE);
                perimeterLayout.setVisibility(View.GONE);
                tripwireLayout.setVisibility(View.GONE);
                powerModeLayout.setVisibility(View.GONE);
                sdCardLayout.setVisibility(View.GONE);
            }
        } else {
            channel_status_layout.setVisibility(View.GONE);
            alarm_status_layout.setVisibility(View.GONE);
            record_status_layout.setVisibility(View.GONE);
            net_status_layout.setVisibility(View.GONE);
            user_status_layout.setVisibility(View.GONE);
            disk_status_layout.setVisibility(View.GONE);
            encrypt_status_layout.setVisibility(View.GONE);
            updateStatusLayout.setVisibility(View.GONE);
            share_status_layout.setVisibility(View.GONE);
            reset_password_layout.setVisibility(View.GONE);
            modify_password_layout.setVisibility(View.GONE);
            detectionTitleText.setVisibility(View.GONE);
            informationSensorLayout.setVisibility(View.GONE);
            pirAlarmLayout.setVisibility(View.GONE);
            perimeterLayout.setVisibility(View.GONE);
            tripwireLayout.setVisibility(View.GONE);
            powerModeLayout.setVisibility(View.GONE);
            sdCardLayout.setVisibility(View.GONE);
        }
    }

    public final void openDiskInfo() {
        DeviceInfo2 device = findDevice(Boolean.TRUE);
        if (device == null) {
            return;
        }
        ARouter.getInstance().build("/device/DeviceCommonInfoActivity").withString("devSN", device.getServerAddress())
                .withInt("DeviceInfoType", DeviceCommonInfoActivity.infoTypes.getDiskType()).withBoolean("skipInterceptor", true)
                .navigation();
    }

    public final void openNetInfo() {
        DeviceInfo2 device = findDevice(Boolean.TRUE);
        if (device == null) {
            return;
        }
        DeviceCommonInfoActivity.InfoTypes types = DeviceCommonInfoActivity.infoTypes;
        int defaultType = types.getNetType();
        int type = device.getDeviceType() == 6 ? types.getDvrNetType() : defaultType;
        ARouter.getInstance().build("/device/DeviceCommonInfoActivity").withString("devSN", device.getServerAddress())
                .withInt("DeviceInfoType", type)
                .withBoolean("skipInterceptor", true).navigation();
    }

    public final void openRecordInfo() {
        DeviceInfo2 device = findDevice(Boolean.TRUE);
        if (device == null) {
            return;
        }
        ARouter.getInstance().build("/device/DeviceCommonInfoActivity").withString("devSN", device.getServerAddress())
                .withInt("DeviceInfoType", DeviceCommonInfoActivity.infoTypes.getRecordType()).withBoolean("skipInterceptor", true)
                .navigation();
    }

    public final void openUserInfo() {
        DeviceInfo2 device = findDevice(Boolean.TRUE);
        if (device == null) {
            return;
        }
        if (device.getDeviceType() == 6) {
            ARouter.getInstance().build("/device/DeviceCommonInfoActivity").withString("devSN", device.getServerAddress())
                    .withInt("DeviceInfoType", DeviceCommonInfoActivity.infoTypes.getUserType()).withBoolean("skipInterceptor", true)
                    .navigation();
        }
    }

    /**
     * Order matters: loadDeviceAddress sets devDataId before initScreenMetrics calls bindViews,
     * which looks the device up by it, and the dialogs exist before any handler case can use them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_device_information);
        loadingHelper = new LoadingDialog(this);
        cloudUpgradeHelper = new CloudUpgradeDialog(this, new CloudUpgradeDialogListener() {
            @Override
            public void onDialogShown(int mode) {
                // Mode 17 shown: reveals the hint and, when the session has upgrade info, the
                // target version.
                if (mode == 17) {
                    if (getUpgradeHintView(DeviceInfoActivity.this) != null) {
                        getUpgradeHintView(DeviceInfoActivity.this).setVisibility(View.VISIBLE);
                    }
                    if (getUpgradeVersionText(DeviceInfoActivity.this) != null) {
                        DeviceInfo2 device = findDeviceFor(DeviceInfoActivity.this, Boolean.FALSE);
                        if (device != null && device.getSession() != null) {
                            CloudUpgradeInfo upgradeInfo = device.getSession().getUpgradeInfo();
                            if (upgradeInfo != null) {
                                getUpgradeVersionText(DeviceInfoActivity.this).setText(upgradeInfo.version);
                                getUpgradeVersionText(DeviceInfoActivity.this).setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }

            @Override
            public void onDialogConfirm(int mode) {
                // Confirming mode 17 starts the upgrade, toasts a note, hides the hint and
                // version, then calls startUpgradeQuery.
                if (mode == 17) {
                    DeviceInfo2 device = findDeviceFor(DeviceInfoActivity.this, Boolean.FALSE);
                    if (device != null && device.getSession() != null) {
                        device.getSession().startUpgrade();
                        DeviceInfoActivity activity = DeviceInfoActivity.this;
                        showMessage(activity, activity.getResources().getString(R.string.DeviceManager_Cloud_Upgrade_Attention));
                        if (getUpgradeHintView(DeviceInfoActivity.this) != null) {
                            getUpgradeHintView(DeviceInfoActivity.this).setVisibility(View.INVISIBLE);
                        }
                        if (getUpgradeVersionText(DeviceInfoActivity.this) != null) {
                            getUpgradeVersionText(DeviceInfoActivity.this).setVisibility(View.INVISIBLE);
                        }
                        device.getSession().startUpgradeQuery();
                    }
                } else if (mode == 18) {
                    // Confirming mode 18 clears the installing flag on the session's upgrade info
                    // and empties the secondary view container.
                    DeviceInfo2 device = findDeviceFor(DeviceInfoActivity.this, Boolean.FALSE);
                    if (device != null && device.getSession() != null) {
                        CloudUpgradeInfo upgradeInfo = device.getSession().getUpgradeInfo();
                        if (upgradeInfo != null && upgradeInfo.installing) {
                            upgradeInfo.installing = false;
                        }
                    }
                    getSecondaryViewFactory(DeviceInfoActivity.this).removeAllViews();
                }
            }
        });
        // Missing extras leave the address null, which makes loadDeviceAddress and bindDevice
        // return early, and the user type 0.
        Intent intent = getIntent();
        int type = 0;
        if (intent != null) {
            deviceInfoAddress = getIntent().getStringExtra("deviceInfoAddress");
            type = getIntent().getIntExtra("deviceUserType", 0);
        }
        initDeviceType(type);
        loadDeviceAddress(deviceInfoAddress);
        initScreenMetrics();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelRefreshTasks();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and routed to handleBack; other keys return false without reaching the
        // base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
            return true;
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Callbacks are installed before the queries below so their replies find the new listeners.
     * Type 13 asks for doorbell settings and type 7 for detection status; debug mode and
     * encryption are queried by capability for any type, and releaseDevice adds the basic config
     * and runtime queries.
     */
    @Override
    public void onResume() {
        super.onResume();
        bindDevice(deviceInfoAddress);
        DeviceInfo2 device = findDevice(Boolean.FALSE);
        if (device != null && device.getSession() != null) {
            if (device.getSession().getDebugModeType() > 0) {
                device.getSession().queryDebugMode();
            }
            if (device.getDeviceType() == 13) {
                requestSettings(device);
            }
            if (device.getDeviceType() == 7) {
                refreshDeviceStatus(device);
            }
            if (device.getSession().supportCloudEncrypt()) {
                requestData(517);
            }
            releaseDevice(device);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Pops the last pending entry when it equals pendingRequestCode, stops the timeout check and
     * returns true. With list [3, 0] and code 0, the first call removes 0 and returns true; the
     * next sees 3 and returns false, as does an empty list.
     */
    public final boolean consumePendingRequest() {
        stateLock.lock();
        int size = this.pendingRequests.size();
        boolean result = true;
        if (size > 0) {
            int last = size - 1;
            if (this.pendingRequests.get(last).intValue() == pendingRequestCode) {
                this.pendingRequests.remove(last);
                TimeoutChecker.INSTANCE.stopCheckTimeOut();
            } else {
                result = false;
            }
        } else {
            result = false;
        }
        stateLock.unlock();
        return result;
    }

    /**
     * Wraps both values in a type 65637 RxBus event.
     */
    public void postEvent(boolean type, String param) {
        RxBusEvent setEvent = new RxBusEvent();
        setEvent.setType(65637);
        setEvent.setEventParam(type);
        setEvent.setEventParamEx(param);
        RxBus.getInstance().post(setEvent);
    }

    /**
     * Called from onConfigData for 4103 replies; an inactive device leaves the list as parsed, and
     * channels whose session name is empty keep their parsed name and record type.
     */
    public final void updateChannelList() {
        DeviceInfo2 device = findDevice(Boolean.FALSE);
        if (device != null && device.getSession() != null) {
            if (!device.isActive()) {
                return;
            }
            int index = 0;
            for (ChannelInfo channel : channelList) {
                int recordType = device.getSession().getRecordType(channel.channelId);
                String channelName = device.getSession().getChannelName(channel.channelId);
                if (TextUtils.isEmpty(channelName)) {
                    index++;
                    continue;
                }
                channel.recordType = recordType;
                channel.name = channelName;
                channelList.set(index, channel);
                index++;
            }
        }
    }

    public final DeviceInfo2 findDevice(Boolean isPlay) {
        return DeviceManager.INSTANCE.findDeviceById(devDataId, isPlay);
    }

    /**
     * Acts only while the progress panel is visible and the event names this device; an event for
     * another serial cancels the refresh tasks. A failure during install toasts, clears installing
     * and hides the install panel; otherwise only download states go on, where failure states show
     * the failed text, finish or install opens the install dialog in mode 18, and other states
     * show the percentage.
     */
    public void updateUpgradeProgress(String serial, String state, int percent, String description, boolean success) {
        ViewGroup progressPanel = this.upgradeProgressPanel;
        if (progressPanel != null && progressPanel.getVisibility() == View.VISIBLE) {
            DeviceInfo2 device = findDevice(Boolean.FALSE);
            if (device == null) {
                return;
            }
            if (!serial.equals(device.getServerAddress())) {
                cancelRefreshTasks();
                return;
            }
            if (!TextUtils.isEmpty(description) && (state.equals(ServerMessage.CloudUpgrade.Stage.normal.getType())
                    || state.equals(ServerMessage.CloudUpgrade.Stage.newVersion.getType()))) {
                upgradeButton.setEnabled(true);
            }
            if (!success) {
                CloudUpgradeInfo upgradeInfo = null;
                if (device.getSession() != null) {
                    upgradeInfo = device.getSession().getUpgradeInfo();
                }
                cancelRefreshTasks();
                if (upgradeInfo != null && upgradeInfo.installing) {
                    upgradeInfo.installing = false;
                    showToast(getResources().getString(R.string.Cloud_Update_Fail));
                    installProgressPanel.setVisibility(View.GONE);
                    return;
                }
            }
            // The match ignores case, so a state spelled "DownloadFinish" passes.
            if (!state.toLowerCase().contains("download")) {
                return;
            }
            installProgressPanel.setVisibility(View.VISIBLE);
            if (!state.equals(ServerMessage.CloudUpgrade.Stage.DownloadFail.getType())
                    && !state.equals(ServerMessage.CloudUpgrade.Stage.downloadNetException.getType())) {
                downloadProgressBar.setProgress(percent);
                downloadPercentText.setText(percent + "%");
                if (!state.equals(ServerMessage.CloudUpgrade.Stage.DownloadFinish.getType())
                        && !state.equals(ServerMessage.CloudUpgrade.Stage.install.getType())) {
                    downloadStatusText.setText(getResources().getString(R.string.Cloud_Downloading_Package));
                    return;
                }
                cancelRefreshTasks();
                downloadStatusText.setText(getResources().getString(R.string.Cloud_Downloaded_Package_Successed));
                cloudUpgradeHelper.showInstallDialog(getResources().getString(R.string.Cloud_Downloaded_Package_Install), 18);
                return;
            }
            cancelRefreshTasks();
            downloadStatusText.setText(getResources().getString(R.string.Cloud_Downloaded_Package_Failed));
        }
    }

    public final DeviceInfo2 findDeviceByAddress(String address, Boolean isPlay) {
        return DeviceManager.INSTANCE.findDeviceByAddress(address, isPlay);
    }

    /**
     * Rows without a switch, or whose switchState is -1, open a detail dialog with their title and
     * value; other switch rows do nothing here.
     */
    public final void handleItemClick(View view, int position, InfoListAdapter listAdapter) {
        InfoItem item = (InfoItem) listAdapter.getItem(position);
        if (item != null && (!item.hasSwitch || item.switchState == -1)) {
            ItemDetailDialog.show(this, item.title, item.value);
        }
    }

    /**
     * A null address leaves devDataId unchanged; an unknown address sets it to "".
     */
    public void loadDeviceAddress(String address) {
        if (address == null) {
            return;
        }
        DeviceInfo2 device = findDeviceByAddress(address, Boolean.FALSE);
        if (device != null) {
            devDataId = device.getDataId();
        } else {
            devDataId = "";
        }
    }

    /**
     * Reads the metrics before calling bindViews, so layout sizes are set before any panel is
     * built.
     */
    public void initScreenMetrics() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        titleBarHeight = getResources().getDimensionPixelSize(R.dimen.common_custom_title_bar_height);
        marginSize = getResources().getDimensionPixelSize(R.dimen.common_margin_10);
        lineHeight = getResources().getDimensionPixelSize(R.dimen.common_line_button_height);
        itemHeight = getResources().getDimensionPixelSize(R.dimen.screen_size_54px);
        columnWidth = screenWidth / 3;
        textColor = getResources().getColor(R.color.common_text_black);
        bindViews();
    }

    /**
     * The event parameter is a serial; only the current device's serial triggers message 264.
     */
    public void onDeviceChanged(Object param) {
        if (param == null) {
            return;
        }
        String serial = (String) param;
        if (TextUtils.isEmpty(serial)) {
            return;
        }
        DeviceInfo2 device = findDevice(Boolean.TRUE);
        if (device != null && serial.equals(device.getServerAddress())) {
            uiHandler.sendEmptyMessage(264);
        }
    }

    /**
     * Routes RxBus events by type after the base class has seen them.
     */
    @Override
    public void onRxBusEvent(RxBusEvent message) {
        super.onRxBusEvent(message);
        if (message == null) {
            return;
        }
        if (message.getType() == 65602) {
            onDeviceStatusEvent(message);
        } else if (message.getType() == 65628) {
            onUpgradeEvent(message);
        } else if (message.getType() == 65626) {
            onDeviceEventParam(message);
        } else if (message.getType() == 65601) {
            onAccountEvent(message);
        } else if (message.getType() == 65614) {
            closePage();
        } else if (message.getType() == 65627) {
            onShareResultEvent(message);
        }
    }

    /**
     * Result of P2P access replies 8226 and 8227, carried in message 265; it is non-static, so
     * each instance holds a reference to the activity.
     */
    public class P2pAccessResult {
        public boolean accessEnabled = false;
        public boolean success = false;
        public int command = 0;
    }
}
