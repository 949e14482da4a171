/*
 * Shared base for the doorbell-adding and Wi-Fi setup screens. onCreate first takes the doorbell
 * being added from DeviceManager. The base onCreate then sets the layout from getLayoutId, finds
 * the shared views in initView and wires back navigation in initListener, so subclasses can use
 * device in those hooks.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldevo.devicemanager.doorbell.bean.DoorbellDevice;
import com.beldevo.view.CommonTitleBarView;
import com.comelitgroup.tvtappandroid.R;

/**
 * The screens of adding a doorbell and giving it its Wi-Fi: the doorbell being added
 * (DeviceManager's current device) and the views these screens share. Views a screen's layout
 * lacks stay null.
 */
public class BaseWifiConfigActivity extends BaseActivity {
    public DoorbellDevice device;
    public CommonTitleBarView titleBar;
    public TextView titleRightButton;
    public TextView titleText;
    public TextView detailText;
    public TextView tvSn;
    public TextView btnNext;
    public ImageView ivDevice;
    public ImageView ivCheck;
    public View llAgree;
    public View llReset;
    public View llTipA;
    public View llTipB;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This must run before super.onCreate, which calls initView and initListener; if it ran
        // later, device would still be null inside those hooks.
        device = DeviceManager.INSTANCE.getCurrentDevice();
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getLayoutId() {
        // The value is non-zero, so BaseActivity's onCreate sets this layout and runs the view
        // hooks; a subclass may return its own layout instead.
        return R.layout.activity_add_wifi;
    }

    @Override
    public void initView() {
        titleBar = findViewById(R.id.title_bar);
        titleRightButton = findViewById(R.id.title_right_button);
        titleText = findViewById(R.id.tv_title);
        detailText = findViewById(R.id.tv_detail);
        tvSn = findViewById(R.id.tv_sn);
        btnNext = findViewById(R.id.btn_next);
        ivDevice = findViewById(R.id.iv_device);
        ivCheck = findViewById(R.id.iv_check);
        llAgree = findViewById(R.id.ll_agree);
        llReset = findViewById(R.id.ll_reset);
        llTipA = findViewById(R.id.ll_tip_a);
        llTipB = findViewById(R.id.ll_tip_b);
    }

    @Override
    public void initListener() {
        // The title bar's back arrow acts like the system back key.
        titleBar.setOnBackClickListener(v -> onBackPressed());
    }
}
