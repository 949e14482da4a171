/*
 * Screen that turns a device's diagnosis mode on or off, sets how many days it lasts and shows the
 * account the device returns for it. The device is looked up by the injected id, and on resume
 * this activity becomes its session's notify callback and asks for the current state. Replies
 * arrive in onXmlResponse, are parsed with dom4j and are applied to the views on the UI thread.
 * The fields validDays, endTime, userName and password are written by replies, the picker and the
 * switch handler, and are read when the labels are drawn. Injection must run before initData, and
 * the callback must be registered before the query is sent.
 */
package com.beldevo.device.ui.information

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.beldevo.network.BaseActivity
import com.beldevo.skin.CustomSwitch
import com.beldevo.view.CommonTitleBarView

import java.io.StringReader

import org.dom4j.io.SAXReader
import org.xml.sax.InputSource

import unnamed.Base64Util
import unnamed.DateOption
import unnamed.DateUtils as DateUtil
import unnamed.DeviceInfo2
import unnamed.DeviceManager
import com.comelitgroup.tvtappandroid.R.id as IdRes
import com.comelitgroup.tvtappandroid.R.layout as LayoutRes
import unnamed.NotifyCallback
import unnamed.OptionPickerBuilder
import unnamed.ServerBase
import com.alibaba.android.arouter.launcher.ARouter
import com.comelitgroup.tvtappandroid.R.string as StringRes
import unnamed.ThreadUtils
import unnamed.ToastUtils as ToastUtil
import unnamed.ToastUtils

/**
 * Registered with ARouter under this path; callers pass the device id as the strCurDevDataId
 * extra, which inject copies into devDataId.
 */
@Route(path = "/device/DeviceDiagnosisModeActivity")
class DeviceDiagnosisModeActivity : BaseActivity(), View.OnClickListener, NotifyCallback {

    /**
     * Device found by devDataId in initData; it is null when no device matches, and every method
     * that uses it returns early in that case.
     */
    private var device: DeviceInfo2? = null

    /**
     * Diagnosis duration in days, starting at 7 from initData; it is multiplied by 24 before being
     * sent, because setDebugMode takes hours.
     */
    private var validDays = 0
    /**
     * End of diagnosis mode in seconds, read from the reply's endTime attribute; showEndTime
     * multiplies it by 1000 before formatting.
     */
    private var endTime: Long = 0

    /**
     * Filled by ARouter.inject in onCreate, and it must be set before initData looks the device
     * up.
     */
    @JvmField
    @Autowired(name = "strCurDevDataId")
    var devDataId: String = ""

