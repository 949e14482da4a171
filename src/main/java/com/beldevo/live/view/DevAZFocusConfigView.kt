/*
 * Lens-control panel with three modes: zoom, day/night IR-change focus and manual focus. Tapping a
 * mode icon changes mode, and refreshUi then updates the title, visibility and selection. It also
 * tells the DeviceConfigInterface whether focus controls are active. The open/shut buttons write
 * the IR-change focus switch into the IPCAZValue from setData and send it, and the focus icon
 * requests a one-key focus. Config type 7 sends both through the listener; other types send an XML
 * config command over the device session. setDeviceConfigInterface and setData must be called
 * first, or these actions send nothing.
 */
package com.beldevo.live.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.beldevo.live.popup.bean.IPCAZValue
import unnamed.CameraColorInfo
import unnamed.DeviceConfigInterface
import unnamed.DeviceManager
import com.comelitgroup.tvtappandroid.R.drawable as DrawableIds
import unnamed.GlobalUnit
import com.comelitgroup.tvtappandroid.R.id as IdRes
import com.comelitgroup.tvtappandroid.R.layout as LayoutRes
import unnamed.ScreenUtils
import com.comelitgroup.tvtappandroid.R.string as StringRes

class DevAZFocusConfigView : ConstraintLayout, View.OnClickListener {
    private var titleView: AppCompatTextView? = null
    private var flagLayout: ConstraintLayout?=null
    private var openButton: AppCompatRadioButton?=null
    private var shutButton:AppCompatRadioButton?=null

    private var focusIcon: AppCompatImageView?=null
    private var zoomIcon: AppCompatImageView?=null
    private var dayNightIcon:AppCompatImageView?=null
    /**
     * 0 before the first inflation, 1 for the portrait layout, 2 for landscape. inflateLayout
     * compares against it to skip inflating the same layout again.
     */
    private var layoutType = 0
    private var manualIcon:AppCompatImageView?=null
    private var lenserIcon:AppCompatImageView?=null
    private val modeZoom = 1
    private val modeDayNight = 2
    private val modeManual = 3
    private var mode = modeZoom
    private var deviceListener:DeviceConfigInterface?=null
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(
        context: Context, attrs: AttributeSet?, defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        inflateLayout()
        bindClickListeners()
    }

    /**
     * Re-inflates only if the orientation has changed since the last inflation. Listeners are
     * bound again because a new inflation creates new views.
     */
    fun initView():DevAZFocusConfigView{
        inflateLayout()
        bindClickListeners()
        return this
    }

