/*
 * Shows a landscape splash screen, then loads app properties and the data file into GlobalUnit,
 * starts MainViewActivity with the AlarmType and AlarmData extras passed on, and finishes itself.
 * It only launches once the screen is landscape and a content size is known. In portrait, onCreate
 * asks for landscape and returns, and the launch waits for onConfigurationChanged, which posts to
 * launchHandler and uses the whole display size. Otherwise the root layout's first global layout
 * pass launches using the layout's measured size; from API 18, the first window focus change can
 * also launch. On API 18 and later, alarmHandled, checked under lock, lets only one of those two
 * callbacks go ahead.
 */
package com.beldevo.network;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.ViewTreeObserver;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import com.comelitgroup.tvtappandroid.R;

import unnamed.AppLog;
import unnamed.GlobalUnit;

@SuppressLint("NewApi")
public class MainActivity2 extends Activity {
    /**
     * Set by whichever API 18+ callback gets past the check first, so the other one returns at
     * once. It is read and written only while lock is held.
     */
    public boolean alarmHandled = false;
    /**
     * Monitor shared by the layout and focus callbacks so that their check-and-set of alarmHandled
     * happens as one step.
     */
    public Object lock = new Object();
    public AbsoluteLayout rootLayout;
    /**
     * Both alarm fields start empty. onCreate overwrites them with the intent extras, which are
     * null when an extra is absent.
     */
    public String alarmData = "";
    public String alarmType = "";
    /**
     * Launch path used after rotating into landscape. Content size here is the whole display
     * rather than the measured root layout.
     */
    public Handler launchHandler = new Handler() {
        @Override // android.os.Handler
        public void handleMessage(Message message) {
            // Runs the same load-and-launch sequence as the onCreate callbacks. The alarm extras
            // are read straight from the launching intent here, not from the alarmType and
            // alarmData fields.
            Display d = MainActivity2.this.getWindowManager().getDefaultDisplay();
            GlobalUnit.displayWidth = d.getWidth();
            GlobalUnit.displayHeight = d.getHeight();
            GlobalUnit.loadAppProperties(MainActivity2.this, MainActivity2.this.getSharedPreferences(GlobalUnit.appName + GlobalUnit.appSuffix, 0));
            GlobalUnit.loadData(MainActivity2.this.getFilesDir().getAbsolutePath() + GlobalUnit.dataFileName);
            Intent in = new Intent(MainActivity2.this, MainViewActivity.class);
            MainActivity2.addAlarmExtras(MainActivity2.this, in, getIntent().getStringExtra("AlarmType"), getIntent().getStringExtra("AlarmData"));
            MainActivity2.this.startActivity(in);
            // Finishing removes the splash from the back stack, so leaving MainViewActivity does
            // not return here.
            MainActivity2.this.finish();
        }
    };

