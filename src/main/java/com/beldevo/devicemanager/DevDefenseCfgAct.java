/*
 * Reads a device's arming configuration, lists it as zone rows with attribute switches, and writes
 * it back after each toggle. onCreate looks up the device from the extra and asks its session for
 * the config. The answer comes to onDefenseConfig, which keeps the config and fills the adapter
 * through rowsOf. A switch tap in onClickItem rebuilds that zone's attribute list from the checked
 * switch rows and sends the whole config. onDefenseConfigSet reports the result and rereads the
 * config on failure. Taps are ignored while session or config is null.
 */
package com.beldevo.devicemanager;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.comelitgroup.tvtappandroid.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseActivity;
import unnamed.DefenseConfig;
import unnamed.DefenseDetailAdapter;
import unnamed.DefenseItem;
import unnamed.DefenseItemDetailBean;
import unnamed.DeviceInfo2;
import unnamed.DeviceManager;
import unnamed.OnClickItemListener;
import unnamed.ServerBase;
import unnamed.ToastUtils;

/**
 * A device's arming settings (the live view's protect-settings gear opens it with the device's
 * data id, or an address, in DefenseDetailItemDevId): the zones the device arms, each with its attributes as
 * switches. A switch changed is written to the device at once.
 */
@Route(path = "/home/DevDefenseCfgAct")
public class DevDefenseCfgAct extends BaseActivity implements DefenseConfig.Callback, OnClickItemListener<DefenseItem> {
    /**
     * Its value is passed to getDevice as the device key.
     */
    public static final String EXTRA_DEVICE = "DefenseDetailItemDevId";

    /**
     * The adapter's row list is what onClickItem scans to rebuild a zone's attributes.
     */
    private final DefenseDetailAdapter adapter = new DefenseDetailAdapter();
    private TextView emptyView;
    private ServerBase session;
    private DefenseConfig config;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dev_defense_cfg);
        emptyView = findViewById(R.id.tvDefenseEmpty);
        RecyclerView list = findViewById(R.id.rvDefenseZones);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter.setOnClickItemListener(this);
        list.setAdapter(adapter);
        findViewById(R.id.tvDefenseBack).setOnClickListener(view -> finish());

        DeviceInfo2 device = DeviceManager.INSTANCE.getDevice(getIntent().getStringExtra(EXTRA_DEVICE), false);
        // An inactive device or one without a session shows the offline message, and no request is
        // made.
        if (device == null || !device.isActive() || device.getSession() == null) {
            showEmpty(R.string.defense_offline);
            return;
        }
        ((TextView) findViewById(R.id.tvDefenseDevice)).setText(device.getServerName());
        session = device.getSession();
        // The dialog stays until onDefenseConfig dismisses it.
        showLoadingDialog();
        session.requestDefenseConfig(this);
    }

    private void showEmpty(int message) {
        emptyView.setText(message);
        emptyView.setVisibility(View.VISIBLE);
    }

    /** A text row per zone, followed by a switch row per attribute of the zone. */
    private static List<DefenseItem> rowsOf(DefenseConfig config) {
        List<DefenseItem> rows = new ArrayList<>();
        for (DefenseConfig.Item zone : config.defenseItems) {
            // Zone header: a text row titled with the node type and carrying the zone id; it is
            // never checked.
            rows.add(new DefenseItemDetailBean(DefenseItem.TYPE_TEXT, zone.nodeType, zone.id, zone, false));
            for (String attr : zone.defenseAttrs) {
                // Each attribute the zone already has becomes a switch row that starts checked.
                rows.add(new DefenseItemDetailBean(DefenseItem.TYPE_SWITCH, attr, "", zone, true));
            }
        }
        return rows;
    }

    @Override
    public void onDefenseConfig(DefenseConfig config, int errorCode) {
        // The answer is moved to the main thread, and it is skipped once the activity is
        // destroyed.
        runOnUiThread(() -> {
            if (isDestroyed()) {
                return;
            }
            dismissLoadingDialog();
            // Kept even when null, so taps are ignored after a failed read.
            this.config = config;
            if (config == null) {
                showEmpty(R.string.defense_read_failed);
                return;
            }
            // The rows are set before the empty check, so an empty zone list also clears the old
            // rows.
            adapter.setList(rowsOf(config));
            if (config.defenseItems.isEmpty()) {
                showEmpty(R.string.defense_no_zones);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        });
    }

    /** A switch row toggles its attribute in its zone, and the settings go to the device. */
    @Override
    public void onClickItem(DefenseItem item, int position) {
        DefenseItemDetailBean row = (DefenseItemDetailBean) item;
        // Text rows, and taps made before a session and config exist, do nothing.
        if (row.type != DefenseItem.TYPE_SWITCH || session == null || config == null) {
            return;
        }
        row.checked = !row.checked;
        adapter.notifyItemChanged(position);
        // The zone's attributes are rebuilt from every checked switch row of the same zone object.
        // For example, a zone with A and B where B is unchecked becomes [A], and B's row stays so
        // it can be checked again.
        row.zone.defenseAttrs.clear();
        for (DefenseItem other : adapter.getList()) {
            DefenseItemDetailBean bean = (DefenseItemDetailBean) other;
            if (bean.zone == row.zone && bean.type == DefenseItem.TYPE_SWITCH && bean.checked) {
                row.zone.defenseAttrs.add(bean.title);
            }
        }
        showLoadingDialog();
        // The whole config is sent, not just the changed zone.
        session.setDefenseConfig(config);
    }

    /** A refused change is undone by reading the device's settings again. */
    @Override
    public void onDefenseConfigSet(boolean success, int errorCode) {
        runOnUiThread(() -> {
            if (isDestroyed()) {
                return;
            }
            dismissLoadingDialog();
            ToastUtils.showResId(success ? R.string.defense_saved : R.string.defense_save_failed);
            // On failure the device's settings are read again, and onDefenseConfig replaces the
            // rows with them.
            if (!success) {
                showLoadingDialog();
                session.requestDefenseConfig(this);
            }
        });
    }
}
