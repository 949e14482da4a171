package com.beldevo.network;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.beldevo.launch.LaunchApplication;
import com.beldevo.live.LiveViewLayout;
import com.beldevo.push.bean.PushMessageInfo;
import com.comelitgroup.tvtappandroid.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.DevAlarmMessage;
import unnamed.DeviceInfo2;
import unnamed.DeviceManager;
import unnamed.DeviceStatusListener;
import unnamed.GlobalUnit;
import unnamed.JsonUtils;
import unnamed.PrefsReader;
import unnamed.PushMessageParser;
import unnamed.RxBus;
import unnamed.RxBusEvent;
import unnamed.ServerBase;

/**
 * The main screen: the live view (LiveViewLayout). Its creation runs the app's initialization, and
 * it keeps the alarm a launch brought with it (extras AlarmType and AlarmData: a tapped
 * notification's), which leads where a tap on its banner leads. It passes the
 * device sessions' login and channel-list events to the live view's device bar.
 */
@Route(path = "/main/MainViewActivity")
public class MainViewActivity extends BaseActivity {
    /** How often the devices that lost their connection are connected again, in milliseconds. */
    private static final long RECONNECT_PERIOD = 30000L;

    public static MainViewActivity instance;
    public String alarmType = "";
    public String alarmData = "";
    public LiveViewLayout contentLayout;
    /** True while a saved recording plays over the app (VideoPlayerView), until onPreviewClosed. */
    public boolean previewPlaying;
    private Timer reconnectTimer;
    private boolean resumed;
    /**
     * The device bar takes the sessions' callback when it is updated, so the events that come
     * while another screen is on top (and holds the callback) are applied when this one is back.
     */
    private boolean onScreen;
    private final ArrayList<Runnable> missedEvents = new ArrayList<>();
    private SensorManager sensorManager;
    private final float[] rotation = new float[9];
    private final float[] orientation = new float[3];

    private final DeviceStatusListener sessionListener = new DeviceStatusListener() {
        @Override
        public void onServerEvent(ServerBase server, DeviceInfo2 info, int event) {
            if (deferred(() -> onServerEvent(server, info, event))) {
                return;
            }
            DeviceInfo2 device = DeviceManager.INSTANCE.getDeviceInfo(server, false);
            LiveViewLayout liveView = contentLayout;
            if (device != null && liveView != null) {
                // 0 logged in, 1 refused; every other event is a lost connection (3)
                liveView.updateServerListDevice(server, device, event == 0 || event == 1 ? event : 3);
            }
        }

        @Override
        public void onStreamEvent(DeviceInfo2 info, int event) {
            if (deferred(() -> onStreamEvent(info, event))) {
                return;
            }
            DeviceInfo2 device = info == null ? null : DeviceManager.INSTANCE.getDeviceInfo(info.getSession(), false);
            LiveViewLayout liveView = contentLayout;
            if (device != null && liveView != null && event == 12288) {
                // the channel list arrived: the device bar reads the device again (13) and shows
                // the channels of the device it shows
                liveView.updateServerListDevice(device.getSession(), device, 13);
                liveView.refreshServerListDevice(device, event);
                liveView.post(() -> liveView.serverListView.refreshChannelList(false));
            }
        }
    };

