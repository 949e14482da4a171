/*
 * Lists the saved devices, one row each built from server name, address and product type, and
 * routes a tap to the push settings screen that fits the device. Rows are built once in onCreate
 * from DeviceManager's list. A device added while the screen is open therefore shows only when the
 * screen is opened again.
 */
package com.beldevo.pushconfig;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.beldevo.network.BaseActivity;
import com.beldevo.view.CommonTitleBarView;
import com.comelitgroup.tvtappandroid.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.DeviceInfo2;
import unnamed.DeviceManager;
import unnamed.OnClickItemListener;
import unnamed.PushConfigData;
import unnamed.PushConfigItem;
import unnamed.PushConfigMainAdapter;

/**
 * The push settings, reached from the live view's menu: the saved devices; a tap opens the
 * device's push settings (extra "serverAddress"), the switches of a doorbell (product type 10)
 * or a battery camera (9), the event filter of any other device.
 */
@Route(path = "/PushConfig/MainActivity")
public class PushConfigMainActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_config_main);
        CommonTitleBarView title = findViewById(R.id.title_bar_push_config);
        title.setTitle(getString(R.string.push_config_title)).setOnBackClickListener(v -> finish());

        List<PushConfigData> rows = new ArrayList<>();
        for (DeviceInfo2 device : DeviceManager.INSTANCE.getDeviceList()) {
            rows.add(new PushConfigData(new PushConfigItem(device.getServerName(), device.getServerAddress(), device.getProductType())));
        }
        PushConfigMainAdapter adapter = new PushConfigMainAdapter();
        // The cast picks the listener type the adapter expects; the item passed is the
        // PushConfigItem of the tapped row.
        adapter.setOnClickItemListener((OnClickItemListener<PushConfigItem>) (item, position) -> open(item));
        adapter.setList(rows);
        RecyclerView list = findViewById(R.id.rvPushConfig);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
    }

    private void open(PushConfigItem item) {
        // Example: productType 9 or 10 goes to "/device/DoorBellPushActivity", and any other
        // value, such as 3, goes to "/PushConfig/Push2ConfigDetailActivity".
        String path = item.productType == 10 || item.productType == 9
                ? "/device/DoorBellPushActivity" : "/PushConfig/Push2ConfigDetailActivity";
        // Either target screen gets the device only as its server address, under the key
        // "serverAddress".
        ARouter.getInstance().build(path).withString("serverAddress", item.serverAddress).navigation(this);
    }
}
