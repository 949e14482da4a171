/*
 * Sets up the app process: logging, SDKs, routing and the JS bridge in onCreate, then a heavier
 * one-time setup in appInit2 and a lighter one in appPreInit2, each guarded by its own flag so
 * that repeat calls return early. It ties a NAT server connection to foreground and background
 * changes, reconnects it on a token renewal notice, and turns NAT payloads into bind or
 * push-message events posted on RxBus. Cloud storage token requests go out through
 * cloudTokenManager, and cloudTokenCallback turns the reply into the SDK's token format. An
 * optional timer fetches the API version and logs in with stored credentials, with state shared
 * through the static instance and GlobalUnit flags.
 */
package com.beldevo.launch;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sdk.bridge.jsbridge.INavigator;
import com.sdk.lib.bridge.manager.AppConfig;
import com.sdk.lib.bridge.manager.JSBridgeManager;
import com.sdk.router.RouterManager;
import com.beldevo.base.common.BaseApplication;
import com.beldevo.base.tool.Utils;
import com.beldevo.base.tool.AppUtils;
import com.beldevo.cloudstorage.CloudStorageSDK;
import com.beldevo.cloudstorage.bean.CloudStorageTokenBean;
import com.beldevo.file_sdk.FileSyncSDK;
import com.beldevo.network.AudioDevicePlugReceiver;
import com.beldevo.network.MainViewActivity;
import com.beldevo.network.NatTraveral;
import com.beldevo.network.NetClientProtocal;
import com.beldevo.protocol_sdk.BaseReqType;
import com.beldevo.protocol_sdk.TVTNatCallback;
import com.beldevo.protocol_sdk.TVTOpenSDK;
import com.beldevo.protocol_sdk.TVTProtocolHttpLogCallback;
import com.beldevo.push.bean.PushMessageInfo;
import com.beldevo.push.bean.SystemMessageInfo;
import com.beldevo.push.fcm.FirebaseConfig;
import com.beldevo.server.NVMSAccount.bean.NatPushMsgBean;
import com.beldevo.tyco.data.bean.UserInfo;
import com.beldevo.tyco.data.request.LoginRequest;
import com.beldevo.tyco.data.response.ApiVersionResponse;
import com.beldevo.tyco.data.response.LoginResponse;
import com.beldevo.user.model.bean.UserInfoBeanNew;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import unnamed.AppContextHolder;
import unnamed.StatisticsManager;
import unnamed.PushMessageEvent;
import com.comelitgroup.tvtappandroid.R;
import unnamed.CallbackExecutor;
import unnamed.PreInitManager;
import unnamed.GlobalUnit;
import unnamed.ToastUtils;
import io.reactivex.disposables.Disposable;
import unnamed.PanelApi;
import unnamed.JsBridgeDeviceHandler;
import unnamed.SdkInitializer;
import unnamed.ModuleLoader;
import unnamed.CacheManager;
import unnamed.ConfigManager;
import unnamed.ConnectionManager;
import unnamed.CloudTokenManager;
import unnamed.ServerInfo;
import unnamed.PushMessageParser;
import unnamed.DeviceManager;
import unnamed.TycoApi;
import unnamed.ConfigInfo;
import kotlin.jvm.functions.Function1;
import unnamed.ApiCallback;
import unnamed.PrefsReader;
import unnamed.ScheduledTask;
import unnamed.CloudTokenCallback;
import unnamed.TaskScheduler;
import unnamed.JsonUtils;
import io.reactivex.Observable;
import unnamed.RxBus;
import unnamed.LogConfig;
import unnamed.DateUtils;
import unnamed.PlatformHelper;
import kotlin.Unit;
import unnamed.BindResultEvent;
import unnamed.FileStore;
import unnamed.AppLog;
import unnamed.LogReporter;
import unnamed.UserStore;
import unnamed.MsgIdCache;
import unnamed.LogLevel;
import unnamed.ExecutorProvider;
import unnamed.StatisticsUploader;

/**
 * Acts as the NAT server listener, the HTTP log sink for TVTOpenSDK, the cloud storage token
 * listener and the app state listener, so each of these reaches the same process-wide instance.
 */
