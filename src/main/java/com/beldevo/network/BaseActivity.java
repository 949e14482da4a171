/*
 * Base activity that subclasses extend to share push banners, a loading dialog, network-state
 * callbacks and account-session handling. onCreate registers the push listener, the connection
 * listener and the RxBus subscription, builds the push banner view and the photo picker; onDestroy
 * undoes these and dismisses any dialogs still open. Push deliveries become banners, and banner
 * clicks open either the device info screen or the push message screen through two-letter type
 * codes. RxBus events are acted on only by an instance whose class matches the top activity; the
 * token and logout events clear the stored token, reset caches, open a login screen and post
 * follow-up events.
 */
package com.beldevo.network;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.beldevo.base.bean.AuthData;
import com.beldevo.devicemanager.DeviceInfoActivity;
import com.beldevo.other.KeyboardUtils;
import com.beldevo.protocol_sdk.TVTOpenSDK;
import com.beldevo.push.PushClient;
import com.beldevo.push.PushMessageActivity;
import com.beldevo.push.PushMsgHelper;
import com.beldevo.push.PushMsgListener;
import com.beldevo.push.PushSdk;
import com.beldevo.push.bean.PushMessageInfo;
import com.beldevo.user.model.bean.UserInfoBeanNew;

import java.io.File;

import com.alibaba.android.arouter.launcher.ARouter;
import unnamed.AccountNameBean;
import androidx.activity.result.ActivityResultLauncher;
import unnamed.AppLog;
import com.devspark.appmsg.AppMsg;
import unnamed.AuthCodeDialog;
import unnamed.BackupManager;
import unnamed.ConnectionManager;
import androidx.core.content.ContextCompat;
import unnamed.DelayedTaskRunner;
import unnamed.DeviceInfo2;
import unnamed.DeviceManager;
import unnamed.DeviceSyncManager;
import unnamed.DisplayScale;
import unnamed.DnsHelper;
import unnamed.ErrorCode;
import unnamed.FileUtils;
import unnamed.GlobalUnit;
import unnamed.LoadingDialog;
import androidx.activity.result.PickVisualMediaRequest;
import unnamed.MsgIdCache;
import androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia;
import unnamed.PostDelayCallback;
import unnamed.PrefsReader;
import unnamed.PushListenerRegistry;
import unnamed.PushMessageManager;
import unnamed.PushMessageView;
import unnamed.RxActivity;
import unnamed.RxBus;
import unnamed.RxBusEvent;
import unnamed.SessionManager;
import unnamed.StatusBarUtil;
import com.comelitgroup.tvtappandroid.R;
import unnamed.StringUtils;
import unnamed.SystemInfoUtil;
import unnamed.ThreadUtils;
import unnamed.DateUtils;
import unnamed.TipDialogBuilder;
import unnamed.ToastUtils;
import unnamed.TokenManager;
import unnamed.UserManager;

public class BaseActivity extends RxActivity {
	private static final String TAG = "BaseActivity";
	public static boolean needClearPwd;
	/**
	 * Seconds before the loading dialog dismisses itself when no positive timeout is given;
	 * converted to 45000 ms in showLoadingDialogWithTimer.
	 */
	private final int TIME_OUT = 45;
	/**
	 * Set to this in onCreate so anonymous callbacks, background tasks and delayed tasks can reach
	 * the activity.
	 */
	public BaseActivity mActivity;
	/**
	 * When true, onDestroy hides the soft keyboard if it is visible; subclasses can set it to
	 * false to leave the keyboard alone.
	 */
	public boolean hideSoftInput = true;
	/**
	 * Created lazily by showLoadingDialogWithTimer or setLoadingDialogKeyBackDisable and reused
	 * afterwards rather than rebuilt.
	 */
	private LoadingDialog loadingDialog;

	/**
	 * At most one logout tip is held; each new tip dismisses and replaces the previous one.
	 */
	private TipDialogBuilder logoutTipDialog = null;

	/**
	 * Cached banner reused by ShowAppMsg, which only swaps its text on later calls.
	 */
	private AppMsg m_iAppMsg = null;
	private final static int DEFAULT_STYLE = 1000;
	private AppMsg.Style style;
	private AuthCodeDialog authCodeDialog;

	/**
	 * Posted on the ThreadUtils handler when the loading dialog is shown; removed again on
	 * re-show, on dismiss and in onDestroy, so an old timer cannot close a newer dialog.
	 */
	private Runnable dismissDialogRunnable = new Runnable() {
		public void run() {
			ProgressViewTimeOut();
		}
	};
	
	/**
	 * The listener, push view and RxBus setup happen here so each subclass instance gets them once
	 * per creation, and matching teardown happens in onDestroy.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		mActivity = this;
		PushListenerRegistry.register(pushMsgListener);
		setupPushMsgView();
		initConnectListener();
		initRxBus(RxBusEvent.class);
		loadingDialog = null;
		setStatusBar(R.color.common_bar_blue_bg, false);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Registered in onCreate because the Activity Result API requires registration before the
		// activity is started; subclasses launch pickMedia and receive the result through
		// onMediaFileSelect.
		pickMedia =
				registerForActivityResult(new PickVisualMedia(), uri -> {
					if (uri != null) {
						Log.d("PhotoPicker", "Selected URI: " + uri);
						onMediaFileSelect(uri);
					} else {
						Log.d("PhotoPicker", "No media selected");
					}
				});
	}

	/**
	 * Null until onCreate runs, so launching it earlier fails.
	 */
	public ActivityResultLauncher<PickVisualMediaRequest> pickMedia = null;

