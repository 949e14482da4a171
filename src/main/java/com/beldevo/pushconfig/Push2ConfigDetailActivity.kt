/*
 * Shows and edits one device's push-notification settings. onCreate finds the device by the routed
 * server address and asks Push2Requester for the current Push2EventBean. The shared callback then
 * stores that bean and redraws the switches, the motion radio buttons and the per-channel
 * summaries. Each user change builds a fresh bean from the switch states plus the event lists of
 * the stored bean, adjusts event names in the default and custom channel groups, and sends it with
 * editConfig. A successful edit triggers a new fetch, so the views are always redrawn from fetched
 * data rather than from the bean that was sent.
 */
package com.beldevo.pushconfig

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.beldevo.base.tool.NetworkUtil
import com.beldevo.network.BaseActivity
import com.beldevo.protocol_sdk.ProtocolGsonUtils
import com.beldevo.push.bean.ChlEventList
import com.beldevo.push.bean.ChlSourceList
import com.beldevo.push.bean.Custom
import com.beldevo.push.bean.DefaultX
import com.beldevo.push.bean.Message
import com.beldevo.push.bean.Push2EventBean
import com.beldevo.push.bean.SourceList
import com.beldevo.skin.CustomSwitch
import com.beldevo.view.CommonTitleBarView
import com.comelitgroup.tvtappandroid.R
import java.util.concurrent.ConcurrentHashMap
import unnamed.AppLog
import unnamed.ChannelItem
import unnamed.ChannelSelectDialog
import unnamed.DeviceInfo2
import unnamed.DeviceManager
import unnamed.JsonUtils
import unnamed.PrefsReader as PushPrefs
import unnamed.Push2OpType
import unnamed.Push2Requester
import unnamed.Push2RequestCallback as RequestCallback
import com.alibaba.android.arouter.launcher.ARouter
import unnamed.ToastUtils

/**
 * ARouter registers this path; onCreate calls inject before initData so that serverAddress is
 * filled from the route extras before the device lookup uses it.
 */
@Route(path = "/PushConfig/Push2ConfigDetailActivity")
class Push2ConfigDetailActivity : BaseActivity(), View.OnClickListener {
    /**
     * Used only as the log tag.
     */
    private val className = Push2ConfigDetailActivity::class.java.name
    /**
     * Type codes used throughout: typeAi maps to the "ai_" event, typeSmd to "smd", and typeMotion
     * to both "smd" and "motion".
     */
    private val typeAi = 1
    private val typeMotion = 2
    private val typeSmd = 3

    /**
     * The callback is attached in initListener and detached in onDestroy.
     */
    private var requester = Push2Requester()
    /**
     * Preference key holding the last sent motion mode, either typeMotion or typeSmd; it is
     * written by editEventType and read when no channel has a motion type enabled.
     */
    private val lastMotionTypeKey = "lastMotionType"
    /**
     * Null when no device matches serverAddress; initView and onClick read it through safe calls
     * only.
     */
    var device: DeviceInfo2? = null
    /**
     * Last fetched configuration, null until the first successful fetch; while it is null,
     * showChannelSelectDialog returns without opening the dialog.
     */
    private var pushEventBean: Push2EventBean? = null

    /**
     * Device channels in session order; dialog items are built in this same order, and
     * mergeChannelSelections relies on item i matching channel i.
     */
    private val channels = ArrayList<ChannelItem>()
    /**
     * Read-only view of channels that is handed to onChannelSelectConfirmed.
     */
    val channels2: List<ChannelItem> get() = channels

    @Autowired(name = "serverAddress")
    @JvmField
    var serverAddress: String? = ""

    /**
     * Clears channels before refilling them so a repeated call does not duplicate entries; with no
     * device or no session the list stays empty, and the summary texts then show the close-all
     * string.
     */
    private fun initData() {
        device = DeviceManager.findDeviceByAddress(serverAddress, false)
        channels.clear()
        val cams = device?.session?.getChannelList()
        if (cams != null) channels.addAll(cams)
    }

