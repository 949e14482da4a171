/*
 * Checks readiness before Wi-Fi configuration. Next proceeds only after the user ticks the
 * agreement box and location services are on. It then asks for location permission through
 * PermissionHelper and, once granted, routes to the Wi-Fi input page. The device image follows the
 * current device type, the reset row opens the reset guide, and the helper is released when the
 * page is destroyed.
 */
package com.beldevo.devicemanager.doorbell;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;

import java.util.ArrayList;

import unnamed.BaseWifiConfigActivity;
import unnamed.DeviceManager;
import unnamed.DeviceType;
import com.comelitgroup.tvtappandroid.R;
import unnamed.LocationChecker;
import unnamed.PermissionCallback;
import unnamed.PermissionHelper;
import androidx.core.app.ActivityCompat;
import com.alibaba.android.arouter.launcher.ARouter;
import unnamed.TipDialog;

@Route(path = "/door/WifiConfigBindDeviceActivity")
public class WifiConfigBindDeviceActivity extends BaseWifiConfigActivity {

    /**
     * Starts false, so the first tap on next shows the readiness tip until the agreement row is
     * tapped.
     */
    public boolean agreed;

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_wifi;
    }

    @Override
    public void initListener() {
        // Base listeners are set first; setOnClickListener replaces any listener the base placed
        // on the same views.
        super.initListener();
        btnNext.setOnClickListener(this::onNextClick);
        // A static method reference, since opening the reset page needs no activity state.
        llReset.setOnClickListener(WifiConfigBindDeviceActivity::onResetClick);
        llAgree.setOnClickListener(this::onAgreeCheckClick);

        if (DeviceManager.getInstance().getCurrentDevice() != null && (DeviceType.E3110.toString().equals(DeviceManager.getInstance().getCurrentDevice().type) || DeviceType.DB_320WIPN.toString().equals(DeviceManager.getInstance().getCurrentDevice().type))) {
            ivDevice.setImageDrawable(getDrawable(R.drawable.wifi_icon_indicator_light));
        } else if (DeviceManager.getInstance().getCurrentDevice() != null && DeviceType.C14.toString().equals(DeviceManager.getInstance().getCurrentDevice().type)) {
            ivDevice.setImageDrawable(getDrawable(R.drawable.devicemanager_icon_cc02a_nor));
        } else {
            ivDevice.setImageDrawable(getDrawable(R.drawable.devicemanager_icon_cc002_nor));
        }
    }

    private void onNextClick(View view) {
        if (!agreed) {
            TipDialog.show(this, getString(R.string.WIFI_Config_Main_Tip_Sure_Devie_Ready_Tip));
            return;
        }
        // With location services off, shows the tip and opens the system location settings; the
        // user must tap next again after returning.
        if (!LocationChecker.getInstance().isLocationEnabled(this)) {
            TipDialog.show(this, getString(R.string.WIFI_Config_Sys_Auth_Closed));
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(intent);
            return;
        }
        startPermissionFlow();
    }

    public static void onResetClick(View view) {
        ARouter.getInstance().build("/door/WifiConfigResetActivity").withBoolean("skipInterceptor",true).navigation();
    }

    private void onAgreeCheckClick(View view) {
        // Each tap flips the flag and swaps the checkbox image to match.
        agreed = !agreed;
        ivCheck.setBackground(getResources().getDrawable(agreed ? R.drawable.common_icon_checked_sel : R.drawable.common_icon_checked_nor));
    }

    public PermissionHelper permissionRequester;

    public final void requestLocationPermission() {
        String[] permissions = new String[]{
                android.Manifest.permission.ACCESS_COARSE_LOCATION,
                android.Manifest.permission.ACCESS_FINE_LOCATION,
        };
        // Asks the system directly for both location permissions with request code 1.
        ActivityCompat.requestPermissions(this, permissions, 1);
    }

    public final void startPermissionFlow() {
        // Each permitted tap builds a new helper; onDestroy releases only the one held in this
        // field.
        permissionRequester = new PermissionHelper(this, new PermissionCallback() {
            @Override
            public void onGranted(int code, String message) {
                ARouter.getInstance().build("/door/WifiConfigInputActivity").withBoolean("skipInterceptor",true).navigation();
            }

            @Override
            public void onDenied(int code, String message) {
                // When the helper reports a denial, the page falls back to the direct system
                // request.
                requestLocationPermission();
            }

            @Override
            public void onRationale(int code, String message) {
            }
        });

        ArrayList<String> permissions = new ArrayList<>();
        permissions.add(android.Manifest.permission.ACCESS_COARSE_LOCATION);
        permissions.add(android.Manifest.permission.ACCESS_FINE_LOCATION);

        ArrayList<Integer> permissionIconIds = new ArrayList<>();
        // The one entry is a string resource id, passed with the description resource to
        // buildDescription to compose the prompt text.
        permissionIconIds.add(R.string.LocationPermission);

        String desc = PermissionHelper.buildDescription(getResources(), permissionIconIds, R.string.LocationPermissionDescriptionForAddDev);

        permissionRequester.show(desc, permissions, -1, "");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Released and cleared so the helper's callback, which navigates, is not kept past the
        // page's life.
        if (permissionRequester != null) {
            permissionRequester.release();
            permissionRequester = null;
        }
    }
}
