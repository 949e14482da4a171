package com.beldevo.devicemanager;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.beldevo.network.BaseActivity;
import com.beldevo.view.CommonTitleBarView;
import com.comelitgroup.tvtappandroid.R;

import java.util.ArrayList;

import unnamed.DeviceId;
import unnamed.DeviceInfo2;
import unnamed.DeviceListAdapter;
import unnamed.DeviceManager;
import unnamed.DeviceStatusListener;
import unnamed.ServerBase;

/**
 * The saved devices (the main menu's device list): a row per device with its state; the row's
 * settings button opens the device's information screen.
 */
@Route(path = "/home/LocalDeviceActivity")
public class LocalDeviceActivity extends BaseActivity implements DeviceListAdapter.OnItemClickListener {
    private DeviceListAdapter adapter;

    /** A device connected, was refused or went away: its row shows the new state. */
    private final DeviceStatusListener statusListener = new DeviceStatusListener() {
        @Override
        public void onServerEvent(ServerBase server, DeviceInfo2 info, int event) {
            runOnUiThread(LocalDeviceActivity.this::refresh);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_device);
        ((CommonTitleBarView) findViewById(R.id.title_bar_local_device)).setOnBackClickListener(v -> finish());
        RecyclerView list = findViewById(R.id.rv_local_device);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new DeviceListAdapter(this, new ArrayList<>(), this);
        list.setAdapter(adapter);
        ServerBase.streamListeners.addIfAbsent(statusListener);
        refresh();
    }

    @Override
    public void onDestroy() {
        ServerBase.streamListeners.remove(statusListener);
        adapter.stopAnimations();
        super.onDestroy();
    }

    public void refresh() {
        ArrayList<DeviceId> ids = new ArrayList<>();
        for (DeviceInfo2 device : DeviceManager.INSTANCE.getDeviceList()) {
            ids.add(new DeviceId(device.getDataId()));
        }
        adapter.updateDevices(ids);
    }

    /** type 2 (7 for a doorbell): the device's settings, i.e. its information screen. */
    @Override
    public void onItemClick(int type, String dataId) {
        DeviceInfo2 device = DeviceManager.INSTANCE.findDeviceById(dataId, false);
        if (device != null) {
            SetupInfoUI(device.getServerAddress());
        }
    }
}
