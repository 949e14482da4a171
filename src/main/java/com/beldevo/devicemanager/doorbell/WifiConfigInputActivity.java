/*
 * Collects the Wi-Fi name and password a doorbell should join, then moves on to the connect
 * screen. BaseWifiConfigActivity supplies titleBar, btnNext and device used here. initView fills
 * in the name beforehand, and the next button checks the name and hands both values to
 * WifiConfigManager.
 */
package com.beldevo.devicemanager.doorbell;

import android.text.TextUtils;
import android.widget.EditText;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.comelitgroup.tvtappandroid.R;

import unnamed.BaseWifiConfigActivity;
import unnamed.ToastUtils;
import unnamed.WifiConfigManager;
import unnamed.WifiUtil;

/**
 * The Wi-Fi network the doorbell is to join: its name (the phone's network to start with) and
 * password; next goes on to giving it to the doorbell.
 */
@Route(path = "/door/WifiConfigInputActivity")
public class WifiConfigInputActivity extends BaseWifiConfigActivity {
    private EditText ssidEdit;
    private EditText passwordEdit;

    @Override
    public int getLayoutId() {
        return R.layout.activity_wifi_input;
    }

    @Override
    public void initView() {
        super.initView();
        titleBar.setTitle(getString(R.string.WIFI_Config_Input_Title));
        ssidEdit = findViewById(R.id.et_ssid);
        passwordEdit = findViewById(R.id.et_password);
        String ssid = WifiUtil.getConnectedSsid();
        // The phone's current network is filled in unless it is null or equals the doorbell's own
        // Wi-Fi name.
        if (ssid != null && (device == null || !ssid.equals(device.getWifiName()))) {
            ssidEdit.setText(ssid);
        }
    }

    @Override
    public void initListener() {
        super.initListener();
        btnNext.setOnClickListener(v -> {
            // The name is trimmed; the password is taken as typed and may be empty.
            String ssid = ssidEdit.getText().toString().trim();
            if (TextUtils.isEmpty(ssid)) {
                ToastUtils.showResId(R.string.WIFI_Config_Input_No_Ssid);
                return;
            }
            WifiConfigManager.getInstance().setWifi(ssid, passwordEdit.getText().toString());
            // The connect screen is opened with skipInterceptor set to true.
            ARouter.getInstance().build("/door/WifiConfigConnectActivity").withBoolean("skipInterceptor", true).navigation(this);
        });
    }
}