    /**
     * Picker choices, filled once in initData; their order matches the picker rows, so a clicked
     * position maps straight back to a day count.
     */
    private val dateOptions = mutableListOf<DateOption>()
    /**
     * Account name taken from the device's reply and shown in the access row.
     */
    private var userName = ""
    /**
     * Password kept as received; it is Base64-decoded only when the eye icon is selected.
     */
    private var password = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes.activity_device_diagnosis_mode)

        // Runs after setContentView but before initData, since loadDevice reads devDataId.
        ARouter.getInstance().inject(this)

        initData()
        initView()
    }

    fun initData() {
        // false is passed through to DeviceManager.findDeviceById as its bClone argument.
        device = loadDevice(false)

        dateOptions.add(DateOption("1", 1))
        dateOptions.add(DateOption("3", 3))
        dateOptions.add(DateOption("5", 5))
        dateOptions.add(DateOption("7", 7))
        dateOptions.add(DateOption("15", 15))

        // Index 3 holds the 7-day option, so the default is 7 days, which is sent as 168 hours.
        validDays = dateOptions[3].days
    }

    fun initView() {
        // The date and access rows stay hidden until the switch or a reply shows diagnosis mode is
        // on.
        findViewById<ConstraintLayout>(IdRes.cl_valide_date).visibility = View.GONE
        findViewById<ConstraintLayout>(IdRes.cl_access).visibility = View.GONE
    }

    override fun onResume() {
        super.onResume()
        //设置回调
        initListener()

        // Runs after initListener so that the query's reply reaches this activity's onXmlResponse.
        refreshDebugState()
    }

    fun loadDevice(bClone: Boolean) : DeviceInfo2? {
        return DeviceManager.findDeviceById(devDataId, bClone)
    }

    override fun onPause() {
        super.onPause()
        // Session notifications stop while the screen is in the background; onResume turns them
        // back on through initListener.
        device?.getSession()?.notifyEnabled = false
    }

    fun initListener() {

        // Notifications are switched off while the callback is replaced and turned on only once
        // this activity is registered.
        device?.getSession()?.notifyEnabled = false
        device?.getSession()?.setNotifyCallback(this)
        device?.getSession()?.notifyEnabled = true

        findViewById<CommonTitleBarView>(IdRes.title_bar_diagnosis_mode).setOnBackClickListener {
            finish()
        }

        // All three views share onClick, which dispatches by view id.
        findViewById<ConstraintLayout>(IdRes.cl_valide_date).setOnClickListener(this)
        findViewById<ImageView>(IdRes.iv_access_pwd_see).setOnClickListener(this)
        findViewById<CustomSwitch>(IdRes.sw_diagnosis_mode).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            IdRes.cl_valide_date -> {
                showValidDatePicker()
            }
            IdRes.iv_access_pwd_see -> {
                togglePasswordVisibility()
            }
            IdRes.sw_diagnosis_mode -> {
                applyDiagnosisMode()
            }
        }
    }

    fun showValidDatePicker() {
        val title = getString(StringRes.Vas_Buy_Valid_Date)
        // Opens a picker over dateOptions with the current duration preselected; choosing a row
        // sends that duration together with the switch's current checked state.
        OptionPickerBuilder(this)
            .setItems(dateOptions)
            .setTitle(title)
            .setSelectedIndex(findSelectedIndex())
            .setOnItemClickListener { _, position ->
                val device = device ?: return@setOnItemClickListener

                // For an inactive device a toast is shown and nothing is sent, so validDays and
                // the label keep their values.
                if (!device.isActive()) {
                    ToastUtil.showToast(StringRes.MediaPlayer_OffLine)
                    return@setOnItemClickListener
                }

                val session = device.getSession() ?: return@setOnItemClickListener

                // Days come from the tapped position; for example, position 4 gives 15 days, which
                // is sent as 360 hours.
                validDays = dateOptions[position].days
                session.setDebugMode(
                    findViewById<CustomSwitch>(IdRes.sw_diagnosis_mode).isChecked,
                    validDays * 24 //小时
                )
                // The label is updated at once, without waiting for the device's reply.
                findViewById<TextView>(IdRes.tv_valide_date).text =
                    validDays.toString() + resources.getString(StringRes.Configure_NVMS_Record_Day)
            }
            .show()
    }

    fun findSelectedIndex(): Int {
        // Maps validDays back to a picker row; a value not in the list, such as 2 days computed
        // from a query reply, falls back to index 3 (7 days).
        return dateOptions.indexOfFirst { it.days == validDays }.takeIf { it >= 0 } ?: 3
    }

    /**
     * Flips the eye icon's selected state and rewrites the account text: when selected it shows
     * the password Base64-decoded as UTF-8, and otherwise it masks the password with asterisks.
     */
    fun togglePasswordVisibility() {
        this.findViewById<ImageView>(IdRes.iv_access_pwd_see).isSelected =
            !this.findViewById<ImageView>(IdRes.iv_access_pwd_see).isSelected
        if (this.findViewById<ImageView>(IdRes.iv_access_pwd_see).isSelected) {
            this.findViewById<TextView>(IdRes.tv_access_user_info).text =
                this@DeviceDiagnosisModeActivity.resources.getString(StringRes.Configure_Account_Password_Username) +
                        " (" + this@DeviceDiagnosisModeActivity.userName + ")" +
                        " | " + this@DeviceDiagnosisModeActivity.resources.getString(StringRes.GesturePassword_Forget_Account_Password) +
                        " (" + Base64Util.decode(this@DeviceDiagnosisModeActivity.password)
                    .toString(Charsets.UTF_8) + ")"
        } else {
            this.findViewById<TextView>(IdRes.tv_access_user_info).text =
                this@DeviceDiagnosisModeActivity.resources.getString(StringRes.Configure_Account_Password_Username) +
                        " (" + this@DeviceDiagnosisModeActivity.userName + ")" +
                        " | " + this@DeviceDiagnosisModeActivity.resources.getString(StringRes.GesturePassword_Forget_Account_Password) +
                        " (******)"
        }
    }

    /**
     * Handles a switch click by sending the switch's current checked state with a fixed 7-day
     * duration, whatever was picked before, and then shows or hides the rows to match.
     */
    fun applyDiagnosisMode() {
        val device = device ?: return
        if (!device.isActive()) {
            ToastUtil.showToast(StringRes.MediaPlayer_OffLine)
            return
        }
        val session = device.getSession() ?: return
        // Resetting validDays to index 3 means every switch toggle sends 168 hours.
        validDays = dateOptions[3].days
        session.setDebugMode(
            findViewById<CustomSwitch>(IdRes.sw_diagnosis_mode).isChecked,
            validDays * 24//小时
        )
        findViewById<TextView>(IdRes.tv_valide_date).text =
            "${validDays}${getString(StringRes.Configure_NVMS_Record_Day)}"
        // The rows follow the switch straight away; a failed reply later flips the switch back and
        // sets the rows again.
        if (findViewById<CustomSwitch>(IdRes.sw_diagnosis_mode).isChecked) {
            findViewById<ConstraintLayout>(IdRes.cl_valide_date).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(IdRes.cl_access).visibility = View.VISIBLE
        } else {
            findViewById<ConstraintLayout>(IdRes.cl_valide_date).visibility = View.GONE
            findViewById<ConstraintLayout>(IdRes.cl_access).visibility = View.GONE
        }
    }

    fun refreshDebugState() {
        // Without a session nothing is queried; the device's answer is handled by onXmlResponse.
        val session = device?.getSession() ?: return
        session.queryDebugMode()
    }

    override fun onSetResult(p0: Boolean, p1: Int) {

    }

    /**
     * Replies from the session arrive here. The parser is built on the calling thread, but every
     * view change runs inside ThreadUtils.runOnUiThread. Only the two codes below are handled, and
     * any other code is ignored.
     */
    override fun onXmlResponse(headCode: Int, xml: String?) {
        val reader = SAXReader()
        reader.encoding = "UTF-8"
        // External entities are never fetched
        reader.setEntityResolver { _, _ -> InputSource(StringReader("")) }
        when (headCode) {
            //启动debugMode
            12291 -> {
                ThreadUtils.runOnUiThread {
                    try {
                        // A parse failure, a missing element or a non-numeric attribute jumps to
                        // the catch below and leaves the views as they were.
                        val document = reader.read(StringReader(xml))
                        val root = document.getRootElement()
                        val status = root.element("status").getStringValue()
                        // The success toast appears before the content is checked, so it shows
                        // even when the reply carries no account.
                        if (status == "success") {
                            ToastUtil.showToast(resources.getString(StringRes.Share_Exit_Success))
                            // The account and endTime are used only when all of these nodes exist;
                            // otherwise the state is queried again so the screen matches the
                            // device.
                            if (root.element("content") != null
                                && root.element("content").element("DevUserInfo") != null
                                && root.element("content").element("DevUserInfo")
                                    .element("userName") != null
                                && root.element("content").element("DevUserInfo")
                                    .element("userPsd") != null
                                && root.element("content").element("debugModeSwitch") != null
                                && root.element("content").element("debugModeSwitch")
                                    .attribute("endTime") != null
                            ) {
                                val devUerInfo =
                                root.element("content").element("DevUserInfo");
                                if (devUerInfo.element("userName") != null)
                                    userName = devUerInfo.element("userName").getStringValue()
                                if (devUerInfo.element("userPsd") != null)
                                    password = devUerInfo.element("userPsd").getStringValue()

                                // endTime must be a whole number of seconds; if it is not, toLong
                                // throws and the catch ends the update.
                                endTime =
                                root.element("content").element("debugModeSwitch").attribute("endTime").getStringValue()
                                    .toLong()

                                // Masked text is shown here, but the eye icon's selected state is
                                // left unchanged.
                                findViewById<TextView>(IdRes.tv_access_user_info).text =
                                    resources.getString(StringRes.Configure_Account_Password_Username) +
                                            " (" + userName + ")" +
                                            " | " + resources.getString(StringRes.GesturePassword_Forget_Account_Password) +
                                            " (******)"

                                // validDays still holds the last value sent, so the label shows
                                // the requested days rather than a value taken from this reply.
                                showEndTime(endTime)

                            } else {
                                refreshDebugState()
                            }
                        } else {
                            // A missing errorCode element skips the toast, and the switch is
                            // still reverted.
                            val nErrorCode = root.element("errorCode")?.getStringValue()
                            if (nErrorCode != null) {
                                // toInt throws on a non-numeric code, which sends control to the
                                // catch and skips the switch revert below.
                                showResultToast(false, nErrorCode.toInt())
                            }
                            // Flipping the switch back undoes the user's toggle, and the rows then
                            // follow its new state.
                            findViewById<CustomSwitch>(IdRes.sw_diagnosis_mode).isChecked = !(findViewById<CustomSwitch>(IdRes.sw_diagnosis_mode).isChecked)
                            if (findViewById<CustomSwitch>(IdRes.sw_diagnosis_mode).isChecked) {
                                findViewById<ConstraintLayout>(IdRes.cl_valide_date).visibility =
                                        View.VISIBLE
                                findViewById<ConstraintLayout>(IdRes.cl_access).visibility =
                                        View.VISIBLE
                            } else {
                                findViewById<ConstraintLayout>(IdRes.cl_valide_date).visibility =
                                        View.GONE
                                findViewById<ConstraintLayout>(IdRes.cl_access).visibility =
                                        View.GONE
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

            }
            //查询debugMode
            12290 -> {
                ThreadUtils.runOnUiThread {
                    try {
                        val document = reader.read(StringReader(xml))
                        val root = document.getRootElement()
                        // The status is the text of debugModeSwitch; only "on" counts as enabled,
                        // and any other text turns the switch off.
                        val status = root.element("content").element("debugModeSwitch").getStringValue()
                        val startTime =
                            root.element("content").element("debugModeSwitch").attribute("startTime")
                                .getStringValue().toLong()

                        endTime =
                            root.element("content").element("debugModeSwitch").attribute("endTime")
                                .getStringValue().toLong()

                        // The times are in seconds, so the difference is divided by 86400 with
                        // truncation: startTime 1000 and endTime 605800 give 7 days, while a span
                        // of 100000 seconds gives 1.
                        validDays = ((endTime - startTime) / 86400).toInt()
                        val DevUserInfo =
                            root.element("content").element("DevUserInfo")
                        // Once DevUserInfo exists, userName and userPsd are read without null
                        // checks, so a missing child throws into the catch.
                        if (DevUserInfo != null) {
                            userName = DevUserInfo.element("userName").getStringValue()
                            password = DevUserInfo.element("userPsd").getStringValue()
                        }
                        if (status == "on") {
                            findViewById<ConstraintLayout>(IdRes.cl_valide_date).visibility =
                                View.VISIBLE
                            findViewById<ConstraintLayout>(IdRes.cl_access).visibility = View.VISIBLE
                            findViewById<CustomSwitch>(IdRes.sw_diagnosis_mode).isChecked = true
                            findViewById<TextView>(IdRes.tv_valide_date).text =
                                "${validDays}${resources.getString(StringRes.Configure_NVMS_Record_Day)}"
                            findViewById<TextView>(IdRes.tv_access_user_info).text =
                                resources.getString(StringRes.Configure_Account_Password_Username) +
                                        " (" + userName + ")" +
                                        " | " + resources.getString(StringRes.GesturePassword_Forget_Account_Password) +
                                        " (******)"

                            showEndTime(endTime)
                        } else {
                            // When the mode is off, the times, days and account read above are
                            // still stored but stay hidden.
                            findViewById<ConstraintLayout>(IdRes.cl_valide_date).visibility =
                                View.GONE
                            findViewById<ConstraintLayout>(IdRes.cl_access).visibility = View.GONE
                            findViewById<CustomSwitch>(IdRes.sw_diagnosis_mode).isChecked = false
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }

    }


    fun showEndTime(endTime: Long) {
        // Converts seconds to milliseconds before formatting with the default pattern; for
        // example, 1700000000 becomes 1700000000000. It then refreshes the days label from
        // validDays.
        findViewById<TextView>(IdRes.tv_last_time).text = DateUtil.formatTime(endTime * 1000, DateUtil.getDefaultPattern())
        findViewById<TextView>(IdRes.tv_valide_date).text =
            "${validDays}${resources.getString(StringRes.Configure_NVMS_Record_Day)}"
    }

    fun showResultToast(enable: Boolean, code: Int) {
        // When enable is true, the success text is always shown and code is ignored.
        if (enable) {
            ToastUtils.showToast(resources.getString(StringRes.Share_Exit_Success))
            return
        }
        // Two codes map to specific messages, and every other code shows the unsupported message.
        when (code) {
            536870953 -> {
                ToastUtils.showToast(resources.getString(StringRes.Configure_No_Authority))
            }

            536870935 -> {
                ToastUtils.showToast(resources.getString(StringRes.MediaPlayer_OffLine))
            }

            else -> {
                ToastUtils.showToast(resources.getString(StringRes.ErrorCode_API_UnSupported))
            }
        }
    }
}
