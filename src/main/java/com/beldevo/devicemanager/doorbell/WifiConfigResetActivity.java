package com.beldevo.devicemanager.doorbell;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.comelitgroup.tvtappandroid.R;

import unnamed.BaseWifiConfigActivity;

/**
 * How to reset a doorbell so that it opens its Wi-Fi hotspot again.
 */
@Route(path = "/door/WifiConfigResetActivity")
public class WifiConfigResetActivity extends BaseWifiConfigActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_wifi_reset;
    }

    @Override
    public void initView() {
        super.initView();
        titleBar.setTitle(getString(R.string.WIFI_Config_Reset_Title));
    }
}
