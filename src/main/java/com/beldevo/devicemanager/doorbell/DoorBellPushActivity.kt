/*
 * Screen for viewing and editing the push-notification settings of one device, found by the routed
 * serverAddress. onCreate injects that address, resolves the device, wires the click listeners and
 * the request callback, lays out the switches by product type and capability, then asks the server
 * for the stored configuration. The callback copies the returned flags onto the switches. Any
 * switch click rebuilds the whole configuration from every switch and sends it back. A Gson
 * exclusion strategy chosen from the device's product type decides which fields reach the server,
 * so doorbell and other devices each send only their own flags.
 */
package com.beldevo.devicemanager.doorbell

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.google.gson.GsonBuilder
import com.beldevo.network.BaseActivity
import com.beldevo.protocol_sdk.ProtocolGsonUtils
import com.beldevo.push.bean.Push2ConfigBean
import com.beldevo.skin.CustomSwitch
import com.beldevo.view.CommonTitleBarView
import com.comelitgroup.tvtappandroid.R
import unnamed.DeviceInfo2
import unnamed.DeviceManager
import com.comelitgroup.tvtappandroid.R.id.clDoorbellOpenDoor
import com.comelitgroup.tvtappandroid.R.id.clDoorbellVideoTalkInvite
import com.comelitgroup.tvtappandroid.R.id.clMotion
import com.comelitgroup.tvtappandroid.R.id.clOffline
import com.comelitgroup.tvtappandroid.R.id.clPersonDetect
import com.comelitgroup.tvtappandroid.R.id.clPir
import com.comelitgroup.tvtappandroid.R.id.clVFD
import com.comelitgroup.tvtappandroid.R.id.clVideoAbnormality
import com.comelitgroup.tvtappandroid.R.id.scDoorbellOpenDoor
import com.comelitgroup.tvtappandroid.R.id.scDoorbellVideoTalkInvite
import com.comelitgroup.tvtappandroid.R.id.scMotion
import com.comelitgroup.tvtappandroid.R.id.scOffline
import com.comelitgroup.tvtappandroid.R.id.scPersonDetect
import com.comelitgroup.tvtappandroid.R.id.scPir
import com.comelitgroup.tvtappandroid.R.id.scPushSwitch
import com.comelitgroup.tvtappandroid.R.id.scVFD
import com.comelitgroup.tvtappandroid.R.id.scVideoAbnormality
import unnamed.Push2OpType
import unnamed.Push2Requester as Push2Presenter
import unnamed.Push2RequestCallback
import com.alibaba.android.arouter.launcher.ARouter
import unnamed.ToastUtils

/**
 * Opened through ARouter at this path, with the caller supplying serverAddress as an extra.
 */
@Route(path = "/device/DoorBellPushActivity")
class DoorBellPushActivity : BaseActivity(), View.OnClickListener {

    private val tag = "DoorBellPushActivity"

    @JvmField
    @Autowired(name = "serverAddress")
    var serverAddress = ""

    /**
     * Issues the get and modify requests; results reach callback only after initListener has
     * registered it.
     */
    private val presenter = Push2Presenter()
    /**
     * Null when no device matches serverAddress; initView then keeps its layout defaults, and
     * savePushConfig sends nothing.
     */
    private var device: DeviceInfo2? = null

