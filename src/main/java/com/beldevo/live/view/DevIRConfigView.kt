/*
 * A custom ConstraintLayout that shows and edits a camera's infrared settings on two pages: a
 * smart IR page with an on/off switch and a sensitivity spinner, and an IR mode page with on, off
 * and auto. setCameraColorInfo stores a shared CameraColorInfo, picks a starting page from the
 * features the object reports, and redraws. Clicks and touched spinner picks then write into that
 * same object, and notifyConfigChanged sends the current page's XML fragment through the
 * DeviceConfigInterface. That interface is given by setDeviceConfigInterface and must be set
 * before anything can be sent.
 */
package com.beldevo.live.view

import android.content.Context
import android.content.res.Configuration
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout

import unnamed.CameraColorInfo
import unnamed.DeviceConfigInterface
import unnamed.DeviceManager
import com.comelitgroup.tvtappandroid.R.drawable as DrawableIds
import unnamed.GlobalUnit
import com.comelitgroup.tvtappandroid.R.id as IdRes
import unnamed.IrLevelAdapter
import com.comelitgroup.tvtappandroid.R.layout as LayoutRes
import unnamed.ListUtils
import unnamed.ScreenUtils
import com.comelitgroup.tvtappandroid.R.string as StringRes

class DevIRConfigView : ConstraintLayout, View.OnClickListener {

    companion object {
        /**
         * Sensitivity values stored in smartIrLevel. getLevelName turns each into a label, and any
         * other value gets the high label.
         */
        const val LEVEL_LOW = 0
        const val LEVEL_NORMAL = 1
        const val LEVEL_HIGH = 2

        /**
         * Values written into smartIrSwitch by the open and close radio buttons. updateModeViews
         * treats only SWITCH_ON as on.
         */
        const val SWITCH_OFF = 0
        const val SWITCH_ON = 1

        /**
         * Strings stored in infraredMode and written unchanged into the InfraredMode element.
         */
        const val VALUE_ON = "on"
        const val VALUE_OFF = "off"
        const val VALUE_AUTO= "auto"

    }

    /**
     * Page ids kept in mode. They are also passed to appendConfigXml to choose which fragment it
     * writes.
     */
    val SMART_IR = 1
    val IR_MODE = 2

    private var titleView: AppCompatTextView? = null
    private var smartIrLayout: ConstraintLayout? = null
    private var levelLayout: ConstraintLayout? = null
    private var smartIrOpenButton: AppCompatRadioButton? = null
    private var smartIrCloseButton: AppCompatRadioButton? = null
    private var levelSpinner: AppCompatSpinner? = null
    private var irModeLayout: ConstraintLayout? = null
    private var irModeOpenButton: AppCompatRadioButton? = null
    private var irModeCloseButton: AppCompatRadioButton? = null
    private var irModeAutoButton: AppCompatRadioButton? = null
    private var smartIrImage: AppCompatImageView? = null
    private var irModeImage: AppCompatImageView? = null

    private var listener: DeviceConfigInterface? = null
    private var cameraColorInfo: CameraColorInfo? = null

    // 0 while no page is chosen, otherwise SMART_IR or IR_MODE
    private var mode: Int = 0
    /**
     * Set by the spinner's touch listener and cleared on each setupLevelSpinner call, so a
     * selection the code makes itself is not sent to the device.
     */
    private var isTouched = false

    /**
     * Both constructors end in initialize, so the layout is inflated and its listeners are bound
     * before any setter can run.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet? , defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initialize()
    }

    /**
     * For SMART_IR the switch is written as "true" only when smartIrSwitch is 1, so 0 or -1 both
     * give "false", and the level is written as a number. For example, switch 1 and level 2 give
     * true and 2. IR_MODE writes infraredMode as is. Any other mode leaves the buffer untouched.
     * The same buffer is returned so callers can chain onto it.
     */
    fun appendConfigXml(buffer: StringBuffer, cameraColorInfo: CameraColorInfo, mode: Int): StringBuffer {
        if (mode == SMART_IR) {
            buffer.append(GlobalUnit.formatString("<smartIR>\n\t<switch type=\"boolean\" default=\"false\">%s</switch>\n\t<level>%d</level>\n</smartIR>",
            if (cameraColorInfo.smartIrSwitch == 1) "true" else "false",
                cameraColorInfo.smartIrLevel))
        } else if (mode == IR_MODE) {
            buffer.append(GlobalUnit.formatString("<InfraredMode >%s</InfraredMode>", cameraColorInfo.infraredMode))
        }

        return buffer
    }

