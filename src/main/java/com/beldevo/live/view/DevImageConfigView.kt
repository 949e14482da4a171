/*
 * Lets the user edit one camera image setting at a time (sharpening, wide dynamic range, denoise,
 * image shift or backlight compensation) and sends each change to the device as XML. setColorInfo
 * stores a shared CameraColorInfo, enables the icon of each feature it supports and picks a
 * starting mode, then refresh redraws the title, the controls and the icon selection for that
 * mode. Icon clicks only switch mode and redraw. Releasing the seek bar, clicking the switch or
 * picking a spinner item writes straight into the CameraColorInfo and calls dispatchConfig, which
 * wraps appendModeXml's fragment in the listener's header and footer and sends it. bindListeners
 * must run after every inflateLayout that actually inflates, because freshly inflated views carry
 * no listeners.
 */
package com.beldevo.live.view

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.SeekBar
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.beldevo.skin.CustomSwitch
import unnamed.CameraColorInfo
import com.comelitgroup.tvtappandroid.R.color as ColorIds
import unnamed.DeviceConfigInterface
import unnamed.GlobalUnit
import com.comelitgroup.tvtappandroid.R.id as IdRes
import unnamed.IrLevelAdapter
import com.comelitgroup.tvtappandroid.R.layout as LayoutRes
import unnamed.ScreenUtils
import com.comelitgroup.tvtappandroid.R.string as StringRes

class DevImageConfigView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), View.OnClickListener {

    // Orientation the current layout was inflated for
    private var layoutOrientation: Int = Configuration.ORIENTATION_UNDEFINED

    /**
     * Receives both the parameter object and the XML command; while it is null, dispatchConfig
     * sends nothing.
     */
    private var deviceConfigListener: DeviceConfigInterface? = null
    /**
     * Shared mutable model: the seek bar, switch and spinner handlers write into this same object,
     * and dispatchConfig serialises it.
     */
    private var colorInfo: CameraColorInfo? = null

    private var titleView: AppCompatTextView? = null
    private var seekContainer: ConstraintLayout? = null
    private var seekBar: AppCompatSeekBar? = null
    private var progressText: AppCompatTextView? = null
    private var switchView: CustomSwitch? = null
    private var spinnerContainer: ConstraintLayout? = null
    private var blcSpinner: AppCompatSpinner? = null
    private var levelSpinner: AppCompatSpinner? = null

    private var sharpenIcon: AppCompatImageView? = null
    private var wdrIcon: AppCompatImageView? = null
    private var denoiseIcon: AppCompatImageView? = null
    private var shiftIcon: AppCompatImageView? = null
    private var blcIcon: AppCompatImageView? = null

    // BLC mode in which the HWDR level can be chosen
    private val hwdrLevelKey = "HWDR"

    /**
     * 0 means no mode is chosen yet; 1 to 5 are the mode constants, which are also the type
     * numbers appendModeXml expects.
     */
    private var mode = 0

    /**
     * Inflates for the current orientation and wires the icon, seek bar and switch handlers; the
     * spinners are wired later in setupSpinners.
     */
    init {
        inflateLayout()
        bindListeners()
    }

    fun getMODE_SHARPEN(): Int {
        return modeSharpen
    }

    fun getMODE_WDR(): Int {
        return modeWdr
    }

    fun getMODE_DENOISE(): Int {
        return modeDenoise
    }

    fun getMODE_SHIFT(): Int {
        return modeShift
    }

    fun getMODE_BLC(): Int {
        return modeBlc
    }

    /**
     * These are assigned after the init block runs, but init never reads them, and they are only
     * compared inside callbacks that fire later.
     */
    private val modeSharpen: Int = 1
    private val modeWdr: Int = 2
    private val modeDenoise: Int = 3
    private val modeShift: Int = 4
    private val modeBlc: Int = 5

    /**
     * Re-inflates if the orientation changed and rebinds the handlers, returning this so calls can
     * be chained; with an unchanged orientation the same views just get their listeners set again.
     */
    fun initConfig(): DevImageConfigView {
        inflateLayout()
        bindListeners()
        return this
    }