	//选中媒体文件
	public void onMediaFileSelect(Uri selectedMediaUri){
		//实现相应逻辑
	}

	@Override
	public void onPause() {
		super.onPause();
		// Hides the push banner so it does not stay over the activity once it leaves the
		// foreground.
		hidePushMsgView();
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Uses getIntent because onRestoreInstanceState receives no intent of its own.
		checkIntentForRestart(getIntent(), "onRestoreInstanceState");
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		checkIntentForRestart(intent, "onNewIntent");
	}

	/**
	 * A null or blank GlobalUnit.appSuffix makes this restart the app at MainActivity and
	 * end the process.
	 */
	private boolean checkIntentForRestart(Intent intent, String from) {

		if (GlobalUnit.appSuffix == null || "".equals(GlobalUnit.appSuffix.trim())) {
			AppLog.warn("BaseActivity", "checkIntentForRestart GlobalUnit.appSuffix = " + GlobalUnit.appSuffix);
			GlobalUnit.appSuffix = "1.0.0";
			restartByCompatApi(this, MainActivity.class);
			return true;
		}

		return false;
	}

	/**
	 * makeRestartActivityTask clears the task and starts the given activity as its root;
	 * System.exit(0) then ends the current process, so the new activity runs in a fresh process
	 * with RESTART_KEY set to "RESTART".
	 */
	public static void restartByCompatApi(Context context, Class<?> main) {
		Intent restartIntent = Intent.makeRestartActivityTask(new Intent(context, main).getComponent());
		restartIntent.putExtra("RESTART_KEY", "RESTART");
		context.startActivity(restartIntent);
		System.exit(0);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Sizes are recomputed first so that the banner refresh lays out against the new
		// configuration.
		GlobalUnit.applyConfigurationSize();
		if (mPushMessageView !=null)
			mPushMessageView.refresh();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Both onSaveInstanceState overloads flush BackupManager through onAppException, so
		// pending data is written whichever overload the system calls.
		onAppException();
	}

