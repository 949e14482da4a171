/*
 * Runs the push connection as a service and passes on what PushClient receives. Unless
 * GlobalUnit.pushDisabled is set, onCreate publishes the instance, derives the client id and app
 * key, registers the network listener, passes itself to PushClient.init, and starts a companion
 * notify service when the push type is neither "fcm" nor "hw". Incoming messages go to
 * PushMessageManager and, if one is set, to a PushListener; device channels, session key and
 * server address are supplied by the override methods. Bound clients reach the instance through
 * LocalBinder. onDestroy unregisters, stops and restarts the client, broadcasts a restart intent
 * and releases it.
 */
package com.beldevo.push;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.comelitgroup.tvtappandroid.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.AdMessage;
import unnamed.AppConfig;
import unnamed.DevAlarmMessage;
import unnamed.DeviceInfo2;
import unnamed.GlobalUnit;
import unnamed.ForegroundHelper;
import com.beldevo.user.model.bean.UserInfoBeanNew;
import unnamed.PushBatchItem;
import unnamed.PushCallback;
import unnamed.DeviceManager;
import unnamed.PushListener;
import unnamed.PushMessageManager;
import unnamed.ServiceStarter;
import unnamed.SessionKeyBuilder;
import unnamed.XmlMessageParser;

/**
 * 推送消息总入口.
 *
 */

@TargetApi(Build.VERSION_CODES.ECLAIR)
public class PushMessageService extends Service implements PushCallback {

    /**
     * Replaced by getPackageName() in onCreate; isAppOnTop compares the top task's package with
     * it.
     */
    public String mainPackageName = "com.beldevo.superliveplus";    //APP主包名
    /**
     * Static; set in onCreate from the device's single id and passed to PushClient.init.
     */
    public static String clientId;                              //客户端ID
    
    /**
     * Returned to bound clients by LocalBinder.getService.
     */
    public PushMessageService selfService = this;
    /**
     * startNotifyService compares these class names with running services; the second is used from
     * Lollipop on.
     */
    public String notifyServiceName = "com.beldevo.push.NotifyService";
    public String pushNotifyServiceName = "com.beldevo.push.PushNotifyService";

    public Context appContext = this;
    public String appName = "";    
    public PushListener pushListener = null;                  //推送事件监听
    
    /**
     * Created on the first acquireWakeLock call and reused after that.
     */
    public PowerManager.WakeLock wakeLock = null;
    
    public String heartTimeKey = "HeartTime";

    public class LocalBinder extends Binder {
        public PushMessageService getService() {
            return selfService;
        }
    }
    
    /**
     * volatile so that threads calling getInstance see the assignment from onCreate and the null
     * from onDestroy.
     */
    private static volatile PushMessageService instance;

    /**
     * The running push service; null when none runs or push is disabled.
     */
    public static PushMessageService getInstance() {
        return instance;
    }

    public PushClient getClient() {
        return PushClient.getInstance();
    }

    /**
     * Closes the push link and ends the service.
     */
    public void stop() {
        PushClient.getInstance().stop();
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        
        // When push is disabled, instance stays null and PushClient is not initialised here, but
        // onStartCommand still calls checkPushState.
        if (GlobalUnit.pushDisabled)
        {
        	return;
        }
        
        instance = this;
        mainPackageName = getPackageName();
        clientId = getPhoneId();
        // appName is what getAppKey returns.
        appName = transformString(getString(R.string.app_name ),0);      
        
        // 非FCM/华为推送时设置WiFi休眠策略
        keepWifiAwake(appContext);
        
        PushMessageManager.getInstance().registerNetworkListener();
        
        // 初始化推送信息
        PushClient.getInstance().init( this, this, GlobalUnit.pushServerAddress, clientId, appName );
        
        startNotifyService();
    }

    @Override
    public void onDestroy() {
        
    	// Order: network listener off, stop, restart, restart broadcast, release, and only then
    	// instance cleared.
    	PushMessageManager.getInstance().unregisterNetworkListener();
    	
    	PushClient.getInstance().stop();
    	
    	PushClient.getInstance().restart();
    	
    	// 发送重新连接消息
    	sendBroadcast(new Intent("com.beldevo.superliveplus.push.restart"));
    	
    	// 释放推送资源
    	PushClient.getInstance().release( this );
    	instance = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //前台服务
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ForegroundHelper.startForeground(this);
            stopForeground(true);
        };
        
        // Each start command holds the wake lock for 1000 ms; it is released automatically when
        // that time runs out.
        acquireWakeLock(this);
        
        boolean isHeartTime = false;        //是否是心跳处理
        boolean isStartFromIcm = false;
        if (intent != null) {
        	isHeartTime = intent.getBooleanExtra(heartTimeKey, false);
        	// Callers that set the boolean extra "isStartFromFroeground" skip the top-app check
        	// below.
        	isStartFromIcm = intent.getBooleanExtra("isStartFromFroeground", false);
        }
        