public class LaunchApplication extends BaseApplication implements NetClientProtocal.NatServerListener, TVTProtocolHttpLogCallback, CloudStorageSDK.TokenListener, Utils.AppStateListener {
    public boolean inForeground = false;
    /**
     * Set once appInit2 has run; onTerminate also checks it, because the audio receiver is
     * registered only inside appInit2.
     */
    public boolean appInitialized = false;
    /**
     * Guards appPreInit2 in the same way that appInitialized guards appInit2.
     */
    public boolean appPreInitialized = false;
    /**
     * Keeps initNetClient to a single GlobalInit and Start for each process.
     */
    public boolean netClientInitialized = false;
    public boolean appStarted = true;
    /**
     * Holds the interval subscription made by scheduleApiCheck, so that a second schedule can
     * dispose the first and only one timer stays live.
     */
    public Disposable timerDisposable = null;
    /**
     * Assigned in onCreate and null before it; appInit2 reads it directly.
     */
    public static LaunchApplication instance;
    // 接收云存储token回调接口
    public CloudTokenCallback cloudTokenCallback = new CloudTokenCallback() {
        @Override
        public void onTokenReceived(CloudStorageTokenBean cloudStorageTokenBean, CloudStorageSDK.TokenRequest pushToken) {
            // All three values are needed, because storageInfo is parsed below and pushToken is
            // sent back to the SDK, so a partial reply is dropped without any effect.
            if (cloudStorageTokenBean == null || cloudStorageTokenBean.getStorageInfo() == null || pushToken == null) {
                return;
            }

            // The storage details arrive as a JSON string inside the bean and are parsed into
            // their own object before the fields are copied.
            CloudStorageTokenBean.StorageInfoBean storageInfo = JsonUtils.fromJson(cloudStorageTokenBean.getStorageInfo(), CloudStorageTokenBean.StorageInfoBean.class);

            CloudStorageSDK.TokenInfo tvtCloudToken = new CloudStorageSDK.TokenInfo();
            tvtCloudToken.storageUrl = storageInfo.getStorageUrl();
            tvtCloudToken.protocol = storageInfo.getProtocol();
            // The SDK token type keeps the port and the timeout as strings, so both numbers are
            // converted here.
            tvtCloudToken.port = storageInfo.getPort().toString();
            tvtCloudToken.bucketName = storageInfo.getBucketName();
            tvtCloudToken.accessKeyId = storageInfo.getAccessKeyId();
            tvtCloudToken.accessKeySecret = storageInfo.getAccessKeySecret();
            tvtCloudToken.securityToken = storageInfo.getSecurityToken();
            tvtCloudToken.tokenTimeout = cloudStorageTokenBean.getTokenTimeout().toString();
            tvtCloudToken.region = storageInfo.getRegion();
            tvtCloudToken.server = storageInfo.getServer();

            // The request and the token are each serialized to JSON and handed to OSSSetTokenInfo
            // together, so the SDK gets the request back beside the token that answers it.
            String pushTokenStr = JsonUtils.toJson(pushToken);
            String cloudtokenStr = JsonUtils.toJson(tvtCloudToken);
            CloudStorageSDK.getInstance().OSSSetTokenInfo(pushTokenStr, cloudtokenStr);
        }
    };
    /**
     * Built around cloudTokenCallback: onStorageTokenInfo asks this manager for a token, and the
     * answer comes back through that callback.
     */
    public CloudTokenManager cloudTokenManager = new CloudTokenManager(cloudTokenCallback);
    /**
     * Registered by registerAudioReceiver during appInit2 and unregistered in onTerminate when
     * appInitialized is set.
     */
    public final AudioDevicePlugReceiver audioPlugReceiver = new AudioDevicePlugReceiver();

    public LaunchApplication() {
    }

    public static LaunchApplication getInstance() {
        return instance;
    }

    /**
     * Only the string variant forwards to onNatNotify; byte payloads passed to notify are ignored.
     */
    public TVTNatCallback natCallback = new TVTNatCallback() {
        @Override
        public void notify(String url, byte[] body, int bodyLen) {

        }

        @Override
        public void notifyEx(String url, String body) {
            onNatNotify(url, body);
        }
    };