	@Override
	public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
		super.onSaveInstanceState(outState, outPersistentState);
		onAppException();
	}

	/**
	 * Public and non-final, so a subclass may override it; calling super keeps the flush.
	 */
	public void onAppException() {
		BackupManager.getInstance().flush();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The push listener field is cleared only when unregistering succeeds; the pending loading
	 * timeout is removed last so it cannot fire on the destroyed activity.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		unInitConnectListener();
		if (authCodeDialog != null && authCodeDialog.isShowing()) {
			authCodeDialog.dismiss();
			authCodeDialog = null;
		}

		if (PushListenerRegistry.unregister(pushMsgListener)) {
			AppLog.info("BaseActivity", "----removePushMsgListener succ----");
			pushMsgListener = null;
		}

		if (hideSoftInput) {
			if (KeyboardUtils.isSoftInputVisible(this)) {
				KeyboardUtils.hideSoftInput(this);
			}
		}
		// Runs even when hideSoftInput is false, so the keyboard leak fix always applies on
		// destroy.
		KeyboardUtils.fixSoftInputLeaks(this);

		if (logoutTipDialog != null) {
			logoutTipDialog.dismiss();
			logoutTipDialog = null;
    	}

		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		ThreadUtils.getHandler().removeCallbacks(dismissDialogRunnable);
	}
	
	/**
	 * Passes 0, which showLoadingDialogWithTimer maps to TIME_OUT, giving a 45-second timeout.
	 */
	public void showLoadingDialog() {
		showLoadingDialogWithTimer(0);
	}

	/**
	 * A value of 10 dismisses after 10000 ms; 0 or a negative value becomes 45 seconds. Nothing is
	 * shown if the activity is null or finishing, and the work runs on the UI thread, copying the
	 * timeout into a final local for the Runnable.
	 */
	public void showLoadingDialogWithTimer(int time_out) {
		if (time_out <= 0) 
			time_out = TIME_OUT;
		if (!isLiving(this)) 
			return;
		final int c = time_out;
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
		        // Cancels the previous timeout so the re-shown dialog gets its full duration.
		        ThreadUtils.getHandler().removeCallbacks(dismissDialogRunnable);
				if (loadingDialog == null) {
					loadingDialog = new LoadingDialog(BaseActivity.this);
				} else {
					// A dialog already on screen is dismissed and reset before being shown again,
					// so only one instance is ever displayed.
					if(loadingDialog.isShowing()){
						loadingDialog.dismiss();
					}
					loadingDialog.reset();		
				}
				loadingDialog.show();	
				ThreadUtils.postDelayed(dismissDialogRunnable, (c)*1000L);
			}
		});		
	}

	/**
	 * runOnUiThread runs immediately when already on the UI thread, so from there the dialog
	 * exists here; the null check covers a finishing activity or a first call from another thread.
	 */
	public void showLoadingDialogWithTip(String msg) {
		showLoadingDialog();
		if(loadingDialog != null) {
			loadingDialog.setIndicatorDrawable(getResources().getDrawable(R.anim.progress_amin_blue));
			loadingDialog.setBackgroundRes(R.drawable.background_show_loading_shape);
			loadingDialog.setTipVisible(true);
			loadingDialog.setMessage(msg);
		}

	}
	/**
	 * Creates the dialog if needed so the key listener has something to attach to.
	 */
	public void setLoadingDialogKeyBackDisable() {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this);
		}
		loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                Log.d("LoadingDialog", "keyCode = " + keyCode);
                // Returning true consumes the back key so the dialog cannot be cancelled with it;
                // other keys return false and keep their default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                     return true;
                }
                return false;
            }
        });
	}
	
	/**
	 * Runs on the UI thread; exceptions from dismiss are swallowed, and the timeout is removed
	 * even when no dialog is showing.
	 */
	public void dismissLoadingDialog() {
		this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					try {
						loadingDialog.dismiss();
					} catch (Exception e) {

					}
				}
				ThreadUtils.getHandler().removeCallbacks(dismissDialogRunnable);
            }
        });
	}
	
	/**
	 * True unless the activity is null or already finishing.
	 */
	private boolean isLiving(Activity activity){
		if(activity == null){
			Log.d("BaseActivity", "activity == null");
			return false;
		}
		if(activity.isFinishing()){
			Log.d("BaseActivity", "activity is finishing");
			return false;
		}
		return true;
	}
	
	/**
	 * Invoked by dismissDialogRunnable when the timeout fires; subclasses can override it to react
	 * to a timeout.
	 */
	public void ProgressViewTimeOut() {
		dismissLoadingDialog();
	}

	/**
	 * The colour is a resource id resolved through ContextCompat; dark is forwarded to
	 * setLightMode.
	 */
	public void setStatusBar(int colorId, boolean dark) {

		StatusBarUtil.setColor(this, ContextCompat.getColor(this, colorId));
		StatusBarUtil.setLightMode(this, dark);
	}

	public static final String PUSH_MSG_TYPE = "pushMsgType";
	public static final String PUSH_MSG_ID = "pushMsgId";
	public static final String PUSH_MSG_DEVICE_ADDR = "pushMsgAddr";
	public static final String IS_CLICK_PUSH_ITEM = "isClickPushItem";
	/**
	 * Built in setupPushMsgView during onCreate and used by the push listener to show banners.
	 */
	private PushMessageView mPushMessageView = null;

	/**
	 * Registered in onCreate and unregistered in onDestroy; both callbacks do nothing once the
	 * activity is finishing.
	 */
	private PushMsgListener pushMsgListener = new PushMsgListener() {
		@Override
		public void onLineResp(final PushMsgHelper.LineResp line) {
			if (isFinishing()) {
	    		System.out.println(BaseActivity.this.getClass().getName() + " onLineResp activity is finish.");
	    		return;
	    	}
			handleRecvLineResp(line);
		}

		@Override
		public void onMsgDelivery(boolean[] history, final PushMessageInfo message, boolean isEmpty) {
			if (isFinishing()) {
	    		System.out.println(BaseActivity.this.getClass().getName() + " onMsgDelivery activity is finish.");
	    		return;
	    	}
			
			// A SystemMsg with systemMsgType 4 produces no banner.
			if (message.PushMsgSubType.equals("SystemMsg") && message.systemMsgType == 4) {
				return;
			}

			// No banner is shown while the push message screen itself is on top.
			if (com.beldevo.base.tool.ActivityUtils.getTopActivity() instanceof PushMessageActivity) {
				return;
			}

			if (GlobalUnit.isTvtModeActive()) {
				return;
			}

			// A non-empty delivery with a sound gets a timed, formatted banner; otherwise only the
			// DeviceUpgrade, SystemMsg and PUSH_ALARM_SYSTEM_MESSAGE subtypes show anything.
			// history must have at least one element, since history[0] is passed on.
			if (!isEmpty && !message.Sound.equals("")) {
				AppLog.info(TAG, "====show Push msg==== message.PushMsgSubType = " + message.PushMsgSubType);
				boolean bIsFaceTemperaturePush = message.PushMsgSubType.equals("FaceMatch") || message.PushMsgSubType.equals("ai_face_match") || message.PushMsgSubType.equals("temperature") || message.PushMsgSubType.equals("temperature") || message.PushMsgSubType.equals("mask") || message.PushMsgSubType.equals("mask");
				boolean bIsEntry_Exist = message.PushMsgSubType.equals("VehiclePlateMatch") || message.PushMsgSubType.equals("ai_vehicle_plate");
				// Expired alarms use the device name as content and banner type 4097.
				if (message.PushMsgSubType.equals("expiredAlarmMsg") || message.PushMsgSubType.equals("expiredAlarmMsg")) {
					mPushMessageView.showMessage(
							PushMsgHelper.buildTitle(mActivity, message),
							DateUtils.formatPushTime(mActivity,
									DateUtils.toMillis(message.PushMsgTime)),
							message.DevName,
							message.MsgID,
							message.Sound,
							4097,
							history[0],
							null, message.DevId, message.getPushImageUrl().imgUrl);

				} else {
					// 4099: vehicle plate, 4098: face/temperature/mask, 4096: normal
					int pushMsgType = 4096;
					// Traced: "VehiclePlateMatch" gives 4099, "mask" gives 4098, and any other
					// subtype such as "MotionDetect" keeps 4096.
					if (bIsEntry_Exist) {
						pushMsgType = 4099;
					} else
						pushMsgType = bIsFaceTemperaturePush ? 4098
								: 4096;
					mPushMessageView.showMessage(
							PushMsgHelper.buildTitle(mActivity, message),
							DateUtils.formatPushTime(mActivity,
									DateUtils.toMillis(message.PushMsgTime)),
							PushMsgHelper.buildContent(mActivity, message),
							message.MsgID,
							message.Sound,
							pushMsgType,
							history[0],
							null, message.DevId, message.getPushImageUrl().imgUrl);
				}

			} else if ("DeviceUpgrade".equals(message.PushMsgSubType) || "DeviceUpgrade".equals(message.PushMsgSubType)) {//设备升级消息，有新版本
				// Upgrade banners are suppressed while DeviceInfoActivity.cloudUpgradeFlag is set,
				// and shown only when extraObject is a String, which is passed as the third
				// argument.
				if(!DeviceInfoActivity.cloudUpgradeFlag) {
					AppLog.info("BaseActivity", "====message.extraObject " + message.extraObject);
					if (message.extraObject != null && message.extraObject instanceof String) {
						mPushMessageView.showSystemMessage(
								getResources().getString(R.string.Push_System_Msg),
								message.PushMsgDes,
								(String) message.extraObject, message.getPushImageUrl().imgUrl);
					}
				}
			} else if (message.PushMsgSubType.equals("SystemMsg") || message.PushMsgSubType.equals("SystemMsg")) {
				// Passes the raw PushMsgTime rather than a formatted time, and an empty sound.
				mPushMessageView.showMessage(
						getResources().getString(R.string.Push_System_Msg),
						message.PushMsgTime,
						message.DevName, message.MsgID, "",
						4100,
						history[0],
						null, message.DevId, message.getPushImageUrl().imgUrl);
			} else if(message.PushMsgSubType.equals("PUSH_ALARM_SYSTEM_MESSAGE")){
				// The message description becomes the banner content, with banner type 4101.
				mPushMessageView.showMessage(
						getResources().getString(R.string.tyco_alarm_system),
						message.PushMsgTime,
						message.PushMsgDes, message.MsgID, "",
						4101,
						history[0],
						null, message.DevId, message.getPushImageUrl().imgUrl);
			}
		}
	};
	
	
	public void hidePushMsgView(){
		if(mPushMessageView != null){
			mPushMessageView.hide();
			AppLog.warn("BaseActivity", "----1111-------HideToBackgroud()-----------");
			
		}
	}
	
	/**
	 * Called from onLineResp when the activity is not finishing; the base version ignores the
	 * response.
	 */
	public void handleRecvLineResp(final PushMsgHelper.LineResp line) {
		return;
	}
	
	private void initConnectListener() {
		// The activity registers itself, so the onNet callbacks below receive connection changes
		// until onDestroy removes it.
		ConnectionManager.getInstance().addListener(this);
	}
	
	private void unInitConnectListener() {
		ConnectionManager.getInstance().removeListener(this);
	}
	
	/**
	 * Empty network callbacks; subclasses override the ones they need.
	 */
	public void onNetConnecting(NetworkInfo info) {
		
	}
	
	@Override
	public void onNetConnected(Boolean isConnected, NetworkInfo info) {

	}
	
	@Override
	public void onNetLoss(NetworkInfo info) {

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is offered to onKeyReturn first; if it returns true the key is consumed and default
		// back handling is skipped.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (onKeyReturn()) {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public boolean onKeyReturn() {
		return false;
	}

	/**
	 * context is cast to Activity, so passing any other Context throws ClassCastException.
	 */
	public void ShowAppMsg(Context context, String strTip) {
		if(style == null)
			style = new AppMsg.Style(DEFAULT_STYLE, R.drawable.appmsg_background);
		AppMsg appMsg = m_iAppMsg;
		if(appMsg == null) {
			appMsg = AppMsg.makeText((Activity) context, strTip, style);
			m_iAppMsg = appMsg;
		} else {
			appMsg.setText(strTip);
		}
		// The largest duration keeps the banner up instead of timing out.
		appMsg.setDuration(Integer.MAX_VALUE);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		// Multiplication happens before the integer division; with scale 2 and screenHeight 1920
		// this gives 3840 / 1136 = 3, whereas dividing first would give 1 * 2 = 2.
		layoutParams.bottomMargin = DisplayScale.scale * GlobalUnit.screenHeight / 1136;
		layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		appMsg.setLayoutParams(layoutParams);

		// Repeated calls while the banner is visible only change its text.
		if (!appMsg.isShowing())
			appMsg.show();
	}
	
	public void showErrorMsg(int iErr) {
		// Codes with no ErrorCode entry produce no toast.
		ErrorCode errorCode = ErrorCode.getEnum(iErr);
		if (errorCode != null)
			ToastUtils.show(getString(errorCode.id()));
	}
	
	public void setupPushMsgView() {
		AppLog.info("BaseActivity", getClass().getSimpleName() + "------->SetupMessageTipUI");

		// Banner clicks are forwarded to onPushItemClick, which subclasses may override.
		mPushMessageView = new PushMessageView(this, new PushMessageView.ItemClickListener() {
			@Override
			public void onItemClick(String msgID, String msgType, String strAddr) {
                onPushItemClick(msgID, msgType, strAddr);
			}
		});
		mPushMessageView.init();
		mPushMessageView.refresh();

	}

	public void onPushItemClick(String msgID, String msgType, String strAddr) {
        // A non-empty device address opens the device info screen; otherwise the message id and
        // type are resolved as a push message.
        if (!StringUtils.isEmpty(strAddr)) {
            SetupInfoUI(strAddr);
        } else
            MessageTipResponse(msgID, msgType);
    }

    /**
     * The lookup result is used without a null check, so the address must belong to a known
     * device. Server type 11 or 13 sets deviceUserType 1, any other sets 0; the result comes back
     * with request code 5.
     */
    public void SetupInfoUI(String strDevAddr) {
		Intent intent = new Intent(this, DeviceInfoActivity.class);
		DeviceInfo2 avDevInfo = DeviceManager.INSTANCE.findDeviceByAddress(strDevAddr, true);
		if (avDevInfo.getServerType() == 11 ||
				avDevInfo.getServerType() == 13)
			intent.putExtra("deviceUserType", 1);
		else
			intent.putExtra("deviceUserType", 0);
		intent.putExtra("deviceInfoAddress", strDevAddr);
		startActivityForResult(intent, 5);
	}

	/**
	 * Null messages are ignored; otherwise the push message screen opens with type code "EA".
	 */
	public void ExpiredAlarmResponse(PushMessageInfo pushInfo) {
		if (pushInfo == null)
			return;

		SetupPushMessageUI(pushInfo.MsgID, "EA");
	}

	/**
	 * Empty handler for "MA" messages; subclasses override it.
	 */
	public void ManualAlarmResponse(PushMessageInfo pushInfo) {
	}

	/**
	 * Returning true tells PushMessageItemClick the live-play message was handled; the base
	 * version returns false.
	 */
	public boolean LivePlayResponse(PushMessageInfo pushMsgInfo) {
		return false;
	}

	public void FaceMatchResponse(PushMessageInfo pushInfo) {
		if (pushInfo == null)
			return;
		
		SetupPushMessageUI(pushInfo.MsgID, "FM");
	}

	public void SystemMsgResponse(String strMsgID) {
		SetupPushMessageUI(strMsgID, "SY");
	}

	/**
	 * Unknown type codes do nothing; "SY" passes only the message id on.
	 */
	private void PushMessageItemClick(String strMsgType, PushMessageInfo pushMsgInfo) {
		if (strMsgType.equals("LP")) {
			if (LivePlayResponse(pushMsgInfo)) {
				return;
			}
		} else if (strMsgType.equals("EA")) {
			ExpiredAlarmResponse(pushMsgInfo);
		} else if (strMsgType.equals("FM")) {
			FaceMatchResponse(pushMsgInfo);
		} else if (strMsgType.equals("SY")) {
			SystemMsgResponse(pushMsgInfo.MsgID);
		} else if (strMsgType.equals("MA")) {
			ManualAlarmResponse(pushMsgInfo);
		}
	}
	
	public void MessageTipResponse(final String strMsgID, final String strMsgType) {
		// System messages are not looked up; a fresh PushMessageInfo carrying just the id is
		// dispatched. Other types are dispatched only when PushMessageManager returns a message
		// for the id.
		if (strMsgType.equals("SY")) {
			PushMessageInfo pushInfo = new PushMessageInfo();
			pushInfo.MsgID = strMsgID;
			PushMessageItemClick(strMsgType, pushInfo);
		} else {
			PushMessageManager.getInstance().removeMessage(strMsgID);
			PushMessageInfo pushInfo = PushMessageManager.getInstance().getMessage(strMsgID);
			if (pushInfo != null) {
				PushMessageItemClick(strMsgType, pushInfo);
			}
		}
	}

	/**
	 * The message id and type code travel as extras; the result comes back with request code 4.
	 */
	public void SetupPushMessageUI(String strMsgID, String strMsgType) {
		Intent intent = new Intent(this, PushMessageActivity.class);
		intent.putExtra("PushMessageId", strMsgID);
		intent.putExtra("PushMessageType", strMsgType);
		startActivityForResult(intent, 4);
	}

	/* ----------------------------------------------------------- RxBus Section ----------------------------------------------------------- */

	@Override
	public void onRxBusEvent(RxBusEvent event) {

		// Each subscribed instance receives the event, but only one whose class name matches the
		// top activity handles it, and nothing happens when there is no top activity.
		Activity activity = com.beldevo.base.tool.ActivityUtils.getTopActivity();
		if(activity == null){
			return;
		}
		if (!activity.getComponentName().getClassName().equals(this.getComponentName().getClassName())) {
			return ;
		}
		System.out.println("onRxBusEvent event.getType = " + event.getType() + ", class name = " + this.getClass().getSimpleName());
		if ((event.getType() == 65552)) {// token被加入黑名单
			rxBusOpInfoTokenBlackList(activity);
		} else if ((event.getType() == 65578)) {
			rxBusOpInfoRegisterInfo();
		} else if ((event.getType() == 65560)) {
			// The parameters must be non-null Booleans; anything else throws when cast or unboxed.
			boolean needSwitchToMainAct = (Boolean) event.getEventParam();
			boolean isManualExit = (Boolean) event.getEventParamEx();
			rxBusOpInfoLogoutInfo(needSwitchToMainAct, isManualExit);

		} else if ((event.getType() == 65588)) {
			rxBusOpInfoPushDevInfo(event);
		} else if ((event.getType() == 65598)) {
			rxBusOpInfoUpdateChannelPush(event);
		} else if ((event.getType() == 65600)) {//Token过期
			rxBusOpInfoTokenTimeout(activity);
		} else if ((event.getType() == 65604)) {//Token无效
			rxBusOpInfoLaunchLoginTokenFail();
		} else if (event.getType() == 65605) {
			// The loading dialog is dismissed before the error toast so the two are not shown
			// together.
			dismissLoadingDialog();
			Integer error_code = (Integer) event.getEventParam();
			rxBusOpInfoLaunchLoginNetworkFail(error_code);
		} else if (event.getType() == 65634) {
			// Runs the full logout with a switch to the main screen, then shows the error tip for
			// err.
			rxBusOpInfoLogoutInfo(true, false);
			Integer err = (Integer) event.getEventParam();
			rxBusBreakLogout(err, activity);
		} else if (event.getType() == 65641) {
			rxBusOpInfoFinishSynDevListFromServer();
		} else if ((event.getType() == 65642)) {
			AuthData authData = event.getAuthData();
			// The dialog is built on the UI thread because the event may arrive on another thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showAuthCodeDialog(authData);
				}
			});
		}
	}

	private void showAuthCodeDialog(AuthData authData) {
		// A dialog already showing is updated with the new code instead of stacking a second one.
		if (authCodeDialog != null && authCodeDialog.isShowing()) {
			authCodeDialog.setConfirmText(getResources().getString(R.string.Configure_Alarm_Trigger_OK))
					.setAuthCode(authData.getAuthCode()).refresh();
		} else {
			authCodeDialog = new AuthCodeDialog(this, R.style.AlarmDialog)
					.setConfirmText(getResources().getString(R.string.Configure_Alarm_Trigger_OK))
					.setAuthCode(authData.getAuthCode());
			authCodeDialog.show();
		}
	}

	/**
	 * Clears the stored token, opens the phone login when loginType is 1 and the mail login
	 * otherwise with request code 3 from MainViewActivity.instance, then posts event 65560 so that
	 * the logout branch of onRxBusEvent resets the session.
	 */
	private void rxBusOpInfoLaunchLoginTokenFail() {
		ToastUtils.showResId(R.string.ErrorCode_Login_TimeOut);

		TVTOpenSDK.getInstance().writeKeyValue("keychain_token", ""); //清楚所有Token服务。以便重新登录时重新获取
		// 跳转登录界面
		if (PrefsReader.getInt("loginType") == 1) {
			ARouter.getInstance().build("/login/LoginByPhoneActivity").withBoolean("skipInterceptor", true).navigation(MainViewActivity.instance, 3);
		}else {
			ARouter.getInstance().build("/login/LoginByMailActivity").withBoolean("skipInterceptor", true).navigation(MainViewActivity.instance, 3);
		}

		RxBusEvent logoutEvent = new RxBusEvent();
		logoutEvent.setType(65560);
		logoutEvent.setEventParam(true);
		logoutEvent.setEventParamEx(false);
		RxBus.getInstance().post(logoutEvent);
	}

	private void rxBusOpInfoLaunchLoginNetworkFail(int errorCode) {
		ToastUtils.show(ErrorCode.getStatusMsg(errorCode));
	}

	private void rxBusOpInfoTokenTimeout(final Activity topActivity) {
		// The flag is read and cleared before the check, so only the first event after it was set
		// acts; later ones return at once.
		boolean isTokenTimeout = PrefsReader.getBoolean("tokenTimeOut", false);
		PrefsReader.putBoolean("tokenTimeOut", false);
		if (!isTokenTimeout) {
			return;
		}
		TVTOpenSDK.getInstance().writeKeyValue("keychain_token","");

		// When a user or account screen is on top, the main screen is opened and that screen is
		// finished before the toast.
		if(topActivity.getComponentName().getShortClassName().startsWith("com.beldevo.user.view.activity")
				||topActivity.getComponentName().getShortClassName().startsWith("com.beldevo.server.NVMSAccount.ui")
		){
			ARouter.getInstance().build("/main/MainViewActivity").withBoolean("skipInterceptor", true).navigation();
			topActivity.finish();
		}

		ToastUtils.showResId(R.string.ErrorCode_Login_TimeOut);

		RxBusEvent logoutEvent = new RxBusEvent();
		logoutEvent.setType(65560);
		logoutEvent.setEventParam(true);
		logoutEvent.setEventParamEx(true);
		// Unlike the token-invalid path, this posts the logout with isManualExit set to true.
		RxBus.getInstance().post(logoutEvent);
	}

	private void rxBusOpInfoUpdateChannelPush(RxBusEvent event) {
		final AccountNameBean account = event.getAccountNameBean();
		if (account != null) {
			// The device is found now by serial number, while the channel update runs later in the
			// delayed task and is skipped when no device matches.
			final DeviceInfo2 device = DeviceManager.INSTANCE.findDeviceBySn(account.deviceSn, true);
			DelayedTaskRunner.getInstance().postDelayed(0, 0, new PostDelayCallback() {

				@Override
				public void onResult(int result) {
					if (device != null) {
						PushSdk.getInstance().updateChannel(device.getDataId(), account.channelName, account.channelType);
					}
				}
			});

		}
	}

	private void rxBusOpInfoTokenBlackList(final Activity topActivity) {
		// Acts only while logged in; the tip is built on the top activity so it shows over
		// whatever screen is visible, and confirming leads to toLogin.
		if (PrefsReader.getBoolean("isLogin", false)) {
			TVTOpenSDK.getInstance().writeKeyValue("keychain_token", "");
			System.out.println("kick out topActivity = " + topActivity.getComponentName().getShortClassName() + ", getPackageName = " + topActivity.getPackageName());

			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (logoutTipDialog != null) {
						logoutTipDialog.dismiss();
						logoutTipDialog = null;
					}
					logoutTipDialog = new TipDialogBuilder(topActivity)
							.setCanceledOnTouchOutside(false)
							.setSingleButton(true)
							.setTip(getString(R.string.Max_Terminal_Count_Limit))
							.setCallback(new TipDialogBuilder.Callback() {
								@Override
								public void onCommit() {
									toLogin();
								}

								@Override
								public void onCancel() {

								}
							});
					logoutTipDialog.show();

				}
			});
		}
	}

	private void rxBusOpInfoLogoutInfo(final boolean needSwitchToMainAct, final boolean isManualExit) {
		Log.d("BaseAct-->", "退出登录 消息");
		// The token timeout flag is cleared at once, before the delayed reset runs.
		PrefsReader.putBoolean("tokenTimeOut", false);
		DelayedTaskRunner.getInstance().postDelayed(0, 0, new PostDelayCallback() {

            @Override
            public void onResult(int result) {
				Log.d("BaseAct-->", "退出登录 消息PostDelayRet");
                DeviceManager.INSTANCE.clearCache();
				TokenManager.INSTANCE.clearToken();
				NetClientProtocal.getInstance().DisConnectNatServer();
				GlobalUnit.utilHelper.clearCache();

                if (needSwitchToMainAct) {
					// The variant with a flag is used when switching to the main screen; otherwise
					// only the user id is saved.
					PrefsReader.saveUserIdAndFlag(UserInfoBeanNew.Companion.getUserId());
                } else {
					PrefsReader.saveUserId(UserInfoBeanNew.Companion.getUserId());
                }
				RxBus.getInstance().post("updateMine");
				GlobalUnit.utilHelper.reloadCache();
                DeviceManager.INSTANCE.updateDevices(mActivity);
                PushMessageManager.getInstance().clearMessages();
                SessionManager.INSTANCE.clear();
				MsgIdCache.INSTANCE.loadMsgIds();
                System.out.println("device list = " + DeviceManager.INSTANCE.getDeviceList());

				GlobalUnit.isServerListSynced = true;
				GlobalUnit.lastRequestId = "";

                DeviceManager.INSTANCE.initDevices(MainViewActivity.instance);

				// Event 65588 with forceUpdate is handled in this class by rxBusOpInfoPushDevInfo,
				// which resets the push client.
				RxBusEvent event = new RxBusEvent().setType(65588);
				event.setForceUpdate(true);
				RxBus.getInstance().post(event);

				RxBusEvent event1 = new RxBusEvent().setType(65585);
				RxBus.getInstance().post(event1);

				RxBusEvent alarmMsgResetEvent = new RxBusEvent().setType(65635);
				RxBus.getInstance().post(alarmMsgResetEvent);

				RxBusEvent logoutEvent = new RxBusEvent();
				logoutEvent.setType(65603);
				// Listeners for 65603 receive whether the logout was manual.
				logoutEvent.setEventParam(isManualExit);
				RxBus.getInstance().post(logoutEvent);

				RxBusEvent pushUserChangedEvent = new RxBusEvent().setType(65619);
				RxBus.getInstance().post(pushUserChangedEvent);
            }
        });
	}

	private void rxBusBreakLogout(final int err, final Activity topActivity) {
		// 弹框提醒，如果确定让其重新登陆
		TVTOpenSDK.getInstance().writeKeyValue("keychain_token","");

		ThreadUtils.runOnUi(new Runnable() {
			@Override
			public void run() {
				if (logoutTipDialog != null) {
					logoutTipDialog.dismiss();
					logoutTipDialog = null;
				}
				logoutTipDialog = new TipDialogBuilder(topActivity)
						.setCanceledOnTouchOutside(false)
						.setSingleButton(true)
						.setTip(getString(ErrorCode.getEnum(err).id()))
						.setCallback(new TipDialogBuilder.Callback() {
							@Override
							public void onCommit() {
								toLogin();
							}

							@Override
							public void onCancel() {

							}
						});
				logoutTipDialog.show();
			}
		});
	}

	private void rxBusOpInfoPushDevInfo(RxBusEvent event) {
		// Nothing is done until MainViewActivity.instance exists.
		if (MainViewActivity.instance == null) {
			return;
		}

		PushClient.getInstance().reset();

		// The push token is cleared only when the event carries a true push state.
		if (event.getPushMsgState()) {
			PushSdk.getInstance().clearToken();
		}
		PushSdk.getInstance().setPhoneId(GlobalUnit.getSingleId(this));
		PushSdk.getInstance().setAppName(GlobalUnit.buildAppId(getString(R.string.app_name), 0));
		PushSdk.getInstance().setLoginInfo(UserManager.getInstance().getCurrentUser(), SystemInfoUtil.getDeviceToken(this));

		PushSdk.getInstance().setPhoneId(GlobalUnit.getSingleId(this));
		// The push connection is opened only when logged in and GlobalUnit.isLoadingMore is set;
		// the other steps run regardless.
		if (PrefsReader.getBoolean("isLogin", false) && GlobalUnit.isLoadingMore) {
			PushSdk.getInstance().connect();
		}
		PushMessageManager.getInstance().clearMessages();
		RxBus.getInstance().post(new RxBusEvent().setType(65589));
		// 重启推送服务
		PushClient.getInstance().restart();
		// syncAll runs through the delayed runner after the restart call has been issued.
		DelayedTaskRunner.getInstance().postDelayed(0, 0, new PostDelayCallback() {

			@Override
			public void onResult(int result) {
				PushSdk.getInstance().syncAll();
			}
		});

	}

	//自动注册消息
	private void rxBusOpInfoRegisterInfo() {
		// File moves run on a background executor, away from the UI thread.
		ThreadUtils.getExecutor().execute(new Runnable() {
			public void run() {
				String filePath = "";
				// Above SDK 29 the backup file is looked up in the app's files directory;
				// otherwise under the app folder on shared storage.
				if (Build.VERSION.SDK_INT > 29) {
					filePath = mActivity.getFilesDir().getAbsolutePath() + GlobalUnit.backupNewFileName;
				} else {
					filePath = GlobalUnit.sdcardPath + File.separator + GlobalUnit.appFolderName + GlobalUnit.backupNewFileName;
				}

				Log.i("BaseActivity-->", "path:" + filePath);
				// Files are moved only when a user id is present; the forced device refresh and
				// the events after it are posted in either case.
				if (!TextUtils.isEmpty(UserInfoBeanNew.Companion.getUserId())) {
					boolean bResult = FileUtils.moveFile(filePath, DnsHelper.getBackupFilePath(true));
					Log.i("BaseActivity-->", "moveFile result: " + bResult);
					FileUtils.moveFile(PushMessageManager.getInstance().getSourcePath(),
							PushMessageManager.getInstance().getDestPath());

					FileUtils.moveFile(DnsHelper.getOldConfigPath(), DnsHelper.getNewConfigPath());

					FileUtils.moveFile(DnsHelper.getOldDataPath(), DnsHelper.getNewDataPath());
				}

				RxBusEvent event = new RxBusEvent().setType(65588);
				event.setForceUpdate(true);
				RxBus.getInstance().post(event);

				DnsHelper.clearCache();

				RxBus.getInstance().post(new RxBusEvent().setType(65579));

			}
		});
	}

	private void rxBusOpInfoFinishSynDevListFromServer() {
		// Hands the current device list to the syncer once the server list has been fetched.
		DeviceSyncManager.INSTANCE.getSyncer().syncDevices(DeviceManager.INSTANCE.getDeviceList());
	}

	//退出登陆->跳转登陆界面
	private void toLogin() {
		// Activities are removed before navigating, so the login screen opens on a cleared stack.
		com.beldevo.base.tool.ActivityUtils.removeActivities(MainViewActivity.class, false);

		// A dirty channel forces the web login screen and skips the loginType choice.
		if (GlobalUnit.isChannelDirty) {
			ARouter.getInstance().build("/login/IT20WebLoginActivity").withBoolean("skipInterceptor", true).navigation(this);
			return;
		}

		if (PrefsReader.getInt("loginType") == 1) {
			ARouter.getInstance().build("/login/LoginByPhoneActivity").withBoolean("skipInterceptor", true).navigation();
		}else {
			ARouter.getInstance().build("/login/LoginByMailActivity").withBoolean("skipInterceptor", true).navigation();
		}
	}

}
