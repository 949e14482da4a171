/*
 * Runs a full-screen popup that adjusts one camera channel's image: color, white balance, image
 * processing, mirror and flip, infrared, and zoom and focus. showPopupAt installs serverCallback
 * on the device session and requests the channel's settings, then shows a loading dialog until
 * both the command 4160 reply and the 4152 reply have arrived. Those replies are parsed into
 * lensParams and azValue and posted to the UI thread, where they enable the mode icons and fill
 * the six config views. The views call back through DeviceConfigInterface to write edits into
 * lensParams and to send XML commands through the session. currentMode picks the visible view, and
 * updateModeViews must run again whenever enabled states change, because a view shows only when
 * its icon is enabled.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.comelitgroup.tvtappandroid.R;
import com.beldevo.live.popup.bean.IPCAZValue;
import com.beldevo.live.popup.bean.IPCColorValue;
import com.beldevo.live.view.DevAZFocusConfigView;
import com.beldevo.live.view.DevColorConfigView;
import com.beldevo.live.view.DevIRConfigView;
import com.beldevo.live.view.DevImageConfigView;
import com.beldevo.live.view.DevImageFlipConfigView;
import com.beldevo.live.view.DevWBalanceConfigView;
import com.beldevo.network.BaseActivity;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

public class LensAdjustmentPopupWindow implements DeviceConfigInterface,View.OnClickListener {

    /**
     * Mode ids 1 to 6 are stored in currentMode; each id maps to one icon, one config view and one
     * title in getModeTitle.
     */
    public final int modeColor = 1;              // color
    public final int modeBalance = 2;            // Color balance
    public final int modeImage = 3;            // image
    public final int modeImageFlip = 4;      // mirror flip
    public final int modeIr = 5;                // Smart infrared ir
    public final int modeAzFocus = 6;                // Automatic zoom and focus

    public Context context;

    public View contentView;
    public PopupWindow popupWindow;

    public AppCompatImageView colorIcon;
    public AppCompatImageView balanceIcon;
    public AppCompatImageView imageIcon;
    public AppCompatImageView imageFlipIcon;
    public AppCompatImageView irIcon;
    public AppCompatImageView azFocusIcon;

    public DevColorConfigView colorConfigView;             // Standard configuration
    public DevWBalanceConfigView balanceConfigView;        // Balance configuration
    public DevImageConfigView imageConfigView;             // Image configuration
    public DevImageFlipConfigView imageFlipConfigView;     // Mirror flip view
    public DevIRConfigView irConfigView;                   // Infrared configuration
    public DevAZFocusConfigView azFocusConfigView;   // Automatic zoom and focus

    public AppCompatTextView defaultText;
    public AppCompatTextView closeText;

    public DeviceInfo2 deviceItem;
    /**
     * Copied from device.getServerType() in loadChannelParams; the code treats 10 and 11 alike,
     * and gives 7 its own paths for saving on close, restoring on dismiss and sending focus
     * commands.
     */
    public int deviceType; // server type of the current device
    public int channel;
    /**
     * Starts at the color mode and is set back to it by every dismiss, so each showing opens on
     * the color view.
     */
    public int currentMode = 1;

    /**
     * Replaced as a whole by each 4160 reply; the config views' setters change it in place, and
     * resetParamsToDefault copies its default fields over the current ones.
     */
    public CameraColorInfo lensParams = new CameraColorInfo();
    public AzFocusData azFocusData;
    public ImageConfigData imageConfig;

    // maximum color values
    public IPCColorValue colorValue = new IPCColorValue();

    // zoom and focus values
    public IPCAZValue azValue = new IPCAZValue();

    /**
     * Recreated each time initViews rebuilds the layout; shown only while focusing in the zoom and
     * focus mode.
     */
    public LayoutTouchHelper layoutTouchHelper;

    /**
     * Taken from the device in showPopupAt and may be null when the device has no session, so
     * every sender checks it first.
     */
    public ServerBase serverBase;

    /**
     * Both flags are cleared when a request starts, and whichever reply arrives second dismisses
     * the loading dialog. Example: 4152 arrives first, so azParamsLoaded becomes true while
     * paramsLoaded is false and the dialog stays; then 4160 sets paramsLoaded, sees azParamsLoaded
     * and dismisses it.
     */
    public boolean paramsLoaded;
    public boolean azParamsLoaded;

    /**
     * Set by the close button for type 7 after saveChanges, so the dismiss listener skips
     * restoreChanges; cleared by every dismiss.
     */
    public boolean resetPending = false;

    public PopupListener titleCallback;

    /**
     * Compared with the current orientation in initViews to decide whether the layout must be
     * inflated again.
     */
    public int layoutMode = 1; // 1: vertical, 2: horizontal

    /**
     * Installed on the session in showPopupAt and removed in the dismiss listener, so replies
     * reach this popup only while it is showing; the handlers post view work through runOnUi.
     */
    public NotifyCallback serverCallback = new NotifyCallback() {
        @Override
        public void onColorState(String deviceIp, int channelNo, int mode, int value, boolean b) {
            onColorAdjust(deviceIp, channelNo, mode, value, b);
        }

        @Override
        public void onConfigResult(ServerMessage.ResponseMessage message) {
            handleServerResponse(message);
        }

        @Override
        public void onData(ServerBase server, int command, byte[] data, int length) {
            handleServerQueryResult(server, command, data, length);
        }
    };

    /**
     * Runs on every dismiss, whether it comes from the close button, a failed 4160 reply or a new
     * showPopupAt.
     */
    public PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            if (layoutTouchHelper != null) {
                layoutTouchHelper.hide();
            }

            if (titleCallback != null) {
                titleCallback.onDismiss();
                titleCallback.showTip(context.getResources().getString(R.string.LiveView_Title));
            }

            if (serverBase != null) {
                // Detaching the callback stops late replies for this channel from updating views
                // that are no longer shown.
                serverBase.setPlayListener(null);
            }

            // For type 7, color edits not saved through the close button are rolled back; a close
            // has already saved them and set resetPending.
            if ((!resetPending) && deviceType == 7 && colorConfigView != null) {
                colorConfigView.restoreChanges();
            }
            resetPending = false;

            currentMode = modeColor;
        }
    };

    /**
     * Builds the views at once, so popupWindow, the icons and the touch helper exist before any
     * show call.
     */
    public LensAdjustmentPopupWindow(Context context) {
        this.context = context;

        // initialize views
        initViews();

        // add Listeners
        initListeners();
    }

    /**
     * Rebuilds only when the orientation changed since the last build, because initViews returns
     * early otherwise; listeners are bound again either way, and the instance is returned for
     * chaining.
     */
    public LensAdjustmentPopupWindow prepare() {
        // initialize views
        initViews();
        // add Listeners
        initListeners();
        return this;
    }

    /**
     * Handles two kinds of replies: 4160 and 4152 text replies, accepted only from this device's
     * address, and packed 16778245 or 262146 replies, whose entries are checked against the
     * address in handleAzFocusResponse.
     */
    public final void handleServerQueryResult(ServerBase server, int command, byte[] data, int length) {
        if (server != null && deviceItem != null
                && server.currentAddress.equals(deviceItem.getServerAddress())) {
            AppLog.info("LensAdjustmentPopupWindow", "onServerQueryConfigureParams:" + server.currentAddress);

            // The settings reply is parsed with parseFlex for type 7 and parseIpc otherwise; a
            // null body gives an empty CameraColorInfo.
            if (command == 4160) {
                paramsLoaded = true;
                if (azParamsLoaded) {
                    dismissLoading();
                }

                // If decoding throws, lensParams keeps its previous value and the views are still
                // refreshed below.
                try {
                    if (data != null) {
                        if (this.deviceItem.getServerType() == 7) {
                            lensParams = CameraColorInfo.parseFlex(new String(data, "UTF-8"));
                        } else {
                            lensParams = CameraColorInfo.parseIpc(new String(data, "UTF-8"));
                        }
                    } else {
                        lensParams = new CameraColorInfo();
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // When the device can no longer be found, the loaded flags stay set but the views
                // are not updated.
                DeviceInfo2 curDev = findDevice(false);
                if (null == curDev) {
                    // device is not setup
                    return;
                }

                // Both tasks are posted in this order, so icon states are worked out before the
                // views receive the new lensParams.
                runOnUi(this::updateEnabledStates);

                runOnUi(() -> applyParamsToViews());
            } else if (command == 4152) {
                azParamsLoaded = true;
                if (paramsLoaded) {
                    // check colorParams and azParams both loaded
                    dismissLoading();
                }
                try {
                    AzFocusData azFocusData = AzFocusData.parse(new String(data, "UTF-8"));
                    this.azFocusData = azFocusData;

                    azValue.setNodeID(azFocusData.nodeId);
                    // Zoom and focus count as supported only when nodeId is non-null and
                    // non-empty; for example, an empty nodeId leaves the zoom and focus icon
                    // disabled.
                    azValue.setM_bSupportAZ(this.azFocusData.nodeId != null && !this.azFocusData.nodeId.equals(""));
                    azValue.setM_iIRChangeFoucsSwitch(this.azFocusData.irChangeFocusSwitch);
                    //Supported focus types
                    azValue.getM_strFocusTypeList().clear();
                    azValue.getM_strFocusTypeList().addAll(this.azFocusData.focusTypeList);
                    //Current focus type
                    azValue.setM_strFocusType(this.azFocusData.focusType);
                    //Current interval time
                    azValue.setM_strTimeInterval(this.azFocusData.timeInterval);
                    //Supported spacing
                    String timeIntervals = this.azFocusData.timeIntervalList;
                    if (timeIntervals != null) {
                        // The list arrives comma separated, so "5,10,30" becomes three entries; a
                        // null list leaves the previous array in place.
                        azValue.setM_strTimeIntervalList(timeIntervals.split(","));
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                runOnUi(this::updateEnabledStates);

                // updateAzFocusParams feeds the zoom view only once 4160 has been parsed, because
                // setData needs lensParams too; applyParamsToViews covers the opposite order of
                // arrival.
                runOnUi(() -> updateAzFocusParams());
            }
        }

        // A packed reply holds a PacketHeader, then entryCount PacketEntry records, then their
        // bodies one after another in entry order.
        if ((command == 16778245 || command == 262146) && data != null && length > 0) {
            // The stated length must fit inside data and be long enough to hold at least the
            // header.
            if (length > data.length || length < PacketHeader.size()) {
                return;
            }
            PacketHeader headMsg = ByteParser.parseHeader(data, 0);
            if (headMsg.entryCount <= 0) {
                return;
            }

            int startPos = 0;
            startPos += PacketHeader.size();

            // Summed in long so a huge entryCount cannot overflow before the check. Example: with
            // header size H, entry size E and three entries, itemsEnd is H + 3E, which must not
            // exceed length.
            long itemsEnd = (long) startPos + (long) headMsg.entryCount * PacketEntry.size();
            if (itemsEnd > length) {
                return;
            }

            // spareBuf is sized to the body area after the entry table, which starts at offset
            // entryCount * entry size + header size.
            int spareSize = length - startPos - headMsg.entryCount * PacketEntry.size();
            byte[] spareBuf = new byte[spareSize];
            ByteUtils.copyFrom(data, spareBuf, headMsg.entryCount * PacketEntry.size() + startPos);

            int remaining = spareSize;
            // Each entry's length must fit in the body bytes still unread, otherwise parsing stops
            // and later entries are ignored.
            for (int index = 0; index < headMsg.entryCount; index++) {
                PacketEntry itemMsg = ByteParser.parseEntry(data, startPos);
                if (itemMsg.length < 0 || itemMsg.length > remaining) {
                    break;
                }
                handleAzFocusResponse(server, itemMsg.command, itemMsg.length, spareBuf);
                // Copies spareBuf onto itself from offset itemMsg.length, so the next entry's body
                // is read from index 0.
                ByteUtils.copyFrom(spareBuf, spareBuf, itemMsg.length);
                remaining -= itemMsg.length;
                startPos += PacketEntry.size();
            }
        }
    }

    /**
     * Null messages are dropped; the rest is handled on the UI thread because it can dismiss
     * windows and show toasts.
     */
    public final void handleServerResponse(ServerMessage.ResponseMessage message) {
        if (message == null) {
            return;
        }

        runOnUi(() -> handleResponseCode(message));
    }

    private void handleResponseCode(ServerMessage.ResponseMessage message) {
        // Only a failed 4160 reply is acted on: the popup and the loading dialog close, error
        // 536870953 shows the Configure_No_Authority text, and any other code shows the
        // fetch-failure text.
        if (message.type == 4160) {
            if (!message.success) {
                paramsLoaded = true;

                dismissPopup();

                dismissLoading();

                if (message.errorCode == 536870953) {
                    ToastUtils.showToast(context.getResources().getString(R.string.Configure_No_Authority));
                } else {
                    ToastUtils.showToast(context.getResources().getString(R.string.Configure_NVMS_Get_Data_Fail));
                }
            }
        } else if(message.type == 4152) {
            // A 4152 reply marks the zoom data loaded whether it succeeded or not, so a failed
            // zoom query does not keep the dialog up once the settings are loaded.
            azParamsLoaded = true;
            if (paramsLoaded) {
                // check lensParams & azParams both set
                dismissLoading();
            }
        }

    }

    /**
     * Accepts values only for the shown device address and channel; values for any other channel
     * are logged and ignored.
     */
    public final void onColorAdjust(String deviceIp, int channelNo, int mode, int value, boolean b) {
        if (deviceItem.getServerAddress().equals(deviceIp) && channel == channelNo) {
            dismissLoading();
            runOnUi(() -> applyColorValues(value, mode));
        } else {
            AppLog.warn("LensAdjustmentPopupWindow", "channelColor is not match");
        }
    }

    /**
     * value packs four 8-bit maxima: bits 24 to 31 for brightness, 16 to 23 for contrast, 8 to 15
     * for saturation and 0 to 7 for hue. Example: 0x64646432 gives 100, 100, 100 and 50. A value
     * of -1 skips the unpacking and keeps the previous maxima.
     */
    private void applyColorValues(int value, int mode) {
        if (value != -1) {
            int max_bright = (value >> 24) & 0x000000FF;
            int max_contrast = (value >> 16) & 0x000000FF;
            int max_saturation = (value >> 8) & 0x000000FF;
            int max_hue = (value >> 0) & 0x000000FF;

            colorValue.setM_iMaxBrightness(max_bright);
            colorValue.setM_iMaxConstrast(max_contrast);
            colorValue.setM_iMaxSaturation(max_saturation);
            colorValue.setM_iMaxHue(max_hue);
        }

        // Icon states are worked out again from the new maxima before the color view gets the mode
        // and the raw value.
        updateEnabledStates();

        colorConfigView.updateColorValue(mode, value);
    }

    /**
     * Each icon is first disabled and then enabled only when the loaded data shows support; the
     * method ends in updateModeViews because a view's visibility depends on its icon's enabled
     * state.
     */
    public void updateEnabledStates() {
        // Focus button state
        azFocusIcon.setEnabled(false);
        if (azValue != null) {
            if (azValue.getM_bSupportAZ()) {
                azFocusIcon.setEnabled(true);
            }
        }

        // For types 10 and 11, an icon is enabled when at least one of its fields differs from -1.
        // Example: brightness 50 with hue, saturation and contrast all -1 still enables the color
        // icon. Balance also needs both lists to be present and both gains to be non-negative.
        if (deviceType == 10 || deviceType == 11) {
            // balance button state
            balanceIcon.setEnabled(false);
            if (lensParams.whiteBalanceModeList != null
                    && lensParams.whiteBalance != null
                    && lensParams.balanceBlue >= 0
                    && lensParams.balanceRed >= 0
            ) {
                balanceIcon.setEnabled(true);
            }

            imageFlipIcon.setEnabled(false);
            if (!(lensParams.mirror == -1 && lensParams.defaultFlip == -1)) {
                imageFlipIcon.setEnabled(true);
            }

            imageIcon.setEnabled(false);
            if (!(lensParams.defaultSharpen == -1
                    && lensParams.defaultWdr == -1
                    && lensParams.defaultDenoise == -1
                    && lensParams.defaultShift == -1)) {
                imageIcon.setEnabled(true);
            }

            colorIcon.setEnabled(false);
            if (!(lensParams.brightness == -1
                    && lensParams.hue == -1
                    && lensParams.saturation == -1
                    && lensParams.contrast == -1)) {
                colorIcon.setEnabled(true);
            }

            // infrared configuration state
            irIcon.setEnabled(false);
            if (!(TextUtils.isEmpty(lensParams.irMode)
                    && lensParams.smartIr == -1)) {
                irIcon.setEnabled(true);
            }
        } else {
            // Other types enable color only when a maximum from onColorAdjust is above 0; the
            // balance, image and flip icons are left as they are.
            colorIcon.setEnabled(false);
            if (colorValue.getM_iMaxHue() > 0
                    || colorValue.getM_iMaxBrightness() > 0
                    || colorValue.getM_iMaxConstrast() > 0
                    || colorValue.getM_iMaxSaturation() > 0) {
                colorIcon.setEnabled(true);
            }

            irIcon.setEnabled(false);
            if (!(TextUtils.isEmpty(lensParams.irMode)
                    && lensParams.smartIr == -1)) {
                irIcon.setEnabled(true);
            }
        }

        updateModeViews();

    }

    /**
     * The HTTP fetch runs on a new thread so no network access happens on the UI thread; its
     * result is posted back through runOnUi.
     */
    public final void fetchImageConfigAsync() {
        new Thread(this::fetchImageConfigOverHttp).start();
    }

    /**
     * Fetches the image config over HTTP with Basic authentication, waiting up to 5 s to connect
     * and 20 s to read. A 200 response is parsed and applied on the UI thread; other codes are
     * only logged, and IOExceptions are printed and swallowed.
     */
    private void fetchImageConfigOverHttp() {
        DeviceInfo2 device = findDevice(true);
        if (null == device) {
            // device is not setup
            return;
        }

        // The address is followed directly by the value of GlobalUnit.devHttpPort() and then the
        // path.
        String url = "http://" + device.getServerAddress() + GlobalUnit.devHttpPort() + "/GetImageConfig";

        try {
            //Create url
            URL url_send = new URL(url);
            //Open connection
            HttpURLConnection conn = (HttpURLConnection)url_send.openConnection();
            try {
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(5*1000);
            conn.setReadTimeout(20*1000);

            String account = device.getUserName() +":"+ device.getPassword();
            // NO_WRAP keeps the encoded credentials on one line, as an HTTP header value needs;
            // getBytes uses the platform default charset.
            conn.setRequestProperty("Authorization", "Basic " + new String(Base64.encodeToString(account.getBytes(), Base64.NO_WRAP)));

            //Get data
            conn.getResponseCode();
            conn.connect();

            //Get response
            if(conn.getResponseCode() == 200)
            {
                // The stream is closed in finally even if reading fails, and the connection is
                // closed by the outer finally on every path after it was opened.
                InputStream inputStream = conn.getInputStream();
                String result;
                try {
                    result = GlobalUnit.readStreamToString(inputStream);
                } finally {
                    inputStream.close();
                }

                final ImageConfigData config = ImageConfigData.parse(result);
                runOnUi(() -> applyConfigOnUi(config));

                Log.e("ipccamera","sendDefaultWithHttpClient Get方式请求成功，result--->"+result);
            }else
            {
                Log.e("ipccamera","Get方式请求失败");
            }

            } finally {
                //Disconnect
                conn.disconnect();
            }

        } catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Forwards the fetched config to applyConfig with an empty device id and the popup's channel.
     */
    private void applyConfigOnUi(final ImageConfigData config) {
        applyConfig("", channel, config);
    }


    /**
     * Used for all view work started from session callbacks and from the HTTP thread.
     */
    public final void runOnUi(Runnable runnable) {
        ThreadUtils.runOnUiThread(runnable);
    }

    /**
     * Initialize layout
     */
    public final void initViews() {

        // vertical screen: 1, horizontal screen: 2
        int curLayoutMode;
        // Landscape gives mode 2 and portrait gives mode 1, matching the layoutMode field.
        if (ScreenUtils.isLandscape()) {
            curLayoutMode = 2;
        } else {
            curLayoutMode = 1;
        }

        // check layoutMode
        if (colorIcon != null && curLayoutMode == layoutMode) {
            // don't need re-initialize
            return;
        }

        // set new layoutMode
        layoutMode = curLayoutMode;

        // Everything below builds a new popupWindow and a new touch helper, so initListeners has
        // to run afterwards to bind listeners to the new views.
        if (ScreenUtils.isLandscape()) {
            contentView = LayoutInflater.from(context).inflate(R.layout.layout_land_lens_adjustment, null);
        } else {
            contentView = LayoutInflater.from(context).inflate(R.layout.layout_lens_adjustment, null);
        }

        //Initialize UI control
        colorIcon = contentView.findViewById(R.id.iv_color);
        balanceIcon = contentView.findViewById(R.id.iv_balance);
        imageIcon = contentView.findViewById(R.id.iv_image);
        imageFlipIcon = contentView.findViewById(R.id.iv_image_flip);
        irIcon = contentView.findViewById(R.id.iv_ir);
        azFocusIcon = contentView.findViewById(R.id.iv_az_focus);

        defaultText = contentView.findViewById(R.id.tv_default);
        closeText = contentView.findViewById(R.id.tv_close);

        // Icons start disabled until replies arrive, so no mode can be chosen before data exists;
        // updateEnabledStates turns them on again.
        colorIcon.setEnabled(false);
        balanceIcon.setEnabled(false);
        imageIcon.setEnabled(false);
        imageFlipIcon.setEnabled(false);
        irIcon.setEnabled(false);
        azFocusIcon.setEnabled(false);

        // Initialize standard configuration view
        colorConfigView = contentView.findViewById(R.id.dev_color_view);
        // Each config view gets this popup as its DeviceConfigInterface, which routes its edits
        // into lensParams and its commands to the session.
        colorConfigView.setDeviceConfigInterface(this);

        // Balanced configuration view
        balanceConfigView = contentView.findViewById(R.id.dev_balance_view);
        balanceConfigView.setDeviceConfigInterface(this);

        // image configuration view
        imageConfigView = contentView.findViewById(R.id.dev_img_view);
        imageConfigView.setDeviceConfigInterface(this);
        //Mirror flip configuration view
        imageFlipConfigView = contentView.findViewById(R.id.dev_img_flip_view);
        imageFlipConfigView.setDeviceConfigInterface(this);
        // Infrared configuration view
        irConfigView = contentView.findViewById(R.id.dev_ir_view);
        irConfigView.setDeviceConfigInterface(this);
        // Automatic zoom and focus configuration views
        azFocusConfigView = contentView.findViewById(R.id.dev_az_focus_view);
        azFocusConfigView.setDeviceConfigInterface(this);

        // The third argument makes the popup focusable, so it takes focus and key input while
        // shown.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        layoutTouchHelper = new LayoutTouchHelper(this.context,
                null, null).build();
    }

    /**
     * Must follow initViews, because it binds to the views that initViews found last.
     */
    public final void initListeners() {
        colorIcon.setOnClickListener(this);
        balanceIcon.setOnClickListener(this);
        imageIcon.setOnClickListener(this);
        imageFlipIcon.setOnClickListener(this);
        irIcon.setOnClickListener(this);
        azFocusIcon.setOnClickListener(this);
        defaultText.setOnClickListener(this);
        closeText.setOnClickListener(this);

        layoutTouchHelper.setTouchListener(new LayoutTouchListener() {
            @Override
            public void onLayoutTouchActionUp() {
                // touch action up
                if (serverBase == null) {
                    AppLog.error("LensAdjustmentPopupWindow", "onLayoutTouchActionUp serverBase is null");
                    return;
                }

                if (deviceType == 7) {
                    serverBase.sendFocusCommand(3, 0);
                } else {
                    // not flex device
                    sendModeCommand(0);
                }
            }

            @Override
            public void onLayoutZoomInOrOut(boolean isZoomIn, boolean isFocus) {
                if (serverBase == null) {
                    AppLog.error("LensAdjustmentPopupWindow", "onLayoutZoomInOrOut serverBase is null");
                    return;
                }

                // type of the currently selected zoom focus mode
                if (azFocusConfigView == null) {
                    return;
                }
                int modeType = azFocusConfigView.getCurModeType();

                if (deviceType == 7) {
                    // flex device
                    int newMode = 0;
                    // For type 7, choice 0 sends mode 2, and its direction is inverted when
                    // softVersion is empty or its major part is below 4. Example: "3.2.1" has
                    // major 3, so a zoom-in gesture sends (2, 0).
                    if (modeType == 0) {
                        newMode = 2;

                        String softVersion = deviceItem.getSoftVersion();
                        if (softVersion.isEmpty() || Integer.parseInt(softVersion.split("\\.")[0]) < 4) {
                            isZoomIn = !isZoomIn;
                        }
                    } else if (modeType == 1) {
                        newMode = 1;
                        // Choice 1 sends mode 1 with the direction always inverted; any other
                        // choice forces direction 0.
                        isZoomIn = !isZoomIn;
                    } else {
                        isZoomIn = false;
                    }

                    // A focus gesture overrides the mode with 3 but keeps the direction worked out
                    // above.
                    if (isFocus) {
                        newMode = 3;
                    }

                    serverBase.sendFocusCommand(newMode, isZoomIn ? 1 : 0);
                } else {
                    // not flex device
                    int mode = -1;
                    // For other types, choice 0 maps to 12 for in and 11 for out, choice 1 maps to
                    // 10 and 9, and focus maps to 0; any other choice stays -1 and sends nothing.
                    if (modeType == 0) {
                        mode = isZoomIn ? 12 : 11;
                    } else if(modeType == 1) {
                        mode = isZoomIn ? 10 : 9;
                    }

                    if (isFocus) {
                        mode = 0;
                    }

                    if (mode >= 0) {
                        sendModeCommand(mode);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int oldMode = currentMode;

        int viewId = v.getId();
        if (viewId == R.id.iv_color) {
            currentMode = modeColor;
        } else if (viewId == R.id.iv_balance) {
            currentMode = modeBalance;
        } else if (viewId == R.id.iv_image) {
            currentMode = modeImage;
        } else if (viewId == R.id.iv_image_flip) {
            currentMode = modeImageFlip;
        } else if (viewId == R.id.iv_ir) {
            currentMode = modeIr;
        } else if (viewId == R.id.iv_az_focus) {
            currentMode = modeAzFocus;
        } else if (viewId == R.id.tv_default) {
            showConfirmDefaultDialog();
        } else if (viewId == R.id.tv_close) {
            onCloseClicked();
        }

        if (oldMode != currentMode) {
            updateModeViews();
        }
    }

    /**
     * Close Click Handler
     */
    public final void onCloseClicked() {
        if (deviceType == 7) {
            colorConfigView.saveChanges();
            resetPending = true;
        }
        dismissPopup();
    }

    /**
     * Asks for confirmation before restoring the default parameters
     */
    public final void showConfirmDefaultDialog() {
        // create Dialog
        new TipDialogBuilder(context)
                .setTip(context.getResources().getString(R.string.IPC_Confirm_Default)).setCallback(new TipDialogBuilder.Callback() {
            @Override
            public void onCommit() {
                if (deviceType == 10 || deviceType == 11) {
                    resetParamsToDefault();
                } else {
                    if (currentMode == modeColor) {
                        // The default settings for color configuration
                        colorConfigView.resetToDefault(lensParams);
                    } else if (currentMode == modeIr) {
                        // Infrared configuration reset to default
                        irConfigView.sendColorParams(lensParams);
                    }
                }
            }

            @Override
            public void onCancel() {
            }
        }).show();
    }

    /**
     * Pushes lensParams into five views; the zoom view gets its data here only once 4152 has been
     * handled, and otherwise later in updateAzFocusParams.
     */
    private void applyParamsToViews() {
        colorConfigView.setColorInfo(lensParams);

        imageFlipConfigView.setColorInfo(lensParams);

        balanceConfigView.setColorInfo(lensParams);

        imageConfigView.setColorInfo(lensParams);

        irConfigView.setCameraColorInfo(lensParams);

        if (azParamsLoaded) {
            azFocusConfigView.setData(lensParams, azValue);
        }
    }

    private void updateAzFocusParams() {
        if (paramsLoaded) {
            azFocusConfigView.setData(lensParams, azValue);
        }
    }

    /**
     * Refresh interface
     */
    public final void updateModeViews() {
        colorConfigView.setVisibility(currentMode == modeColor && colorIcon.isEnabled() ? View.VISIBLE : View.GONE);
        balanceConfigView.setVisibility(currentMode == modeBalance && balanceIcon.isEnabled() ? View.VISIBLE : View.GONE);
        imageConfigView.setVisibility(currentMode == modeImage && imageIcon.isEnabled() ? View.VISIBLE : View.GONE);
        imageFlipConfigView.setVisibility(currentMode == modeImageFlip && imageFlipIcon.isEnabled() ? View.VISIBLE : View.GONE);
        irConfigView.setVisibility(currentMode == modeIr && irIcon.isEnabled() ? View.VISIBLE : View.GONE);
        azFocusConfigView.setVisibility(currentMode == modeAzFocus && azFocusIcon.isEnabled() ? View.VISIBLE : View.GONE);

        colorIcon.setSelected(currentMode == modeColor && colorIcon.isEnabled());
        balanceIcon.setSelected(currentMode == modeBalance && balanceIcon.isEnabled());
        imageIcon.setSelected(currentMode == modeImage && imageIcon.isEnabled());
        imageFlipIcon.setSelected(currentMode == modeImageFlip && imageFlipIcon.isEnabled());
        irIcon.setSelected(currentMode == modeIr && irIcon.isEnabled());
        azFocusIcon.setSelected(currentMode == modeAzFocus && azFocusIcon.isEnabled());

        if (currentMode == modeColor) {
            colorConfigView.initView().refresh();
        } else if (currentMode == modeBalance) {
            balanceConfigView.initView().refresh();
        } else if (currentMode == modeImage) {
            imageConfigView.initConfig().refresh();
        } else if (currentMode == modeImageFlip) {
            imageFlipConfigView.initView().refresh();
        } else if (currentMode == modeIr) {
            irConfigView.initialize().refreshUi();
        } else if (currentMode == modeAzFocus) {
            azFocusConfigView.initView().refreshUi();
        }

        if (titleCallback != null) {
            titleCallback.showTip(getModeTitle());
        }

        // Outside the zoom mode the touch overlay is hidden, so gestures cannot send zoom
        // commands.
        if (currentMode != modeAzFocus) {
            onFocusStateChanged(false);
        }

        //Disable Done button
        closeText.setEnabled((currentMode == modeColor && colorIcon.isEnabled())
                || (currentMode == modeBalance && balanceIcon.isEnabled())
                || (currentMode == modeImage && imageIcon.isEnabled())
                || (currentMode == modeImageFlip && imageFlipIcon.isEnabled())
                || (currentMode == modeIr && irIcon.isEnabled())
                || (currentMode == modeAzFocus && azFocusIcon.isEnabled()));
        // An enabled close text is white in landscape and black in portrait; a disabled one is
        // gray.
        closeText.setTextColor((currentMode == modeColor && colorIcon.isEnabled())
                || (currentMode == modeBalance && balanceIcon.isEnabled())
                || (currentMode == modeImage && imageIcon.isEnabled())
                || (currentMode == modeImageFlip && imageFlipIcon.isEnabled())
                || (currentMode == modeIr && irIcon.isEnabled())
                || (currentMode == modeAzFocus && azFocusIcon.isEnabled()) ? (
                ScreenUtils.isLandscape() ? context.getColor(R.color.common_title_bar_text_white) : context.getColor(R.color.common_text_black)) : context.getColor(R.color.common_text_gray));

        // Default layout state
        balanceIcon.setVisibility(View.VISIBLE);
        imageIcon.setVisibility(View.VISIBLE);
        imageFlipIcon.setVisibility(View.VISIBLE);

        // If the device is missing, the close text keeps its current label.
        DeviceInfo2 curDev = findDevice(false);
        if (null == curDev) {
            // device is not setup
            return;
        }

        // Types 10 and 11 label the close text with PushConfig_Closed; type 7 labels it with
        // Configure_Alarm_AreaSet_Save and hides the balance, image and flip icons.
        if (curDev.getServerType() == 10 || curDev.getServerType() == 11) {
            closeText.setText(context.getResources().getString(R.string.PushConfig_Closed));
        } else if (curDev.getServerType() == 7) {
            // Flexible hidden balance, images, and image flip buttons
            closeText.setText(context.getResources().getString(R.string.Configure_Alarm_AreaSet_Save));
            balanceIcon.setVisibility(View.GONE);
            imageIcon.setVisibility(View.GONE);
            imageFlipIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the title shown through titleCallback; the infrared mode and unknown modes give an
     * empty string.
     */
    public final String getModeTitle() {
        String title = "";
        if (currentMode == modeColor) {
            title = context.getString(R.string.Help_Live_Color);
        } else if (currentMode == modeBalance) {
            title = context.getString(R.string.IPCConfigure_Color_Balance);
        } else if (currentMode == modeImage) {
            title = context.getString(R.string.IPCConfigure_Camera_Manager);
        } else if (currentMode == modeImageFlip) {
            title = context.getString(R.string.IPCConfigure_Image_Manager);
        } else if (currentMode == modeIr) {
            // no title for the infrared mode
        } else if (currentMode == modeAzFocus) {
            title = context.getString(R.string.RemoteConfig_Lens_Adjustment);
        }

        return title;
    }

    /**
     * Looks up the device by data id in DeviceManager each time and passes the flag through; the
     * HTTP fetch passes true and every other caller passes false.
     */
    public final DeviceInfo2 findDevice(boolean bNoCheckStatus) {
        if (deviceItem == null) {
            return null;
        }
        return DeviceManager.INSTANCE.getDevice(deviceItem.getDataId(), bNoCheckStatus);
    }

    /**
     * Syncs deviceType with the stored device, then requests settings for the channel. Types 10
     * and 11 clear both loaded flags and send both queries; type 7 needs a session, otherwise it
     * shows the not-online toast.
     */
    public final void loadChannelParams(String deviceId, int channel) {
        DeviceInfo2 device = findDevice(false);
        if (null == device) {
            // device is not setup
            return;
        }

        if (deviceType != device.getServerType()) {
            deviceType = device.getServerType();
        }

        // Configure single device parameters
        if (device.getServerType() == 10) {
            if (device.getSession() != null) {
                paramsLoaded = false;
                azParamsLoaded = false;
                device.getSession().requestImageConfigEx(channel);
                device.getSession().queryAzFocusConfig(channel);

                // 更新加载UI状态
                showLoadingDialog2();
            }
        } else if (device.getServerType() == 11) {
            if (device.getSession() != null) {
                paramsLoaded = false;
                azParamsLoaded = false;
                device.getSession().requestImageConfigEx(channel);
                device.getSession().queryAzFocusConfig(channel);

                // 更新加载UI状态
                showLoadingDialog2();
            }
        } else if (device.getServerType() == 7) {
            if (device.getSession() == null) {
                ToastUtils.showToast(context.getResources().getString(R.string.ErrorCode_Device_Not_Online));
                return;
            }

            sendParamsForVersion(device, channel);

            // refresh layout
            showLoadingDialog2();
        }
    }

    /**
     * Starts the HTTP fetch only when softVersion is non-empty, compares at or above "4.0.0", and
     * isAlnumString is false for the address; "4.1.0", for example, qualifies. The session color
     * operation takes the channel minus one, so channel 1 is sent as 0.
     */
    public final void sendParamsForVersion(DeviceInfo2 device, int channel) {
        // from version 4.0.0 the image config is also fetched over HTTP
        if (!device.getSoftVersion().isEmpty() && GlobalUnit.compareVersions(device.getSoftVersion(), "4.0.0", ".") >= 0
                && !GlobalUnit.isAlnumString(device.getServerAddress())) {
            fetchImageConfigAsync();
        }

        // Uses the channel field, which showPopupAt has already set to the same value as the
        // parameter.
        device.getSession().requestImageConfigEx(this.channel);
        device.getSession().applyColorOp(channel - 1, 0, 0);
    }

    @Override
    public int getDeviceType() {
        return deviceType;
    }

    /**
     * The config views write their edited values back here, so a later reset or command sees them;
     * every such setter does nothing while lensParams is null.
     */
    @Override
    public void setImageParams(CameraColorInfo infoCur) {
        if (lensParams != null) {

            // sharpen
            lensParams.sharpen = infoCur.sharpen;
            lensParams.sharpenLevel = infoCur.sharpenLevel;

            // wdr
            lensParams.wdr = infoCur.wdr;
            lensParams.wdrLevel = infoCur.wdrLevel;

            lensParams.denoise = infoCur.denoise;
            lensParams.denoiseLevel = infoCur.denoiseLevel;

            lensParams.shift = infoCur.shift;
        }
    }

    /**
     * The second argument is stored as balanceRed and the third as balanceBlue.
     */
    @Override
    public void setBalanceInfo(String hdrBalanceGainStr, int balanceBWlOffset, int denoiseMode3D) {
        if (lensParams != null) {

            // balance
            lensParams.whiteBalance = hdrBalanceGainStr;
            lensParams.balanceRed = balanceBWlOffset;
            lensParams.balanceBlue = denoiseMode3D;
        }
    }

    /**
     * b goes to brightness, d to saturation, e to hue and c to contrast.
     */
    @Override
    public void setLensPosition(int bValue, int dValue, int eValue, int cValue) {
        if (lensParams != null) {
            lensParams.brightness = bValue;
            lensParams.saturation = dValue;
            lensParams.hue = eValue;
            lensParams.contrast = cValue;
        }
    }

    /**
     * y is stored as flip and w as mirror.
     */
    @Override
    public void setFocusParams(int y, int w) {
        if (lensParams != null) {
            lensParams.flip = y;
            lensParams.mirror = w;
        }
    }

    @Override
    public void setAutoFocusInfo(CameraColorInfo colorInfo) {
        if (lensParams != null) {
            lensParams.smartIr = colorInfo.smartIr;
            lensParams.smartIrLevel = colorInfo.smartIrLevel;
            lensParams.irMode = colorInfo.irMode;
        }
    }

    @Override
    public void setIrFocusSwitch(int switchStatus) {
        if (azValue != null) {
            azValue.setM_iIRChangeFoucsSwitch(switchStatus);
        }
    }

    @Override
    public int getChannel() {
        return channel;
    }

    /**
     * Builds a binary packet: a ColorOpHeader with opType 3 and one item, a ColorChannelEntry for
     * item 3918 on this channel with length 1, then one byte, 1 or 0. After sending, the state is
     * also recorded on the session; item 3918 is the same id that handleAzFocusResponse reads
     * back.
     */
    @Override
    public void sendDayNightAutoFocus(boolean enable) {
        if (serverBase == null) {
            AppLog.error("LensAdjustmentPopupWindow", "onLayoutDayNightAutoFocus serverBase is null");
            return;
        }

        try {
            ColorOpHeader headerMsg = new ColorOpHeader();
            headerMsg.length = ColorOpHeader.headerSize();
            headerMsg.itemCount = 1;
            headerMsg.opType = 3;

            ColorChannelEntry itemMsg = new ColorChannelEntry();
            itemMsg.itemId = 3918;
            itemMsg.count = 1;
            itemMsg.channel = channel;
            itemMsg.length = itemMsg.count;

            // get config message
            ByteArrayOutputStream outputStreamBa = new ByteArrayOutputStream();
            DataOutputStream outputStreamDa = new DataOutputStream(outputStreamBa);

            byte[] headerBuff = headerMsg.toBytes();
            outputStreamDa.write(headerBuff);

            byte[] itemBuff = itemMsg.toBytes();
            outputStreamDa.write(itemBuff);

            outputStreamDa.writeByte(enable ? 1 : 0);

            serverBase.sendDataPacket(outputStreamBa.toByteArray(), outputStreamBa.size());

            serverBase.setDayNightAutoFocus(enable);

            outputStreamDa.close();
            outputStreamBa.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sendItemCommand(String param) {
        DeviceInfo2 curDev = findDevice(false);
        if (null == curDev) {
            // device is not setup
            return;
        }

        if (curDev.getSession() != null) {
            AppLog.info("DevColorConfig", "sendItemCommond param = " + param);
            curDev.getSession().sendConfigCommand(4161,
                    "editChlVideoParam", param);
        }
    }

    @Override
    public StringBuffer buildXmlHeader() {
        // header
        StringBuffer strCmd = new StringBuffer(GlobalUnit.formatString("<content> <chl  id=\"{%s}\">", lensParams.channelId));

        return strCmd;
    }

    @Override
    public StringBuffer appendXmlFooter(StringBuffer strCmd) {
        // footer
        strCmd.append("</chl></content>");
        return strCmd;
    }

    @Override
    public String getDataId() {
        if (deviceItem == null) {
            return null;
        } else {
            return deviceItem.getDataId();
        }
    }

    public void setTitleCallback(PopupListener titleCallback) {
        this.titleCallback = titleCallback;
    }

    /**
     * Keeps the HTTP-fetched config and hands it to the color view only.
     */
    public final void applyConfig(String deviceId, int channel, ImageConfigData config) {
        imageConfig = config;
        colorConfigView.setImageConfig(config);
    }

    /**
     * Restores the default parameters of a single device
     * and sends them to the device
     */
    public final void resetParamsToDefault() {
        // restore values
        lensParams.brightness = lensParams.defaultBrightness;
        lensParams.contrast = lensParams.defaultContrast;
        lensParams.saturation = lensParams.defaultSaturation;
        lensParams.hue = lensParams.defaultHue;

        // mirror
        lensParams.mirror = lensParams.defaultMirror;

        // flip
        lensParams.flip = lensParams.defaultFlip;

        lensParams.shift = lensParams.defaultShift;

        lensParams.wdr = lensParams.defaultWdr;
        lensParams.wdrLevel = lensParams.defaultWdrLevel;

        lensParams.whiteBalance = lensParams.defaultWhiteBalance;

        lensParams.balanceRed = lensParams.defaultBalanceRed;
        lensParams.balanceBlue = lensParams.defaultBalanceBlue;

        lensParams.denoise = lensParams.defaultDenoise;
        lensParams.denoiseLevel = lensParams.defaultDenoiseLevel;

        lensParams.sharpen = lensParams.defaultSharpen;
        lensParams.sharpenLevel = lensParams.defaultSharpenLevel;

        lensParams.blcMode = lensParams.defaultBlcMode;
        lensParams.blcLevel = lensParams.defaultBlcLevel;

        lensParams.smartIr = lensParams.defaultSmartIr;

        lensParams.smartIrLevel = lensParams.defaultSmartIrLevel;
        lensParams.irMode = lensParams.defaultIrMode;

        // Only the current mode's view is refreshed; the others receive the new values when
        // applyParamsToViews runs after the next 4160 reply.
        applyCurrentModeParams();

        StringBuffer strCmd = new StringBuffer(GlobalUnit.formatString("<content> <chl  id=\"{%s}\">", lensParams.channelId));

        colorConfigView.appendCommand(strCmd, lensParams, colorConfigView.getMODE_BRIGHTNESS());
        colorConfigView.appendCommand(strCmd, lensParams, colorConfigView.getMODE_CONTRAST());
        colorConfigView.appendCommand(strCmd, lensParams, colorConfigView.getMODE_HUE());
        colorConfigView.appendCommand(strCmd, lensParams, colorConfigView.getMODE_SATURATION());

        if (lensParams.mirror != -1) {
            imageFlipConfigView.appendCommand(strCmd, lensParams, imageFlipConfigView.getMODE_MIRROR());
        }

        if (lensParams.flip != -1) {
            imageFlipConfigView.appendCommand(strCmd, lensParams, imageFlipConfigView.getMODE_FLIP());
        }

        if (lensParams.shift != -1) {
            imageConfigView.appendModeXml(strCmd, lensParams, imageConfigView.getMODE_SHIFT());
        }

        if (lensParams.wdr != -1) {
            imageConfigView.appendModeXml(strCmd, lensParams, imageConfigView.getMODE_WDR());
        }

        if (null != lensParams.whiteBalance && !"".equals(lensParams.whiteBalance)) {
            balanceConfigView.appendCommand(strCmd, lensParams, balanceConfigView.getMODE_BALANCE());
        }

        if (lensParams.denoise != -1) {
            imageConfigView.appendModeXml(strCmd, lensParams, imageConfigView.getMODE_DENOISE());
        }

        if (lensParams.sharpen != -1) {
            imageConfigView.appendModeXml(strCmd, lensParams, imageConfigView.getMODE_SHARPEN());
        }

        if (lensParams.blcModeList != null && lensParams.blcMode != null) {
            imageConfigView.appendModeXml(strCmd, lensParams, imageConfigView.getMODE_BLC());
        }

        if (lensParams.smartIr != -1) {
            irConfigView.appendConfigXml(strCmd, lensParams, irConfigView.getSMART_IR());
        }

        if(!TextUtils.isEmpty(lensParams.irMode)) {
            irConfigView.appendConfigXml(strCmd, lensParams, irConfigView.getIR_MODE());
        }

        strCmd = appendXmlFooter(strCmd);

        // If the device is missing, the defaults stay in lensParams and the views, but nothing is
        // sent.
        DeviceInfo2 curDev = findDevice(false);
        if (null == curDev) {
            // device is not setup
            return;
        }

        if (curDev.getSession() != null) {
            curDev.getSession().sendConfigCommand(4161,
                    "editChlVideoParam", strCmd.toString());
        }
    }

    /**
     * The zoom and focus mode has no branch, so its view is left unchanged.
     */
    public final void applyCurrentModeParams() {
        if (currentMode == modeColor) {
            colorConfigView.setColorInfo(lensParams);
        } else if (currentMode == modeBalance) {
            balanceConfigView.setColorInfo(lensParams);
        } else if (currentMode == modeImage) {
            imageConfigView.setColorInfo(lensParams);
        } else if (currentMode == modeImageFlip) {
            imageFlipConfigView.setColorInfo(lensParams);
        } else if (currentMode == modeIr) {
            irConfigView.setCameraColorInfo(lensParams);
        }
    }

    /**
     * Accepts only item 3918 from this device's address; the first body byte becomes the infrared
     * focus switch. The byte is signed, so 0xFF is stored as -1. It marks zoom as supported and
     * loaded but does not dismiss the loading dialog.
     */
    public final void handleAzFocusResponse(ServerBase serverBase, short command, int length, byte[] body) {
        if (command != 3918
                || (null == serverBase)
                || (null == deviceItem)
                || (!serverBase.currentAddress.equals(deviceItem.getServerAddress()))) {
            return;
        }

        if (length < 1 || body == null || body.length < 1) {
            return;
        }

        azValue.setM_bSupportAZ(true);
        azValue.setM_iIRChangeFoucsSwitch(body[0]);
        azParamsLoaded = true;
        runOnUi(this::updateEnabledStates);
        runOnUi(this::updateAzFocusParams);
    }

    @Override
    public void onOneTimeFocus() {
        if (serverBase == null) {
            AppLog.error("LensAdjustmentPopupWindow", "onLayoutOneTimeFocus serverBase is null");
            return;
        }

        serverBase.sendFocusCommand(0, 0);
    }

    @Override
    public void onFocusStateChanged(boolean isFocusing) {
        if (isFocusing) {
            if (currentMode == modeAzFocus) {
                layoutTouchHelper.show();
            }
        } else {
            layoutTouchHelper.hide();
        }

    }

    /**
     * Light up pop-up window
     */
    public void show(View v, DeviceInfo2 device, int selectedChannel) {
        showPopupAt(v, device, selectedChannel, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /** As the window menu opens it: the popup follows the screen's orientation, whatever the menu's display mode. */
    public void show(View v, DeviceInfo2 device, int selectedChannel, int displayMode) {
        show(v, device, selectedChannel);
    }

    /**
     * The device and channel are stored before the null checks, so an early return still leaves
     * them set while the popup stays hidden. The callback is installed before the request, so
     * replies that come back at once are not missed.
     */
    public void showPopupAt(View v, DeviceInfo2 device, int selectedChannel, int height) {
        // Dismissing first runs the dismiss listener for the shown channel, before the new one is
        // loaded and its listener installed.
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        deviceItem = device;
        channel = selectedChannel;

        if (v == null) {
            AppLog.error("LensAdjustmentPopupWindow", "showAsDropDown view is null");
            return;
        }

        if (deviceItem == null) {
            AppLog.error("LensAdjustmentPopupWindow", "showAsDropDown deviceItem is null");
            return;
        }

        serverBase = deviceItem.getSession();
        if (serverBase != null) {
            serverBase.setPlayListener(serverCallback);
        }

        loadChannelParams(deviceItem.getDataId(), channel);

        //Set get focus
        contentView.post(new Runnable() {
            @Override
            public void run() {
                contentView.requestFocus();
            }
        });

        layoutTouchHelper.attachTo(v);

        // Landscape shows the popup against the right edge at the landscape width and full height;
        // portrait drops it below the anchor at full screen width and the given height.
        if (ScreenUtils.isLandscape()){
            int width = ScreenUtils.getLandscapeWidth(context);
            popupWindow.setWidth(width);
            popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            contentView.setLayoutParams(new ConstraintLayout.LayoutParams(ScreenUtils.getLandscapeWidth(context),
                    ScreenUtils.getScreenHeight(context)));
            popupWindow.setOnDismissListener(dismissListener);

            popupWindow.showAtLocation(v, Gravity.RIGHT, 0, 0);
        } else {
            popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setHeight(height);
            contentView.setLayoutParams(new ConstraintLayout.LayoutParams(GlobalUnit.screenWidth, height));
            popupWindow.setOnDismissListener(dismissListener);
            popupWindow.showAsDropDown(v);
        }

        if (titleCallback != null) {
            // Sets the color title, which matches the color mode that every dismiss sets back.
            titleCallback.showTip(context.getResources().getString(R.string.Help_Live_Color));
        }
    }

    /**
     * Reads the PTZ permission as a per-channel bitmask, using bit channel - 1. Example: channel 3
     * checks 0b100, and a mask of 0b101 allows it, so sendPtzCommand(i, 0, 3, 4) is sent. Without
     * permission, every mode except 0 shows the no-authority toast.
     */
    public void sendModeCommand(int i) {
        if (deviceItem == null) {
            return;
        }

        if (deviceItem.isAuthPTZCtrl()) {
            long ptzCtrlCh = deviceItem.getAuthPTZCtrlCH();
            if ((ptzCtrlCh & (1L << (channel - 1))) != 0) {
                if (serverBase != null) {
                    serverBase.sendPtzCommand(i, 0, channel, 4);
                }
            } else {
                if (i != 0) {
                    ToastUtils.showToast(context.getResources().getString(R.string.Configure_No_Authority));
                }
            }

        } else {
            if (i != 0) {
                ToastUtils.showToast(context.getResources().getString(R.string.Configure_No_Authority));
            }
        }
    }


    /**
     * off pop-up window
     */
    public void dismissPopup() {
        // Dismissing runs dismissListener, which resets the mode and detaches the session
        // callback.
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * The loading dialog appears only when the context is a BaseActivity; otherwise nothing is
     * shown.
     */
    public final void showLoadingDialog2() {
        if (context instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) context;
            activity.showLoadingDialog();
        }
    }

    public final void dismissLoading() {
        if (context instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) context;
            activity.dismissLoadingDialog();
        }
    }

}