    @Override //这是android的生命周期之一，主要用来创建一个activity
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientation 1 is Configuration.ORIENTATION_PORTRAIT, 2 is ORIENTATION_LANDSCAPE, and
        // setRequestedOrientation(0) asks for SCREEN_ORIENTATION_LANDSCAPE.
        AppLog.info("MainActivity2.ORIENTATION:" + (getResources().getConfiguration().orientation == 1));
        // The portrait path sets no content view and registers no listeners, so the launch depends
        // entirely on onConfigurationChanged later reporting landscape.
        if (getResources().getConfiguration().orientation == 1) {
            setRequestedOrientation(0);
            return;
        }
        GlobalUnit.init(this);
        rootLayout = new AbsoluteLayout(this);
        rootLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(-1, -1, 0, 0));
        rootLayout.setBackgroundResource(R.drawable.sflash_landscape);
        // Logo sizing worked for screenWidth 1280 and screenHeight 720: width = 400*720/640 = 450
        // and height = 225, centered at x = (1280-450)/2 = 415, with y = 120*1280/1136 = 135 after
        // integer division.
        int width = (400 * GlobalUnit.screenHeight) / 640;
        int x = (GlobalUnit.screenWidth - width) / 2;
        int y = (120 * GlobalUnit.screenWidth) / 1136;
        TextView logoSflashView = new TextView(this);
        // Only for this app name does the logo get a size, a position and an image. Otherwise an
        // empty TextView is added with the layout's default parameters.
        if (getResources().getString(R.string.app_name).equals("SuperLive Plus")) {
            logoSflashView.setLayoutParams(new AbsoluteLayout.LayoutParams(width, width / 2, x, y));
            logoSflashView.setBackgroundResource(R.drawable.sflash1);
        }
        rootLayout.addView(logoSflashView);
        // The alarm fields are copied here so that the listeners below can read them through
        // getAlarmType and getAlarmData.
        Intent intent = getIntent();
        if (intent != null) {
            this.alarmData = intent.getStringExtra("AlarmData");
            this.alarmType = intent.getStringExtra("AlarmType");
        }
        ViewTreeObserver viewTreeObserver = rootLayout.getViewTreeObserver();
        // Below API 18, OnWindowFocusChangeListener does not exist, so the global layout pass is
        // the only trigger. With a single callback, no flag or lock is used.
        if (Build.VERSION.SDK_INT < 18) {
            ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override // android.view.ViewTreeObserver.OnGlobalLayoutListener
                public void onGlobalLayout() {
                    // The listener removes itself before doing anything else, so later layout
                    // passes cannot start MainViewActivity a second time.
                    MainActivity2.this.rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    // This size is the measured root layout, the content area, unlike
                    // launchHandler, which takes the full display size.
                    GlobalUnit.displayWidth = MainActivity2.this.rootLayout.getWidth();
                    GlobalUnit.displayHeight = MainActivity2.this.rootLayout.getHeight();
                    GlobalUnit.loadAppProperties(MainActivity2.this, MainActivity2.this.getSharedPreferences(GlobalUnit.appName + GlobalUnit.appSuffix, 0));
                    GlobalUnit.loadData(MainActivity2.this.getFilesDir().getAbsolutePath() + GlobalUnit.dataFileName);
                    Intent in = new Intent(MainActivity2.this, MainViewActivity.class);
                    MainActivity2 mainActivity2 = MainActivity2.this;
                    MainActivity2.addAlarmExtras(mainActivity2, in, MainActivity2.getAlarmType(mainActivity2), MainActivity2.getAlarmData(MainActivity2.this));
                    MainActivity2.this.startActivity(in);
                    MainActivity2.this.finish();
                }
            };
            viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener);
        } else {
            // On API 18 and later, the layout pass and the window focus change both register, and
            // whichever runs first does the launch.
            ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener2 = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override // android.view.ViewTreeObserver.OnGlobalLayoutListener
                public void onGlobalLayout() {
                    synchronized (MainActivity2.this.lock) {
                        MainActivity2.this.rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        if (MainActivity2.this.alarmHandled) {
                            return;
                        }
                        // The flag is set before the orientation check. If this callback then
                        // requests landscape and returns, the other callback still returns early,
                        // and the launch is left to onConfigurationChanged.
                        MainActivity2.setAlarmHandled(MainActivity2.this, true);
                        GlobalUnit.displayWidth = MainActivity2.this.rootLayout.getWidth();
                        GlobalUnit.displayHeight = MainActivity2.this.rootLayout.getHeight();
                        // Any orientation other than landscape, including undefined, requests
                        // landscape instead of launching.
                        if (MainActivity2.this.getResources().getConfiguration().orientation != 2) {
                            MainActivity2.this.setRequestedOrientation(0);
                            return;
                        }
                        GlobalUnit.loadAppProperties(MainActivity2.this, MainActivity2.this.getSharedPreferences(GlobalUnit.appName + GlobalUnit.appSuffix, 0));
                        GlobalUnit.loadData(MainActivity2.this.getFilesDir().getAbsolutePath() + GlobalUnit.dataFileName);
                        Intent in = new Intent(MainActivity2.this, MainViewActivity.class);
                        MainActivity2 mainActivity2 = MainActivity2.this;
                        MainActivity2.addAlarmExtras(mainActivity2, in, MainActivity2.getAlarmType(mainActivity2), MainActivity2.getAlarmData(MainActivity2.this));
                        MainActivity2.this.startActivity(in);
                        MainActivity2.this.finish();
                    }
                }
            };
            viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener2);
            // Mirrors the layout callback step for step, so a change made to one launch sequence
            // usually needs the same change in the other.
            ViewTreeObserver.OnWindowFocusChangeListener focusChangeListener = new ViewTreeObserver.OnWindowFocusChangeListener() {
                @Override // android.view.ViewTreeObserver.OnWindowFocusChangeListener
                public void onWindowFocusChanged(boolean hasFocus) {
                    synchronized (MainActivity2.this.lock) {
                        MainActivity2.this.rootLayout.getViewTreeObserver().removeOnWindowFocusChangeListener(this);
                        if (MainActivity2.this.alarmHandled) {
                            return;
                        }
                        MainActivity2.setAlarmHandled(MainActivity2.this, true);
                        GlobalUnit.displayWidth = MainActivity2.this.rootLayout.getWidth();
                        GlobalUnit.displayHeight = MainActivity2.this.rootLayout.getHeight();
                        if (MainActivity2.this.getResources().getConfiguration().orientation != 2) {
                            MainActivity2.this.setRequestedOrientation(0);
                            return;
                        }
                        GlobalUnit.loadAppProperties(MainActivity2.this, MainActivity2.this.getSharedPreferences(GlobalUnit.appName + GlobalUnit.appSuffix, 0));
                        GlobalUnit.loadData(MainActivity2.this.getFilesDir().getAbsolutePath() + GlobalUnit.dataFileName);
                        Intent in = new Intent(MainActivity2.this, MainViewActivity.class);
                        MainActivity2 mainActivity2 = MainActivity2.this;
                        MainActivity2.addAlarmExtras(mainActivity2, in, MainActivity2.getAlarmType(mainActivity2), MainActivity2.getAlarmData(MainActivity2.this));
                        MainActivity2.this.startActivity(in);
                        MainActivity2.this.finish();
                    }
                }
            };
            viewTreeObserver.addOnWindowFocusChangeListener(focusChangeListener);
        }
        // The content view is set after the listeners are registered on rootLayout's observer;
        // they fire once the layout is attached and laid out.
        setContentView(rootLayout);
    }

    /**
     * Writes both keys even when the values are null or empty, and returns the same intent it was
     * given.
     */
    public final Intent putAlarmExtras(Intent intent, String alarmType, String alarmData) {
        intent.putExtra("AlarmType", alarmType);
        intent.putExtra("AlarmData", alarmData);
        return intent;
    }

    public static String getAlarmType(MainActivity2 mainActivity) {
        return mainActivity.alarmType;
    }

    public static String getAlarmData(MainActivity2 mainActivity) {
        return mainActivity.alarmData;
    }

    public static Object getLock(MainActivity2 mainActivity) {
        return mainActivity.lock;
    }

    public static boolean isAlarmHandled(MainActivity2 mainActivity) {
        return mainActivity.alarmHandled;
    }

    /**
     * Returns the value it stored, not the previous one.
     */
    public static boolean setAlarmHandled(MainActivity2 mainActivity, boolean handled) {
        mainActivity.alarmHandled = handled;
        return handled;
    }

    /**
     * Lets the anonymous callbacks add the extras through a static call; it returns the same
     * intent, now with the extras added.
     */
    public static Intent addAlarmExtras(MainActivity2 mainActivity, Intent intent, String alarmType, String alarmData) {
        mainActivity.putAlarmExtras(intent, alarmType, alarmData);
        return intent;
    }

    @Override
    public void onConfigurationChanged(Configuration value) {
        super.onConfigurationChanged(value);
        // Every configuration change that reaches this activity in landscape posts message 0 to
        // launchHandler, whatever alarmHandled holds. In portrait it keeps asking for landscape.
        if (getResources().getConfiguration().orientation == 2) {
            this.launchHandler.sendEmptyMessage(0);
        } else {
            setRequestedOrientation(0);
        }
    }
}
