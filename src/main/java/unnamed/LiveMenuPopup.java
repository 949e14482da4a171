/*
 * Builds a dropdown menu popup from a layout, decides from GlobalUnit flags which items and corner
 * backgrounds appear, and sends each item tap to a screen after closing the popup. The constructor
 * runs initViews, which inflates the layout, finds every item view and creates the PopupWindow,
 * before attachLoginListener, which wires click handlers to those views. Reversing the two would
 * leave the views null. A LiveMenuListener set through setListener receives dismiss and
 * login-release events and supplies extra height. It must be set before showAsDropDown runs in
 * portrait, which reads it without a null check.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.alibaba.android.arouter.launcher.ARouter;
import com.comelitgroup.tvtappandroid.R;

import com.beldevo.network.FileManagerActivity;
import com.beldevo.push.PushMessageActivity;
import com.beldevo.user.view.activity.UserFragment;

public class LiveMenuPopup {
    public Context context;
    public LiveMenuListener listener;
    public ConstraintLayout contentView;
    public View remoteConfigItem;
    public View localConfigItem;
    public PopupWindow popupWindow;
    public View   deviceManagerItem;
    public View   fileManagerItem;
    public View   vasManagerItem;
    public View   pushConfigItem;
    public View   msgManagerItem;
    public View   aboutItem;
    public View   helpItem;
    public View   tycoItem;
    public TextView unreadBadge;

    /**
     * Most handlers cast the context to Activity, so it must be one; the login listener is
     * attached only when it is a BaseActivity.
     */
    public LiveMenuPopup(Context context) {
        this.context = context;
        initViews();
        attachLoginListener();
    }

    private void onRemoteConfigClick(View view) {
        openRemoteConfig();
    }

    private void onLocalConfigClick(View view) {
        openLocalConfig();
    }

    private void onDeviceManagerClick(View view) {
        openLocalDeviceManager();
    }

    private void onFileManagerClick(View view) {
        openFileManager();
    }

    private void onVasManagerClick(View view) {
        openValueAddedService();
    }

    private void onPushConfigClick(View view) {
        openPushConfig();
    }

    private void onMsgManagerClick(View view) {
        openPushMessages();
    }

    private void onTycoClick(View view) {
        dismiss();
        TycoLauncher.launch(context, false);
    }

    private void onHelpClick(View view) {
        openHelp();
    }

    private void onAboutClick(View view) {
        openAbout();
    }

    /**
     * Started with request code 1, so the result returns to the host activity's onActivityResult;
     * local config, push config, help, about and logged-in value-added service use the same code,
     * and file manager also passes 1.
     */
    public final void openRemoteConfig() {
        dismiss();
        ARouter.getInstance().build("/home/RemoteConfigActivity")
           .withBoolean("skipInterceptor", true).navigation((Activity)context, 1);
    }

    public final void openLocalConfig() {
        dismiss();
        ARouter.getInstance().build("/home/LocalConfigActivity")
           .withBoolean("skipInterceptor", true).navigation((Activity)context, 1);
    }

    public final void openLocalDeviceManager() {
        dismiss();
        // Navigated with no activity or request code, so no result comes back; the extra
        // LiveToDevManagerAddDev is set to false.
        ARouter.getInstance().build("/home/LocalDeviceActivity")
           .withBoolean("skipInterceptor", true).withBoolean("LiveToDevManagerAddDev", false).navigation();
    }

    public final void openFileManager() {
        dismiss();
        FileManagerActivity.launch((Activity)context, 1);
    }

    public final void openValueAddedService() {
        dismiss();
        // Logged in opens the value-added service screen. Otherwise a set isChannelDirty opens the
        // web login with no request code. Failing both, loginType 1 opens phone login and any
        // other value opens mail login, both with request code 3.
        Boolean isLogin = PrefsReader.getBoolean("isLogin", false);
        if (isLogin) {
            ARouter.getInstance().build("/share/ValueAddedServiceActivity")
               .withBoolean("skipInterceptor", true).navigation((Activity)context, 1);
        } else {
            if (GlobalUnit.isChannelDirty) {
                ARouter.getInstance().build("/login/IT20WebLoginActivity")
                   .withBoolean("skipInterceptor", true).navigation(context);
            } else {
                int intValue = PrefsReader.getInt("loginType");
                if (intValue == 1) {
                    ARouter.getInstance().build("/login/LoginByPhoneActivity")
                       .withBoolean("skipInterceptor", true).navigation((Activity)context, 3);
                } else {
                    ARouter.getInstance().build("/login/LoginByMailActivity")
                       .withBoolean("skipInterceptor", true).navigation((Activity)context, 3);
                }
            }
        }
    }

    public final void openPushConfig() {
        dismiss();
        ARouter.getInstance().build("/PushConfig/MainActivity")
           .withBoolean("skipInterceptor", true).navigation((Activity)context, 1);
    }

    public final void openPushMessages() {
        // Started directly with request code 4, the only item that uses it.
        dismiss();
        ((Activity)context).startActivityForResult(new Intent((Activity)context, PushMessageActivity.class), 4);
    }

    public final void openHelp() {
        dismiss();
        ARouter.getInstance().build("/help/HelpActivity")
           .withBoolean("skipInterceptor", true).navigation((Activity)context, 1);
    }

    public final void openAbout() {
        dismiss();
        ARouter.getInstance().build("/about/AboutActivity")
           .withBoolean("skipInterceptor", true).navigation((Activity)context, 1);
    }

    public void setListener(LiveMenuListener listener) {
        this.listener = listener;
    }

    /**
     * A null anchor is logged and ignored. An open popup is dismissed first, which also fires the
     * dismiss listener, before it is resized, its badge refreshed and it is shown again.
     */
    public void showAsDropDown(View anchor) {
        if (anchor == null) {
            AppLog.e("MenuPopupWindow", "showAsDropDown view is null");
            return;
        }

        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }

        if (ScreenUtils.isLandscape()) {
            int h = ScreenUtils.getScreenHeight(context);
            popupWindow.setHeight(h);
        } else {
            // 计算窗口高度
            int listMenuHeight = ScreenUtils.getScreenHeight(context) / 3 * 2;
            // Divides before multiplying: a 1000 px screen gives 333 * 2 = 666 plus the listener's
            // extra. Landscape instead uses the full screen height.
            int height = listMenuHeight + listener.getExtraHeight();
            popupWindow.setHeight(height);
        }

        //刷新消息数量
        updateUnreadBadge();

        // Right-to-left languages align the popup to the anchor's end edge.
        if (GlobalUnit.isRtlLanguage()) {
            popupWindow.showAsDropDown(anchor, 0, 0, Gravity.END);
        } else {
            popupWindow.showAsDropDown(anchor);
        }
    }

    /**
     * Writes the shared GlobalUnit.isRefreshing flag as a side effect. The value-added service
     * item shows only when highlighted and then takes the rounded-bottom background from the file
     * manager item; when it is hidden, the file manager item gets it back. Tablet or TVT mode
     * hides the item regardless. fileManagerItem is assumed set whenever vasManagerItem is.
     */
    public void setHighlighted(boolean isHighlighted) {
        GlobalUnit.isRefreshing = isHighlighted;

        if (vasManagerItem != null) {
            vasManagerItem.setVisibility(isHighlighted ? View.VISIBLE : View.GONE);
            vasManagerItem.setBackgroundResource(
                isHighlighted ? R.drawable.button_menu_item_corners_bottom_selector : 
                             R.drawable.button_menu_item_line_selector);
            fileManagerItem.setBackgroundResource(
                isHighlighted ? R.drawable.button_menu_item_line_selector : 
                             R.drawable.button_menu_item_corners_bottom_selector);

            if (GlobalUnit.isTabletModeOn() || GlobalUnit.isTvtModeActive()) {
                vasManagerItem.setVisibility(View.GONE);
            }
        }
    }

    public final void updateUnreadBadge() {
        // 检查是否有未读推送消息
        int unreadCount = PushMessageManager.getInstance().getUnreadCount();

        if (unreadBadge != null) {
            // Example: 0 hides the badge, though its text still becomes 0; 5 shows 5, and 150
            // shows 99+.
            if (unreadCount > 0) {
                unreadBadge.setVisibility(View.VISIBLE);
            } else {
                unreadBadge.setVisibility(View.GONE);
            }

            // 只显示数字 上限显示99
            if (unreadCount > 99) {
                unreadBadge.setText("99+");
            } else {
                unreadBadge.setText("" + unreadCount);
            }
        }
    }

    /**
     * Needs popupWindow from createPopupWindow; every open method calls this before navigating.
     */
    public void dismiss() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public final void attachLoginListener() {
        if (context instanceof BaseActivity) {
            // The fragment in flUserContainer must exist and be a UserFragment, or this cast or
            // the next call fails.
            UserFragment fragment =
                (UserFragment)((BaseActivity)context).getSupportFragmentManager().findFragmentById(R.id.flUserContainer);
            fragment.setLoginStateListener(new LoginStateListener() {
                @Override
                public void onLoginSuccess() {
                    AppLog.info("MenuPopupWindow", "onLoginSuccess");
                }

                @Override
                public void release() {
                    if (listener != null) {
                        listener.onLoginRelease();
                    }
                    dismiss();
                }
            });
        }

        // These views must already have been found by initViews, and each must exist in
        // view_live_menu.
        remoteConfigItem.setOnClickListener(view -> onRemoteConfigClick(view));
        localConfigItem.setOnClickListener(view -> onLocalConfigClick(view));
        deviceManagerItem.setOnClickListener(view -> onDeviceManagerClick(view));
        fileManagerItem.setOnClickListener(view -> onFileManagerClick(view));
        vasManagerItem.setOnClickListener(view -> onVasManagerClick(view));
        pushConfigItem.setOnClickListener(view -> onPushConfigClick(view));
        msgManagerItem.setOnClickListener(view -> onMsgManagerClick(view));
        tycoItem.setOnClickListener(view -> onTycoClick(view));
        helpItem.setOnClickListener(view -> onHelpClick(view));
        aboutItem.setOnClickListener(view -> onAboutClick(view));
    }

    public final void createPopupWindow() {
        int popWidth =
            context.getResources().getDimensionPixelSize(R.dimen.live_menu_width);
        // Height starts at 0 and is set on each show; the fourth argument makes the popup
        // focusable.
        popupWindow = new PopupWindow(contentView, popWidth, 0, true);
        popupWindow.setBackgroundDrawable(
            ContextCompat.getDrawable(context, R.color.common_mask));
        popupWindow.setAnimationStyle(R.style.livemenu_popwin_anim_style);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Each dismissal is forwarded to the listener only if one is set.
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });
    }

    public final void initViews() {
        contentView =
            (ConstraintLayout) LayoutInflater.from(context).inflate(R.layout.view_live_menu, null);

        View noLoginUI = contentView.findViewById(R.id.header_login);
        if (GlobalUnit.isStartupDone) {
            noLoginUI.setVisibility(View.VISIBLE);
        } else {
            noLoginUI.setVisibility(View.GONE);
        }

        remoteConfigItem = contentView.findViewById(R.id.cl_remote_config);
        localConfigItem = contentView.findViewById(R.id.cl_local_config);
        // Remote config appears only with isVideoAuto; without it, local config takes the rounded
        // background.
        if (GlobalUnit.isVideoAuto) {
            remoteConfigItem.setVisibility(View.VISIBLE);
        } else {
            remoteConfigItem.setVisibility(View.GONE);
        }
        if (!GlobalUnit.isVideoAuto) {
            localConfigItem.setBackgroundResource(R.drawable.button_item_line_corners_selector);
        }
        deviceManagerItem = contentView.findViewById(R.id.cl_device_manager);
        fileManagerItem = contentView.findViewById(R.id.cl_file_manager);
        vasManagerItem = contentView.findViewById(R.id.cl_vas_manager);
        pushConfigItem = contentView.findViewById(R.id.cl_push_config);
        msgManagerItem = contentView.findViewById(R.id.cl_msg_manager);
        tycoItem = contentView.findViewById(R.id.cl_tyco);
        // Tyco shows only when isAddingChannel is set; tablet and TVT modes hide it later anyway.
        if (GlobalUnit.isAddingChannel) {
            tycoItem.setVisibility(View.VISIBLE);
        } else {
            tycoItem.setVisibility(View.GONE);
        }
        helpItem = contentView.findViewById(R.id.cl_help);
        aboutItem = contentView.findViewById(R.id.cl_about);
        unreadBadge = contentView.findViewById(R.id.tv_push_msg_unread_num);
        // 隐藏help按钮
        if (!GlobalUnit.isVideoEnabled) {
            helpItem.setVisibility(View.GONE);
        }

        // Also resets GlobalUnit.isRefreshing to false each time a menu is built.
        setHighlighted(false);

        // Tablet or TVT mode hides remote config, value-added service, push config, messages and
        // tyco, and gives local config, file manager and about the rounded backgrounds.
        if (GlobalUnit.isTabletModeOn() || GlobalUnit.isTvtModeActive()) {
            remoteConfigItem.setVisibility(View.GONE);
            localConfigItem.setBackgroundResource(
                R.drawable.button_item_line_corners_selector);
            fileManagerItem.setBackgroundResource(
                R.drawable.button_menu_item_corners_bottom_selector);
            vasManagerItem.setVisibility(View.GONE);
            pushConfigItem.setVisibility(View.GONE);
            msgManagerItem.setVisibility(View.GONE);
            tycoItem.setVisibility(View.GONE);
            aboutItem.setBackgroundResource(
                R.drawable.button_item_line_corners_selector);
        }

        // TVT mode further hides file manager and help, so device manager takes the rounded
        // background.
        if (GlobalUnit.isTvtModeActive()) {
            fileManagerItem.setVisibility(View.GONE);
            helpItem.setVisibility(View.GONE);
            deviceManagerItem.setBackgroundResource(
                R.drawable.button_item_line_corners_selector);
        }

        // Runs last because the popup wraps the fully configured contentView.
        createPopupWindow();
    }
}