    /**
     * Handles a new backlight compensation mode: it records the choice, gates the level spinner,
     * and sends the update.
     */
    private class BlcModeListener(
        private val adapter: IrLevelAdapter,
        private val owner: DevImageConfigView,
        private val items: ArrayList<String>
    ) : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            adapter.setSelectedPosition(position)
            owner.colorInfo?.let { info ->
                info.blcMode = items[position]
            }
            // The level can be chosen only when the mode string equals "HWDR"; any other mode
            // disables the level spinner.
            owner.levelSpinner?.isEnabled = (owner.hwdrLevelKey == items[position])
            // Forcing a rebind makes the level adapter's colour callback run again against the new
            // blcMode, so level items switch between gray and the active colour.
            if (owner.levelSpinner?.getAdapter() is ArrayAdapter<*>) {
                (owner.levelSpinner?.getAdapter() as ArrayAdapter<*>).notifyDataSetChanged()
            }
            owner.dispatchConfig()
        }

        override fun onNothingSelected(parent: AdapterView<*>?) {
        }
    }

    /**
     * items is the raw level list, not the translated labels, so hwdrLevel receives values such as
     * "low" even though the spinner shows the localised text; positions line up because the labels
     * were built in the same order.
     */
    private class HwdrLevelListener(
        private val adapter: IrLevelAdapter,
        private val owner: DevImageConfigView,
        private val items: ArrayList<String>
    ) : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            adapter.setSelectedPosition(position)
            owner.colorInfo?.let { info ->
                info.hwdrLevel = items[position]
            }
            owner.dispatchConfig()
        }

        override fun onNothingSelected(parent: AdapterView<*>?) {
        }
    }


    /**
     * titleView being non-null marks that a layout already exists. For example, a first call in
     * portrait inflates, a second call in portrait returns at once, and a call after rotating to
     * landscape inflates the landscape layout again.
     */
    fun inflateLayout() {
        val isLand =
            ScreenUtils.isLandscape()
        val targetOrientation = if (isLand) Configuration.ORIENTATION_LANDSCAPE else Configuration.ORIENTATION_PORTRAIT
        if (titleView != null && targetOrientation == layoutOrientation) {
            return
        }
        layoutOrientation = targetOrientation
        val rootView: View
        // The orientation is queried again here, not taken from isLand, so this choice and the
        // stored layoutOrientation come from two separate reads.
        if ((ScreenUtils.isLandscape())){
            rootView = LayoutInflater.from(context).
            inflate(LayoutRes.view_dev_image_config_land, null)
        }else{
            rootView =   LayoutInflater.from(context).
            inflate(LayoutRes.view_dev_image_config, null)
        }
        // Old children are dropped before the new root is added, so the view fields below always
        // point into the layout just inflated.
        removeAllViews()
        addView(rootView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))

        titleView = rootView.findViewById(IdRes.tv_title)
        seekContainer = rootView.findViewById(IdRes.cl_seek)
        spinnerContainer = rootView.findViewById(IdRes.cl_spinner)
        seekBar = rootView.findViewById(IdRes.seekbar)
        progressText = rootView.findViewById(IdRes.tv_progress)
        switchView =   rootView.findViewById(IdRes.sw_btn)
        // onSwitchClicked flips isChecked itself, so the switch's own automatic toggling is turned
        // off here.
        switchView?.setEnableAutoSwitch(false)
        blcSpinner = rootView.findViewById(IdRes.sp_blc)
        levelSpinner = rootView.findViewById(IdRes.sp_level)

        sharpenIcon = rootView.findViewById(IdRes.iv_sharpen)
        wdrIcon = rootView.findViewById(IdRes.iv_widedynamic)
        denoiseIcon = rootView.findViewById(IdRes.iv_denoise)
        shiftIcon = rootView.findViewById(IdRes.iv_deviation)
         blcIcon = rootView.findViewById(IdRes.iv_backlightcompensation)
    }



    /**
     * Each setter replaces the earlier listener, so calling this more than once does not stack
     * handlers.
     */
    fun bindListeners() {

        sharpenIcon?.setOnClickListener(this)
        wdrIcon?.setOnClickListener(this)
        denoiseIcon?.setOnClickListener(this)
        shiftIcon?.setOnClickListener(this)
        blcIcon?.setOnClickListener(this)
        seekBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seek: SeekBar?, value: Int, fromUser: Boolean) {
                // The number updates live while dragging, but nothing is stored in colorInfo until
                // the touch ends.
                progressText?.text = "" + value
            }

            override fun onStartTrackingTouch(seek: SeekBar?) {
            }

            // The value is written only on release, into the field for the current mode; in BLC
            // mode or mode 0 no field changes, but dispatchConfig is still called and returns
            // early when mode is 0.
            override fun onStopTrackingTouch(seek: SeekBar?) {
                when (mode) {
                    getMODE_SHARPEN() -> {
                        colorInfo?.sharpenValue = seek?.progress ?: 0
                    }

                    getMODE_WDR() -> {
                        colorInfo?.wdrValue = seek?.progress ?: 0
                    }

                    getMODE_DENOISE() -> {
                        colorInfo?.denoiseValue = seek?.progress ?: 0
                    }

                    getMODE_SHIFT() -> {
                        colorInfo?.shiftValue = seek?.progress ?: 0
                    }
                }
                dispatchConfig()
            }
        })
        switchView?.setOnClickListener { view -> onSwitchClicked(view) }
    }

    /**
     * Builds new adapters and listeners for both spinners on every call, so each BLC refresh
     * resets them from colorInfo; it does nothing if either spinner or either list is missing.
     */
    fun setupSpinners(
        blcList: ArrayList<String>?,
        currentBlc: String?,
        levelList: ArrayList<String>?,
        currentLevel: String?
    ) {
        if (blcSpinner == null || levelSpinner == null) {
            return
        }
        if (blcList == null || levelList == null) {
            return
        }

        // indexOf gives -1 when currentLevel is not in the list, and that -1 is what the adapter
        // and setSelection receive.
        val levelIndex = levelList.indexOf(currentLevel)
        val irListZh = ArrayList<String>()
        levelList.map { irListZh.add(getLevelLabel(it)) }
        // The trailing lambda colours each level item: white in landscape or black in portrait
        // when blcMode is "HWDR", and gray otherwise, so disabled levels look greyed out.
        val levelAdapter = IrLevelAdapter(context,
            LayoutRes.simple_spinner_item, irListZh.toTypedArray(),
            levelIndex   ) {
                view ->
            view?.let {   var textView_color = if (hwdrLevelKey == colorInfo?.blcMode) {
                if (ScreenUtils.isLandscape()) {
                    getContext().getColor(ColorIds.common_title_bar_text_white)
                } else {
                    getContext().getColor(ColorIds.common_text_black)
                }
            } else {
                getContext().getColor(ColorIds.common_text_gray)
            }
                it.setTextColor(textView_color) }


    }


        // The drop-down is pushed 120 pixels down and made a quarter of the screen width wide,
        // e.g. 270 pixels on a 1080-pixel-wide screen.
        levelSpinner?.dropDownVerticalOffset = 120
        levelSpinner?.setAdapter(levelAdapter)
        levelSpinner?.setSelection(levelIndex, true)
        levelSpinner?.setDropDownWidth(ScreenUtils.getScreenWidth() / 4)
        levelSpinner?.onItemSelectedListener = HwdrLevelListener(levelAdapter, this, levelList)
        val blcIndex = blcList.indexOf(currentBlc)
        val blcAdapter = IrLevelAdapter(
            context,
            LayoutRes.simple_spinner_item,
            blcList.toTypedArray(),
            blcIndex
        )
        blcSpinner?.dropDownVerticalOffset = 120
        blcSpinner?.setAdapter(blcAdapter)
        blcSpinner?.setSelection(blcIndex, true)
        blcSpinner?.setDropDownWidth(ScreenUtils.getScreenWidth() / 4)
        blcSpinner?.onItemSelectedListener = BlcModeListener(blcAdapter, this, blcList)
    }

    /**
     * Tapping the icon of the mode already shown returns without a redraw; an id that matches no
     * branch leaves mode unchanged but still redraws.
     */
    override fun onClick(view: View?) {
        view ?: return
        when (view.id) {
            IdRes.iv_sharpen -> {
                if (mode == modeSharpen) {
                    return
                }
                mode = modeSharpen
            }

            IdRes.iv_widedynamic -> {
                if (mode == modeWdr) {
                    return
                }
                mode = modeWdr
            }

            IdRes.iv_denoise -> {
                if (mode == modeDenoise) {
                    return
                }
                mode = modeDenoise
            }

            IdRes.iv_deviation -> {
                if (mode == modeShift) {
                    return
                }
                mode = modeShift
            }

            IdRes.iv_backlightcompensation -> {
                if (mode == modeBlc) {
                    return
                }
                mode = modeBlc
            }
        }
        refresh()
    }

    /**
     * refreshIcons runs first because it can choose the starting mode, and refresh then draws for
     * that mode.
     */
    fun setColorInfo(mCameraColorInfo: CameraColorInfo) {
        this.colorInfo = mCameraColorInfo
        refreshIcons()
        refresh()
    }

    /**
     * The guards come in order: no mode, no listener, no colorInfo. For example, mode 4 with shift
     * min 0, max 100, default 50 and value 30 appends <imageShift min="0" max="100"
     * default="50">30</imageShift> between the header and the footer.
     */
    fun dispatchConfig() {
        if (mode <= 0) {
            return
        }
        val listener = deviceConfigListener ?: return
        val colorInfo = colorInfo ?: return
        listener.setImageParams(colorInfo)
        val sb =
            listener.buildXmlHeader()
        appendModeXml(sb, colorInfo, mode)
        listener.appendXmlFooter(sb)
        listener.sendItemCommand(sb.toString())
    }

    /**
     * Loads the current mode's range, value and switch state into the shared seek bar and switch,
     * then shows only the containers that mode uses.
     */
    fun updateControls() {
        colorInfo?.let { colorInfo ->
            if (mode == modeSharpen) {
                seekBar?.max = colorInfo.sharpenMax
                seekBar?.progress = colorInfo.sharpenValue
                progressText?.text = "" + colorInfo.sharpenValue
                seekBar?.isEnabled = (colorInfo.sharpenSwitch == 1)
                switchView?.isChecked = (colorInfo.sharpenSwitch == 1)
            } else if (mode == modeWdr) {
                seekBar?.max = colorInfo.wdrMax
                seekBar?.progress = colorInfo.wdrValue
                progressText?.text = "" + colorInfo.wdrValue
                seekBar?.isEnabled = (colorInfo.wdrSwitch == 1)
                switchView?.isChecked = (colorInfo.wdrSwitch == 1)
            } else if (mode == modeDenoise) {
                seekBar?.max = colorInfo.denoiseMax
                seekBar?.progress = colorInfo.denoiseValue
                progressText?.text = "" + colorInfo.denoiseValue
                seekBar?.isEnabled = (colorInfo.denoiseSwitch == 1)
                switchView?.isChecked = (colorInfo.denoiseSwitch == 1)
            } else if (mode == modeShift) {
                seekBar?.max = colorInfo.shiftMax
                seekBar?.progress = colorInfo.shiftValue
                progressText?.text = "" + colorInfo.shiftValue
                // Image shift has no on/off field, so its seek bar is always enabled and the
                // switch is hidden.
                seekBar?.isEnabled = true
            } else if (mode == modeBlc) {
                // BLC uses spinners in place of the seek bar, and they are rebuilt from
                // colorInfo's lists on every refresh.
                setupSpinners(colorInfo.blcModeList, colorInfo.blcMode, colorInfo.hwdrLevelList, colorInfo.hwdrLevel)
            }
        }

        // Visibility depends only on mode, so with mode 0 all three containers are hidden, even
        // when colorInfo is null.
        seekContainer?.visibility = if (mode == modeSharpen || mode == modeWdr || mode == modeDenoise || mode == modeShift) VISIBLE else GONE
        switchView?.visibility = if (mode == modeSharpen || mode == modeWdr || mode == modeDenoise) VISIBLE else GONE
        spinnerContainer?.visibility = if (mode == modeBlc) VISIBLE else GONE
    }

    /**
     * A value of -1 marks a feature the device lacks. Every icon is disabled first, so a null
     * colorInfo leaves all of them disabled.
     */
    fun refreshIcons() {
        sharpenIcon?.isEnabled = false
        wdrIcon?.isEnabled = false
        denoiseIcon?.isEnabled = false
        shiftIcon?.isEnabled = false
        blcIcon?.isEnabled = false
        val info = colorInfo
        val colorInfoNonNull = info ?: return
        sharpenIcon?.isEnabled = ((if (colorInfoNonNull.sharpenValue != -1) 1 else 0) != 0)
        wdrIcon?.isEnabled = ((if (colorInfoNonNull.wdrValue != -1) 1 else 0) != 0)
        denoiseIcon?.isEnabled = ((if (colorInfoNonNull.denoiseValue != -1) 1 else 0) != 0)
        // Shift counts as supported when any of its four fields is not -1; e.g. value -1, default
        // -1, max 100, min -1 sums to 1, so the icon is enabled.
        val shiftEnabled =
            (((((if (colorInfoNonNull.shiftValue == -1) 0 else 1) + if (colorInfoNonNull.shiftDefault == -1) 0 else 1) +
                    if (colorInfoNonNull.shiftMax == -1) 0 else 1) + if (colorInfoNonNull.shiftMin == -1) 0 else 1) != 0)
        shiftIcon?.isEnabled = (shiftEnabled)
        // BLC needs both a mode list and a non-empty current mode.
        blcIcon?.isEnabled =
            (!(colorInfoNonNull.blcModeList == null || colorInfoNonNull.blcMode.isNullOrEmpty()))
        // With no mode chosen yet, start on the first supported one
        if (mode == 0) {
            // The starting mode follows a fixed priority: sharpen, WDR, denoise, shift, then BLC.
            // If nothing is supported it stays 0, which blocks dispatchConfig.
            val selectedMode = if (colorInfoNonNull.sharpenValue != -1) {
                modeSharpen
            } else if (colorInfoNonNull.wdrValue != -1) {
                modeWdr
            } else if (colorInfoNonNull.denoiseValue != -1) {
                modeDenoise
            } else if (colorInfoNonNull.shiftValue != -1 || colorInfoNonNull.shiftDefault != -1 ||
                colorInfoNonNull.shiftMax != -1 || colorInfoNonNull.shiftMin != -1
            ) {
                modeShift
            } else if (colorInfoNonNull.blcModeList != null && !colorInfoNonNull.blcMode.isNullOrEmpty()) {
                modeBlc
            } else {
                0
            }
            mode = selectedMode
        }
        // Also fixes the level spinner's enabled state whenever colorInfo is replaced, using the
        // same "HWDR" rule as BlcModeListener.
        levelSpinner?.isEnabled = (hwdrLevelKey == colorInfo?.blcMode)
    }

    /**
     * Title, then the controls for the mode, then the icon highlight; updateSelection reads the
     * enabled flags that refreshIcons set.
     */
    fun refresh() {
        updateTitle()
        updateControls()
        updateSelection()
    }

    /**
     * A mode's icon is highlighted only if it is also enabled, so an unsupported mode chosen by an
     * icon click shows no selection.
     */
    fun updateSelection() {
        sharpenIcon?.isSelected = ((mode == modeSharpen) && sharpenIcon!!.isEnabled)
        wdrIcon?.isSelected = ((mode == modeWdr) && wdrIcon!!.isEnabled)
        denoiseIcon?.isSelected = ((mode == modeDenoise) && denoiseIcon!!.isEnabled)
        shiftIcon?.isSelected = ((mode == modeShift) && shiftIcon!!.isEnabled)
        blcIcon?.isSelected = ((mode == modeBlc) && blcIcon!!.isEnabled)
    }

    /**
     * With mode 0 the title is set to an empty string.
     */
    fun updateTitle() {
        var title = ""
        if (mode == modeSharpen) {
            title = context.getString(StringRes.UI_IPC_Config_Sharpen)
        } else if (mode == modeWdr) {
            title = context.getString(StringRes.UI_IPC_Config_Wide_Dynamic)
        } else if (mode == modeDenoise) {
            title = context.getString(StringRes.UI_IPC_Config_Denoise)
        } else if (mode == modeShift) {
            title = context.getString(StringRes.IPC_Image_Shift)
        } else if (mode == modeBlc) {
            title = context.getString(StringRes.IPC_Backlight_Compensation)
        }
        titleView!!.text = title
    }

    /**
     * Turns the raw values "low", "medium" and "high" into localised labels; any other value is
     * shown unchanged.
     */
    fun getLevelLabel(levelValue: String): String {
        return when (levelValue) {
            "low" -> getResources().getString(StringRes.Configure_Network_SB_Quality_Low)
            "medium" -> getResources().getString(StringRes.Configure_Network_SB_Quality_Medium)
            "high" -> getResources().getString(StringRes.UI_IPC_Config_Sensitivity_High)
            else -> levelValue
        }
    }

    fun setDeviceConfigInterface(listener: DeviceConfigInterface) {
        this.deviceConfigListener = listener
    }

    /**
     * Flips the switch by hand, ties the seek bar's enabled state to it, and stores 1 or 0 in the
     * current mode's switch field. Shift and BLC have no such field, but an update is still sent.
     */
    private fun onSwitchClicked(view: View) {
        switchView?.let { it.isChecked = !it.isChecked }
        seekBar?.isEnabled = switchView?.isChecked ?: false
        val enabled = if (switchView?.isChecked ?: false) 1 else 0
        if(mode == modeSharpen){
            colorInfo?.let { it.sharpenSwitch = enabled }
        } else if (mode == modeWdr) {
            colorInfo?.let { it.wdrSwitch = enabled }
        } else if (mode == modeDenoise) {
            colorInfo?.let { it.denoiseSwitch = enabled }
        }
        dispatchConfig()
    }

    // Appends the XML fragment of the given mode to the buffer
    fun appendModeXml(
        buffer: StringBuffer,
        mCameraColorInfo: CameraColorInfo,
        type: Int
    ): StringBuffer {
        // The type values match the mode constants: 1 sharpen, 2 WDR, 3 denoise, 4 shift, 5 BLC. A
        // switch stored as 0 is written as "false", and any other number as "true". Here the
        // <sharpen> element is opened in the first append and closed in the second.
        if (type == 1) {
            buffer.append(
                GlobalUnit.formatString(
                    "<sharpen> <switch type=\"boolean\" default=\"%s\">%s</switch>",
                    if (mCameraColorInfo.sharpenSwitchDefault == 0) "false" else "true",
                    if (mCameraColorInfo.sharpenSwitch == 0) "false" else "true"
                )
            )
            buffer.append(
                GlobalUnit.formatString(
                    "<value type=\"uint8\" min=\"%d\" max=\"%d\" default=\"%d\">%d</value></sharpen>",
                    mCameraColorInfo.sharpenMin, mCameraColorInfo.sharpenMax,
                    mCameraColorInfo.sharpenDefault, mCameraColorInfo.sharpenValue
                )
            )
        } else if (type == 2) {
            // WDR is written in a single append, and unlike sharpen and denoise it has no type
            // attributes.
            buffer.append(
                GlobalUnit.formatString(
                    "<WDR> <switch default=\"%s\">%s</switch><value min=\"%d\" max=\"%d\" default=\"%d\">%d</value></WDR>",
                    if (mCameraColorInfo.wdrSwitchDefault == 0) "false" else "true",
                    if (mCameraColorInfo.wdrSwitch == 0) "false" else "true",
                    mCameraColorInfo.wdrMin, mCameraColorInfo.wdrMax,
                    mCameraColorInfo.wdrDefault, mCameraColorInfo.wdrValue
                )
            )
        } else if (type == 3) {
            buffer.append(
                GlobalUnit.formatString(
                    "<denoise><switch type=\"boolean\" default=\"%s\">%s</switch>",
                    if (mCameraColorInfo.denoiseSwitchDefault == 0) "false" else "true",
                    if (mCameraColorInfo.denoiseSwitch == 0) "false" else "true"
                )
            )
            buffer.append(
                GlobalUnit.formatString(
                    "<value  type=\"uint8\" min=\"%d\" max=\"%d\" default=\"%d\">%d</value></denoise>",
                    mCameraColorInfo.denoiseMin, mCameraColorInfo.denoiseMax,
                    mCameraColorInfo.denoiseDefault, mCameraColorInfo.denoiseValue
                )
            )
        } else if (type == 4) {
            buffer.append(
                GlobalUnit.formatString(
                    "<imageShift min=\"%d\" max=\"%d\" default=\"%d\">%d</imageShift>",
                    mCameraColorInfo.shiftMin, mCameraColorInfo.shiftMax,
                    mCameraColorInfo.shiftDefault, mCameraColorInfo.shiftValue
                )
            )
        } else if (type == 5) {
            // The mode and the HWDR level are written as strings and are not checked; the HWDR
            // level is included even when the mode is not "HWDR".
            buffer.append(
                GlobalUnit.formatString(
                    "<backlightCompensation> <mode type=\"BLCMode\" default=\"%s\">%s</mode>",
                    mCameraColorInfo.blcModeDefault, mCameraColorInfo.blcMode
                )
            )
            buffer.append(
                GlobalUnit.formatString(
                    " <HWDRLevel type=\"HWDRLevel\" default=\"%s\">%s</HWDRLevel></backlightCompensation>",
                    mCameraColorInfo.hwdrLevelDefault, mCameraColorInfo.hwdrLevel
                )
            )
        }
        // Returns the same buffer it was given, with the fragment appended; any other type leaves
        // the buffer unchanged.
        return buffer
    }
}
