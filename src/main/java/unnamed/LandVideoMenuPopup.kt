/*
 * Builds a full-screen landscape menu for video viewing from one inflated layout, whose buttons
 * either act at once through the MenuListener callback or close the menu and open a secondary
 * popup. The constructor inflates the views, creates every secondary popup and then wires the
 * click handlers. setCallback must be called before show, because button states, popup data and
 * each action read the current device, channel and screen count from the callback. Each show
 * refreshes button states, displays the window and starts a main-thread auto-hide timer; clicks
 * and focus changes restart that timer, and closing the window cancels it.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.drawable.BitmapDrawable
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup.LayoutParams
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.PopupWindow
import com.beldevo.playback.PlaybackActivity
import java.util.ArrayList
import com.comelitgroup.tvtappandroid.R.id as IdRes
import com.comelitgroup.tvtappandroid.R.layout as LayoutRes
import com.comelitgroup.tvtappandroid.R.string as StringRes

/**
 * 横屏视频菜单弹窗。
 */
class LandVideoMenuPopup(private val context: Context) {

    /**
     * Set in inflateViews and reused as the window content and as the anchor for every secondary
     * popup; being lateinit, it must be assigned before bindClickListeners touches it.
     */
    private lateinit var rootView: View
    private var titleView: View? = null

    private var channelTalkButton: ImageView? = null
    private var channelAccessButton: ImageView? = null
    private var closeAllButton: ImageView? = null
    private var captureButton: ImageView? = null
    private var recordButton: ImageView? = null
    private var deviceButton: ImageView? = null
    private var displayButton: ImageView? = null
    private var talkButton: ImageView? = null
    private var audioButton: ImageView? = null
    private var fishEyeButton: ImageView? = null
    private var definitionButton: ImageView? = null
    private var colorButton: ImageView? = null
    private var ptzButton: ImageView? = null
    private var playbackButton: ImageView? = null

    /**
     * Null until setCallback is called; reads fall back to -1 for the channel, 0 or 1 for the
     * screen count, or skip the action entirely.
     */
    private var callback: MenuListener? = null
    private var devicePopup: TalkPopup? = null
    private var channelPopup: TalkPopup? = null
    private var presetPopup: PresetPopup? = null
    private var panControl: PanControl? = null
    private var pictureSettings: LensAdjustmentPopupWindow? = null
    private var listPopup: ListPopup? = null
    private var fishEyeMenu: FishEyeController? = null
    private var colorMenu: ColorMenu? = null
    private var channelMenu: CaptureController? = null
    private var popupWindow: PopupWindow? = null