    /**
     * Runs on each timer tick, with aLong as the tick index (0, 1, 2...). If a session token is
     * already stored it logs in at once; otherwise it asks for the API versions, stores the first
     * entry as the session token and then logs in. For example, rest_versions ["v2", "v1"] stores
     * "v2". A null or empty list stores nothing, so the next tick tries again.
     */
    private void checkApiVersion(Long aLong) throws Exception {
        Log.d("LaunchApplication", "subscribe===>" + aLong);
        if (!TextUtils.isEmpty(PanelApi.AuthState.getSessionToken())) {
            scheduleLogin();
            return;
        }
        TycoApi.getInstance().getApiVersion(new ApiCallback<ApiVersionResponse>() {
            @Override
            public CallbackExecutor getExecutor() {
                return ExecutorProvider.main();
            }

            @Override
            public void onResult(Object body) {
                if (body instanceof ApiVersionResponse) {
                    List<String> list = ((ApiVersionResponse) body).getRest_versions();
                    if (list != null && !list.isEmpty()) {
                        PanelApi.AuthState.setSessionToken(list.get(0));
                        scheduleLogin();
                    }
                }
            }
        });
    }

    /**
     * Logs in only when a stored UserInfo exists, sending the device id, user name and password
     * together with the current session token. On a LoginResponse it saves the user token and
     * marks the user as logged in; any other result is ignored, and callbacks run on the main
     * executor.
     */
    public final void scheduleLogin() {
        UserInfo userInfo = UserStore.INSTANCE.getUserInfo();
        if (userInfo == null) {
            return;
        }
        PanelApi.AuthState panelApi = PanelApi.AuthState;
        TycoApi.getInstance().login(new LoginRequest(panelApi.getDeviceId(), userInfo.getUserName(), userInfo.getPassword()), panelApi.getSessionToken(), new ApiCallback<LoginResponse>() {
            @Override
            public CallbackExecutor getExecutor() {
                return ExecutorProvider.main();
            }

            @Override
            public void onResult(Object body) {
                if (body instanceof LoginResponse) {
                    PanelApi.AuthState.saveUserToken(((LoginResponse) body).getUser_token());
                    UserStore.INSTANCE.setLoggedIn(true);
                }
            }
        });
    }

    /**
     * Static forwarder, so that code holding only a LaunchApplication reference can reach
     * onNatNotify.
     */
    public static void handleNatNotify(LaunchApplication launchApplication, String type, String body) {
        launchApplication.onNatNotify(type, body);
    }

    /**
     * Acts only on "/user/token/renewal" with a non-empty body: it drops the current NAT
     * connection and opens a new one, and connectNatServer reads the p2p token again from the
     * keychain. Any other type is ignored.
     */
    public final void onNatNotify(String type, String body) {
        if (type == null || TextUtils.isEmpty(type) || body == null) {
            return;
        }
        if (type.equals("/user/token/renewal")) {
            if (TextUtils.isEmpty(body)) {
                return;
            }
            NetClientProtocal.getInstance().DisConnectNatServer();
            connectNatServer();
        }
    }

    public void initBridge() {
        initJsBridge();
    }

    @Override
    public void onForeground() {
        // Clears the snapshot flag that onBackground sets.
        GlobalUnit.isSnapshotting = false;
        Log.d("LaunchApplication", "onForeground GlobalUnit.hasConnectNatServer = " + GlobalUnit.isDownloading + " ;;; GlobalUnit.playVide = " + GlobalUnit.isReconnecting);
        // Connects only when neither flag is set; setting isDownloading to true first means a
        // second onForeground does not connect again until onBackground resets it.
        if (!GlobalUnit.isDownloading && !GlobalUnit.isReconnecting) {
            GlobalUnit.isDownloading = true;
            connectNatServer();
        }
        GlobalUnit.isInBackground = false;

        // Reset after the check above, so a reconnect in progress blocks only the current
        // foreground pass.
        GlobalUnit.isReconnecting = false;

        DeviceManager.INSTANCE.onAppForeground(MainViewActivity.instance);
    }

