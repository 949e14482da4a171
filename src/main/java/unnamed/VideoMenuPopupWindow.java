/*
 * Builds a drop-down menu of per-channel video controls and routes each button to a child popup or
 * to the host's MenuListener. The constructor inflates the layout, creates every child popup and
 * controller, and wires their callbacks before attaching click handlers. showMenu loads the
 * device, channel and video type from the listener, registers for session events, recomputes which
 * buttons are visible and shows the window with a 2-second auto-hide timer. Most clicks restart
 * that timer and close the sibling popups before opening their own. Every dismissal clears the
 * loaded state through resetMenuState, so the device fields hold values only between showMenu and
 * the next dismiss.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.comelitgroup.tvtappandroid.R;

/**
 * setMenuListener must be called before showMenu or any click, because several paths call
 * menuListener without a null check.
 */
public class VideoMenuPopupWindow {
    /**
     * Inflated menu layout; it is both the content of menuPopupWindow and the parent every button
     * is looked up in.
     */
    public View rootView;
    /**
     * Full-width window that outside touches do not dismiss; it closes through the timer, a
     * background tap, or the explicit dismiss calls.
     */
    public PopupWindow menuPopupWindow;
    /**
     * Child popups and controllers are built once in initPopupWindows and reused for every showing
     * of the menu.
     */
    public LensAdjustmentPopupWindow pictureSettingsPopup;
    public ColorMenu colorSettingsPopup;
    public PanControl panControlPopup;
    public TalkPopup talkController;
    public FishEyeController fishEyeController;
    public CaptureController captureController;
    public WhiteLightController whiteLightController;

    /**
     * showMenu casts this to Activity to size the window, so the menu can only be shown from an
     * Activity context.
     */
    public Context context;
    public MenuListener menuListener;

    public ImageView whiteLightButton;
    public ImageView fishEyeButton;
    public ImageView rateButton;
    public ImageView lensAdjustButton;
    public ImageView panTitleButton;
    public ImageView talkButton;
    public ImageView manualAlarmButton;
    public ImageView lightAlarmButton;
    public ImageView audioAlarmButton;
    public ImageView accessControlButton;
    public ImageView fullScreenButton;
    public ImageView captureButton;
    public ImageView recordButton;
    public View captureLayout; // 捕获按钮的容器布局


    public AudioAlarmPopup audioAlarmPopup;
    public LightAlarmPopup lightAlarmPopup;
    public ZoomPopup zoomPopup;

    /**
     * Session of the loaded device, or null before showMenu and after any dismiss; the event
     * listener and the visibility checks dereference it.
     */
    public ServerBase serverBase = null;
    public DeviceInfo2 deviceItem;
    /**
     * Stays -1 until showMenu copies the channel from the listener, and returns to -1 on every
     * dismiss.
     */
    public int channelIndex = -1;
    /**
     * A value of 1 makes updateVideoMenu decide each per-channel button separately; any other
     * value shows capture and keeps that group hidden.
     */
    public int videoType = -1;
    /**
     * Child popups anchor to this field, set through setAnchorView; showMenu anchors the menu
     * itself to its own parameter, which shadows this field.
     */
    public View anchorView;