    fun initialize() = apply {
        inflateViews()
        bindListeners()
    }

    fun getLevelName(level: Int): String = if (level == LEVEL_HIGH) {
        resources.getString(StringRes.UI_IPC_Config_Sensitivity_High)
    } else if (level == LEVEL_NORMAL) {
        resources.getString(StringRes.UI_IPC_Config_Sensitivity_Normal)
    } else if(level == LEVEL_LOW){
        resources.getString(StringRes.Configure_Network_SB_Quality_Low)
    }else {
        resources.getString(StringRes.UI_IPC_Config_Sensitivity_High)
    }

    fun bindListeners() {
        smartIrImage?.setOnClickListener(this)
        irModeImage?.setOnClickListener(this)
        irModeOpenButton?.setOnClickListener(this)
        irModeCloseButton?.setOnClickListener(this)
        irModeAutoButton?.setOnClickListener(this)
        smartIrOpenButton?.setOnClickListener(this)
        smartIrCloseButton?.setOnClickListener(this)
        // Only selections made by the user's touch are applied
        levelSpinner?.setOnTouchListener { v, _ ->
            isTouched = true
            v?.performClick()
            false
        }
    }

    fun setupLevelSpinner(levels: List<Int>, defaultLevel: Int) {
        val indexOf = levels.indexOf(defaultLevel)
        val levelNames = mutableListOf<String>()
        levels.forEach { level ->
            levelNames.add(getLevelName(level))
        }
        val adapter = IrLevelAdapter(context,
            LayoutRes.simple_spinner_item,
            levelNames.toTypedArray(),
            indexOf)
        levelSpinner?.dropDownVerticalOffset = 120
        // Cleared before the adapter and setSelection are applied, so the onItemSelected that
        // follows is ignored rather than sent.
        isTouched = false
        levelSpinner?.adapter = adapter
        levelSpinner?.setSelection(indexOf, true)
        levelSpinner?.dropDownWidth = ScreenUtils.getScreenWidth() / 4

        levelSpinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?,
                                        view: View?,
                                        position: Int,
                                        id: Long) {
                if (!isTouched) {
                    return
                }
                // The position maps back through levels. With the list HIGH, NORMAL, LOW, position
                // 1 stores LEVEL_NORMAL (1) before the change is sent.
                adapter.setSelectedPosition(position)
                cameraColorInfo?.smartIrLevel = levels[position]
                notifyConfigChanged()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }

        }
    }

    private var orientation = 0

    fun inflateViews() {
        // Returns early when views already exist (titleView set) and the orientation is unchanged,
        // so the current views and their state are kept.
        val newOrientation = if (ScreenUtils.isLandscape()) Configuration.ORIENTATION_LANDSCAPE else Configuration.ORIENTATION_PORTRAIT
        if (titleView != null && newOrientation == orientation) {
            return
        }
        orientation = newOrientation

        val view: View = if (ScreenUtils.isLandscape()) {
            LayoutInflater.from(context).inflate(LayoutRes.view_dev_ir_mode_config_land, null)
        } else {
            LayoutInflater.from(context).inflate(LayoutRes.view_dev_ir_mode_config, null)
        }

        // Replaces any earlier inflated copy. The new views get listeners only from bindListeners,
        // so a re-inflation needs bindListeners afterwards for clicks to reach onClick.
        removeAllViews()
        addView(view, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))

        titleView = view.findViewById(IdRes.tv_title)

        smartIrLayout = view.findViewById(IdRes.cl_smart_ir)
        levelLayout = view.findViewById(IdRes.cl_level)

        smartIrOpenButton = view.findViewById(IdRes.rb_smart_ir_open)
        // The transparent button drawable hides the radio circle, and the orientation-specific
        // background set next becomes the button's look. The same steps repeat for each radio
        // button below.
        smartIrOpenButton?.setButtonDrawable(resources.getDrawable(android.R.color.transparent))
        smartIrOpenButton?.background = null
        if (ScreenUtils.isLandscape()) {
            smartIrOpenButton?.setBackgroundResource(DrawableIds.button_color_setting_land_selector)
        } else {
            smartIrOpenButton?.setBackgroundResource(DrawableIds.button_color_setting_selector)
        }

        smartIrCloseButton = view.findViewById(IdRes.rb_smart_ir_close)
        smartIrCloseButton?.setButtonDrawable(resources.getDrawable(android.R.color.transparent))
        smartIrCloseButton?.background = null
        if (ScreenUtils.isLandscape()) {
            smartIrCloseButton?.setBackgroundResource(DrawableIds.button_color_setting_land_selector)
        } else {
            smartIrCloseButton?.setBackgroundResource(DrawableIds.button_color_setting_selector)
        }

        levelSpinner = view.findViewById(IdRes.sp_smart_ir_level)

        irModeOpenButton = view.findViewById(IdRes.rb_ir_mode_open)
        irModeOpenButton?.setButtonDrawable(resources.getDrawable(android.R.color.transparent))
        irModeOpenButton?.background = null
        if (ScreenUtils.isLandscape()) {
            irModeOpenButton?.setBackgroundResource(DrawableIds.button_color_setting_land_selector)
        } else {
            irModeOpenButton?.setBackgroundResource(DrawableIds.button_color_setting_selector)
        }

        irModeLayout = view.findViewById(IdRes.cl_ir_mode)

        irModeCloseButton = view.findViewById(IdRes.rb_ir_mode_close)
        irModeCloseButton?.setButtonDrawable(resources.getDrawable(android.R.color.transparent))
        irModeCloseButton?.background = null
        if (ScreenUtils.isLandscape()) {
            irModeCloseButton?.setBackgroundResource(DrawableIds.button_color_setting_land_selector)
        } else {
            irModeCloseButton?.setBackgroundResource(DrawableIds.button_color_setting_selector)
        }

        irModeAutoButton = view.findViewById(IdRes.rb_ir_mode_auto)
        irModeAutoButton?.setButtonDrawable(resources.getDrawable(android.R.color.transparent))
        irModeAutoButton?.background = null
        if (ScreenUtils.isLandscape()) {
            irModeAutoButton?.setBackgroundResource(DrawableIds.button_color_setting_land_selector)
        } else {
            irModeAutoButton?.setBackgroundResource(DrawableIds.button_color_setting_selector)
        }
        smartIrImage = view.findViewById(IdRes.iv_smart_ir)
        irModeImage = view.findViewById(IdRes.iv_ir_mode)
    }

    /**
     * updateEnabledState runs first so that mode is chosen before refreshUi draws the title and
     * the page.
     */
    fun setCameraColorInfo(cameraColorInfo: CameraColorInfo) {
        this.cameraColorInfo = cameraColorInfo
        updateEnabledState()
        refreshUi()
    }

    // Restores the original values and sends them to the device
    fun sendColorParams(cameraColorInfo: CameraColorInfo) {
        cameraColorInfo.also { newCameraColorInfo ->
            newCameraColorInfo.smartIrSwitch = newCameraColorInfo.originalSmartIrSwitch
            newCameraColorInfo.smartIrLevel = newCameraColorInfo.originalSmartIrLevel
            newCameraColorInfo.infraredMode = newCameraColorInfo.originalInfraredMode
            setCameraColorInfo(newCameraColorInfo)

            val buffer = StringBuffer()
            // The smart IR fragment is added only when the switch is not -1, and the IR mode
            // fragment only when infraredMode is non-empty. The buffer can therefore hold both
            // fragments, one, or neither.
            if (newCameraColorInfo.smartIrSwitch != -1) {
                appendConfigXml(buffer, newCameraColorInfo, SMART_IR)
            }
            if (!TextUtils.isEmpty(newCameraColorInfo.infraredMode)) {
                appendConfigXml(buffer, newCameraColorInfo, IR_MODE)
            }
            // The safe-call chain skips sending when the device or its session is null. The
            // command code and name are sent together with the concatenated fragments, with no
            // header or footer from the listener.
            DeviceManager.getDevice(listener?.getDataId(), false)?.session?.sendConfigCommand(
                0x1041,
                "editChlVideoParam",
                buffer.toString())
        }
    }

    /**
     * Nothing is sent while mode is 0 or while the listener or cameraColorInfo is unset. Only the
     * current page's fragment is sent, placed between the listener's header and footer, and
     * setAutoFocusInfo receives the object first.
     */
    fun notifyConfigChanged() {
        if (mode > 0) {
            listener?.also { l ->
                cameraColorInfo?.also { dev ->
                    l.setAutoFocusInfo(dev)
                    val buffer = appendConfigXml(l.buildXmlHeader(), dev, mode)
                    l.appendXmlFooter(buffer)
                    l.sendItemCommand(buffer.toString())
                }
            }
        }
    }

    /**
     * Tapping the icon of the page already shown returns before refreshUi. Switching pages only
     * changes mode and redraws, with nothing sent. Each radio button writes its value into the
     * shared object, sends it, and then the UI is redrawn.
     */
    override fun onClick(v: View?) {
        when(v?.id) {
            IdRes.iv_smart_ir ->
                if (mode == SMART_IR) {
                    return
                } else {
                    mode = SMART_IR
                }

            IdRes.iv_ir_mode ->
                if (mode == IR_MODE) {
                    return
                } else {
                    mode = IR_MODE
                }

            IdRes.rb_smart_ir_open -> {
                cameraColorInfo?.smartIrSwitch = SWITCH_ON
                notifyConfigChanged()
            }
            IdRes.rb_smart_ir_close -> {
                cameraColorInfo?.smartIrSwitch = SWITCH_OFF
                notifyConfigChanged()
            }

            IdRes.rb_ir_mode_open -> {
                cameraColorInfo?.infraredMode = VALUE_ON
                notifyConfigChanged()
            }
            IdRes.rb_ir_mode_close -> {
                cameraColorInfo?.infraredMode = VALUE_OFF
                notifyConfigChanged()
            }
            IdRes.rb_ir_mode_auto -> {
                cameraColorInfo?.infraredMode = VALUE_AUTO
                notifyConfigChanged()
            }

            else -> {}
        }

        refreshUi()
    }

    /**
     * Each time the smart IR page is drawn with the switch on, the spinner is rebuilt in the order
     * HIGH, NORMAL, LOW, with the stored level selected. That rebuild also clears isTouched. When
     * the switch is off, the level row is made INVISIBLE, so it keeps its space.
     */
    fun updateModeViews() {
        if (mode == SMART_IR) {
            smartIrLayout?.visibility = View.VISIBLE
            irModeLayout?.visibility = View.GONE
            cameraColorInfo?.also { cci ->
                if (cci.smartIrSwitch == SWITCH_ON) {
                    smartIrOpenButton?.isChecked = true
                    smartIrCloseButton?.isChecked = false
                    levelLayout?.visibility = View.VISIBLE
                    setupLevelSpinner(ListUtils.listOf(
                        LEVEL_HIGH,
                        LEVEL_NORMAL,
                        LEVEL_LOW
                    ), cci.smartIrLevel)
                } else {
                    smartIrOpenButton?.isChecked = false
                    smartIrCloseButton?.isChecked = true
                    levelLayout?.visibility = View.INVISIBLE
                }
            }
        } else if (mode == IR_MODE){
            smartIrLayout?.visibility = View.GONE
            irModeLayout?.visibility = View.VISIBLE
            cameraColorInfo?.also { cci ->
                irModeOpenButton?.isChecked = cci.infraredMode == VALUE_ON
                irModeCloseButton?.isChecked = cci.infraredMode == VALUE_OFF
                irModeAutoButton?.isChecked = cci.infraredMode == VALUE_AUTO
            }
        }
    }

    fun updateEnabledState() {
        cameraColorInfo?.also { cci ->
            val irMode = !TextUtils.isEmpty(cci.infraredMode)
            // A switch value of -1 means the device has no smart IR
            val smartIr = cci.smartIrSwitch != -1
            smartIrImage?.isEnabled = smartIr
            irModeImage?.isEnabled = irMode

            // A page is chosen automatically only while none is set, and smart IR wins when both
            // features exist. When neither exists, mode stays 0, so no page is shown and the title
            // is empty.
            if (mode == 0) {
                mode = if (smartIr) SMART_IR else if (irMode) IR_MODE else 0
            }
        }
    }

    fun refreshUi() {
        updateTitle()
        updateModeViews()
        updateSelectedState()
    }

    fun updateSelectedState() {
        // An icon shows as selected only when it is the current page and its feature is enabled.
        smartIrImage?.isSelected = mode == SMART_IR && smartIrImage?.isEnabled == true
        irModeImage?.isSelected = mode == IR_MODE && irModeImage?.isEnabled == true
    }

    fun setDeviceConfigInterface(listener: DeviceConfigInterface) {
        this.listener = listener
    }

    fun updateTitle() {
        // The non-null assertion relies on inflateViews having found tv_title. The constructor
        // guarantees this before any public call.
        titleView!!.text = when (mode) {
            SMART_IR -> context.getString(StringRes.Smart_IR)
            IR_MODE -> context.getString(StringRes.UI_IPC_Config_SceneInfrared)
            else -> ""
        }
    }
}