    private final SensorEventListener rotationListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            SensorManager.getRotationMatrixFromVector(rotation, event.values);
            SensorManager.getOrientation(rotation, orientation);
            LiveViewLayout liveView = contentLayout;
            if (liveView != null) {
                // turning the phone pans the picture: roll moves it sideways, pitch up and down
                float width = liveView.getWidth();
                float height = liveView.getHeight();
                liveView.applyVideoMatrix(new float[]{2f, 0f, -width / 2f + orientation[2] * width / 2f,
                        0f, 2f, -height / 2f + orientation[1] * height / 2f, 0f, 0f, 1f});
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        LaunchApplication.getInstance().appPreInit2();
        LaunchApplication.getInstance().appInit2();
        if (PrefsReader.getBoolean("isLogin", false)) {
            // sets the push side up for the stored login (BaseActivity.rxBusOpInfoPushDevInfo)
            RxBus.getInstance().post(new RxBusEvent().setType(65588));
        }
        if (getIntent() != null) {
            alarmType = getIntent().getStringExtra("AlarmType");
            alarmData = getIntent().getStringExtra("AlarmData");
        }
        ServerBase.streamListeners.addIfAbsent(sessionListener);
        // the clarity the live view keeps: the main ("very clear") stream or not
        GlobalUnit.useMainStream = getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE).getBoolean("CodeStreamType", false);
        contentLayout = new LiveViewLayout(this);
        setContentView(contentLayout);
        contentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                contentLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                saveScreenSize(contentLayout.getWidth(), contentLayout.getHeight());
            }
        });
        // The start's initialization begins with an empty device list: the saved devices are read
        // (and connected) again; devices connected already are shown in the device bar.
        if (DeviceManager.INSTANCE.getDeviceList().isEmpty()) {
            GlobalUnit.loadData(getFilesDir().getAbsolutePath() + GlobalUnit.dataFileName);
        }
        for (DeviceInfo2 device : DeviceManager.INSTANCE.getDeviceList()) {
            if (device.isActive()) {
                contentLayout.updateServerListDevice(device.getSession(), device, 0);
                // its channel list may have come before this screen listened
                sessionListener.onStreamEvent(device, 12288);
            }
        }
        contentLayout.initPlayChannels("", 5);
        GlobalUnit.autoConnectTask = new TimerTask() {
            @Override
            public void run() {
                if (GlobalUnit.autoConnect) {
                    DeviceManager.INSTANCE.refreshDevices();
                }
            }
        };
        reconnectTimer = new Timer("reconnect", true);
        reconnectTimer.schedule(GlobalUnit.autoConnectTask, RECONNECT_PERIOD, RECONNECT_PERIOD);
        if ("DevAlarm".equals(alarmType)) {
            // as PushMessageView's tap: the saved device with the alarm's serial, else the message
            DevAlarmMessage alarm = JsonUtils.fromJson(alarmData, DevAlarmMessage.class);
            PushMessageInfo message = alarm == null ? null : PushMessageParser.INSTANCE.parse(alarm);
            if (message != null) {
                DeviceInfo2 device = DeviceManager.INSTANCE.findDeviceBySn(message.DevId, false);
                onPushItemClick(message.MsgID, "LP", device == null ? null : device.getServerAddress());
            }
        } else if ("ADMsg".equals(alarmType)) {
            onPushItemClick(null, "SY", null);
        }
    }

    private boolean deferred(Runnable event) {
        if (instance != this) {
            // a main screen that a newer one replaced
            return true;
        }
        synchronized (missedEvents) {
            if (!onScreen) {
                missedEvents.add(event);
            }
            return !onScreen;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ArrayList<Runnable> missed;
        synchronized (missedEvents) {
            onScreen = true;
            missed = new ArrayList<>(missedEvents);
            missedEvents.clear();
        }
        for (Runnable event : missed) {
            event.run();
        }
        // the live view releases its channels when another screen opens (keeping them saved):
        // coming back plays them again
        boolean released = !contentLayout.started && resumed;
        resumed = true;
        contentLayout.onShow();
        if (released) {
            contentLayout.initPlayChannels("", 2);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        synchronized (missedEvents) {
            onScreen = false;
        }
        contentLayout.onPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        contentLayout.onConfigChanged(newConfig);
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

    /** Opens the device list (addDevice: to add a device). */
    public void openDeviceList(boolean addDevice) {
        ARouter.getInstance().build("/home/LocalDeviceActivity").withBoolean("skipInterceptor", true)
                .withBoolean("LiveToDevManagerAddDev", addDevice).navigation(this, 1);
    }

    /**
     * Prepares the screen for what a window starts: it stays on while sound or a recording runs,
     * and a talk (isInterphone) asks for the microphone.
     */
    public void applyPlayState(boolean isAudio, boolean isRecord, int streamType, boolean isInterphone) {
        if (isAudio || isRecord) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        if (isInterphone && checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 6);
        }
    }

    /**
     * Turns the motion view on (the picture follows the phone's rotation) or off; false when the
     * phone has no rotation sensor to turn it on.
     */
    public boolean enableMotionView(boolean on) {
        if (sensorManager == null) {
            sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        }
        sensorManager.unregisterListener(rotationListener);
        if (!on) {
            return true;
        }
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        return sensor != null && sensorManager.registerListener(rotationListener, sensor, SensorManager.SENSOR_DELAY_GAME);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ServerBase.streamListeners.remove(sessionListener);
        if (sensorManager != null) {
            sensorManager.unregisterListener(rotationListener);
        }
        if (reconnectTimer != null) {
            reconnectTimer.cancel();
        }
        if (instance == this) {
            instance = null;
        }
    }
}