    @Override
    public void onBackground() {
        // Sets the snapshot and recording flags, and clears isDownloading so that the next
        // onForeground reconnects.
        GlobalUnit.isSnapshotting = true;
        GlobalUnit.isRecording = true;
        GlobalUnit.isDownloading = false;
        // A NAT connection is kept while isReconnecting is set; in every other case it is closed
        // when the app goes to the background.
        if (!GlobalUnit.isReconnecting) {
            NetClientProtocal.getInstance().DisConnectNatServer();
        }
        GlobalUnit.isInBackground = true;
        Log.d("LaunchApplication", "onBackground GlobalUnit.hasConnectNatServer = " + GlobalUnit.isDownloading + " ;;; GlobalUnit.playVide = " + GlobalUnit.isReconnecting);
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        // Only light setup happens here; appInit2 and appPreInit2 are run later by other code, so
        // both of their flags start out false.
        super.onCreate();
        Log.i("LaunchApplication-->", "onCreate()");
        this.inForeground = true;
        this.appStarted = true;
        Log.d("LaunchApplication", "====LaunchApplication onCreate()");
        // Set before any of the steps below, so that getInstance returns this object from then on.
        instance = this;
        this.appInitialized = false;

        this.appPreInitialized = false;

        initLog();

        // The SDK gets its context here, while its full init with the app id waits for appInit2.
        TVTOpenSDK.getInstance().initContext(this);

        FirebaseConfig.initFireBaseToken(this);
        SdkInitializer.INSTANCE.init(this);

        //init toast
        ToastUtils.init(this);
        ToastUtils.setGravity(Gravity.BOTTOM, 0, getResources().getDimensionPixelSize(R.dimen.common_custom_toast_margin_bottom));
        ModuleLoader.INSTANCE.init(this);

        // initRouter runs before initJsBridge because the bridge navigator opens routes through
        // RouterManager.
        initRouter();
        initJsBridge();
    }

    /**
     * Unregisters the receiver that registerAudioReceiver added during appInit2, when that ran.
     */
    @Override
    public void onTerminate() {
        super.onTerminate();
        // Stops the statistics loop started by initStatistics.
        StatisticsManager.Companion.getInstance().stop();
        if (appInitialized) {
            unregisterReceiver(audioPlugReceiver);
        }
    }

