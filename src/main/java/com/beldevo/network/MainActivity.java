/*
 * Launch screen that fills global settings, reads any alarm message passed in its intent and then,
 * once its empty layout has a size, forwards to one of two screens and finishes. onCreate parses
 * the "msg_data" extra into alarmType and msgData, works out firstLogon from stored preferences,
 * and installs one-shot callbacks. Whichever callback runs first sets layoutHandled and chooses
 * the route. A first logon or a changed screen size goes to MainActivity2 with the measured size;
 * otherwise it goes to MainViewActivity. Both targets get the alarm type and its JSON through
 * addAlarmExtras.
 */
package com.beldevo.network;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsoluteLayout;

import com.comelitgroup.tvtappandroid.R;
import com.google.gson.Gson;
import com.beldevo.feedback.interfaceJNI;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

import unnamed.AdMessage;
import unnamed.PreInitManager;
import unnamed.DevAlarmMessage;
import unnamed.GlobalUnit;
import unnamed.AppLog;
import unnamed.ServerInfo;
import unnamed.XmlMessageParser;

/*
 * 活动连接的初始化页面：
 * 1、初始化全局变量，获取设备是否第一次登陆，
 * 获取屏幕宽高
 * 2、设置自适应布局
 */
public class MainActivity extends Activity
{
	public AbsoluteLayout contentLayout = null; 
	public boolean firstLogon = false;
	/**
	 * Guards layoutHandled between the layout and window-focus callbacks so that only one of them
	 * routes.
	 */
	public Object lock = new Object();
	