    /**
     * Handles both request types: getDevPushCfg results overwrite the placeholder states from
     * initView, while modifyDevPushCfg results only produce a toast.
     */
    private val callback = object : Push2RequestCallback<Any> {
        override fun onReqSuccess(type: Push2OpType, code: Int, obj: Any?, thiz: Any?) {
            Log.i(tag, "Push2RequestCallback:onReqSuccess:Type:$type sucObj:$obj")
            when (type) {
                Push2OpType.getDevPushCfg -> {
                    dismissLoadingDialog()
                    // The reply object is turned back into a string and parsed as the Data part of
                    // the config. A null bean or one without devInfo makes mainSwitch null, which
                    // falls into the else branch below.
                    val bean = ProtocolGsonUtils.fromJson(obj.toString(), Push2ConfigBean.Data::class.java)
                    when (bean?.devInfo?.mainSwitch) {
                        1 -> {
                            findViewById<CustomSwitch>(scPushSwitch).isChecked = true
                        }
                        else -> {
                            // Any value other than 1, including null, counts as off: the master
                            // switch is cleared and the per-event list hidden. The 1 branch leaves
                            // llPush visibility as it was.
                            findViewById<CustomSwitch>(scPushSwitch).isChecked = false
                            findViewById<LinearLayout>(R.id.llPush).visibility = View.GONE
                        }
                    }
                    // Each flag maps to its switch by equality with 1, so 0, 2 or a missing value
                    // all show as off, and scVideoAbnormality follows sceneChange alone. Without
                    // devSwitch the switches keep what initView set.
                    bean?.devInfo?.devSwitch?.let { devSwitch ->
                        findViewById<CustomSwitch>(scDoorbellVideoTalkInvite).isChecked = devSwitch.doorbellVideoTalkInvite == 1
                        findViewById<CustomSwitch>(scVFD).isChecked = devSwitch.vFD == 1
                        findViewById<CustomSwitch>(scDoorbellOpenDoor).isChecked = devSwitch.doorbellOpenDoor == 1
                        findViewById<CustomSwitch>(scOffline).isChecked = devSwitch.offline == 1
                        findViewById<CustomSwitch>(scPersonDetect).isChecked = devSwitch.personDetect == 1
                        findViewById<CustomSwitch>(scMotion).isChecked = devSwitch.motion == 1
                        findViewById<CustomSwitch>(scPir).isChecked = devSwitch.pir == 1
                        findViewById<CustomSwitch>(scVideoAbnormality).isChecked = devSwitch.sceneChange == 1
                    }

                }
                Push2OpType.modifyDevPushCfg -> {
                    ToastUtils.showResId(R.string.Modify_Sucess)
                }
                else -> {
                }
            }
        }

        override fun onReqError(type: Push2OpType, code: Int, errorMsg: String, thiz: Any?) {
            Log.i(tag, "Push2RequestCallback:onReqError:Type:$type")
            // Only the read shows a loading dialog, so only its error path closes one; both types
            // surface the server message as a toast.
            when (type) {
                Push2OpType.getDevPushCfg -> {
                    dismissLoadingDialog()
                    ToastUtils.show(errorMsg)
                }
                Push2OpType.modifyDevPushCfg -> {
                    ToastUtils.show(errorMsg)
                }
                else -> {
                }
            }
        }
    }

    /**
     * Shows the loading dialog that the callback closes on either outcome of getDevPushCfg.
     */
    private fun requestPushConfig() {
        showLoadingDialog()
        presenter.getPushConfig(serverAddress, serverAddress)
    }