    @Override
    public void onNatTransData(byte[] type, int len) {
        // A null buffer or a length of zero or less is dropped before any decoding.
        if (type == null || len <= 0) {
            return;
        }
        // The whole array is decoded with the platform default charset and the len argument is not
        // used, so the JSON string takes up the full buffer.
        String message = new String(type);
        NatPushMsgBean natPushMsg = JsonUtils.fromJson(message, NatPushMsgBean.class);
        AppLog.log("LaunchApplication-->", "OnRecvNatServerTransData:" + message);
        // A message needs a url and a basic section; anything else is dropped after being logged.
        if (natPushMsg == null || TextUtils.isEmpty(natPushMsg.getUrl()) || natPushMsg.getBasic() == null) {
            return;
        }
        // A bind result posts a BindResultEvent carrying the code from the basic section.
        if (natPushMsg.getUrl().startsWith("/device/bind") || natPushMsg.getUrl().startsWith("/device/bind#response")) {
            BindResultEvent bindMessageEvent = new BindResultEvent();
            bindMessageEvent.setType(65586);
            bindMessageEvent.setCode(natPushMsg.getBasic().getCode());
            RxBus.getInstance().post(bindMessageEvent);
        } else if (natPushMsg.getUrl().startsWith("/device/event")) {
            com.beldevo.push.event.DeviceEventMessage message2 = natPushMsg.getData();
            if (message2 == null) {
                return;
            }
            message2.parseData();
            PushMessageInfo pushMsg = PushMessageParser.INSTANCE.parse(message2, false);
            if (pushMsg == null) {
                return;
            }
            Log.i("LaunchApplication-->", "Push2.0-OnRecvNatServerTransData:" + pushMsg.PushMsgSubType);
            PushMessageEvent pushEvent = new PushMessageEvent();
            pushEvent.setType(65638);
            pushEvent.setMessage(pushMsg);
            RxBus.getInstance().post(pushEvent);
        } else if (natPushMsg.getUrl().startsWith("/message/publish") || natPushMsg.getUrl().startsWith("/message/bus/publish")) {
            String pushMessageInfo = new String(type);
            SystemMessageInfo info = JsonUtils.fromJson(pushMessageInfo, SystemMessageInfo.class);
            if (info != null && info.dataBean != null) {
                PushMessageInfo pushMsg = new PushMessageInfo();
                if (info.dataBean.id != null) {
                    pushMsg.MsgID = info.dataBean.id.toString();
                }
                pushMsg.PushMsgTime = info.dataBean.time;
                // The time string is read with the pattern "yyyy-MM-dd HH:mm:ss" to fill
                // startTime.
                pushMsg.startTime = DateUtils.parse(pushMsg.PushMsgTime, "yyyy-MM-dd HH:mm:ss");
                pushMsg.PushMsgSubType = "SystemMsg";
                pushMsg.DevName = info.dataBean.title;
                pushMsg.PushMsgDes = info.dataBean.content;
                // For type 4, busJson is itself a JSON string that holds the source id, serial
                // number and device name; the device name replaces the title set above.
                if (info.dataBean.type == 4) {
                    pushMsg.systemMsgType = info.dataBean.type;
                    SystemMessageInfo.AuthBusJson authBusJson = JsonUtils.fromJson(info.dataBean.busJson, SystemMessageInfo.AuthBusJson.class);
                    if (authBusJson != null) {
                        pushMsg.eventSourceId = authBusJson.sourceId;
                        pushMsg.DevSN = authBusJson.sn;
                        pushMsg.DevName = authBusJson.devName;

                        // The extension is a further nested JSON string, and authIndex is copied
                        // only when it parses.
                        SystemMessageInfo.Extension extension = JsonUtils.fromJson(authBusJson.extension, SystemMessageInfo.Extension.class);
                        if (extension != null) {
                            pushMsg.authIndex = extension.authIndex;
                        }
                    }
                }
                PushMessageEvent pushEvent = new PushMessageEvent();
                pushEvent.setType(65638);
                pushEvent.setMessage(pushMsg);
                RxBus.getInstance().post(pushEvent);
            }
        }
    }

    @Override
    public void onNatConnected() {
    }

    @Override
    public void onNatStateChanged(boolean connected) {
    }

    @Override
    public void onStorageTokenInfo(String str) {
        if (!TextUtils.isEmpty(str)) {
            // The SDK sends the request as JSON; its fields go to cloudTokenManager, and the
            // parsed request object is passed along as well. An empty or unparsable string
            // requests nothing.
            CloudStorageSDK.TokenRequest oldPitToken = JsonUtils.fromJson(str, CloudStorageSDK.TokenRequest.class);
            if (oldPitToken != null) {
                cloudTokenManager.requestToken(oldPitToken.deviceSn, oldPitToken.channelId, oldPitToken.tokenType, oldPitToken.userId, oldPitToken);
            }
        }
    }

    public void connectNatServer() {
        // Connects only when the "isLogin" preference is true, and reads the p2p token from the
        // keychain each time, so a renewed token is picked up on reconnect.
        if (PrefsReader.getBoolean("isLogin", false)) {
            String nsSession = TVTOpenSDK.getInstance().readKeyValue("keychain_p2p_token");
            // the token itself is kept out of the log
            Log.i("PROTOSDK_JNI", "p2pid length:" + (nsSession == null ? 0 : nsSession.length()));
            NetClientProtocal.getInstance().ConnectNatServer(nsSession);
        }
    }