        System.out.println("isTopActivity(this, PACKAGE_NAME_STRING) = " + isAppOnTop(this, mainPackageName));
        // Example: a logged-in user, another app on top and no extra lead to stopSelf with
        // START_NOT_STICKY. With no user info, it carries on.
        if( !isStartFromIcm && !isAppOnTop( this, mainPackageName) && UserInfoBeanNew.Companion.getUserInfo() != null )
        {
        	stopSelf();
        	return Service.START_NOT_STICKY;
        }
        
        checkPushState();
        
        // The base implementation calls onStart and returns START_STICKY for apps targeting API 5
        // or later, so the system recreates the service after killing it.
        return super.onStartCommand(intent, Service.START_STICKY, startId);
    }
    
    @Override
    public boolean onUnbind(Intent intent) {
    	
    	// 发送重新连接消息
    	this.sendBroadcast(new Intent("com.beldevo.superliveplus.push.restart"));
    	
        // Returning true makes the system call onRebind when a client binds again.
        return true;
    }    

    @Override
    public String getSessionKey() {

        // Built from the current user info with a null second argument.
        return SessionKeyBuilder.build( UserInfoBeanNew.Companion.getUserInfo(), (String) null );
    }

    @Override
    public String getPath() {

        return GlobalUnit.pushServerAddress;
    }

    public final boolean isAppOnTop(Context context, String packageName)
    {
        ActivityManager manager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        if (manager == null)
        return false;

        // Since Android 5.0, the platform limits this list to the caller's own tasks and possibly
        // home.
        List<ActivityManager.RunningTaskInfo> tskInfo = manager.getRunningTasks(1);
        if (tskInfo.size() <= 0) {
            return false;
        }

        ActivityManager.RunningTaskInfo rti = tskInfo.get(0);
        if (rti == null)
            return false;

        String topPackageName = rti.topActivity.getPackageName();
        return !TextUtils.isEmpty(topPackageName) && topPackageName.equals(packageName);
    }

    @Override
    public void onPushMessage(DevAlarmMessage message) {
    	
    	// Captured before handlePushMessage runs, so the listener gets the flag as it was on
    	// arrival.
    	boolean isNew = message.notified;
    	boolean ret = PushMessageManager.getInstance().handlePushMessage( this, message );
    	
    	System.out.println("onRecvPushMessage ret = " + ret);
    	
    	// The listener hears only about messages for which the manager returned true.
    	if( ret && this.pushListener != null)
    	{
    		this.pushListener.onPushMessage( message, isNew );
    	}
    }
    
    @Override
    public void onPushNotification(AdMessage dbi) {
        PushMessageManager.getInstance().handleNotification(this,dbi);
    }

    @Override
    public void onConnectionState(int state) {
    	if(this.pushListener != null)
    	{
    		this.pushListener.onConnectionState( state );
    	}
    }

    @Override
    public void onAlarm(long triggerAtTime) {
        
    }

    @Override
    public List<XmlMessageParser.Channel> getEnabledChannels()
    {
    	// A copy of the device list, so the loop works on a fixed snapshot. Null entries are
    	// skipped; each push-enabled device becomes a Channel with its serial as id and server
    	// name as name. If none qualify, the list is empty.
    	List<DeviceInfo2> channels = new ArrayList<DeviceInfo2>(DeviceManager.INSTANCE.getDeviceList());
    	List<XmlMessageParser.Channel> xmlChannels = new ArrayList<XmlMessageParser.Channel>();
    	for(DeviceInfo2 channel : channels )
    	{
    		if( channel == null )
    		{
    			continue;
    		}   		
    		if( channel.isPushState() )
    		{
    			XmlMessageParser.Channel xmlChannel = new XmlMessageParser.Channel();
    			xmlChannel.setDeviceId(channel.getDeviceSN());
    			xmlChannel.setDeviceName(channel.getServerName());
    			
    			xmlChannels.add(xmlChannel);
    		}
    	}
    	
    	return xmlChannels;
    }
    
    public void connectPush()
    {
    	PushClient.getInstance().connect();
    }
    
    public void disconnectPush()
    {
    	PushClient.getInstance().disconnect();
    }
    
    public String getPhoneId()
    {
    	return GlobalUnit.getSingleId(appContext);
    }
    
    public void reconnectPush()
    {
    	PushClient.getInstance().reconnect();
    }
    
    // 全局性检测
    private final void checkPushState()
    {
    	PushClient.getInstance().checkConnection();
    }

    /**
     * 发送消息
     *
     * @param xmlChannels 设备频道信息
     */
    public synchronized boolean sendMessages( ArrayList<XmlMessageParser.Channel> xmlChannels, int enableState, boolean scheduleEnable )
    {
        return PushClient.getInstance().sendMessages( xmlChannels, enableState, scheduleEnable );
    }

    /**
     * 设置Alias
     *
     * @param type
     *            Alias类型
     * @param alisa
     *            Alias参数
     */
    public void setAlias(String type, String alisa)
    {
        PushClient.getInstance().setAlias( type, alisa );
    }
    
    /**
     * 设置Tags
     * 
     * @param tags
     * 			   要设置的Tag列表
     */
    public void setTags(ArrayList<String> tags)
    {
    	PushClient.getInstance().setTags( tags );
    }
    
    
    /**
     * 设置心跳长度及是否退出程序时开启心跳
     */
    public void setHeartTime( long second, boolean isWind )
    {
    	PushClient.getInstance().setHeartTime( second, isWind );
    }
    
    /**
     * 设置用户信息
     * 
     * @param key 
     * 			注册服务器的Key
     */
    public void setUserKey( String key )
    {
    	PushClient.getInstance().setUserKey( key );
    }

    /**
     * True unless the stored push type is exactly "fcm" or "hw"; the comparison is case-sensitive.
     */
    private final boolean isNonVendorPush() {

        String appPush = GlobalUnit.readPushType();
        return  appPush.equals("fcm") == false
                && appPush.equals("hw") == false;
    }

    /**
     * Picks PushNotifyService from Lollipop on and NotifyService before that, and starts it only
     * when a service with the matching class-name string is not already running.
     */
    private final void startNotifyService() {

    	if( isNonVendorPush() == false )
    	{
    		return;
    	}
        String pushServiceName = notifyServiceName;
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP )
        {
        	pushServiceName = pushNotifyServiceName;
        }
        
        if( isServiceRunning( this,pushServiceName ) == false )
        {
            Intent intent = null;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)          
            {
                intent = new Intent(getApplicationContext(),PushNotifyService.class);
            } 
            else 
            {
                intent = new Intent(getApplicationContext(),NotifyService.class);
            }
            ServiceStarter.start(this, intent);
        }    
    }
    
    /**
     * Checks up to 9999 running services for an exact class-name match; since Android O the
     * platform returns only the caller's own services here.
     */
    public final boolean isServiceRunning(Context mContext,String className)
    {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager)
        mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList
              = activityManager.getRunningServices(9999);
        if (!(serviceList.size()>0))
        {
            return false;
        }
        for (int i=0; i<serviceList.size(); i++)
        {

            if (serviceList.get(i).service.getClassName().equals(className) == true)
            {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }
    
	public String transformString(String str , int strLine) { 
		
		return GlobalUnit.buildAppId(str, strLine);
	}
    
    public void acquireWakeLock(Context context) {
        if (null == wakeLock) {
            PowerManager pm = (PowerManager) context.getSystemService(POWER_SERVICE);
            wakeLock = pm.newWakeLock( PowerManager.PARTIAL_WAKE_LOCK, AppConfig.getInstance().getTag() );

        }
        // The lock is acquired on every call, each time with a 1000 ms timeout.
        wakeLock.acquire(1000);
    }
    
    public void keepWifiAwake(Context context) {
        // 仅非FCM/华为推送时执行
    	if( isNonVendorPush() == false )
    	{
    		return;
    	}
        ContentResolver conr = context.getContentResolver();
        // Reads the Wi-Fi sleep policy (0 if unset) and writes WIFI_SLEEP_POLICY_NEVER only when
        // the stored value differs.
        if (Settings.System.WIFI_SLEEP_POLICY_NEVER != Settings.System.getInt(conr, Settings.System.WIFI_SLEEP_POLICY, 0)) {
            Settings.System.putInt(conr, Settings.System.WIFI_SLEEP_POLICY,
                    Settings.System.WIFI_SLEEP_POLICY_NEVER);
        }
    }

	@Override
	public void onPushBatch(int nPushType, ArrayList<PushBatchItem> list) {
		
		if(this.pushListener != null )
    	{
    		this.pushListener.onPushBatch( nPushType, list);
    	}
	}
	
	/**
	 * A non-null listener first gets every pending message with its notified flag; each is then
	 * marked notified, so a later replay reports it as already seen. Passing null only clears the
	 * listener.
	 */
	public void setPushListener( PushListener listener )
	{
		this.pushListener = listener;
		if( this.pushListener != null )
		{
			List<DevAlarmMessage> pushMsgList = PushMessageManager.getInstance().getPendingMessages();
			
			int nSize = pushMsgList.size();
			for( int i = 0; i < nSize; i ++ )
			{
				DevAlarmMessage message = pushMsgList.get(i);
				this.pushListener.onPushMessage(message,message.notified);
				if( message.notified == false )
				{
					message.notified = true;
					pushMsgList.set( i, message);
				}
			}
		}
	}
	
	@Override
	public String getAppKey()
	{
		// The app name after GlobalUnit.buildAppId, as set in onCreate; empty if onCreate returned
		// early.
		return appName;
	}
}