    // 0x01：自动隐藏菜单；0x02：恢复截图按钮
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0x01:
                    // Posted by resetHideTimer 2000 ms after the last interaction.
                    dismissPopupWindow();
                    break;
                case 0x02:
                    // Posted by onCaptureClick 1000 ms after a capture, ending the period in which
                    // the button is disabled.
                    if (captureButton != null) {
                        captureButton.setEnabled(true);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * initViews runs first because it finds the buttons that setupClickListeners attaches handlers
     * to; initViews also builds the popups, which need rootView.
     */
    public VideoMenuPopupWindow(Context context) {
        this.context = context;
        initViews();
        setupClickListeners();
    }

    public final void initViews() {
        // With a null parent, the layout params of the XML root are not applied; the PopupWindow
        // sets the width and height.
        rootView = LayoutInflater.from(context).inflate(R.layout.video_menu_view, null);

        whiteLightButton = (ImageView) rootView.findViewById(R.id.menu_white_light);
        fishEyeButton = (ImageView) rootView.findViewById(R.id.menu_fish_eye);
        rateButton = (ImageView) rootView.findViewById(R.id.menu_rate);
        lensAdjustButton = (ImageView) rootView.findViewById(R.id.menu_lens_adjust);
        panTitleButton = (ImageView) rootView.findViewById(R.id.menu_pan_title_control);
        talkButton = (ImageView) rootView.findViewById(R.id.menu_talk);

        manualAlarmButton = (ImageView) rootView.findViewById(R.id.menu_manual_alarm);
        lightAlarmButton = (ImageView) rootView.findViewById(R.id.menu_light_alarm);
        audioAlarmButton = (ImageView) rootView.findViewById(R.id.menu_audio_alarm);

        accessControlButton = (ImageView) rootView.findViewById(R.id.menu_access_control);

        fullScreenButton = (ImageView) rootView.findViewById(R.id.menu_full_screen);

        captureButton = (ImageView) rootView.findViewById(R.id.iv_capture_src);
        recordButton = (ImageView) rootView.findViewById(R.id.iv_record_src);

        captureLayout = rootView.findViewById(R.id.capture_layout);

        // Has to come after the inflate, because the menu window wraps rootView.
        initPopupWindows();
    }

    public final void initPopupWindows() {
        // Only the starting height; showMenu replaces it with two thirds of the screen height
        // before each showing.
        int height = LayoutUtils.getPopupHeight(context);
        // The last argument makes the window non-focusable.
        menuPopupWindow = new PopupWindow(rootView, ViewGroup.LayoutParams.MATCH_PARENT, height,
                false);
        menuPopupWindow.setOutsideTouchable(false);
        // Runs on every dismissal, whether from the timer, a tap or the code. It cancels a pending
        // auto-hide and clears the device state.
        menuPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                handler.removeMessages(0x01);
                resetMenuState();
            }
        });

        zoomPopup = new ZoomPopup(context);
        audioAlarmPopup = new AudioAlarmPopup(context);
        lightAlarmPopup = new LightAlarmPopup(context);

        captureController = new CaptureController(context);
        whiteLightController = new WhiteLightController(context);

        // Rate and resolution choices made in the capture controller are passed through to the
        // host unchanged.
        captureController.setCallback(new CaptureCallback() {
            @Override
            public void onRateChanged(int channelIndex, int value) {
                if (menuListener != null) {
                    menuListener.onRateChanged(channelIndex, value);
                }
            }

            @Override
            public void onResolutionChanged(int channelIndex, String selectedResolution) {
                if (menuListener != null) {
                    menuListener.onResolutionChanged(channelIndex, selectedResolution);
                }
            }
        });


        // The lens popup clears lensAdjustButton's selected state when it closes, so the button
        // does not stay highlighted.
        pictureSettingsPopup = new LensAdjustmentPopupWindow(context);
        pictureSettingsPopup.setTitleCallback(new PopupListener() {
            @Override
            public void showTip(String tip) {
                if (menuListener != null) {
                    menuListener.showTip(tip);
                }
            }

            @Override
            public void onDismiss() {
                lensAdjustButton.setSelected(false);
            }
        });

        // For the color menu only tips are forwarded; its dismissal changes nothing here.
        colorSettingsPopup = new ColorMenu(context);
        colorSettingsPopup.setListener(new PopupListener() {
            @Override
            public void showTip(String tip) {
                if (menuListener != null) {
                    menuListener.showTip(tip);
                }
            }

            @Override
            public void onDismiss() {
            }
        });

        // The pan control forwards tips only.
        panControlPopup = new PanControl(context);
        panControlPopup.setListener(new PanControlListener() {
            @Override
            public void showTip(String tip) {
                if (menuListener != null) {
                    menuListener.showTip(tip);
                }
            }
        });

        // setListener returns the controller, which allows the chained assignment. The show and
        // dismiss callbacks keep fishEyeButton's selected state in step, and onFishEyeClick uses
        // that state as its toggle.
        fishEyeController = new FishEyeController(context).setListener(new FishEyeListener() {
            @Override
            public void onFishEyeModeChanged(int fishEyeMode, boolean shouldShowTips) {
                if (menuListener != null) {
                    menuListener.onFishEyeModeChanged(fishEyeMode, shouldShowTips);
                }
            }

            @Override
            public void onShow() {
                fishEyeButton.setSelected(true);
                if (menuListener != null) {
                    menuListener.onFishEyeShown();
                }
            }

            @Override
            public void onDismiss() {
                fishEyeButton.setSelected(false);
                if (menuListener != null) {
                    menuListener.onFishEyeDismissed();
                }
            }
        });

        // The talk callbacks forward the talk result to the host and mirror the popup's open and
        // ended state on talkButton.
        talkController = new TalkPopup(context);
        talkController.setCallback(new DeviceTalkListener() {
            @Override
            public void setTalkState(ServerBase serverBase, int channelIndex, boolean success) {
                if (menuListener != null) {
                    menuListener.onTalkStateChanged(serverBase, channelIndex, success);
                }
            }

            @Override
            public int getHeight() {
                // Returns the host's display mode as the height value the talk popup asks for.
                return menuListener.getDisplayMode();
            }

            @Override
            public void onPopupShown() {
                talkButton.setSelected(true);
            }

            @Override
            public void onTalkEnded() {
                talkButton.setSelected(false);
            }
        });
    }

    public final void setupClickListeners() {
        // A tap on the menu background, outside any button, closes the menu.
        rootView.setOnClickListener(view -> dismissPopupWindow());
        whiteLightButton.setOnClickListener(view -> onWhiteLightClick());
        fishEyeButton.setOnClickListener(view -> onFishEyeClick());
        rateButton.setOnClickListener(view -> onRateClick());
        lensAdjustButton.setOnClickListener(view -> onPictureSettingClick());
        panTitleButton.setOnClickListener(view -> onPanControlClick());
        talkButton.setOnClickListener(view -> onTalkClick());
        manualAlarmButton.setOnClickListener(view -> onManualAlarmClick());
        lightAlarmButton.setOnClickListener(view -> onLightAlarmClick());
        audioAlarmButton.setOnClickListener(view -> onAudioAlarmClick());
        accessControlButton.setOnClickListener(view -> onAccessControlClick());
        fullScreenButton.setOnClickListener(view -> onFullScreenClick());
        captureButton.setOnClickListener(view -> onCaptureClick());
        recordButton.setOnClickListener(view -> onRecordClick());
    }

    /**
     * Only device changes are acted on. The work is posted to the UI thread, and by the time it
     * runs a dismiss may have set serverBase to null, so the run checks it again.
     */
    public final ServerEventListener serverEventListener = new ServerEventListener() {
        @Override
        public void onResponse(ServerMessage.ResponseMessage responseMessage) {
        }

        @Override
        public void onDeviceChanged(DeviceInfo deviceInfo, int channelIndex) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (serverBase != null) {
                        // After a device change only white-light support is re-evaluated; the
                        // other buttons keep the visibility set when the menu was shown.
                        updateWhiteLightVisibility();
                    }
                }
            });
        }
    };

    /**
     * Expects serverBase to be non-null; every caller checks this first.
     */
    public final void updateWhiteLightVisibility() {
        if (serverBase.isSupportWhiteLight(channelIndex)) {
            whiteLightButton.setVisibility(View.VISIBLE);
        } else {
            whiteLightButton.setVisibility(View.GONE);
        }
    }

    public final void updateAccessControlVisibility() {
        if (serverBase.isOpenDoorSupported()) {
            accessControlButton.setVisibility(View.VISIBLE);
        } else {
            accessControlButton.setVisibility(View.GONE);
        }
    }

    /**
     * Talk is shown only when the channel supports talk and is online. An offline channel hides it
     * even when talk is supported.
     */
    public final void updateTalkVisibility() {
        if (!serverBase.isTalkSupported(channelIndex) || !serverBase.isChannelOnline(channelIndex)) {
            talkButton.setVisibility(View.GONE);
            return;
        }
        talkButton.setVisibility(View.VISIBLE);
    }

    /**
     * Hides ten buttons. The capture layout, record and full-screen buttons are not touched, so
     * they keep whatever state they had.
     */
    public final void hideAllButtons() {
        whiteLightButton.setVisibility(View.GONE);
        fishEyeButton.setVisibility(View.GONE);
        rateButton.setVisibility(View.GONE);
        lensAdjustButton.setVisibility(View.GONE);
        panTitleButton.setVisibility(View.GONE);
        talkButton.setVisibility(View.GONE);
        manualAlarmButton.setVisibility(View.GONE);
        lightAlarmButton.setVisibility(View.GONE);
        audioAlarmButton.setVisibility(View.GONE);
        accessControlButton.setVisibility(View.GONE);
    }

    /**
     * Hides the four buttons that only the video type 1 branch can show.
     */
    public final void hideFirstGroupButtons() {
        fishEyeButton.setVisibility(View.GONE);
        rateButton.setVisibility(View.GONE);
        lensAdjustButton.setVisibility(View.GONE);
        panTitleButton.setVisibility(View.GONE);
    }

    /**
     * Every button starts hidden and is then shown again case by case. If the device or session is
     * missing, the method returns early and only the buttons outside hideAllButtons stay as they
     * were.
     */
    public final void updateVideoMenu() {
        hideAllButtons();
        if (deviceItem == null) {
            AppLog.warn("VideoMenuPopupWindow", "updateVideoMenu mDeviceItem is null");
            return;
        }

        if (serverBase == null) {
            AppLog.warn("VideoMenuPopupWindow", "updateVideoMenu serverBase is null");
            return;
        }

        // Example: videoType 0 leaves fish-eye, rate, lens and pan hidden but shows capture. Type
        // 1 decides capture and those four from the channel's capabilities and its online state.
        if (videoType != 1) {
            hideFirstGroupButtons();
            captureButton.setEnabled(true);
            captureLayout.setVisibility(View.VISIBLE);
        } else {
            updateCaptureVisibility();
            updateRateVisibility();
            updatePanTitleVisibility();
            updateFishEyeVisibility();
            updateLensAdjustVisibility();
        }


        // These checks run for every video type.
        updateWhiteLightVisibility();
        updateButtonVisibility();
        updateAccessControlVisibility();
        updateTalkVisibility();

        // The talk button's selection follows the global talk state, so it stays highlighted if a
        // talk began while the menu was closed.
        if (ChannelControl.getInstance().isTalking()) {
            talkButton.setSelected(true);
        } else {
            talkButton.setSelected(false);
        }
    }

    /**
     * An offline channel hides the whole capture container rather than only disabling the button.
     */
    public final void updateCaptureVisibility() {
        if (serverBase.isChannelOnline(channelIndex)) {
            captureButton.setEnabled(true);
            captureLayout.setVisibility(View.VISIBLE);
        } else {
            captureLayout.setVisibility(View.GONE);
        }
    }

    public final void updateRateVisibility() {
        // Rate is hidden when GlobalUnit.retryTimes is 0 or the channel is offline; both
        // conditions must fail for it to show.
        if (GlobalUnit.retryTimes == 0 || !serverBase.isChannelOnline(channelIndex)) {
            rateButton.setVisibility(View.GONE);
            return;
        }
        rateButton.setVisibility(View.VISIBLE);
    }

    public final void updatePanTitleVisibility() {
        if (!serverBase.isPtzSupported(channelIndex) || !serverBase.isChannelOnline(channelIndex)) {
            panTitleButton.setVisibility(View.GONE);
            return;
        }
        panTitleButton.setVisibility(View.VISIBLE);
    }

    public final void updateFishEyeVisibility() {
        // Example: a fish-eye type of 0 or below hides the button; a type of 1 on an online
        // channel shows it.
        if (serverBase.getFishEyeType(channelIndex) <= 0 || !serverBase.isChannelOnline(channelIndex)) {
            fishEyeButton.setVisibility(View.GONE);
        } else {
            fishEyeButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The manual alarm needs an active device. Server type 10 always shows it, type 11 only when
     * the account is not shared, and type 7 only with at least one alarm output. For example, type
     * 7 with 0 outputs hides it.
     */
    public final void updateButtonVisibility() {
        if (!deviceItem.isActive()) {
            manualAlarmButton.setVisibility(View.GONE);
        } else {
            int serverType = deviceItem.getServerType();
            if (serverType == 10
                    || (serverType == 11 && !deviceItem.isAccountShare())
                    || (serverType == 7 && deviceItem.getTotalAlarmOutputChannelCount() > 0)) {
                manualAlarmButton.setVisibility(View.VISIBLE);
            } else {
                manualAlarmButton.setVisibility(View.GONE);
            }
        }

        // The light and audio alarm buttons depend only on the channel's support and ignore
        // whether the device is active.
        if (serverBase.isSupportLightAlarm(channelIndex)) {
            lightAlarmButton.setVisibility(View.VISIBLE);
        } else {
            lightAlarmButton.setVisibility(View.GONE);
        }

        if (serverBase.isAudioAlarmSupported(channelIndex)) {
            audioAlarmButton.setVisibility(View.VISIBLE);
        } else {
            audioAlarmButton.setVisibility(View.GONE);
        }
    }

    /**
     * The checks run in order and the first failing one returns false. Example: an active, online
     * type 7 channel that passes the support check returns true without consulting isSupportColor,
     * while an active, online type 6 channel returns isSupportColor.
     */
    public final boolean isLensAdjustAvailable() {
        if (deviceItem == null || !deviceItem.isActive()) {
            return false;
        }
        if (serverBase == null) {
            return false;
        }
        if (deviceItem.getServerType() == 11
                && deviceItem.isAccountShare()) {
            return false;
        }
        if (!serverBase.isChannelOnline(channelIndex)) {
            return false;
        }
        if (serverBase.isNotSupported(channelIndex - 1)) {
            return false;
        }
        if (deviceItem.getServerType() == 13) {
            return false;
        }
        if (deviceItem.getServerType() == 7) {
            return true;
        }
        return deviceItem.isSupportColor();
    }

    public final void updateLensAdjustVisibility() {
        boolean showLensAdjust = isLensAdjustAvailable();

        if (showLensAdjust) {
            lensAdjustButton.setVisibility(View.VISIBLE);
        } else {
            lensAdjustButton.setVisibility(View.GONE);
        }
    }

    public final void onWhiteLightClick() {
        // The timer reset and the popup closing happen before the anchor check, so they take
        // effect even when the method logs and returns.
        resetHideTimer();
        dismissPopups();
        if (anchorView == null) {
            AppLog.error("VideoMenuPopupWindow", "onWhiteLightClick mAnchorPointView is null");
            return;
        }
        whiteLightController.show(anchorView, deviceItem, channelIndex, menuListener.getDisplayMode());
    }

    public final void onFishEyeClick() {
        resetHideTimer();
        if (fishEyeController == null) {
            return;
        }
        // A selected button means the fish-eye popup is open, so a second tap closes it; otherwise
        // the other popups close first and fish-eye opens.
        if (fishEyeButton.isSelected()) {
            fishEyeController.dismiss();
            fishEyeButton.setSelected(false);
        } else {
            dismissPopups();
            // prepare() returns the controller, so show can be chained onto it.
            fishEyeController.prepare().show(anchorView, deviceItem, channelIndex, menuListener.getDisplayMode());
        }
    }

    public final void onRateClick() {
        resetHideTimer();
        dismissPopups();
        // The rate popup opens only when checkNetworkSpeed passes; otherwise that check has
        // already shown a toast.
        if (checkNetworkSpeed()) {
            captureController
                    .setCurrentRate(menuListener.getCurrentRate())
                    .setRateList(menuListener.getRateList())
                    .prepare()
                    .show(anchorView, menuListener.getDisplayMode());
        }
    }

    /**
     * Types 10, 11 and 7 open the lens popup and close the menu. Type 6 opens the color menu and
     * keeps the menu up with a fresh timer. Every other type does nothing.
     */
    public final void onPictureSettingClick() {
        if (deviceItem == null) {
            AppLog.error("VideoMenuPopupWindow", "onPictureSettingClick mDeviceItem is null");
            return;
        }
        if (deviceItem.getServerType() != 10 && deviceItem.getServerType() != 11
                && deviceItem.getServerType() != 7) {
            if (deviceItem.getServerType() == 6) {
                resetHideTimer();
                dismissPopups();
                colorSettingsPopup.prepare().show(anchorView, deviceItem, channelIndex, menuListener.getDisplayMode());
            }
        } else {
            dismissPopups();
            pictureSettingsPopup.prepare().show(anchorView, deviceItem, channelIndex, menuListener.getDisplayMode());
            // The menu closes once the lens popup is open, which clears the device state and
            // cancels the auto-hide.
            dismissPopupWindow();
        }
    }

    /**
     * Pan mode is taken from the video type and the host's pan mode before showing. The menu then
     * closes, so no timer reset is needed.
     */
    public final void onPanControlClick() {
        if (deviceItem == null) {
            AppLog.error("VideoMenuPopupWindow", "onPanControlClick mDeviceItem is null");
            return;
        }
        dismissPopups();
        panControlPopup.setMode(videoType, menuListener.getPanMode());
        panControlPopup.show(anchorView, deviceItem, channelIndex, menuListener.getDisplayMode());
        dismissPopupWindow();
    }

    public final void onTalkClick() {
        resetHideTimer();
        // Unlike the other handlers, the anchor is checked before the other popups are closed, so
        // a null anchor leaves them open.
        if (anchorView == null) {
            AppLog.error("VideoMenuPopupWindow", "onManualAlarmClick mAnchorPointView is null");
            return;
        }
        dismissPopups();
        talkController.showAsDropDown(anchorView, deviceItem, channelIndex, ChannelControl.ChannelControlType.TYPE_CHANNEL_TALK, videoType);
    }

    public final void onManualAlarmClick() {
        resetHideTimer();
        dismissPopups();
        if (anchorView == null) {
            AppLog.error("VideoMenuPopupWindow", "onManualAlarmClick mAnchorPointView is null");
            return;
        }
        // The manual alarm button opens zoomPopup, without passing a channel index.
        zoomPopup.show(anchorView, deviceItem, menuListener.getDisplayMode());
    }

    public final void onLightAlarmClick() {
        resetHideTimer();
        dismissPopups();
        if (anchorView == null) {
            AppLog.error("VideoMenuPopupWindow", "onLightAlarmClick mAnchorPointView is null");
            return;
        }
        lightAlarmPopup.show(anchorView, deviceItem, channelIndex, menuListener.getDisplayMode());
    }

    public final void onAudioAlarmClick() {
        resetHideTimer();
        dismissPopups();
        if (anchorView == null) {
            AppLog.error("VideoMenuPopupWindow", "onAudioAlarmClick mAnchorPointView is null");
            return;
        }
        audioAlarmPopup.show(anchorView, deviceItem, channelIndex, menuListener.getDisplayMode());
    }

    public final void onAccessControlClick() {
        resetHideTimer();
        dismissPopups();
        // The session and channel are read when the dialog is built, so the confirmation works
        // even after the menu auto-hides.
        showOpenDoorBellDialog();
    }

    /**
     * Any orientation other than landscape, such as portrait or unspecified, switches to
     * landscape; only landscape switches back to portrait.
     */
    public final void onFullScreenClick() {
        dismissPopupWindow();
        dismissPopups();
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
    }

    public final void onCaptureClick() {
        resetHideTimer();
        dismissPopups();
        if (menuListener != null) {
            menuListener.onCapture();
        }
        // A disabled view gets no clicks, so repeated taps within 1000 ms produce one capture. The
        // re-enable message is not cancelled by a dismiss, and updateVideoMenu also enables the
        // button again.
        captureButton.setEnabled(false);
        handler.sendEmptyMessageDelayed(0x02, 1000);
    }

    /**
     * Recording state is not changed here; the host reports it back through setRecordSelected.
     */
    public final void onRecordClick() {
        resetHideTimer();
        dismissPopups();
        if (menuListener != null) {
            menuListener.onRecord();
        }
    }

    public void showMenu(View anchorView) {
        // Dismissing first runs the dismiss listener, which removes the pending auto-hide and calls
        // resetMenuState before the fields are loaded below.
        if (menuPopupWindow.isShowing()) {
            menuPopupWindow.dismiss();
        }
        // Always reloaded from the listener. serverBase is replaced only when a device exists, and
        // the earlier dismissal has set it to null.
        deviceItem = menuListener.getDeviceItem();
        channelIndex = menuListener.getChannelIndex();
        videoType = menuListener.getVideoType();

        if (deviceItem != null) {
            serverBase = deviceItem.getSession();
        }

        // A null anchor returns after the fields are loaded but before the session listener is
        // registered and the menu is shown.
        if (anchorView == null) {
            AppLog.error("VideoMenuPopupWindow", "showAsDropDown anchor is null");
            return;
        }

        if (serverBase != null) {
            // Registering lets onDeviceChanged refresh the white-light button after the channel
            // refresh requested next.
            serverBase.setTransferListener(serverEventListener);
            serverBase.refreshChannel(channelIndex);
        }

        updateVideoMenu();

        // The integer division runs first. For example, a height of 1001 gives 1001 / 3 = 333,
        // then 333 * 2 = 666, not 667.
        menuPopupWindow.setHeight(ScreenUtils.getScreenHeight((Activity) context) / 3 * 2); // 动态设置高度为屏幕 2/3
        menuPopupWindow.showAsDropDown(anchorView);
        // The timer starts only after the window is showing, so the first auto-hide comes 2000 ms
        // after the menu appears.
        resetHideTimer();
    }

    /**
     * Removing first leaves at most one pending hide. Each interaction moves it to 2000 ms after
     * that interaction: a tap at 1.5 s moves the hide from 2 s to 3.5 s.
     */
    public final void resetHideTimer() {
        handler.removeMessages(0x01);
        handler.sendEmptyMessageDelayed(0x01, 2000);
    }

    public final void showOpenDoorBellDialog() {
        final ServerBase doorServer = serverBase;
        final int doorChannel = channelIndex;
        new TipDialogBuilder(context)
                .setTip(context.getResources().getString(R.string.DoorBell_Open_Alert_Title))
                .setCanceledOnTouchOutside(false)
                .setRightButtonText(context.getResources().getString(R.string.Configure_Alarm_Trigger_OK))
                .setLeftButtonText(context.getResources().getString(R.string.Free_Version_Alert_Cancel))
                .setCallback(new TipDialogBuilder.Callback() {
                    @Override
                    public void onCommit() {
                        // The session and channel are taken when the dialog opens, so a menu
                        // dismiss meanwhile does not stop the door-bell request.
                        if (doorServer == null) {
                            return;
                        }
                        doorServer.answerDoorBell(doorChannel); // 打开门铃
                    }

                    @Override
                    public void onCancel() {
                    }
                })
                .show();
    }

    /**
     * Refreshes the shared GlobalUnit.networkTypeCode as a side effect, then needs both a code
     * above 2 and at least one connected device; for example, code 3 with 0 connections fails.
     */
    public final boolean checkNetworkSpeed() {
        GlobalUnit.networkTypeCode = GlobalUnit.updateNetworkType(context);
        boolean isNetworkGood = GlobalUnit.networkTypeCode > 2 && DeviceManager.INSTANCE.getConnectedCount() > 0;
        if (!isNetworkGood) {
            ToastUtils.show(context.getString(R.string.LowNetWork_Tips));
        }
        return isNetworkGood;
    }

    /**
     * Closes only the lens, pan and fish-eye popups; the talk, alarm, white-light and capture
     * popups stay as they are.
     */
    public final void dismissPopups() {
        // 关闭镜头调整、云台和鱼眼弹窗
        if (pictureSettingsPopup != null) {
            pictureSettingsPopup.dismissPopup();
        }
        if (panControlPopup != null) {
            panControlPopup.dismiss();
        }
        if (fishEyeController != null) {
            fishEyeController.dismiss();
        }
    }

    /**
     * Closing through here triggers the dismiss listener, which clears the device state and
     * cancels the pending auto-hide.
     */
    public void dismissPopupWindow() {
        if (menuPopupWindow.isShowing()) {
            menuPopupWindow.dismiss();
        }
    }

    /**
     * Also answers false before a window exists.
     */
    public boolean isPopupShowing() {
        return menuPopupWindow != null && menuPopupWindow.isShowing();
    }

    public void setAnchorView(View anchorView) {
        this.anchorView = anchorView;
    }

    public void setMenuListener(MenuListener menuListener) {
        this.menuListener = menuListener;
    }

    /**
     * Sets cruise on the fish-eye controller and leaves fishEyeButton's selected state unchanged.
     */
    public void setFishEyeSelected(boolean isSelected) {
        if (fishEyeController != null) {
            fishEyeController.setCruiseEnabled(isSelected);
        }
    }

    public void setFishEyeMode(int fishEyeMode) {
        if (fishEyeController != null) {
            fishEyeController.setDisplayMode(fishEyeMode);
        }
    }

    public boolean isFishEyeActive() {
        return fishEyeController != null && fishEyeController.isCruiseEnabled();
    }

    /**
     * -1 means there is no controller.
     */
    public int getFishEyeMode() {
        if (fishEyeController != null) {
            return fishEyeController.getDisplayMode();
        }
        return -1;
    }

    public void setRecordSelected(boolean isSelected) {
        AppLog.info("VideoMenuPopupWindow", "setRecordSelect " + isSelected);
        if (recordButton != null) {
            recordButton.setSelected(isSelected);
        }
    }

    public boolean isRecordSelected() {
        return recordButton != null && recordButton.isSelected();
    }

    /**
     * Passes the speed straight to the pan popup.
     */
    public void setPanSpeed(int panSpeed) {
        if (panControlPopup != null) {
            panControlPopup.setSpeed(panSpeed);
        }
    }

    /**
     * Child popups are released or dismissed one by one; the menu window and the handler's pending
     * messages are left unchanged.
     */
    public void release() {
        if (zoomPopup != null) {
            zoomPopup.release();
        }
        if (audioAlarmPopup != null) {
            audioAlarmPopup.release();
        }
        if (lightAlarmPopup != null) {
            lightAlarmPopup.release();
        }

        if (captureController != null) {
            captureController.dismiss();
            captureController.release();
        }
        if (pictureSettingsPopup != null) {
            pictureSettingsPopup.dismissPopup();
        }
        if (panControlPopup != null) {
            panControlPopup.dismiss();
        }
        if (fishEyeController != null) {
            fishEyeController.dismiss();
        }
        if (colorSettingsPopup != null) {
            colorSettingsPopup.release();
        }
        if (talkController != null) {
            talkController.dismissPopups();
        }
        if (whiteLightController != null) {
            whiteLightController.release();
        }
    }

    /**
     * -1 and null mean no channel is selected. The event listener tests serverBase against this
     * state.
     */
    public final void resetMenuState() {
        videoType = -1;
        channelIndex = -1;
        deviceItem = null;
        serverBase = null;
    }
}