    public void initNetClient() {
        // Once set, later calls only log and return, so the config below is fixed for the life of
        // the process.
        if (netClientInitialized) {
            Log.i("LaunchApplication-->", "alread InitNetClientProtocal");
            return;
        }
        NetClientProtocal.Config stBaseCfg = new NetClientProtocal.Config();
        stBaseCfg.serverAddr = BaseReqType.BaseNatClient;
        stBaseCfg.serverPort = BaseReqType.BaseNatPort;
        // The token is read through TVTOpenSDK, which appInit2 initializes before calling this
        // method.
        stBaseCfg.token = TVTOpenSDK.getInstance().readKeyValue("keychain_p2p_token");
        stBaseCfg.userData = "";
        stBaseCfg.areaCode = "000";
        stBaseCfg.clientType = "1";
        stBaseCfg.platform = 4;
        stBaseCfg.protocolVersion = "1.0";

        // Registers this object as the NatServerListener before Start, so onNatTransData and the
        // other listener methods receive events from the start.
        NetClientProtocal.getInstance().GlobalInit(stBaseCfg, this);
        NetClientProtocal.getInstance().Start();
        netClientInitialized = true;
    }

    @Override
    public void log(String log) {
        // Forwards SDK HTTP log lines to AppLog, skipping empty lines and any line containing the
        // lowercase text "password" (the match is case-sensitive).
        if (!TextUtils.isEmpty(log) && -1 == log.indexOf("password")) {
            AppLog.log("CloudProtoSdk", log);
        }
    }

    public final void checkLoginState() {
        // When "isLogin" is set but the stored user info is missing or has an empty user id, the
        // method clears the login token and the user info and sets "needLoginAgain"; "isLogin"
        // itself is left as it is.
        if (PrefsReader.getBoolean("isLogin", false)) {
            UserInfoBeanNew userInfoBean = UserInfoBeanNew.Companion.getUserInfo();
            if (userInfoBean == null || userInfoBean.getUserId().isEmpty()) {
                PrefsReader.setLoginToken("");
                PrefsReader.remove("userInfo");
                PrefsReader.putBoolean("needLoginAgain", true);
            }
        }
    }