    /**
     * Every switch, radio button and channel label goes through onClick; the callback is set here,
     * before onCreate calls requestPushConfig, so the first response is delivered.
     */
    private fun initListener() {
        findViewById<CommonTitleBarView>(R.id.cbTitleBarDevicePush).setOnBackClickListener { finish() }
        findViewById<CustomSwitch>(R.id.scPushSwitch).setOnClickListener(this)
        findViewById<CustomSwitch>(R.id.scIntelligentSwitch).setOnClickListener(this)
        findViewById<CustomSwitch>(R.id.scMotionSwitch).setOnClickListener(this)
        findViewById<RadioButton>(R.id.rbNoLimited).setOnClickListener(this)
        findViewById<RadioButton>(R.id.rbSmd).setOnClickListener(this)
        findViewById<CustomSwitch>(R.id.scEquipmentAbnormalSwitch).setOnClickListener(this)
        findViewById<AppCompatTextView>(R.id.tv_ia_chl_name).setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.ia_img).setOnClickListener(this)
        findViewById<AppCompatTextView>(R.id.tv_motion_chl_name).setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.motion_img).setOnClickListener(this)
        findViewById<CustomSwitch>(R.id.scSensorSwitch).setOnClickListener(this)

        requester.setCallback(callback)
    }

    /**
     * Handles only the fetch and modify operations; results for any other operation type are
     * ignored.
     */
    private val callback: RequestCallback<Any> = object : RequestCallback<Any> {
        override fun onReqSuccess(type: Push2OpType, devId: Int, data: Any?, urlData: Any?) {
            AppLog.d(className, "Push2RequestCallback:onReqSuccess:Type:$type push2EventBean:$data")
            when (type) {
                Push2OpType.getDevPush2Cfg -> {
                    dismissLoadingDialog()
                    // The response is turned back into a string and parsed with Gson into a new
                    // bean.
                    val p2 = ProtocolGsonUtils.fromJson(data.toString(), Push2EventBean::class.java)
                    // The bean must be stored before the update calls below, because each of them
                    // reads pushEventBean.
                    setPushEventBean(p2)
                    updateMotionText()
                    updatePushSwitch()
                    updateAiText()
                    updateSensorSwitch()
                    updateEquipmentSwitch()
                }
                Push2OpType.modifyDevPush2Cfg -> {
                    dismissLoadingDialog()
                    ToastUtils.showResId(R.string.Modify_Sucess)
                    // Fetches again after a successful edit so the views show the server's state
                    // instead of the bean that was built locally.
                    requestPushConfig()
                }
                else -> {

                }
            }
        }

        // On error only the dialog and a message are shown; pushEventBean keeps the last fetched
        // config, so the next edit is again built from it.
        override fun onReqError(type: Push2OpType, devId: Int, errorMsg: String, data: Any?) {
            AppLog.d(className, "Push2RequestCallback:onReqError:Type:$type")
            when (type) {
                Push2OpType.getDevPush2Cfg -> {
                    dismissLoadingDialog()
                    ToastUtils.show(errorMsg)
                }
                Push2OpType.modifyDevPush2Cfg -> {
                    dismissLoadingDialog()
                    ToastUtils.show(errorMsg)
                }
                else -> {
                }
            }
        }
    }


    /**
     * Devices flagged as account-shared get the llPush panel hidden here, and onClick returns
     * before touching its visibility, so the panel stays hidden for them.
     */
    private fun initView() {
        val title = findViewById<CommonTitleBarView>(R.id.cbTitleBarDevicePush)
        title.setTitle(device?.serverName)
        if (device?.isAccountShare == true) {
            val llPush = findViewById<LinearLayout>(R.id.llPush)
            llPush.visibility = View.GONE
        }
    }

    /**
     * Callers other than the fetch callback can also replace the stored bean through this setter.
     */
    fun setPushEventBean(push2EventBean: Push2EventBean?) {
        this.pushEventBean = push2EventBean
    }

    /**
     * Assembles a new bean from three switches and the stored bean's channel event lists. For
     * example, push on and equipment switch off give mainSwitch 1 and eventList ["opr_",
     * "combination"]; with the equipment switch on, "sys_" is appended as well.
     */
    private fun buildEventBeanFromUi(): Push2EventBean {
        //View
        val scPushSwitch = findViewById<CustomSwitch>(R.id.scPushSwitch)//推送开关
        val scSensorSwitch = findViewById<CustomSwitch>(R.id.scSensorSwitch)//传感器开关
        val scEquipmentAbnormalSwitch =
            findViewById<CustomSwitch>(R.id.scEquipmentAbnormalSwitch)//设备异常推送开关


        //MainSwitch为推送开关的状态
        val mainSwitch = if (scPushSwitch.isChecked) 1 else 0
        //EventList为事件列表,默认设为需要
        val eventList = ArrayList<String>().apply {
            add("opr_")
            add("combination")
            if (scEquipmentAbnormalSwitch.isChecked) add("sys_")
        }


        //ChlEventList为事件通道列表,枚举具体通道需要,传入已存储的设置的所有事件通道列表
        val chlEventList = ChlEventList().apply {
            //Message为消息内容，默认设为需要
            this.default?.message?.content = mutableListOf(20, 21, 22)
            // The stored default and custom objects are assigned, not copied, so in-place edits to
            // this bean's lists also change pushEventBean until the next fetch replaces it.
            pushEventBean?.chlEventList?.default?.message?.events?.let {
                this.default = pushEventBean?.chlEventList?.default
            }
            pushEventBean?.chlEventList?.custom?.let {
                this.custom = it
            }
        }


        //SourceList为报警源列表
        val sourceList = SourceList().apply {
            if (scSensorSwitch.isChecked) {
                default?.events = mutableListOf("all")
                default?.source = mutableListOf("all")
            }
        }
        //ChlSourceList为报警源通道列表
        val chlSourceList = ChlSourceList().apply {
            if (scSensorSwitch.isChecked) {
                val default = DefaultX().apply {
                    message?.events = mutableListOf("all")
                    message?.source = mutableListOf("all")
                    message?.content = mutableListOf(20, 21, 22)
                }
                this@apply.default = mutableListOf(default)
            }
        }

        // Arguments are positional and must follow the constructor order: address, main switch,
        // event list, channel events, sources, channel sources.
        val bean = Push2EventBean(serverAddress,
            mainSwitch, eventList, chlEventList,
            sourceList, chlSourceList
        )
        // Applies the equipment-switch rule and then drops custom entries with no channels, so
        // every caller starts from a normalized bean.
        normalizeEventsForSwitches(bean)
        removeCustomWithoutChannels(bean)
        return bean
    }

    /**
     * Normalizes again because callers may have added or removed events after building the bean;
     * the step is idempotent, since "sys_" is only added when missing.
     */
    private fun editEventType(push2EventBean: Push2EventBean, eventType: Int) {

        normalizeEventsForSwitches(push2EventBean)

        showLoadingDialog()

        // Any value other than typeSmd is stored as typeMotion, so saveEventType() with its
        // default 0 records typeMotion.
        val saveType = if (eventType == typeSmd) typeSmd else typeMotion
        PushPrefs.putInt(lastMotionTypeKey, saveType)

        // The outcome arrives in the callback as modifyDevPush2Cfg, which dismisses the loading
        // dialog shown above.
        requester.editConfig(serverAddress, JsonUtils.toJson(push2EventBean))
        AppLog.d(className,"editDevicePush2Config: push2EventBean:"+JsonUtils.toJson(push2EventBean))

    }


    /**
     * Edits the default event list in place and returns the same bean; a null list leaves it
     * unchanged.
     */
    private fun removeTypeFromDefault(push2EventBean: Push2EventBean, type: Int): Push2EventBean {
        push2EventBean.chlEventList?.default?.message?.events?.let { list ->
            removeTypeEventNames(type, list)
        }
        return push2EventBean
    }

    /**
     * After stripping the type's events, entries with no channels are dropped; entries left
     * without events are kept.
     */
    private fun removeTypeFromCustoms(push2EventBean: Push2EventBean, type: Int) {
        push2EventBean.chlEventList?.custom?.let { list ->
            removeTypeEventsFromCustoms(type, list)
        }
        removeCustomWithoutChannels(push2EventBean)
    }

    /**
     * A channel that appears in any custom entry is decided only by custom entries; the default
     * list counts only when no custom entry lists it. Motion needs both "motion" and "smd", while
     * smd needs only "smd", so a motion-enabled channel is also smd-enabled. Example: custom
     * {channels [2], events ["smd"]} makes channel 2 false for typeMotion even if default has both
     * events; channel 3, unlisted, follows the default.
     */
    private fun isChannelEnabledForType(
        push2EventBean: Push2EventBean,
        channelId: Int,
        type: Int,
    ): Boolean {
        // Any type code outside the three known ones reports the channel as disabled.
        if (type != typeAi && type != typeMotion && type != typeSmd) return false

        val customList = push2EventBean.chlEventList?.custom
        var hasCustom = false
        var isEnabledByCustom = false

        if (customList != null) {
            for (customEntry in customList) {
                if (customEntry.channels?.contains(channelId) == true) {
                    hasCustom = true
                    val eventList = customEntry.message?.events

                    val hasEnableEvent = when (type) {
                        typeAi -> eventList?.contains("ai_") == true
                        typeMotion -> eventList != null && eventList.contains("motion") && eventList.contains("smd")
                        else -> eventList?.contains("smd") == true
                    }

                    // Stops at the first custom entry that enables the type; a later entry cannot
                    // disable it.
                    if (hasEnableEvent) {
                        isEnabledByCustom = true
                        break
                    }
                }
            }
        }

        val defaultEventList = push2EventBean.chlEventList?.default?.message?.events
        if (!hasCustom) {
            val hasDefaultEnableEvent = when (type) {
                typeAi -> defaultEventList?.contains("ai_") == true
                typeMotion -> defaultEventList != null && defaultEventList.contains("motion") && defaultEventList.contains("smd")
                else -> defaultEventList?.contains("smd") == true
            }
            if (hasDefaultEnableEvent) {
                return true
            }
        }

        return isEnabledByCustom
    }

    /**
     * Returns one item per channel, in the order of channels, with selection taken from
     * isChannelEnabledForType; an unknown type gives an empty list.
     */
    private fun buildChannelSelectionItems(
        push2EventBean: Push2EventBean,
        type: Int,
    ): List<ChannelSelectDialog.Item> {
        if (type != typeAi && type != typeSmd && type != typeMotion) return ArrayList()

        val items = ArrayList<ChannelSelectDialog.Item>()
        for (channelDisplay in channels) {
            val item = ChannelSelectDialog.Item()
            item.setSelected(
                isChannelEnabledForType(
                    push2EventBean,
                    channelDisplay.m_iChannel,
                    type,
                ),
            )
            item.setName(channelDisplay.m_strChannelName)
            items.add(item)
        }
        return items
    }

    /**
     * Both motion modes share the sensor title; the dialog is not shown before the first fetch,
     * since there is no bean to read selections from.
     */
    private fun showChannelSelectDialog(type: Int) {
        val p2 = pushEventBean ?: return
        val items = buildChannelSelectionItems(p2, type)

        ChannelSelectDialog(this)
            .title(
                when {
                    type == typeAi -> getResources().getString(R.string.PushConfigure_Message_INTELLIGENT)
                    type == typeMotion || type == typeSmd -> getResources().getString(
                        R.string.Information_Sensor
                    )
                    else -> ""
                }
            )
            .multiSelect(true)
            .selectAllEnabled(true)
            .items(items)
            .callback(object : ChannelSelectDialog.Callback {
                // The network is checked again at confirm time because it may have dropped while
                // the dialog was open; when it is down, nothing is sent.
                override fun onConfirm(selected: MutableList<ChannelSelectDialog.Item>) {
                    if (!NetworkUtil.isNetworkAvailable()) {
                        ToastUtils.showResId(R.string.ErrorCode_Net_Fail)
                        return
                    }
                    // channels2 is the same list the items were built from, which keeps item index
                    // and channel index aligned.
                    onChannelSelectConfirmed(selected, type, channels2)
                }

                // Cancelling or dismissing sends nothing and leaves the stored bean as it was.
                override fun onCancel(original: MutableList<ChannelSelectDialog.Item>) {

                }

                override fun onDismiss(current: MutableList<ChannelSelectDialog.Item>) {

                }
            })
            .show()

    }

    /**
     * With the equipment switch on, entries whose only events are "sys_" (or that have no event
     * list) are dropped first, then "sys_" is added to every remaining custom list and to the
     * default list. With it off, "sys_" is removed everywhere. Example with the switch on: custom
     * ["sys_"] is removed, and ["ai_"] becomes ["ai_", "sys_"].
     */
    private fun normalizeEventsForSwitches(push2EventBean: Push2EventBean) {
        val scEquipmentAbnormalSwitch =
            findViewById<CustomSwitch>(R.id.scEquipmentAbnormalSwitch)

        if (scEquipmentAbnormalSwitch.isChecked) {
            // This runs before "sys_" is added; otherwise every custom entry would contain "sys_"
            // and none would be seen as empty.
            removeCustomWithoutEvents(push2EventBean)
            push2EventBean.chlEventList?.custom?.let { list ->
                for (customItem in list) {
                    val events = customItem.message?.events ?: continue
                    if (!events.contains("sys_")) events.add("sys_")
                }
            }
            push2EventBean.chlEventList?.default?.message?.events?.let { events ->
                if (!events.contains("sys_")) events.add("sys_")
            }
        } else {
            push2EventBean.chlEventList?.custom?.forEach { customItem ->
                if (customItem.message?.events?.contains("sys_") == true) {
                    // Assigns a new filtered list rather than removing in place; a null result
                    // becomes an empty list.
                    customItem.message?.events =
                        customItem.message?.events?.filter { it != "sys_" }?.toMutableList()
                        ?: mutableListOf()
                }
            }
            val defaultMessage = push2EventBean.chlEventList?.default?.message
            val defaultEvents = defaultMessage?.events
            if (defaultMessage != null && defaultEvents != null && defaultEvents.contains("sys_")) {
                defaultMessage.events = defaultEvents.filter { it != "sys_" }.toMutableList()
            }
        }
    }

    /**
     * All edits rebuild a bean from the current UI and send it; offline clicks on switches invert
     * isChecked again so the switch keeps showing the last sent state.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.scPushSwitch -> {
                val scPushSwitch = findViewById<CustomSwitch>(R.id.scPushSwitch)
                if (!NetworkUtil.isNetworkAvailable()) {
                    ToastUtils.showResId(R.string.ErrorCode_Net_Fail)
                    scPushSwitch.isChecked = !scPushSwitch.isChecked
                    return
                }
                // Called without a type, so no motion-mode conversion is applied to the events.
                saveEventType()
                if (device?.isAccountShare == true) {
                    return
                }
                val llPush = findViewById<LinearLayout>(R.id.llPush)
                // The panel's visibility follows the switch, except for shared devices, which
                // returned above.
                llPush.visibility = if (scPushSwitch.isChecked) View.VISIBLE else View.GONE
            }

            // Choosing "no limit" sends typeMotion, and applyTypeEventsToAll then adds "motion"
            // wherever "smd" is already enabled.
            R.id.rbNoLimited -> {
                if (!NetworkUtil.isNetworkAvailable()) {
                    ToastUtils.showResId(R.string.ErrorCode_Net_Fail)
                    return
                }
                saveEventType(typeMotion)
            }

            // Choosing smd sends typeSmd, which removes "motion" from every list that has both
            // "smd" and "motion".
            R.id.rbSmd -> {
                if (!NetworkUtil.isNetworkAvailable()) return
                saveEventType(typeSmd)
            }

            R.id.scEquipmentAbnormalSwitch -> {
                val scEquipmentAbnormalSwitch = findViewById<CustomSwitch>(R.id.scEquipmentAbnormalSwitch)
                if (!NetworkUtil.isNetworkAvailable()) {
                    ToastUtils.showResId(R.string.ErrorCode_Net_Fail)
                    scEquipmentAbnormalSwitch.isChecked = !scEquipmentAbnormalSwitch.isChecked
                    return
                }
                saveEventType()
            }

            R.id.tv_ia_chl_name, R.id.ia_img -> {
                if (!NetworkUtil.isNetworkAvailable()) {
                    ToastUtils.showResId(R.string.ErrorCode_Net_Fail)
                    return
                }
                showChannelSelectDialog(typeAi)
            }

            R.id.tv_motion_chl_name, R.id.motion_img -> {
                if (!NetworkUtil.isNetworkAvailable()) {
                    ToastUtils.showResId(R.string.ErrorCode_Net_Fail)
                    return
                }

                // The dialog type follows the radio button that is checked; if neither is checked,
                // no dialog opens.
                if (findViewById<RadioButton>(R.id.rbNoLimited).isChecked) {
                    showChannelSelectDialog(typeMotion)
                } else if (findViewById<RadioButton>(R.id.rbSmd).isChecked) {
                    showChannelSelectDialog(typeSmd)
                }
            }

            R.id.scSensorSwitch -> {
                if (!NetworkUtil.isNetworkAvailable()) {
                    ToastUtils.showResId(R.string.ErrorCode_Net_Fail)
                    return
                }
                saveEventType()
            }
            else -> {}
        }
    }

    /**
     * Order matters: injection fills serverAddress for initData, the layout must exist before
     * views are looked up, and the callback is set before the first request.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ARouter.getInstance().inject(this)
        setContentView(R.layout.activity_push_2_config_detail)
        initData()
        initListener()
        initView()
        requestPushConfig()
    }

    /**
     * The loading dialog is dismissed by the callback on both success and error.
     */
    fun requestPushConfig() {
        showLoadingDialog()
        requester.requestConfig(serverAddress)
    }

    /**
     * Clearing the callback keeps a late response from touching the views of a destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        requester.setCallback(null)
    }

    /**
     * Shows the open-all string when every item is selected; otherwise it joins the names of the
     * selected items with commas and trims the trailing comma. Example: A selected, B not, C
     * selected gives "A,C"; with none selected the text becomes empty.
     */
    private fun setChannelSummaryText(
        isAllSelected: Boolean,
        channels: List<ChannelSelectDialog.Item>,
        tvView: AppCompatTextView,
    ) {
        if (isAllSelected) {
            tvView.setText(getResources().getString(R.string.UIPushConfigureView_Open_All))
        } else {
            val stringBuffer = StringBuffer()
            for (item in channels) {
                if (item.isSelected()) {
                    stringBuffer.append(item.getName())
                    stringBuffer.append(",")
                }
            }
            var text = stringBuffer.toString()
            if (text.endsWith(",")) {
                text = text.substring(0, text.length - 1)
            }
            tvView.setText(text)
        }
    }

    /**
     * Sets both buttons explicitly so exactly one of the pair is checked.
     */
    private fun setMotionRadio(isNoLimited: Boolean) {
        findViewById<RadioButton>(R.id.rbNoLimited).isChecked = isNoLimited
        findViewById<RadioButton>(R.id.rbSmd).isChecked = !isNoLimited
    }

    /**
     * On only when "sys_" is in both the top-level event list and the default channel event list;
     * custom entries are not consulted.
     */
    private fun updateEquipmentSwitch() {
        val scEquipmentAbnormalSwitch =
            findViewById<CustomSwitch>(R.id.scEquipmentAbnormalSwitch)//设备异常推送开关
        val eventList = pushEventBean?.eventList
        val hasSystemEventInList = eventList?.contains("sys_") == true
        val hasSystemEventInChannels = if (hasSystemEventInList) {
            val chlEventList = pushEventBean?.chlEventList
            chlEventList?.default?.message?.events?.contains("sys_") == true
        } else {
            false
        }
        scEquipmentAbnormalSwitch.isChecked = hasSystemEventInList && hasSystemEventInChannels
    }

    /**
     * Turning off also hides llPush, but turning on leaves its visibility as initView or onClick
     * set it.
     */
    private fun updatePushSwitch() {
        val scPushSwitch = findViewById<CustomSwitch>(R.id.scPushSwitch)//推送开关
        val llPush = findViewById<LinearLayout>(R.id.llPush)
        if (pushEventBean?.mainSwitch == 1) {
            scPushSwitch.isChecked = true
        } else {
            scPushSwitch.isChecked = false
            llPush.visibility = View.GONE
        }
    }

    /**
     * On when "all" is in the default source events, or else in the events of the first
     * chlSourceList default entry; later entries are ignored.
     */
    private fun updateSensorSwitch() {
        val scSensorSwitch = findViewById<CustomSwitch>(R.id.scSensorSwitch)
        val allInSourceList = pushEventBean?.sourceList?.default?.events?.contains("all") == true
        val allInChlSourceList = if (!allInSourceList) {
            val defaultChlSource = pushEventBean?.chlSourceList?.default
            if (defaultChlSource != null && defaultChlSource.size > 0) {
                val firstDefault = defaultChlSource[0]
                firstDefault?.message?.events?.contains("all") == true
            } else {
                false
            }
        } else {
            false
        }
        scSensorSwitch.isChecked = allInSourceList || allInChlSourceList
    }

    /**
     * With no channels, the text shows close-all and the radio follows the saved mode, defaulting
     * to typeMotion, which checks rbNoLimited.
     */
    private fun updateMotionText() {
        val pushEventBeanValue = pushEventBean ?: return
        val tvChlName = findViewById<AppCompatTextView>(R.id.tv_motion_chl_name)

        if (channels.isEmpty()) {
            tvChlName.text = resources.getString(R.string.UIPushConfigureView_Close_All)
            val lastMotionType = PushPrefs.getInt(lastMotionTypeKey, typeMotion)
            setMotionRadio(lastMotionType != typeSmd)
            return
        }

        // smdSelectedCount counts enabled items in motionChannels, and motionSelectedCount counts
        // them in smdChannels. Because motion also requires "smd", the first count is never larger
        // than the second.
        val smdChannels = buildChannelSelectionItems(pushEventBeanValue, typeSmd)
        val motionChannels = buildChannelSelectionItems(pushEventBeanValue, typeMotion)
        val smdSelectedCount = motionChannels.count { it.isSelected() }
        val motionSelectedCount = smdChannels.count { it.isSelected() }

        // When no channel has either mode, the radio again comes from the saved preference.
        if (motionSelectedCount == 0 && smdSelectedCount == 0) {
            tvChlName.text = resources.getString(R.string.UIPushConfigureView_Close_All)
            val lastMotionType = PushPrefs.getInt(lastMotionTypeKey, typeMotion)
            setMotionRadio(lastMotionType != typeSmd)
            return
        }

        // Example: channel 1 has ["smd", "motion"] and channel 2 has ["smd"]; the motion items are
        // [true, false], so smdSelectedCount is 1, the text shows channel 1's name and rbNoLimited
        // is checked.
        if (smdSelectedCount > 0) {
            setChannelSummaryText(
                smdSelectedCount == motionChannels.size,
                motionChannels,
                tvChlName,
            )
            setMotionRadio(true)
        } else {
            setChannelSummaryText(
                motionSelectedCount == smdChannels.size,
                smdChannels,
                tvChlName,
            )
            setMotionRadio(false)
        }
    }

    /**
     * The text shows open-all when every channel has "ai_" enabled, the enabled channel names when
     * only some do, and close-all when none do or there are no channels.
     */
    private fun updateAiText() {
        val pushEventBeanValue = pushEventBean ?: return
        val tvChlName = findViewById<AppCompatTextView>(R.id.tv_ia_chl_name)
        val close = getResources().getString(R.string.UIPushConfigureView_Close_All)
        if (channels.isEmpty()) {
            tvChlName.text = close
            return
        }
        val aiChannels = buildChannelSelectionItems(pushEventBeanValue, typeAi)
        val selectedCount = aiChannels.count { it.isSelected() }

        if (selectedCount == aiChannels.size) {
            setChannelSummaryText(true, aiChannels, tvChlName)
        } else if (selectedCount > 0) {
            setChannelSummaryText(false, aiChannels, tvChlName)
        } else {
            tvChlName.text = close
        }
    }

    /**
     * Builds a fresh bean from the UI, applies one of four cases, and sends it. The mode passed to
     * editEventType follows the radio buttons rather than the dialog type, so an AI edit also
     * stores the current motion mode.
     */
    private fun onChannelSelectConfirmed(
        selected: MutableList<ChannelSelectDialog.Item>?,
        type: Int,
        channels: List<ChannelItem>,
    ) {
        // A null or empty selection sends nothing.
        if (selected.isNullOrEmpty()) return

        val allSelected = selected.all { it.isSelected() }
        val anySelected = selected.any { it.isSelected() }
        val push2EventBean = buildEventBeanFromUi()

        // 特例 1: 全都未选中 -> 删除该类型事件
        if (!anySelected) {
            removeTypeFromDefault(push2EventBean, type)
            removeTypeFromCustoms(push2EventBean, type)
            editEventType(push2EventBean, if (findViewById<RadioButton>(R.id.rbSmd).isChecked) typeSmd else typeMotion)
            return
        }

        // 特例 2: 全都选中，且自定义事件为空 -> 仅通道配置保持默认事件，不新建自定义事件
        if (allSelected && push2EventBean.chlEventList?.custom?.isEmpty() == true) {
            applyTypeToDefaultEvents(push2EventBean, type)
            removeTypeFromCustoms(push2EventBean, type)
            editEventType(push2EventBean, if (findViewById<RadioButton>(R.id.rbSmd).isChecked) typeSmd else typeMotion)
            return
        }

        // 特例 3: 全都选中，且自定义事件不为空 -> 默认配置加当前项，并给已有自定义事件补当前项
        if (allSelected && push2EventBean.chlEventList?.custom?.isNotEmpty() == true) {
            applyTypeToDefaultEvents(push2EventBean, type)
            applyTypeToCustomEvents(push2EventBean, type)
            editEventType(push2EventBean, if (findViewById<RadioButton>(R.id.rbSmd).isChecked) typeSmd else typeMotion)
            return
        }

        // 其余情况: 默认配置去掉当前项，并合并出自定义事件
        removeTypeFromDefault(push2EventBean, type)
        mergeChannelSelections(push2EventBean, type, selected, channels)
        editEventType(push2EventBean, if (findViewById<RadioButton>(R.id.rbSmd).isChecked) typeSmd else typeMotion)
    }

    /**
     * Needs one item per channel in the same order; if the sizes differ it returns with nothing
     * merged, though the caller has already removed the type from the default list. For each
     * deselected channel found in a custom entry, the type's events are stripped from every entry
     * in the list. Example with typeAi: default ["sys_"], custom [{[1,2], ["motion","smd"]}],
     * channel 1 selected. The result is [{[2], ["motion","smd"]}, {[1],
     * ["sys_","motion","smd","ai_"]}].
     */
    private fun mergeChannelSelections(
        push2EventBean: Push2EventBean,
        type: Int,
        selected: MutableList<ChannelSelectDialog.Item>,
        channels: List<ChannelItem>,
    ) {
        if (selected.size != channels.size) {
            return
        }
        val selectedChannelIds = ArrayList<Int>()
        val deselectedChannelIds = ArrayList<Int>()
        for (i in selected.indices) {
            val channelId = channels[i].m_iChannel
            if (selected[i].isSelected()) {
                selectedChannelIds.add(channelId)
            } else {
                deselectedChannelIds.add(channelId)
            }
        }

        for (channelId in deselectedChannelIds) {
            val customList = push2EventBean.chlEventList?.custom
            customList?.forEach { customItem ->
                if (customItem.channels?.contains(channelId) == true) {
                    removeTypeEventsFromCustoms(type, customList)
                }
            }
        }

        // Keyed by channel id, so a repeated id merges into one message; new entries are appended
        // in the map's iteration order, not in selection order.
        val channelEvents = ConcurrentHashMap<Int, Message>()
        for (channelId in selectedChannelIds) {
            // On the first visit, the message is seeded with the default events and content, so
            // the new entry keeps everything the channel received before.
            if (channelEvents[channelId] == null) {
                channelEvents[channelId] = Message()
                channelEvents[channelId]?.let { msg -> msg.events?.addAll(push2EventBean.chlEventList?.default?.message?.events ?: emptyList()) }
                channelEvents[channelId]?.let { msg -> msg.content?.addAll(push2EventBean.chlEventList?.default?.message?.content ?: emptyList()) }
            }
            push2EventBean.chlEventList?.custom?.let { list ->
                list.forEach { customItem ->
                    if (customItem.channels?.contains(channelId) == true) {
                        channelEvents[channelId]?.let { msg ->
                            msg.events?.addAll(customItem.message?.events ?: emptyList())
                            msg.content?.addAll(customItem.message?.content ?: emptyList())
                        }
                        // The channel is moved out of its older entries, leaving it only in the
                        // entry built here; entries emptied this way are dropped at the end.
                        customItem.channels?.remove(channelId)
                    }
                }
            }

            if (type == typeAi) {
                channelEvents[channelId]?.events?.add("ai_")
                channelEvents[channelId]?.let { msg -> msg.content?.addAll(mutableListOf(20, 21, 22)) }
            }
            if (type == typeSmd) {
                channelEvents[channelId]?.events?.add("smd")
                channelEvents[channelId]?.let { msg -> msg.content?.addAll(mutableListOf(20, 21, 22)) }
            }
            if (type == typeMotion) {
                channelEvents[channelId]?.events?.add("smd")
                channelEvents[channelId]?.events?.add("motion")
                channelEvents[channelId]?.let { msg -> msg.content?.addAll(mutableListOf(20, 21, 22)) }
            }
        }
        push2EventBean.chlEventList?.custom?.let { list ->
            channelEvents.entries.forEach { entry ->
                val customItem = Custom().apply {
                    this.channels?.add(entry.key)
                    message = entry.value
                    // Removes duplicates created by merging the default and custom lists.
                    message?.events = message?.events?.distinct()?.toMutableList() ?: mutableListOf()
                    message?.content = message?.content?.distinct()?.toMutableList() ?: mutableListOf()
                }
                list.add(customItem)
            }
        }
        removeCustomWithoutChannels(push2EventBean)
    }

    /**
     * Returns the bean unchanged when there is no default event list.
     */
    private fun applyTypeToDefaultEvents(push2EventBean: Push2EventBean, type: Int): Push2EventBean {
        val eventList = push2EventBean.chlEventList?.default?.message?.events ?: return push2EventBean
        addTypeEventNames(type, eventList)
        return push2EventBean
    }

    /**
     * Entries without an event list are skipped rather than given one.
     */
    private fun applyTypeToCustomEvents(
        push2EventBean: Push2EventBean,
        type: Int,
    ): Push2EventBean {
        val customList = push2EventBean.chlEventList?.custom ?: return push2EventBean
        for (customItem in customList) {
            val eventList = customItem.message?.events ?: continue
            addTypeEventNames(type, eventList)
        }
        return push2EventBean
    }

    /**
     * Adds only missing names, so repeated calls do not create duplicates; typeMotion ensures both
     * "smd" and "motion".
     */
    private fun addTypeEventNames(type: Int, events: MutableList<String>) {
        if (type == typeAi && !events.contains("ai_")) events.add("ai_")
        if (type == typeSmd && !events.contains("smd")) events.add("smd")
        if (type == typeMotion) {
            if (!events.contains("smd")) events.add("smd")
            if (!events.contains("motion")) events.add("motion")
        }
    }

    /**
     * Rewrites the list in place so holders of the same list see the change; any type code other
     * than the three known ones empties the list.
     */
    private fun removeTypeEventNames(type: Int, events: MutableList<String>) {
        val filteredEvents: List<String> = when (type) {
            typeAi -> events.filter { it != "ai_" }
            typeSmd -> events.filter { it != "smd" }
            typeMotion -> events.filter { it != "smd" && it != "motion" }
            else -> emptyList()
        }
        events.clear()
        events.addAll(filteredEvents)
    }

    /**
     * For ai and motion, the filtered list is assigned as a new list and a null list becomes
     * empty. Example with typeSmd: ["smd"] becomes [], while ["smd", "motion"] is kept.
     */
    private fun removeTypeEventsFromCustoms(type: Int, customs: List<Custom?>) {
        for (customEntry in customs) {
            when (type) {
                typeAi -> {
                    customEntry?.message?.events =
                        customEntry?.message?.events?.filter { it != "ai_" }?.toMutableList() ?: mutableListOf()
                }
                typeMotion -> {
                    customEntry?.message?.events =
                        customEntry?.message?.events?.filter { it != "smd" && it != "motion" }?.toMutableList()?: mutableListOf()
                }
                typeSmd -> {
                    // "smd" is only dropped where it does not belong to a motion entry
                    val eventList = customEntry?.message?.events
                    if (eventList != null && eventList.contains("smd") && !eventList.contains("motion")) {
                        customEntry?.message?.events = eventList.filter { it != "smd" }.toMutableList()
                    }
                }
            }
        }
    }

    /**
     * Switches the mode without changing which channels are enabled: typeMotion adds "motion"
     * wherever "smd" is present, and typeSmd removes "motion" where both are present. Example:
     * default ["smd"] becomes ["smd", "motion"] under typeMotion.
     */
    private fun applyTypeEventsToAll(type: Int, push2EventBean: Push2EventBean) {
        val eventList = push2EventBean.chlEventList ?: return
        eventList.default?.message?.events?.let { events ->
            if (type == typeMotion) {
                if (events.contains("smd") && !events.contains("motion")) {
                    events.add("motion")
                }
            } else if (type == typeSmd && events.contains("smd") && events.contains("motion")) {
                events.remove("motion")
            }
        }
        // The custom list must be non-null here; the !! throws otherwise.
        val customList = eventList.custom!!
        for (customEntry in customList) {
            if (type == typeMotion) {
                if (customEntry.message?.events?.contains("smd") == true && customEntry.message?.events?.contains("motion") != true) {
                    customEntry.message?.events?.add("motion")
                }
            } else if (type == typeSmd && customEntry.message?.events?.contains("smd") == true && customEntry.message?.events?.contains("motion") == true) {
                customEntry.message?.events?.remove("motion")
            }
        }
    }

    /**
     * The default type 0 skips mode conversion; callers for the radio buttons pass typeMotion or
     * typeSmd.
     */
    private fun saveEventType(type: Int = 0) {
        val push2EventBean = buildEventBeanFromUi()
        if (type == typeMotion || type == typeSmd) {
            applyTypeEventsToAll(type, push2EventBean)
        }
        editEventType(push2EventBean, type)
    }

    /**
     * Keeps only entries with at least one event other than "sys_"; entries with a null event list
     * are dropped.
     */
    private fun removeCustomWithoutEvents(push2EventBean: Push2EventBean) {
        push2EventBean.chlEventList?.let { chlEventList ->
            chlEventList.custom = chlEventList.custom?.filter { customItem ->
                customItem.message?.events?.any { it != "sys_" } == true
            }?.toMutableList()
        }
    }

    /**
     * Keeps only entries with at least one channel; a null channel list counts as zero.
     */
    private fun removeCustomWithoutChannels(push2EventBean: Push2EventBean) {
        push2EventBean.chlEventList?.let { chlEventList ->
            chlEventList.custom = chlEventList.custom?.filter { customItem ->
                (customItem.channels?.size ?: 0) > 0
            }?.toMutableList()
        }
    }

}