    /**
     * Builds a full configuration from the current state of every switch, not just the clicked
     * one, and sends it as JSON. mainSwitch is written for every device, while the per-event flags
     * depend on productType. Example: a type other than 10 with scVideoAbnormality on sets
     * sceneChange, clarityAbnormal and colorAbnormal to 1, and DoorbellSwitchExclusion drops the
     * doorbell-only fields.
     */
    private fun savePushConfig() {
        val bean = Push2ConfigBean()
        bean.data = Push2ConfigBean.Data()
        bean.data.sn = serverAddress
        bean.data.devInfo = Push2ConfigBean.Data.DevInfo()
        bean.data.devInfo.mainSwitch = if (findViewById<CustomSwitch>(scPushSwitch).isChecked) { 1 } else { 0 }
        bean.data.devInfo.devSwitch = Push2ConfigBean.Data.DevInfo.DevSwitch()
        // With no device, nothing is sent, even though the bean has already been built.
        device?.let {
            when (it.productType) {
                // 10: doorbell devices
                10 -> {
                    bean.data.devInfo.devSwitch.doorbellVideoTalkInvite = if (findViewById<CustomSwitch>(scDoorbellVideoTalkInvite).isChecked) {
                        1
                    } else {
                        0
                    }
                    bean.data.devInfo.devSwitch.vFD = if (findViewById<CustomSwitch>(scVFD).isChecked) {
                        1
                    } else {
                        0
                    }
                    bean.data.devInfo.devSwitch.doorbellOpenDoor = if (findViewById<CustomSwitch>(scDoorbellOpenDoor).isChecked) {
                        1
                    } else {
                        0
                    }
                    bean.data.devInfo.devSwitch.offline = if (findViewById<CustomSwitch>(scOffline).isChecked) {
                        1
                    } else {
                        0
                    }
                    bean.data.devInfo.devSwitch.personDetect = if (findViewById<CustomSwitch>(scPersonDetect).isChecked) {
                        1
                    } else {
                        0
                    }
                    bean.data.devInfo.devSwitch.motion = if (findViewById<CustomSwitch>(scMotion).isChecked) {
                        1
                    } else {
                        0
                    }
                    // Drops pir, sceneChange, clarityAbnormal and colorAbnormal from the JSON;
                    // this branch leaves them unset.
                    val gson = GsonBuilder().setExclusionStrategies(NonDoorbellSwitchExclusion()).create()
                    presenter.modifyPushConfig(serverAddress, serverAddress, gson.toJson(bean))
                }
                else -> {
                    bean.data.devInfo.devSwitch.offline = if (findViewById<CustomSwitch>(scOffline).isChecked) {
                        1
                    } else {
                        0
                    }
                    bean.data.devInfo.devSwitch.personDetect = if (findViewById<CustomSwitch>(scPersonDetect).isChecked) {
                        1
                    } else {
                        0
                    }
                    bean.data.devInfo.devSwitch.motion = if (findViewById<CustomSwitch>(scMotion).isChecked) {
                        1
                    } else {
                        0
                    }
                    bean.data.devInfo.devSwitch.pir = if (findViewById<CustomSwitch>(scPir).isChecked) {
                        1
                    } else {
                        0
                    }
                    // One switch drives three server flags, while loading reads back only
                    // sceneChange into it.
                    if (findViewById<CustomSwitch>(scVideoAbnormality).isChecked) {
                        bean.data.devInfo.devSwitch.sceneChange = 1
                        bean.data.devInfo.devSwitch.clarityAbnormal = 1
                        bean.data.devInfo.devSwitch.colorAbnormal = 1
                    }else{
                        bean.data.devInfo.devSwitch.sceneChange = 0
                        bean.data.devInfo.devSwitch.clarityAbnormal = 0
                        bean.data.devInfo.devSwitch.colorAbnormal = 0
                    }
                    // Drops doorbellVideoTalkInvite, doorbellOpenDoor and vFD from the JSON; this
                    // branch leaves them unset.
                    val gson = GsonBuilder().setExclusionStrategies(DoorbellSwitchExclusion()).create()
                    presenter.modifyPushConfig(serverAddress, serverAddress, gson.toJson(bean))

                }
            }
        }
    }

    /**
     * Must run after ARouter injection has set serverAddress.
     */
    private fun initData() {
        device = DeviceManager.findDeviceByAddress(serverAddress, false)
    }

    /**
     * Every switch routes to onClick. The callback is registered here, so it is in place before
     * requestPushConfig fires in onCreate.
     */
    private fun initListener() {
        findViewById<CommonTitleBarView>(R.id.title_bar_device_push).setOnBackClickListener{
            finish()
        }
        findViewById<CustomSwitch>(scPushSwitch).setOnClickListener(this)
        findViewById<CustomSwitch>(scDoorbellVideoTalkInvite).setOnClickListener(this)
        findViewById<CustomSwitch>(scVFD).setOnClickListener(this)
        findViewById<CustomSwitch>(scDoorbellOpenDoor).setOnClickListener(this)
        findViewById<CustomSwitch>(scOffline).setOnClickListener(this)
        findViewById<CustomSwitch>(scPersonDetect).setOnClickListener(this)
        findViewById<CustomSwitch>(scMotion).setOnClickListener(this)
        findViewById<CustomSwitch>(scPir).setOnClickListener(this)
        findViewById<CustomSwitch>(scVideoAbnormality).setOnClickListener(this)
        presenter.setCallback(callback)
    }