    /**
     * Returns the empty string when the package lookup fails.
     */
    public final String getAppVersionName() {
        PackageManager packageManager = getPackageManager();
        PackageInfo packageInfo = null;
        String versionName = "";
        try {
            packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public void appInit2() {
        Log.i("LaunchApplication-->", "appInit() m_bInitApp = " + this.appInitialized);
        // Runs once per process, since the flag is set before any step below and a repeat call
        // returns at once.
        if (appInitialized) {
            return;
        }
        Log.i("LaunchApplication-->", "appInit()");
        this.appInitialized = true;
        checkLoginState();
        ServerInfo stServerInfo = new ServerInfo();
        stServerInfo.init(LaunchApplication.instance, LaunchApplication.instance.getPackageName());
        // The files directory becomes the root for FileStore and filesPath before the managers
        // below are initialized.
        GlobalUnit.dataRootPath = getFilesDir().getAbsolutePath();

        FileStore.getInstance().setRootPath(GlobalUnit.dataRootPath);

        GlobalUnit.filesPath = GlobalUnit.dataRootPath;

        PushMessageParser.INSTANCE.init();
        AppContextHolder.INSTANCE.init(LaunchApplication.instance);

        //Init distinguish audio device receiver
        registerAudioReceiver();

        DeviceManager.INSTANCE.init();

        GlobalUnit.utilHelper.prepare();

        DeviceManager.INSTANCE.register(this);

        CacheManager.INSTANCE.init();

        MsgIdCache.INSTANCE.loadMsgIds();

        ConnectionManager.getInstance().init(this);

        PlatformHelper.init(this);

        NatTraveral.getInstance().InitNatGlobal();

        String appID = GlobalUnit.buildAppId(getApplicationContext().getString(R.string.app_name), 0);

        // The app id is built from the app name resource; initStatistics and initLog build the
        // same id in the same way.
        TVTOpenSDK.getInstance().init(LaunchApplication.this, appID);
        TVTOpenSDK.getInstance().setLogCallback(this);

        //Initializes cloud storage sdk
        CloudStorageSDK.getInstance().GlobalInit(LaunchApplication.this);
        // The API version and login timer starts only when GlobalUnit.isAddingChannel is already
        // set at this point.
        if (GlobalUnit.isAddingChannel) {
            scheduleApiCheck();
        }

        // LogAnalysisMode forces debugLevel to 5. A value of 5 turns on debug logging in all four
        // SDKs, and any other value turns it off.
        boolean LogAnalysisMode = PrefsReader.getBoolean("LogAnalysisMode", false);
        if (LogAnalysisMode) {
            GlobalUnit.debugLevel = 5;
        }
        // Applied after all four SDKs are initialized, so each of them receives the chosen debug
        // setting.
        if (GlobalUnit.debugLevel != 5) {    // 是否打开各种log调试
            NatTraveral.getInstance().Nat2EnablePrintLog(false);
            TVTOpenSDK.getInstance().setEnableLog(false);
            NetClientProtocal.getInstance().setLogDebug(false);
            CloudStorageSDK.getInstance().setLogDebug(false);
        } else {
            NatTraveral.getInstance().Nat2EnablePrintLog(true);
            TVTOpenSDK.getInstance().setEnableLog(true);
            NetClientProtocal.getInstance().setLogDebug(true);
            CloudStorageSDK.getInstance().setLogDebug(true);
        }
        
        FileSyncSDK.Init();
        Utils.init(this);

        // Comes after TVTOpenSDK.init because initNetClient reads the keychain token through that
        // SDK.
        initNetClient();
        AppUtils.register(this, this);

        // Reads assets/config.json on a scheduled task, taking available() as the full length of
        // the asset stream, and parses it as a JSON array of ConfigInfo. An IOException is only
        // printed, leaving ConfigManager without configs.
        TaskScheduler.getInstance().post(0, 0, new ScheduledTask() {
            @Override
            public void execute(int index) {
                try {
                    AssetManager assetManager = getResources().getAssets();
                    InputStream inputStream = assetManager.open("config.json");
                    try {
                        int length = inputStream.available();
                        byte[] buffer = new byte[length];
                        inputStream.read(buffer);
                        String json = new String(buffer);
                        Gson gson = new Gson();
                        Type type = new TypeToken<List<ConfigInfo>>() {
                        }.getType();
                        List<ConfigInfo> configInfoList = gson.fromJson(json, type);
                        ConfigManager.getInstance().setConfigs(LaunchApplication.this, configInfoList);
                    } finally {
                        inputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

        AppUtils.register(this, this);
        // loadPackageVersion runs before initStatistics because the statistics version string is
        // built from GlobalUnit.appSuffix.
        loadPackageVersion();
        initStatistics();
    }

    public void appPreInit2() {
        // Sets only the shared context and PreInitManager, and each of them runs once per process.
        if (this.appPreInitialized) {
            return;
        }
        Log.i("LaunchApplication-->", "appPreInit()");
        this.appPreInitialized = true;
        AppContextHolder.INSTANCE.init(this.getApplicationContext());

        PreInitManager.INSTANCE.init(this.getApplicationContext());
    }

    /**
     * Static forwarder to scheduleLogin for callers holding a LaunchApplication reference.
     */
    public static void autoLogin(LaunchApplication launchApplication) {
        launchApplication.scheduleLogin();
    }

    /**
     * 加载包版本
     */
    public final void loadPackageVersion() {
        // Copies the version name and version code into GlobalUnit; if the lookup fails, the
        // earlier values are kept.
        try {
            PackageManager pm = getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
            GlobalUnit.appSuffix = packageInfo.versionName;
            GlobalUnit.appVersionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Listens for wired headset plugs, Bluetooth headset connections, audio becoming noisy,
     * Bluetooth adapter state, SCO audio state and Bluetooth bond changes, all handled by one
     * receiver that onTerminate removes.
     */
    public final void registerAudioReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction("android.media.ACTION_SCO_AUDIO_STATE_UPDATED");
        filter.addAction("android.bluetooth.device.action.BOND_STATE_CHANGED");
        registerReceiver(audioPlugReceiver, filter);
    }

    /**
     * Init js bridge
     */
    public final void initJsBridge() {
        // The version and language are read when the method is called, so calling initBridge again
        // rebuilds the config with the current default locale.
        AppConfig appConfig = new AppConfig()
                // app id
                .setAppId("plus")
                // app version
                .setAppVersion(getAppVersionName())
                // ui tag
                .setAppUi(GlobalUnit.uiStyle)
                // language
                .setAppLanguage(Locale.getDefault().getLanguage())
                // app type
                .setAppType(AppConfig.AppType.TOC);
        JSBridgeManager.Companion.getInstance()
                // set app config
                .setAppConfig(appConfig)
                // set if enable debug
                .setDebuggable(false)
                // set status bar color
                .setStatusBarColor(LaunchApplication.this.getResources().getColor(R.color.common_bar_blue_bg))
                // set native bridge interface
                .setBridgeInterface(new JsBridgeDeviceHandler(this));
        // Web pages ask for navigation by route string, and each route is opened with the
        // application context through RouterManager.
        JSBridgeManager.Companion.getInstance().setNavigator(new INavigator() {
            @Override
            public void navigate(String route) {
                RouterManager.getInstance().open(getApplicationContext(), route, true);
            }
        });
    }

    public final void initStatistics() {
        StatisticsManager.Companion statistics = StatisticsManager.Companion;
        String statisticsAccount = "";
        String appId = GlobalUnit.buildAppId(getString(R.string.app_name), 0);
        String appSource = "4";
        String appVersion = GlobalUnit.appSuffix + "." + GlobalUnit.getVersionOffset();
        statistics.getInstance().init(statisticsAccount, appId, appSource, appVersion);
        statistics.getInstance().setUploader(new StatisticsUploader() {
            @Override
            public void upload(String postBodyStr) {
                // Each batch is sent as a web request through TVTOpenSDK to the statistics upload
                // path.
                TVTOpenSDK.getInstance().requestWebWithUrl("dataReport", "/statistics/ods/app/uploaddata", postBodyStr);
            }
        });
        // Collection starts first and is then turned on or off by the "UserExperiencePlan"
        // preference, which defaults to true.
        statistics.getInstance().start();
        statistics.getInstance().setEnabled(PrefsReader.getBoolean("UserExperiencePlan", true));
    }

    public final void initRouter() {
        // Routes use the scheme "sps" and the host "sp", with router debugging turned off.
        RouterManager.getInstance().setDebuggable(false).setSchemeAndHost("sps", "sp").init(this);
    }

    public final void initLog() {
        AppLog.init(this);
        AppLog.start();

        // Starts at debug level; the listener below can later move it between D and I.
        AppLog.setLevel(LogLevel.D);

        AppLog.setDebugListener(new Function1<Boolean, Unit>() {
            @Override
            public Unit invoke(Boolean aBoolean) {
                if (aBoolean) {
                    AppLog.setLevel(LogLevel.D);
                    NatTraveral.getInstance().Nat2EnablePrintLog(true);
                    TVTOpenSDK.getInstance().setEnableLog(true);
                    NetClientProtocal.getInstance().setLogDebug(true);
                } else {
                    AppLog.setLevel(LogLevel.I);
                    NatTraveral.getInstance().Nat2EnablePrintLog(false);
                    TVTOpenSDK.getInstance().setEnableLog(false);
                    NetClientProtocal.getInstance().setLogDebug(false);
                }
                return null;
            }
        });

        LogConfig.INSTANCE.init(this);
        // Logs are reported to the log server base URL with "/log/addLog" appended, together with
        // the device id, app version and app id.
        String url = GlobalUnit.logServerUrl + "/log/addLog";
        String deviceId = GlobalUnit.getSingleId(this);
        String version = getAppVersionName();
        String appId = GlobalUnit.buildAppId(getString(R.string.app_name), 0);
        LogReporter.INSTANCE.init(this, url, deviceId, version, appId);
    }

    /**
     * Disposes any earlier timer and then starts one that first fires after 3 seconds and then
     * every 300 seconds, calling checkApiVersion with the tick index.
     */
    public void scheduleApiCheck() {
        Disposable disposable = timerDisposable;
        if (disposable != null) {
            disposable.dispose();
        }
        timerDisposable = Observable.interval(3, 5 * 60, TimeUnit.SECONDS).subscribe(this::checkApiVersion);

    }
}