    private fun bindClickListeners() {
        zoomIcon?.setOnClickListener(this)
        dayNightIcon?.setOnClickListener(this)
        manualIcon?.setOnClickListener(this)
        lenserIcon?.setOnClickListener(this)
        openButton?.setOnClickListener(this)
        shutButton?.setOnClickListener(this)
        focusIcon?.setOnClickListener(this)
    }
    private var cameraInfo: CameraColorInfo?=null
    private var ipcValue: IPCAZValue?=null
    private fun inflateLayout() {
        val layout = if (ScreenUtils.isLandscape()) 2 else 1
        // Same orientation as the views already in place: keep them.
        if (titleView != null && layout == layoutType) {
            return
        }
        layoutType = layout
        val inflateView = if (ScreenUtils.isLandscape()) {
            LayoutInflater.from(context).inflate(
                LayoutRes.view_dev_az_focus_config_land, null
            )
        } else {
            LayoutInflater.from(context).inflate(
                LayoutRes.view_dev_az_focus_config, null
            )
        }
        // Clears the previous layout so only one inflated copy is ever attached.
        removeAllViews()
        addView(
            inflateView, LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT
            )
        )
        titleView = inflateView.findViewById(IdRes.tv_title)
        flagLayout = inflateView.findViewById(IdRes.cl_flag)
        openButton = inflateView.findViewById(IdRes.rb_open)
        // The transparent button drawable hides the radio indicator, so only the
        // orientation-specific background selector shows the checked state.
        openButton?.buttonDrawable = resources.getDrawable(android.R.color.transparent)
        openButton?.background = null
        if (ScreenUtils.isLandscape()) {
            openButton?.setBackgroundResource(DrawableIds.button_color_setting_land_selector)
        } else {
            openButton?.setBackgroundResource(DrawableIds.button_color_setting_selector)
        }
        shutButton = inflateView.findViewById(IdRes.rb_shut)
        shutButton?.buttonDrawable = resources.getDrawable(android.R.color.transparent)
        shutButton?.background = null
        if (ScreenUtils.isLandscape()) {
            shutButton?.setBackgroundResource(DrawableIds.button_color_setting_land_selector)
        } else {
            shutButton?.setBackgroundResource(DrawableIds.button_color_setting_selector)
        }
        focusIcon = inflateView.findViewById(IdRes.iv_focus)
        zoomIcon = inflateView.findViewById(IdRes.iv_zoom)
        dayNightIcon = inflateView.findViewById(IdRes.iv_daynight)
        manualIcon = inflateView.findViewById(IdRes.iv_munal)
        lenserIcon = inflateView.findViewById(IdRes.iv_lenser)
    }

    /**
     * Does nothing without a listener. For other config types it also needs the cameraInfo from
     * setData and a device with a session; the channel id is wrapped in braces inside the XML.
     */
    private fun sendOneKeyFocus(){
        deviceListener?.let {
            // Config type 7 is handled by the listener itself, the others go through the device session
            if (it.deviceType==7){
                it.onOneTimeFocus()
            }else{
                cameraInfo?.let {info->
                    val strXML = GlobalUnit.formatString(
                        "<content> <chlId>{%s}</chlId><actionType>%s</actionType></content>",
                        info.channelId,
                        "OneKeyFocus"
                    )

                    // If no device is found for the listener's data id, nothing is sent and
                    // nothing is reported.
                    val netDeviceInfo = DeviceManager.getDevice(it.getDataId(), false)
                    if (netDeviceInfo!=null){
                        netDeviceInfo.session?.apply {
                            sendConfigCommand(0x103A,
                                "cameraLensCtrlCall",
                                strXML)
                        }
                    }
                }
            }
        }

    }
    /**
     * Stores both values and redraws at once, which sets the radio checks from the new switch
     * value.
     */
    fun setData(cameraColorInfo: CameraColorInfo, ipcAZValue: IPCAZValue){
        this.cameraInfo = cameraColorInfo
        this.ipcValue = ipcAZValue
        refreshUi()
    }
    /**
     * Sends only on a real change, so tapping the already active button sends nothing. Before
     * setData, ipcValue is null and taps are ignored.
     */
    private fun setIrChangeFocusSwitch(switchValue:Int){
        if (ipcValue!=null){
            if (ipcValue!!.m_iIRChangeFoucsSwitch!=switchValue){
                ipcValue!!.m_iIRChangeFoucsSwitch = switchValue
                sendIrChangeFocusSwitch()
            }
        }
    }

    private fun sendIrChangeFocusSwitch(){
        // The listener is always told the new switch value first. Type 7 then receives a boolean,
        // and other types receive XML with nodeID; a switch of 1 becomes "true" and 0 becomes
        // "false".
        deviceListener?.let {listener->
            ipcValue?.apply {
                listener.setIrFocusSwitch(this.m_iIRChangeFoucsSwitch)
                if (listener.deviceType==7){
                    listener.sendDayNightAutoFocus(this.m_iIRChangeFoucsSwitch==1)
                }else{
                    val strXML = GlobalUnit.formatString(
                        "<content> <chl id=\"{%s}\"><IrchangeFocus>%s</IrchangeFocus> </chl></content> ",
                        this.nodeID,
                        (this.m_iIRChangeFoucsSwitch == 1).toString()
                    )

                    val netDeviceInfo = DeviceManager.getDevice(listener.getDataId(), false)
                    if (netDeviceInfo!=null){
                        netDeviceInfo.session?.apply {
                            this.sendConfigCommand(0x1039,
                                "editCameraLensCtrlParam",
                                strXML)
                        }
                    }
                }
            }
        }
    }