    /**
     * Sets placeholder states until the server reply arrives. Product type 10 shows the doorbell
     * rows and hides PIR and video abnormality; any other type does the reverse. Hidden switches
     * are unchecked, so a save before the reply reports them as 0.
     */
    private fun initView() {
        findViewById<CustomSwitch>(scPushSwitch).isChecked = true
        device?.let {
            when (it.productType) {
                // 10: doorbell devices
                10 -> {
                    findViewById<ConstraintLayout>(clDoorbellVideoTalkInvite).visibility = View.VISIBLE
                    findViewById<ConstraintLayout>(clVFD).visibility = View.VISIBLE
                    findViewById<ConstraintLayout>(clDoorbellOpenDoor).visibility = View.VISIBLE
                    findViewById<ConstraintLayout>(clOffline).visibility = View.VISIBLE
                    findViewById<ConstraintLayout>(clPir).visibility = View.GONE
                    findViewById<ConstraintLayout>(clVideoAbnormality).visibility = View.GONE
                    findViewById<CustomSwitch>(scDoorbellVideoTalkInvite).isChecked = true
                    findViewById<CustomSwitch>(scVFD).isChecked = true
                    findViewById<CustomSwitch>(scDoorbellOpenDoor).isChecked = true
                    findViewById<CustomSwitch>(scOffline).isChecked = true
                    findViewById<CustomSwitch>(scPir).isChecked = false
                    findViewById<CustomSwitch>(scVideoAbnormality).isChecked = false
                }
                else -> {
                    findViewById<ConstraintLayout>(clDoorbellVideoTalkInvite).visibility = View.GONE
                    findViewById<ConstraintLayout>(clVFD).visibility = View.GONE
                    findViewById<ConstraintLayout>(clDoorbellOpenDoor).visibility = View.GONE
                    findViewById<ConstraintLayout>(clOffline).visibility = View.VISIBLE
                    findViewById<ConstraintLayout>(clPir).visibility = View.VISIBLE
                    findViewById<ConstraintLayout>(clVideoAbnormality).visibility = View.VISIBLE
                    findViewById<CustomSwitch>(scDoorbellVideoTalkInvite).isChecked = false
                    findViewById<CustomSwitch>(scVFD).isChecked = false
                    findViewById<CustomSwitch>(scDoorbellOpenDoor).isChecked = false
                    findViewById<CustomSwitch>(scOffline).isChecked = true
                    findViewById<CustomSwitch>(scPir).isChecked = true
                    findViewById<CustomSwitch>(scVideoAbnormality).isChecked = true
                }
            }
            // Motion and person-detect rows depend on the session's capability flags, whatever the
            // product type. Without a session they keep their layout state.
            it.session?.let { net ->
                if (net.isSupportMotion) {
                    findViewById<ConstraintLayout>(clMotion).visibility = View.VISIBLE
                    findViewById<CustomSwitch>(scMotion).isChecked = true
                } else {
                    findViewById<ConstraintLayout>(clMotion).visibility = View.GONE
                    findViewById<CustomSwitch>(scMotion).isChecked = false
                }
                if (net.isSupportPersonDetect) {
                    findViewById<ConstraintLayout>(clPersonDetect).visibility = View.VISIBLE
                    findViewById<CustomSwitch>(scPersonDetect).isChecked = true
                } else {
                    findViewById<ConstraintLayout>(clPersonDetect).visibility = View.GONE
                    findViewById<CustomSwitch>(scPersonDetect).isChecked = false
                }
            }
        }
        // Title is set from null when no device matched.
        findViewById<CommonTitleBarView>(R.id.title_bar_device_push).setTitle(device?.serverName)
    }

    /**
     * Every click persists the full configuration at once; there is no separate save step.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            scPushSwitch -> {
                // After the save is sent, the per-event rows are shown or hidden to match the
                // master switch.
                savePushConfig()
                if (findViewById<CustomSwitch>(scPushSwitch).isChecked) {
                    findViewById<LinearLayout>(R.id.llPush).visibility = View.VISIBLE
                } else {
                    findViewById<LinearLayout>(R.id.llPush).visibility = View.GONE
                }
            }
            scDoorbellVideoTalkInvite,
            scVFD,
            scDoorbellOpenDoor,
            scOffline,
            scPersonDetect,
            scMotion,
            scPir,
            scVideoAbnormality,
             -> {
                savePushConfig()
            }
        }

    }

    /**
     * Order matters: injection supplies serverAddress to initData, the device must exist before
     * initView, and the callback must be registered before the request whose reply then overwrites
     * the defaults from initView.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ARouter.getInstance().inject(this)
        setContentView(R.layout.activity_door_bell_push)
        initData()
        initListener()
        initView()
        requestPushConfig()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the callback registered in initListener, since that callback touches this
        // activity's views.
        presenter.setCallback(null)
    }
}