    /**
     * Bound to the main looper so delayed messages change views on the UI thread; MSG_HIDE closes
     * the menu and MSG_ENABLE_CAPTURE ends the capture lockout.
     */
    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                MSG_HIDE -> dismissPopup()
                MSG_ENABLE_CAPTURE -> captureButton?.isEnabled = true
            }
        }
    }

    /**
     * Restarts the auto-hide countdown whenever focus moves inside the window, so moving between
     * buttons keeps the menu open.
     */
    private val focusChangeListener = ViewTreeObserver.OnGlobalFocusChangeListener { oldFocus, newFocus ->
        AppLog.info("LandMenuPopWindow", "GlobalFocusChange oldFocus = $oldFocus, newFocus = $newFocus")
        resetHideTimer()
    }

    /**
     * Order matters: inflateViews assigns rootView and the buttons and creates the popups, and
     * only then can bindClickListeners attach handlers to them.
     */
    init {
        inflateViews()
        bindClickListeners()
    }

    /**
     * Dismisses each secondary popup, and also releases the preset and capture controllers; the
     * main window is left to dismissPopup.
     */
    fun releaseResources() {
        devicePopup?.dismissPopups()
        channelPopup?.dismissPopups()
        panControl?.dismiss()
        pictureSettings?.dismissPopup()
        colorMenu?.dismiss()
        presetPopup?.dismiss()
        presetPopup?.release()
        listPopup?.dismiss()
        fishEyeMenu?.dismiss()
        channelMenu?.dismiss()
        channelMenu?.release()
    }

    /**
     * Reloads preset data for the current device and channel only while the preset popup is on
     * screen.
     */
    fun refreshPresetState() {
        if (presetPopup?.isShowing() == true) {
            presetPopup?.setData(callback?.deviceItem, callback?.channelIndex ?: -1, false)
        }
    }

    /**
     * Reads the selected state of the record button itself, which setRecordSelected writes, so the
     * view is the single holder of this flag.
     */
    val isRecordSelected: Boolean
        get() = recordButton?.isSelected == true

    fun refreshButtonStates() {
        // 每次打开前根据当前设备/通道刷新按钮的显示与可用状态。
        val sx = callback?.deviceItem?.session
        // channelIndex falls back to -1 when there is no callback, which gives false here.
        val device = sx?.let { it.isTalkSupported(callback?.channelIndex ?: -1) } == true
        // Channel talk needs talk support and an online channel; in TVT mode the visible branch
        // changes nothing, so the button keeps the GONE that inflateViews gave it.
        if (device && isChannelSupported()) {
            if (!GlobalUnit.isTvtModeActive()) {
                channelTalkButton?.visibility = View.VISIBLE
            }
        } else {
            channelTalkButton?.visibility = View.GONE
        }
        // Door-bell access is shown only when the session reports open-door support; a missing
        // callback or session hides it.
        val canTalk = callback?.deviceItem?.session?.isOpenDoorSupported() == true
        if (canTalk) {
            channelAccessButton?.visibility = View.VISIBLE
        } else {
            channelAccessButton?.visibility = View.GONE
        }
        // Example: with a callback reporting screenCount 4, singleScreen is false and all four
        // buttons are disabled whatever the device supports; with no callback the count is taken
        // as 0, with the same result.
        val singleScreen = (callback?.screenCount ?: 0) == 1
        if (singleScreen && isChannelSupported()) {
            colorButton?.isEnabled = canControlPtz()
            // The color button goes through the longer canControlPtz checks, while PTZ only needs
            // a session that supports PTZ on the current channel.
            ptzButton?.isEnabled = callback?.let {
                it.deviceItem?.session?.isPtzSupported(it.channelIndex) == true
            } ?: false
            definitionButton?.isEnabled = GlobalUnit.retryTimes != 0
            // A missing session gives a fish-eye type of 0, which disables the button.
            fishEyeButton?.isEnabled = callback?.let {
                (it.deviceItem?.session?.getFishEyeType(it.channelIndex) ?: 0) > 0
            } ?: false
        } else {
            colorButton?.isEnabled = false
            ptzButton?.isEnabled = false
            definitionButton?.isEnabled = false
            fishEyeButton?.isEnabled = false
        }
        // Runs after the enable step, so in TVT mode PTZ is hidden even when it was just enabled.
        if (GlobalUnit.isTvtModeActive()) {
            ptzButton?.visibility = View.GONE
        }
        // Selection mirrors the talk state held by ChannelControl, so talk started elsewhere shows
        // as selected when the menu opens.
        channelTalkButton?.isSelected = ChannelControl.getInstance().isChannelTalking()
        talkButton?.isSelected = ChannelControl.getInstance().isDeviceTalking()
    }

    fun dismissPopup() {
        // Returns quietly if the window was never created; a real dismiss fires the window's
        // dismiss listener, which cancels the pending hide message.
        val popup = popupWindow ?: return
        if (popup.isShowing) popup.dismiss()
    }

    fun initFishEyeMenu() {
        // Forwards fish-eye events to the callback and clears the fish-eye button selection when
        // that menu closes, undoing the selection set in onFishEyeClick.
        fishEyeMenu = FishEyeController(context).setListener(object : FishEyeListener {
            override fun onFishEyeModeChanged(channel: Int, state: Boolean) {
                callback?.onFishEyeModeChanged(channel, state)
            }

            override fun onDismiss() {
                fishEyeButton?.isSelected = false
                callback?.onFishEyeDismissed()
            }

            override fun onShow() {
                callback?.onFishEyeShown()
            }
        })
    }

    fun bindClickListeners() {
        // The window fills the screen, so a tap that no button consumes lands on the root and
        // closes the menu.
        rootView.setOnClickListener { dismissPopup() }
        titleView?.setOnClickListener { toggleOrientation() }
        channelTalkButton?.setOnClickListener { onChannelTalkClick() }
        // channelAccessButton opens the door-bell confirmation dialog, while closeAllButton goes
        // through onChannelAccessAction to onCloseAllClick.
        channelAccessButton?.setOnClickListener { showOpenAlertDialog() }
        closeAllButton?.setOnClickListener { onChannelAccessAction() }
        captureButton?.setOnClickListener { onCaptureAction() }
        recordButton?.setOnClickListener { onRecordClick() }
        deviceButton?.setOnClickListener { onPresetClick() }
        displayButton?.setOnClickListener { onDisplayClick() }
        talkButton?.setOnClickListener { onDeviceTalkClick() }
        audioButton?.setOnClickListener { onAudioClick() }
        fishEyeButton?.setOnClickListener { onFishEyeClick() }
        definitionButton?.setOnClickListener { onDefinitionClick() }
        colorButton?.setOnClickListener { onPictureSettingClick() }
        ptzButton?.setOnClickListener { onPanControlClick() }
        playbackButton?.setOnClickListener { onPlaybackClick() }
    }

    fun initListPopup() {
        // Checkable list; a chosen item closes the list before its position is passed on, and
        // closing it clears the display button selection set in onDisplayClick.
        listPopup = ListPopup(context)
            .setCheckable(true)
            .setListener(object : ListItemListener {
                override fun onItemClick(position: Int) {
                    listPopup?.dismiss()
                    callback?.onDisplayItemSelected(position)
                }

                override fun onDismiss() {
                    displayButton?.isSelected = false
                }
            })
            .refresh()
    }

    fun initPopupWindow() {
        // Full-screen and focusable so it receives key input; the dismiss listener removes the
        // pending hide message so it cannot fire after the menu is gone.
        popupWindow = PopupWindow(rootView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true).apply {
            setBackgroundDrawable(BitmapDrawable())
            setOnDismissListener { cancelHideTimer() }
        }
        // Device talk popup forwards talk state to the callback and keeps talkButton selected from
        // the moment the popup shows until talk ends.
        devicePopup = TalkPopup(context).also {
            it.setCallback(object : DeviceTalkListener {
                override fun setTalkState(serverClient: ServerBase, percentage: Int, isSelected: Boolean) {
                    callback?.onTalkStateChanged(serverClient, percentage, isSelected)
                }

                override fun onTalkEnded() {
                    talkButton?.isSelected = false
                }

                override fun getHeight(): Int {
                    TODO("Not yet implemented")
                }

                override fun onPopupShown() {
                    talkButton?.isSelected = true
                }
            })
        }
        // Channel talk popup only mirrors its shown and ended events onto channelTalkButton.
        channelPopup = TalkPopup(context).also {
            it.setCallback(object : DeviceTalkListener {
                override fun setTalkState(serverClient: ServerBase, percentage: Int, isSelected: Boolean) {
                }

                override fun onTalkEnded() {
                    channelTalkButton?.isSelected = false
                }

                override fun getHeight(): Int {
                    TODO("Not yet implemented")
                }

                override fun onPopupShown() {
                    channelTalkButton?.isSelected = true
                }
            })
        }
        panControl = PanControl(context)
        pictureSettings = LensAdjustmentPopupWindow(context)
        colorMenu = ColorMenu(context)
        // Forwards stream rate and resolution choices from the definition menu to the callback
        // with the channel they apply to.
        channelMenu = CaptureController(context).also {
            it.setCallback(object : CaptureCallback {
                override fun onRateChanged(channel: Int, mode: Int) {
                    callback?.onRateChanged(channel, mode)
                }

                override fun onResolutionChanged(channel: Int, logo: String?) {
                    callback?.onResolutionChanged(channel, logo)
                }
            })
        }
        initListPopup()
        initFishEyeMenu()
    }

    private fun inflateViews() {
        val inflater = LayoutInflater.from(context)
        // Inflated with no parent because the view becomes the PopupWindow content rather than
        // part of an activity layout.
        rootView = inflater.inflate(LayoutRes.video_menu_view_land, null)
        titleView = rootView.findViewById(IdRes.video_menu_title_land)
        channelTalkButton = rootView.findViewById(IdRes.iv_channel_talk_src)
        channelAccessButton = rootView.findViewById(IdRes.iv_channel_access_control_src)
        closeAllButton = rootView.findViewById(IdRes.iv_close_all_channel_src)
        captureButton = rootView.findViewById(IdRes.iv_land_capture_src)
        recordButton = rootView.findViewById(IdRes.iv_land_record_src)
        deviceButton = rootView.findViewById(IdRes.iv_bottom_device_land)
        displayButton = rootView.findViewById(IdRes.iv_bottom_display_land)
        talkButton = rootView.findViewById(IdRes.iv_bottom_talk_land)
        audioButton = rootView.findViewById(IdRes.iv_bottom_audio_land)
        fishEyeButton = rootView.findViewById(IdRes.iv_bottom_fish_eye_land)
        definitionButton = rootView.findViewById(IdRes.iv_bottom_definition_land)
        colorButton = rootView.findViewById(IdRes.iv_bottom_color_land)
        ptzButton = rootView.findViewById(IdRes.iv_bottom_ptz_land)
        playbackButton = rootView.findViewById(IdRes.iv_bottom_playback_land)
        // Both mode checks run once at construction; refreshButtonStates later reapplies only the
        // PTZ and channel-talk rules.
        if (GlobalUnit.isTvtModeActive()) {
            titleView?.visibility = View.GONE
            channelTalkButton?.visibility = View.GONE
            captureButton?.visibility = View.GONE
            recordButton?.visibility = View.GONE
            talkButton?.visibility = View.GONE
        }
        if (GlobalUnit.isTabletModeOn()) {
            titleView?.visibility = View.GONE
        }
        // Runs last, since the popups and their listeners refer to the buttons found above.
        initPopupWindow()
    }

    private fun isChannelSupported(): Boolean {
        // With no callback the channel is -1 and the result is false.
        return callback?.deviceItem?.session?.isChannelOnline(callback?.channelIndex ?: -1) == true
    }

    /**
     * Decides the color button, not PTZ: returns false on no callback, an inactive device, no
     * session, device type 11 shared by account, an offline channel, an unsupported channel or
     * type 13, and true only for type 7 or a device flagged isSupportColor. Example: an active
     * type 7 device with a session and an online, supported channel gives true.
     */
    private fun canControlPtz(): Boolean {
        val current = callback
        val device = current?.deviceItem
        if (current == null || device?.isActive != true) return false
        val existence = current.deviceItem?.session
        val isVoipGuard =
            current.let {
                it.deviceItem?.deviceType == 11 &&
                    (it.deviceItem?.isAccountShare ?: false)
            }
        if (existence == null || isVoipGuard) return false
        if (current.deviceItem?.session?.isChannelOnline(current.channelIndex) != true) return false
        // The index passed here is channelIndex - 1, one less than the value given to
        // isChannelOnline above.
        if (current.deviceItem?.session?.isNotSupported(current.channelIndex - 1) == true) return false
        if (current.deviceItem?.deviceType == 13) return false
        if (!(current.deviceItem?.deviceType == 7 || current.deviceItem?.isSupportColor == true)) {
            return false
        }
        return true
    }

    /**
     * Closes the menu first, then asks for confirmation in a non-cancelable dialog; only the right
     * button answers the door bell.
     */
    private fun showOpenAlertDialog() {
        dismissPopup()
        TipDialogBuilder(context)
            .setTitle(context.resources.getString(StringRes.DoorBell_Open_Alert_Title))
            .setCancelable(false)
            .setRightButtonText(context.resources.getString(StringRes.Configure_Alarm_Trigger_OK))
            .setLeftButtonText(context.resources.getString(StringRes.Free_Version_Alert_Cancel))
            .setCallback(object : TipDialogBuilder.Callback {
                override fun onCommit() {
                    // The elvis return leaves onCommit when there is no callback, so
                    // answerDoorBell is not called.
                    callback?.deviceItem?.session?.answerDoorBell(callback?.channelIndex ?: return)
                }

                override fun onCancel() {}
            })
            .show()
    }

    private fun onChannelTalkClick() {
        // The talk popup is anchored to rootView and needs a callback for device, channel and
        // screen count; without one the menu still closes.
        dismissPopup()
        val current = callback ?: return
        channelPopup?.showAsDropDown(rootView, current.deviceItem, current.channelIndex, ChannelControl.ChannelControlType.TYPE_CHANNEL_TALK_LAND, current.screenCount)
    }

    private fun onChannelAccessAction() {
        dismissPopup()
        callback?.onCloseAllClick()
    }

    private fun onCaptureAction() {
        // Capture keeps the menu open and restarts its timer; the button is disabled for 1000 ms,
        // so a second tap at 400 ms hits a disabled view and is ignored until MSG_ENABLE_CAPTURE
        // arrives.
        resetHideTimer()
        callback?.onCapture()
        captureButton?.isEnabled = false
        handler.sendEmptyMessageDelayed(MSG_ENABLE_CAPTURE, 1000)
    }

    private fun onPresetClick() {
        dismissPopup()
        // Builds a fresh PresetPopup on every click, replacing the reference held in presetPopup.
        initPresetPopup()
    }

    private fun onRecordClick() {
        // Record and audio keep the menu open and only restart its timer; the new button state
        // comes back through setRecordSelected and setAudioSelected.
        resetHideTimer()
        callback?.onRecord()
    }

    private fun onDeviceTalkClick() {
        dismissPopup()
        val current = callback ?: return
        devicePopup?.showAsDropDown(rootView, current.deviceItem, current.channelIndex, ChannelControl.ChannelControlType.TYPE_DEVICE_TALK_LAND, current.screenCount)
    }

    private fun onDisplayClick() {
        dismissPopup()
        // Marked selected before the list shows; the list's onDismiss clears it again.
        displayButton?.isSelected = true
        val popup = listPopup?.refresh() ?: return
        popup.show(rootView)
    }

    private fun onAudioClick() {
        resetHideTimer()
        callback?.onAudioClick()
    }

    private fun onFishEyeClick() {
        dismissPopup()
        fishEyeButton?.isSelected = true
        // Without a callback the channel is -1.
        fishEyeMenu?.prepare()?.show(rootView, callback?.deviceItem, callback?.channelIndex ?: -1, 0)
    }

    private fun onDefinitionClick() {
        dismissPopup()
        // The menu closes before the network check, so on a poor network only the toast is left on
        // screen.
        if (!isNetworkReady) return
        channelMenu?.setRateList(callback?.rateList)?.setCurrentRate(callback?.currentRate)?.prepare()?.show(rootView, 0)
    }

    private fun onPanControlClick() {
        // The device check comes before dismissPopup, so a missing device logs an error and leaves
        // the menu open.
        val current = callback ?: return
        if (current.deviceItem == null) {
            AppLog.error("LandVideoMenuPopupWindow", "onPanControlClick mCallback?.deviceItem is null")
            return
        }
        dismissPopup()
        panControl?.setMode(current.videoType, current.panMode)
        panControl?.show(rootView, current.deviceItem, current.channelIndex, 0)
    }

    private fun onPictureSettingClick() {
        val current = callback ?: return
        val device = current.deviceItem
        if (device == null) {
            AppLog.error("LandVideoMenuPopupWindow", "onPictureSettingClick mCallback?.deviceItem is null")
            return
        }
        dismissPopup()
        val deviceType = current.deviceItem?.deviceType
        // Types 10, 11 and 7 open the lens adjustment window and type 6 opens the color menu; for
        // any other type nothing opens after the menu has closed.
        when {
            deviceType == 10 || deviceType == 11 || deviceType == 7 -> pictureSettings?.prepare()?.show(rootView, current.deviceItem, current.channelIndex)
            deviceType == 6 -> colorMenu?.prepare()?.show(rootView, current.deviceItem, current.channelIndex, 0)
        }
    }

    private fun onPlaybackClick() {
        dismissPopup()
        // PlaybackActivity receives the device server address, this channel list, a start time of
        // 0 and direction 1.
        val channels = ArrayList<Int>()
        // The list always holds one entry: channelIndex - 1, or -1 when there is no callback.
        channels.add(callback?.let { it.channelIndex - 1 } ?: -1)
        val intent = Intent(context, PlaybackActivity::class.java).apply {
            putExtra("playback_address", callback?.deviceItem?.serverAddress)
            putIntegerArrayListExtra("playback_channel_list", channels)
            putExtra("playback_start_time", 0L)
            putExtra("playback_direction", 1)
        }
        // A context that is not an Activity cannot start for a result, so nothing launches; any
        // result goes to that activity's onActivityResult with REQUEST_PLAYBACK.
        val activity = context as? Activity ?: return
        activity.startActivityForResult(intent, REQUEST_PLAYBACK)
    }

    private fun toggleOrientation() {
        dismissPopup()
        val activity = context as? Activity ?: return
        // Any orientation other than landscape, including undefined, requests landscape; only
        // landscape switches to portrait.
        if (activity.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
    }

    private fun resetHideTimer() {
        // Removing first keeps at most one hide message queued; in TVT mode the menu closes 5000
        // ms after the last activity, otherwise 2000 ms.
        handler.removeMessages(MSG_HIDE)
        val delay = if (GlobalUnit.isTvtModeActive()) TV_MODE_AUTO_HIDE_DELAY else DEFAULT_AUTO_HIDE_DELAY
        handler.sendEmptyMessageDelayed(MSG_HIDE, delay)
    }

    private fun cancelHideTimer() {
        handler.removeMessages(MSG_HIDE)
    }

    fun setCallback(callback: MenuListener?) {
        // Replaces the listener used by every later read; passing null makes the actions fall back
        // or do nothing.
        this.callback = callback
    }

    fun setFishEyeSelected(selected: Boolean) {
        // Both setters pass through to the fish-eye controller and do nothing before
        // initFishEyeMenu has run.
        fishEyeMenu?.setCruiseEnabled(selected)
    }

    fun setFishEyeIndex(index: Int) {
        fishEyeMenu?.setDisplayMode(index)
    }

    fun setAudioSelected(selected: Boolean) {
        audioButton?.isSelected = selected
    }

    fun setRecordSelected(isSelect: Boolean) {
        AppLog.info("LandVideoMenuPopupWindow", "setRecordSelect $isSelect")
        // Writes the state that isRecordSelected reads back.
        recordButton?.isSelected = isSelect
    }

    fun setPanSpeed(speed: Int) {
        // Forwarded to the pan control, which is created in initPopupWindow.
        panControl?.setSpeed(speed)
    }

    private fun initPresetPopup() {
        presetPopup = PresetPopup(context)
            .setListener(object : PresetListener {
                override fun onClose() {
                    presetPopup?.dismiss()
                    callback?.onPresetPopupClose()
                }

                override fun getChannels(chName: String): ArrayList<ChannelInfo>? {
                    return callback?.getChannels(chName)
                }

                override fun getScreenCount(): Int {
                    return callback?.screenCount ?: 1
                }

                override fun onPresetModeOff() {
                    callback?.onPresetModeChanged(false)
                    presetPopup?.setData(callback?.deviceItem, callback?.channelIndex ?: -1, false)
                }

                override fun onPresetModeOn() {
                    callback?.onPresetModeChanged(true)
                    presetPopup?.setData(callback?.deviceItem, callback?.channelIndex ?: -1, false)
                }

                override fun onDomainSelected(domain: String?, port: Int, ch: Int) {
                    callback?.onDomainSelected(domain, port, ch)
                }

                override fun onChannelsSelected(channelList: ArrayList<ChannelInfo>, screenModel: Int, logo: String?) {
                    callback?.onChannelsSelected(channelList, screenModel, logo)
                }

                override fun onDeviceSelected(deviceId: String) {
                    // Example: picking a device whose dataId matches the current one keeps the
                    // current channel index; any other device gets -1; an unknown id leaves the
                    // data unchanged.
                    val device = DeviceManager.findDeviceById(deviceId, true) ?: return
                    presetPopup?.setData(
                        device,
                        if (device.dataId == callback?.deviceItem?.dataId) callback?.channelIndex ?: -1 else -1,
                        false
                    )
                }

                override fun onRefresh() {
                    presetPopup?.setData(callback?.deviceItem, callback?.channelIndex ?: -1, false)
                }
            })
            .setData(callback?.deviceItem, callback?.channelIndex ?: -1, false)
            .show(rootView)
    }

    /**
     * Button states are refreshed before showing so they match the current device; a showing
     * window is dismissed first, then placed at the end edge.
     */
    fun show(anchor: View?) {
        if (anchor == null) {
            AppLog.error("LandVideoMenuPopupWindow", "showLandVideoMenuView anchor is null")
            return
        }
        refreshButtonStates()
        if (popupWindow?.isShowing == true) popupWindow?.dismiss()
        popupWindow?.showAtLocation(anchor, Gravity.END, 0, 0)
        resetHideTimer()
        // Removing before adding keeps one registration across repeated show calls on the same
        // content view.
        popupWindow?.contentView?.viewTreeObserver?.removeOnGlobalFocusChangeListener(focusChangeListener)
        popupWindow?.contentView?.viewTreeObserver?.addOnGlobalFocusChangeListener(focusChangeListener)
    }

    /**
     * Each read recomputes and stores GlobalUnit.networkTypeCode; it is ready only when that code
     * exceeds 2 and at least one device is connected, and otherwise a low-network toast is shown.
     */
    private val isNetworkReady: Boolean
        get() {
            // 网络不可用时给出提示
            GlobalUnit.networkTypeCode = GlobalUnit.updateNetworkType(context)
            val isReady = GlobalUnit.networkTypeCode > 2 && DeviceManager.getConnectedCount() > 0
            if (!isReady) {
                ToastUtils.show(context.getString(StringRes.LowNetWork_Tips))
            }
            return isReady
        }

    companion object {
        /**
         * Auto-hide delays in milliseconds, chosen in resetHideTimer by TVT mode.
         */
        private const val DEFAULT_AUTO_HIDE_DELAY = 2000L
        private const val TV_MODE_AUTO_HIDE_DELAY = 5000L
        /**
         * Request code passed to startActivityForResult when opening playback.
         */
        private const val REQUEST_PLAYBACK = 0x2
        /**
         * Handler message codes; distinct values let removeMessages(MSG_HIDE) leave a pending
         * capture re-enable untouched.
         */
        private const val MSG_HIDE = 1
        private const val MSG_ENABLE_CAPTURE = 2
    }
}