/**
 * Both checks are cleared on every refresh and set again only in manual mode. When ipcValue is
 * null, null != 1 holds, so shut is checked.
 */
private fun updateVisibility(){
    openButton?.isChecked = false
    shutButton?.isChecked = false
    if (mode == modeManual){
        openButton?.isChecked = ipcValue?.m_iIRChangeFoucsSwitch == 1
        shutButton?.isChecked = ipcValue?.m_iIRChangeFoucsSwitch != 1
    }
    flagLayout?.visibility = if(mode == modeDayNight) View.VISIBLE else View.GONE
    focusIcon?.visibility = if(mode == modeManual) View.VISIBLE else View.GONE
    // These icons are hidden for config types 0, 10 and 11
    val configType = deviceListener?.deviceType ?: 0
    val visibility = if (configType != 0 && configType != 10 && configType != 11){
        View.VISIBLE
    }else{
        View.GONE
    }
    dayNightIcon?.visibility = visibility
    manualIcon?.visibility = visibility
    lenserIcon?.visibility = visibility
}

    /**
     * 1 for manual mode and 0 for zoom and day/night.
     */
    fun getCurModeType():Int{
        return if (mode == modeManual) 1 else 0
    }
    private fun applyFocusState(){
        // Zoom and manual report true to the listener; day/night reports false.
        if (mode == modeZoom||mode==modeManual) {
            deviceListener?.onFocusStateChanged(true)
        } else {
            deviceListener?.onFocusStateChanged(false)
        }
    }

    /**
     * updateTitle dereferences titleView with !!, so the layout must already be inflated; the
     * constructors do this.
     */
    fun refreshUi(){
        updateTitle()
        updateVisibility()
        updateSelection()
        applyFocusState()
    }

    private fun updateSelection(){
        zoomIcon?.isSelected = mode == modeZoom
        dayNightIcon?.isSelected = mode == modeDayNight
        manualIcon?.isSelected = mode == modeManual
    }
    private fun updateTitle(){
        val curTitle = if (mode == modeZoom) {
            context.getString(StringRes.LiveView_Ptz_Zoom)
        }else if (mode == modeDayNight){
            context.getString(StringRes.IPC_AZ_IRChange_Focus)
        }else if(mode == modeManual){
            context.getString(StringRes.IPC_AZ_Foucs_Mode_Manual)
        }else{
            ""
        }
        titleView!!.text = curTitle
    }

    /**
     * Tapping the icon of the current mode returns before refreshUi. The open, shut and focus
     * views, and the lens icon (which has no branch of its own), always go on to refreshUi.
     */
    override fun onClick(view: View?) {
        view?.let {
            when(it.id){
                IdRes.rb_open ->{
                    setIrChangeFocusSwitch(1)
                }
                IdRes.rb_shut ->{
                    setIrChangeFocusSwitch(0)
                }
                IdRes.iv_focus ->{
                    sendOneKeyFocus()
                }
                IdRes.iv_zoom ->{
                    if (mode == modeZoom) return
                    mode = modeZoom
                }
                IdRes.iv_daynight->{
                    if (mode == modeDayNight) return
                    mode = modeDayNight
                }
                IdRes.iv_munal->{
                    if (mode == modeManual) return
                    mode = modeManual
                }
            }
            refreshUi()
        }
    }


    /**
     * Set this before user actions, since config type, visibility and every command go through it.
     */
    fun setDeviceConfigInterface(deviceConfigInterface: DeviceConfigInterface){
        this.deviceListener = deviceConfigInterface
    }

}