	public boolean layoutHandled = false;
	/**
	 * Stays empty unless the message parses to a DevAlarm or ADMsg type.
	 */
	public String msgData = "";		//消息解析后的数据
	public String alarmType = "";		//告警类型
	
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{		
		super.onCreate(savedInstanceState);
		
		GlobalUnit.startTime = System.currentTimeMillis();
		GlobalUnit.init(this);

        interfaceJNI.getInstance();

        if (getIntent() != null) {
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				try {
					String strNofServerInfo = bundle.getString("msg_data", "");
					String data = bundle.getString("data","");
					System.out.println("msgData = " + strNofServerInfo+", data = "+data);

					// parseMessage also sets alarmType. A parse exception is only printed, which
					// leaves msgData empty while alarmType may already hold the type found in the
					// first pass.
					msgData = parseMessage(strNofServerInfo);

				} catch (SAXException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// Requests portrait whenever the current configuration orientation differs from the
		// portrait constant.
		if (getResources().getConfiguration().orientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
		{
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		// 使用父窗体布局默认宽高模式自适应屏幕，宽，高均为屏幕的宽，高
		contentLayout = new AbsoluteLayout(this);
		// Empty full-screen layout. The callbacks below use its measured width and height as the
		// screen size.
		contentLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, 0, 0));  
		
		GlobalUnit.osVersion = Build.VERSION.RELEASE;
		GlobalUnit.sdkVersion = Build.VERSION.SDK_INT;
		// Because && binds tighter than ||, 15 is set for SDK 16 on a release starting with 4.1.1,
		// and for any release starting with 4.1.0.
		if (GlobalUnit.sdkVersion == 16 && GlobalUnit.osVersion.startsWith("4.1.1")
				|| GlobalUnit.osVersion.startsWith("4.1.0")) GlobalUnit.sdkVersion = 15;

		try
		{
			PackageInfo packageInfo;
			// A NameNotFoundException is ignored, which leaves appSuffix and appVersionCode as
			// GlobalUnit already held them.
			packageInfo = this.getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
			GlobalUnit.appSuffix = packageInfo.versionName;
			GlobalUnit.appVersionCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e)
		{
		}

		// The preference file name is the app name followed by the version name, so each version
		// name reads its own file.
		SharedPreferences preferences = getSharedPreferences(getResources().getString(R.string.app_name) + GlobalUnit.appSuffix, Context.MODE_PRIVATE);
		// The key read is "FirstLoginApp1". A missing value gives an empty string, which counts as
		// a first logon below.
		String loginflag = preferences.getString("FirstLoginApp" + 1, "");

		GlobalUnit.launchCount = GlobalUnit.getLaunchCount(this);

		// For example, a count of 2 gives flag 0, and a count of 3 or more gives 1.
		if (GlobalUnit.launchCount >= 3)
		{
			GlobalUnit.launchFlag = 1;
		} else
		{
			GlobalUnit.launchFlag = 0;
		}

		// This is a first logon unless the stored flag is exactly "false" and GlobalUnit already
		// holds a non-zero width and height.
		if (loginflag.equals("false") && GlobalUnit.screenWidth != 0 && GlobalUnit.screenHeight != 0)
		{
			firstLogon = false;
		} else
		{
			firstLogon = true;
		}

		// Read before the callbacks are installed, because the layout callback subtracts it from
		// the stored height.
		GlobalUnit.statusBarHeight = getStatusBarHeight();

		AppLog.log("-----1-------m_iStatusBarHeight = " + GlobalUnit.statusBarHeight);

		new ServerInfo().init(MainActivity.this, this.getPackageName());
		GlobalUnit.initScreen(this);
		PreInitManager.INSTANCE.init(getApplicationContext());

		setContentView(contentLayout);

		GlobalUnit.loadAppProperties(this, preferences);

		// Window-focus listeners on ViewTreeObserver exist only from API 18, so older devices rely
		// on the layout callback alone.
		if (Build.VERSION.SDK_INT < 18)
		{
			contentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
			{
				public void onGlobalLayout()
				{					
					// The listener removes itself on its first call so routing happens once;
					// layoutHandled is a second guard.
					contentLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					if (layoutHandled)
					{
						return;
					}
					layoutHandled = true;

					if (firstLogon)
					{
						// On a first logon the measured layout size becomes the screen size, and
						// MainActivity2 opens.
						GlobalUnit.screenWidth = contentLayout.getWidth();
						GlobalUnit.screenHeight = contentLayout.getHeight();

						Intent intent = new Intent(MainActivity.this, MainActivity2.class);
						addAlarmExtras(intent, alarmType, msgData);
						startActivity(intent);
						finish();
					} else
					{
						if (GlobalUnit.isLandscape)
						{
							MainActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						} else
						{
							MainActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						}

						setContentView(contentLayout);
						Intent intent = new Intent(MainActivity.this, MainViewActivity.class);
						addAlarmExtras(intent, alarmType, msgData);
						startActivity(intent);
						finish();
					}
				}
			});
		} 
		else
		{
			contentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
			{
				public void onGlobalLayout()
				{
					synchronized (lock)
					{
						// Removal and the layoutHandled check sit under lock so that the focus
						// callback below cannot route a second time.
						contentLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);//不在启用自适应布局监听器
						if (layoutHandled)
						{
							return;
						} 
						else
						{
							layoutHandled = true;
						}

						if (firstLogon)
						{
							GlobalUnit.screenWidth = contentLayout.getWidth();
							GlobalUnit.screenHeight = contentLayout.getHeight();

							AppLog.log("ipccamera MainActivity--firstLogon:width:"+GlobalUnit.screenWidth+";height:"+GlobalUnit.screenHeight);
							Intent intent = new Intent(MainActivity.this, MainActivity2.class);
							addAlarmExtras(intent, alarmType, msgData);
							startActivity(intent);
							finish();
						} 
						else
						{
							SharedPreferences preferences = getSharedPreferences(GlobalUnit.appName + GlobalUnit.appSuffix, Context.MODE_PRIVATE);
							GlobalUnit.screenWidth = preferences.getInt("screenwidth", 0);
							GlobalUnit.screenHeight = preferences.getInt("screenheight", 0);
							AppLog.log("-----mainactivity----GlobalUnit.m_iScreenHeight = "+GlobalUnit.screenHeight+",layout.getWidth() = "+contentLayout.getWidth()+",layout.getHeight() = "+contentLayout.getHeight());
							// Both saved dimensions must equal the measured layout, and a missing
							// saved value reads as 0. For example, a saved 1080x2200 against a
							// measured 1080x2200 matches, and with a 66-pixel status bar
							// screenHeight becomes 2134 before MainViewActivity opens.
							if((GlobalUnit.screenWidth == contentLayout.getWidth()) && (GlobalUnit.screenHeight == contentLayout.getHeight()))
							{
								if (GlobalUnit.isLandscape)
								{
									MainActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
								}
								
								GlobalUnit.screenHeight = GlobalUnit.screenHeight - GlobalUnit.statusBarHeight;
								AppLog.log("---------------rrrrrrrrrrrrrrrrrrrrr----------GlobalUnit.m_iScreenHeight = "+GlobalUnit.screenHeight);

								setContentView(contentLayout);
								Intent intent = new Intent(MainActivity.this, MainViewActivity.class);
								addAlarmExtras(intent, alarmType, msgData);
								startActivity(intent);
								finish();
							}
							else	//屏宽、高不等于预存的屏宽、高，则跳转到MainActivity2.java界面
							{
								// Any mismatch, including a missing saved value, takes the
								// measured size and sends the user to MainActivity2.
								GlobalUnit.screenWidth = contentLayout.getWidth();
								GlobalUnit.screenHeight = contentLayout.getHeight();
								
								Intent intent = new Intent(MainActivity.this, MainActivity2.class);
								addAlarmExtras(intent, alarmType, msgData);
								startActivity(intent);
								finish();
							}
						}
					}
				}
			});
			

			// Competes with the layout callback: whichever runs first sets layoutHandled under
			// lock, and the other returns without routing.
			contentLayout.getViewTreeObserver().addOnWindowFocusChangeListener( new ViewTreeObserver.OnWindowFocusChangeListener()
			{					
				public void onWindowFocusChanged(boolean hasFocus)
				{
					synchronized (lock)
					{
						contentLayout.getViewTreeObserver().removeOnWindowFocusChangeListener(this);
						if (layoutHandled) 
						{
							return;
						}
						else 
						{
							layoutHandled = true;
						}

						if (firstLogon)
						{
							GlobalUnit.screenWidth = contentLayout.getWidth();
							GlobalUnit.screenHeight = contentLayout.getHeight();
							
							Intent intent = new Intent(MainActivity.this, MainActivity2.class);
							addAlarmExtras(intent, alarmType, msgData);
							AppLog.log("screen with:"+GlobalUnit.screenWidth+";height:"+GlobalUnit.screenHeight);
							startActivity(intent);
							finish();
						}
						else //读取预存的屏幕宽度值，与当前屏幕宽度比较，看是否相等
						{
							SharedPreferences preferences = getSharedPreferences(GlobalUnit.appName + GlobalUnit.appSuffix, Context.MODE_PRIVATE);
							GlobalUnit.screenWidth = preferences.getInt("screenwidth", 0);

							// Only the width is compared here, and the status bar is not
							// subtracted, unlike the layout path. For example, a saved width of 0
							// against a measured 1080 differs, so MainActivity2 opens.
							if (GlobalUnit.screenWidth != contentLayout.getWidth()) //预存的屏宽不等于当前的屏宽，则跳转到MainActivity2.java界面
							{
								GlobalUnit.screenWidth = contentLayout.getWidth();
								GlobalUnit.screenHeight = contentLayout.getHeight();
								
								Intent intent = new Intent(MainActivity.this, MainActivity2.class);
								addAlarmExtras(intent, alarmType, msgData);
								startActivity(intent);
								finish();
							}
							else //相等（这里，高度不作比较）
							{
								if (GlobalUnit.isLandscape)
								{
									MainActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
								}
								else
								{
									MainActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
								}

								setContentView(contentLayout);
								Intent intent = new Intent(MainActivity.this, MainViewActivity.class);
								addAlarmExtras(intent, alarmType, msgData);
								startActivity(intent);
								finish();
							}
						}
					}
				}
			});
		}
	}
	
	//状态栏高度
	public int getStatusBarHeight() {
		int result = 0;
		Resources resources = Resources.getSystem();	
		// Looks up the platform's status_bar_height dimension and returns 0 when no such resource
		// id is found.
		int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = resources.getDimensionPixelSize(resourceId);
		}
		return result;
	}
	
	/**
	 * Stores the values under "AlarmType" and "AlarmData" and returns the same intent, so the call
	 * can be used inline.
	 */
	public final Intent addAlarmExtras(Intent intent, String alarmType, String msgData) {
		intent.putExtra("AlarmType", alarmType);
		intent.putExtra("AlarmData", msgData);

		return intent;
	}
	
	// 消息解析
	public final String parseMessage(String result) throws SAXException, IOException {
		String json = "";
		SAXParser parser = null;
		XmlMessageParser.XmlMessageHandler handler = null;

		SAXParserFactory fac = SAXParserFactory.newInstance();
		try {
			parser = fac.newSAXParser();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			return json;
		} catch (SAXException e) {
			e.printStackTrace();
			return json;
		}

		// 禁止解析外部实体
		try {
			// If these features can't be set, the error is only printed and parsing still goes
			// ahead.
			parser.getXMLReader().setFeature("http://xml.org/sax/features/external-general-entities", false);
			parser.getXMLReader().setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXException e) {
			e.printStackTrace();
		}
		
		handler = new XmlMessageParser.XmlMessageHandler();
		// The string is turned into bytes with the platform default charset.
		ByteArrayInputStream is = new ByteArrayInputStream(result.getBytes(), 0, result.getBytes().length);
		parser.parse(is, handler);
		
		alarmType = handler.messageType;
		// 解析事件类型和字符串信息
		if (alarmType.equals("DevAlarm")) {
			DevAlarmMessage model = new DevAlarmMessage();
			// 事件告警
			is.reset();
			parser.parse(is, model);

			ArrayList itemList = new ArrayList();
			// For these event types the items list is replaced by the single parsed item; other
			// types keep whatever items the model collected.
			if ( model.eventType.equals("motion") || 
				 model.eventType.equals("osc")||
				 model.eventType.equals("avd") ||
				 model.eventType.equals("tripwire") ||
				 model.eventType.equals("pea") ||
				 model.eventType.equals("san")  ||
				 model.eventType.equals("sal")  ||
				 model.eventType.equals("cdd") ||
				 model.eventType.equals("vfd") )
			{
				itemList.add(model.item);
				model.items.clear();
				model.items.addAll(itemList);
			}

			Gson gson = new Gson();
			json = gson.toJson(model);
		} else if (alarmType.equals("ADMsg")) {
			AdMessage model = new AdMessage();
			is.reset();
			parser.parse(is, model);
			Gson gson = new Gson();
			json = gson.toJson(model);
		}

		return json;
	}
}
