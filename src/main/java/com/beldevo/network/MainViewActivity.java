package com.beldevo.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.beldevo.launch.LaunchApplication;

import unnamed.GlobalUnit;

/**
 * The main screen. Its creation runs the app's initialization, and it keeps the alarm a launch
 * brought with it (extras AlarmType and AlarmData).
 */
@Route(path = "/main/MainViewActivity")
public class MainViewActivity extends BaseActivity {
    public static MainViewActivity instance;
    public String alarmType = "";
    public String alarmData = "";
    public FrameLayout contentLayout;
    /** True while a saved recording plays over the app (VideoPlayerView), until onPreviewClosed. */
    public boolean previewPlaying;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        LaunchApplication.getInstance().appPreInit2();
        LaunchApplication.getInstance().appInit2();
        if (getIntent() != null) {
            alarmType = getIntent().getStringExtra("AlarmType");
            alarmData = getIntent().getStringExtra("AlarmData");
        }
        contentLayout = new FrameLayout(this);
        setContentView(contentLayout);
        contentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                contentLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                saveScreenSize(contentLayout.getWidth(), contentLayout.getHeight());
            }
        });
    }

    /**
     * Saves the content size that MainActivity compares on the next launch, and ends the first
     * logon of this version.
     */
    public void saveScreenSize(int width, int height) {
        SharedPreferences preferences = getSharedPreferences(GlobalUnit.appName + GlobalUnit.appSuffix, Context.MODE_PRIVATE);
        preferences.edit().putInt("screenwidth", width).putInt("screenheight", height).apply();
        GlobalUnit.markFirstLoginDone(preferences);
    }

    /** The player of a saved recording closed. */
    public void onPreviewClosed() {
        previewPlaying = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }
}
