/*
 * Screen that changes a device's password (mode 1) or recovers it with the account password (mode
 * 2), then stores the new credentials locally or syncs them to the account's server device list.
 * onCreate injects the route extras, resolves the device by address into deviceId, and wires three
 * password fields whose watchers keep the submit button, clear icons and strength indicator
 * current. A throttled tap runs validateAndSubmit, which checks online state, matching entries and
 * the minimum strength the device reported, then submits through the device session or the
 * presenter. Answers return through the callback overrides. For a logged-in user the device is
 * then uploaded, and syncListener routes results by SyncType, sometimes asking for a token in a
 * password dialog before retrying, cancelling or finishing.
 */
package com.beldevo.device.ui

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.Base64
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.beldevo.base.tool.Utils
import com.beldevo.device.model.bean.CredentialResponse
import com.beldevo.file_sdk.bean.AccountDevListBean
import com.beldevo.file_sdk.bean.FileSyncConstants
import com.beldevo.other.KeyboardUtils
import com.beldevo.skin.PasswordLevelView
import com.beldevo.user.model.bean.UserInfoBeanNew
import com.beldevo.view.CommonTitleBarView
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit
import com.beldevo.network.BaseActivity
import com.comelitgroup.tvtappandroid.R.id as IdRes
import com.comelitgroup.tvtappandroid.R.layout as LayoutRes
import com.comelitgroup.tvtappandroid.R.string as StringRes
import com.jakewharton.rxbinding2.view.RxView
import unnamed.ToastUtils as ActivityToast
import unnamed.RxBus as AppEventBus
import unnamed.RxBusEvent as BusEvent
import unnamed.DevListSyncListener
import unnamed.DeviceInfo2
import unnamed.DeviceListMapper
import unnamed.DeviceListSyncManager
import unnamed.DeviceManager
import unnamed.DeviceSessionCache
import unnamed.FindDevicePasswordPresenter
import unnamed.FindDevicePasswordView
import unnamed.GlobalUnit
import unnamed.JsonUtils
import unnamed.Md5Encoder
import unnamed.PasswordInputDialog
import unnamed.PasswordRegex
import unnamed.PasswordStrength
import unnamed.PrefsReader
import com.alibaba.android.arouter.launcher.ARouter
import unnamed.ServerBase
import unnamed.SimpleTextWatcher
import unnamed.ErrorCode as StatusCode
import unnamed.SyncType
import unnamed.TipDialogBuilder
import unnamed.ThreadUtils
import unnamed.ToastUtils as ToastUtil

/**
 * ARouter opens this screen by this path, and the Autowired injector copies its extras in.
 */
@Route(path = "/device/ModifyDevicePassActivity")
class ModifyDevicePassActivity : BaseActivity(), ServerBase.TextCallback, ServerBase.MessageCallback,
    FindDevicePasswordView, ServerBase.ErrorCallback {
    /**
     * Holds only a WeakReference to this view and is used only in find mode. Being lateinit, it
     * must not be touched before onCreate assigns it.
     */
    private lateinit var presenter: FindDevicePasswordPresenter
    /**
     * Empty when no device matched the address in onCreate. onModifyClicked then stops with a
     * device-not-found toast, and every later lookup by id uses this value.
     */
    private var deviceId: String = ""
    /**
     * Assigned only in onEditUserPasswordResult after a successful change, carrying the new plain
     * and MD5 passwords. saveLocalDeviceConfig and serializeDeviceItem read it.
     */
    private var deviceItem: DeviceInfo2? = null
    /**
     * Minimum indicator level the new password must reach. It stays 0 until a level callback
     * arrives, so until then validateAndSubmit accepts any strength.
     */
    private var minStrengthLevel: Int = 0
    /**
     * Product type taken in setupViews, left at 2 when the device is unknown. Type 9 switches to a
     * three-segment indicator and to the account-style level mappings.
     */
    private var deviceType: Int = 2

    /**
     * Filled from the intent extra by the generated injector during ARouter inject. It is null when
     * the extra is absent.
     */
    @JvmField
    var deviceAddress: String? = ""

    /**
     * Set by the injector from the type extra. Only MODE_MODIFY and MODE_FIND branch behaviour in
     * setupViews, submitPasswordChange and refreshButtonState.
     */
    @JvmField
    var modifyMode: Int = 0
    /**
     * Text for the rule TextView. The level mappers write it and tipHandler's callback reads it.
     */
    private var strengthTip: String = ""
    private var reservedText: String = ""
    /**
     * These three hold the trimmed field contents, refreshed on every keystroke by
     * refreshButtonState. In find mode oldPassword holds the account password typed into the first
     * field.
     */
    private var oldPassword: String = ""
    private var newPassword: String = ""
    private var confirmPassword: String = ""

    /**
     * The token dialog currently tracked. hideInputWordView dismisses it and clears this field, so
     * showTokenCheckDialogNow keeps at most one reference.
     */
    private var tokenDialog: PasswordInputDialog? = null
    /**
     * Runs the server device-list sync operations. Their results come back through syncListener,
     * which initData attaches and onDestroy detaches.
     */
    private val deviceOperator = DeviceListSyncManager()

    private val logTag = "ModifyDevicePassAct"

    /**
     * Posting through a main-looper Handler lets the level mappers run on any thread while the
     * TextView update happens on the main thread. Returning false lets the Handler's own
     * handleMessage run too.
     */
    private val tipHandler: Handler = Handler(Looper.getMainLooper(), Handler.Callback {
        findViewById<TextView>(IdRes.tv_modify_rule).setText(strengthTip)
        false
    })
    /**
     * Forwards the two sync events into the activity: saved lists go to saveDevConfigV2 and
     * finished syncs go to serverListV2Finish.
     */
    private val syncListener: DevListSyncListener<AccountDevListBean> = object : DevListSyncListener<AccountDevListBean>() {
        override fun onSaveFileV2(
            newData: AccountDevListBean?,
            deviceListTime: Long
        ) {
            saveDevConfigV2(newData, deviceListTime)
        }

        override fun onServerListSyncV2Finish(
            syncType: SyncType,
            errorCode: Int
        ) {
            serverListV2Finish(syncType, errorCode)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes.activity_modify_device_pass)
        // Must come before the address lookup, otherwise deviceAddress still holds its empty
        // default.
        ARouter.getInstance().inject(this)
        // This local shadows the deviceItem field, which stays null here.
        val deviceItem =
            getDeviceByAddress(deviceAddress, true)
        // deviceId must be known before setupViews, whose mode branches look the device up again
        // by id.
        deviceId = if (deviceItem == null) "" else deviceItem.getDataId()
        presenter = FindDevicePasswordPresenter(WeakReference(this))
        deviceItem?.let { Log.i("-->", deviceItem.getDataId()) }
        setupViews(deviceItem)
        initData()
    }


    override fun onDestroy() {
        super.onDestroy()
        KeyboardUtils.hideSoftInput(this)
        // Detaching the listener keeps sync results from reaching a finished activity. Removing
        // messages drops tip updates still queued for the destroyed view.
        deviceOperator.setSyncListener(null)
        tipHandler.removeCallbacksAndMessages(null)
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Presenter request failures. TD7002 gets the login-password message, and every other code is
     * turned into text by StatusCode.getStatusMsg.
     */
    override fun onRequestError(error: Int, errorMsg: String) {
        dismissLoadingDialog()
        if (error == StatusCode.TD7002.code()) {
            ToastUtil.showText(getString(StringRes.Error_APP_Login_Password))
        } else {
            val statusMsg = StatusCode.getStatusMsg(error)
            ToastUtil.showText(statusMsg)
        }
    }

    override fun onEditUserPasswordResult(errorCode: Int, result: String?) {
        Log.i(logTag, "editUserPasswordResult code:$errorCode")
        // These two codes end the attempt with a specific toast. Any other code falls through to
        // the check on the result string.
        if (errorCode == 536870948) {
            dismissLoadingDialog()
            ToastUtil.showShort(StringRes.Error_Device_Origin_Password)
        } else if (errorCode == 536870953) {
            dismissLoadingDialog()
            ToastUtil.showShort(StringRes.Configure_No_Authority)
        } else {
            // On success the device is fetched again and given the new password and its MD5.
            // Without a login it is stored only locally and the screen closes. With a login the
            // loading dialog stays up while saveDeviceListConfig uploads the device and
            // serverListV2Finish handles the answer.
            if ("success" == result) {
                deviceItem = getDeviceItem(true)
                val newDeviceItem = deviceItem
                if (newDeviceItem == null) {
                    dismissLoadingDialog()
                    ToastUtil.showShort(StringRes.ErrorCode_Device_Not_Exist)
                    AppEventBus.getInstance().post(BusEvent().setType(65613))
                    return
                }
                newDeviceItem.password = newPassword
                newDeviceItem.md5Password = Md5Encoder.encryptMD5ToString(newPassword)
                if (!PrefsReader.getBoolean("isLogin", false)) {
                    dismissLoadingDialog()
                    ToastUtil.showShort(StringRes.Modify_Sucess)
                    saveLocalDeviceConfig()
                    AppEventBus.getInstance().post(BusEvent().setType(65613))
                    finish()
                    return
                }
                val result = saveDeviceListConfig()
                if (!result) {
                    dismissLoadingDialog()
                    ToastUtil.showShort(StringRes.ErrorCode_Device_Not_Exist)
                    AppEventBus.getInstance().post(BusEvent().setType(65613))
                }
            } else {
                dismissLoadingDialog()
                ToastUtil.showShort(StringRes.Modify_Fair)
            }
        }
    }

    /**
     * Here code 200 counts as success and closes the screen. Any other code is shown as its status
     * message.
     */
    override fun onError(errorCode: Int, result: String?) {
        dismissLoadingDialog()
        if (errorCode == 200) {
            ToastUtil.showShort(StringRes.Modify_Sucess)
            finish()
        } else {
            val statusMsg = StatusCode.getStatusMsg(errorCode)
            ToastUtil.showText(statusMsg)
        }
    }

    /**
     * Passes the response's request time and credential, together with the MD5 of the typed new
     * password, to the session's super-user password request.
     */
    override fun onCredentialResult(errorCode: Int, credentials: CredentialResponse) {
        val reqTime = credentials.getReqTime()
        val credential = credentials.getCredential()
        val password = Md5Encoder.encryptMD5ToString(newPassword)
        sendSuperPasswordRequest(reqTime, credential, password)
    }

    override fun onPasswordLevel(strength: String) {
        Log.i(logTag, "onPasswordLevel level:$strength")
        applyPasswordLevel(strength)
    }

    /**
     * Answer to requestAccountPasswordLevel. Product type 9 uses the account mapping, and every
     * other type reuses the device mapping.
     */
    override fun onAccountPasswordLevel(level: String) {
        Log.i(logTag, "onAccountPasswordLevel level:$level")
        if (deviceType == 9) {
            applyAccountPasswordLevel(level)
        } else {
            applyPasswordLevel(level)
        }
    }

    /**
     * Maps the device's level name to a minimum indicator level: weak 1, medium 2, strong 3,
     * stronger 5. For example, "strong" requires 3, which applyPasswordLevelIndicator reaches for
     * a score of 50 or more. An unrecognised name clears the tip but keeps the previous minimum.
     */
    private fun applyPasswordLevel(level: String) {
        Log.i(logTag, "showLevelTip:$level")
        strengthTip = ""
        when (level) {
            "weak" -> {
                minStrengthLevel = 1
                strengthTip = ""
            }

            "medium" -> {
                minStrengthLevel = 2
                strengthTip =
                    getString(StringRes.Modify_Device_Password_Strength_Remind_Middle)
            }

            "strong" -> {
                minStrengthLevel = 3
                strengthTip =
                    getString(StringRes.Modify_Device_Password_Strength_Remind_Strong)
            }

            "stronger" -> {
                minStrengthLevel = 5
                strengthTip =
                    getString(StringRes.Modify_Device_Password_Strength_Remind_Stronger)
            }
        }
        tipHandler.sendEmptyMessage(0)
    }


    /**
     * Account mapping for type 9. updateAccountStrengthIndicator sets only levels 1, 2 or 5, so
     * "medium" (3) and "strong" (4) both pass only with a score of 75 or 100. "stronger" is not
     * mapped here and leaves the previous minimum in place.
     */
    private fun applyAccountPasswordLevel(level: String) {
        Log.i(logTag, "showLevelTip:$level")
        strengthTip = ""
        when (level) {
            "weak" -> {
                minStrengthLevel = 1
                strengthTip = ""
            }

            "medium" -> {
                minStrengthLevel = 3
                strengthTip =
                    getString(StringRes.Modify_Device_Password_Strength_Remind_Middle)
            }

            "strong" -> {
                minStrengthLevel = 4
                strengthTip =
                    getString(StringRes.Modify_Device_Password_Strength_Remind_Stronger_IPC)
            }

        }
        tipHandler.sendEmptyMessage(0)
    }

    /**
     * minStrengthLevel 要求的密码最低的强度等级
     */
    private fun validateAndSubmit() {
        // The checks run in order: offline device, mismatched confirmation, then strength. When
        // the device lookup returns null, the offline check is skipped.
        val deviceItem =
            getDeviceItem(true)
        if (deviceItem != null && !deviceItem.isActive) {
            ToastUtil.showShort(StringRes.No_Use_Device_Offline)
            return
        }
        if (newPassword != confirmPassword) {
            ToastUtil.showShort(StringRes.Error_New_Device_Password_Not_Same)
            return
        }

        // Compares against the level the new-password watcher last set. For example, a required 3
        // with a score of 25 (indicator 2) is rejected.
        if (minStrengthLevel > findViewById<PasswordLevelView>(IdRes.password_level).level) {
            ToastUtil.showShort(StringRes.Error_New_Device_Password_Not_Strong)
            return
        }

        if (newPassword == confirmPassword) {
            submitPasswordChange()
        }
    }

    private fun submitPasswordChange() {
        showLoadingDialog()
        if (modifyMode == MODE_MODIFY) {
            val deviceItem =
                getDeviceItem(false)
            val session = deviceItem?.session
            var oldPass: String
            var newPass: String
            // Sessions reporting a protocol version below 1_4_0, compared as underscore-separated
            // parts, receive Base64 of the plain passwords. Newer sessions, and those without
            // version info, fall through to Base64 of the MD5 strings below.
            if (deviceItem != null && session != null && session.hasVersionInfo()) {
                if (GlobalUnit.compareVersions(
                        session.getProtocolVersion(deviceItem.softVersion),
                        "1_4_0",
                        "_"
                    ) < 0
                ) {
                    oldPass =
                        Base64.encodeToString(oldPassword.toByteArray(), Base64.DEFAULT)
                    newPass =
                        Base64.encodeToString(newPassword.toByteArray(), Base64.DEFAULT)
                    session.modifyUserPassword(oldPass, newPass, WeakReference(this))
                    return
                }
            }
            oldPass = Md5Encoder.encryptMD5ToString(oldPassword)
            newPass = Md5Encoder.encryptMD5ToString(newPassword)
            oldPass =
                Base64.encodeToString(oldPass.toByteArray(), Base64.DEFAULT)
            newPass =
                Base64.encodeToString(newPass.toByteArray(), Base64.DEFAULT)

            // Without a session the attempt ends silently once the loading dialog is closed.
            if (session == null) {
                dismissLoadingDialog()
                return
            }
            session.modifyUserPassword(oldPass, newPass, WeakReference(this))
        } else if (modifyMode == MODE_FIND) {
            // Find mode sends the new password together with the account password typed into the
            // old-password field.
            presenter.findDevicePassword(deviceId, newPassword, oldPassword)
        }
    }

    /**
     * Trimming means surrounding spaces are dropped before validation and submit; for example, "
     * abc " is stored as "abc". Modify mode only needs all three fields non-empty. Find mode also
     * needs the first field to pass isPasswordValid with the regex.
     */
    private fun refreshButtonState() {
        oldPassword =
            findViewById<EditText>(IdRes.et_device_old_pass).text.toString()
                .trim()
        newPassword =
            findViewById<EditText>(IdRes.et_device_new_pass).text.toString()
                .trim()

        confirmPassword =
            findViewById<EditText>(IdRes.et_device_new_pass2).text.toString()
                .trim()

        if (modifyMode == MODE_MODIFY) {
            findViewById<View>(IdRes.btn_modify).isEnabled =
                (oldPassword.isNotEmpty()
                        && newPassword.isNotEmpty()
                        && confirmPassword.isNotEmpty())
        } else {
            findViewById<View>(IdRes.btn_modify).isEnabled =
                (isPasswordValid(oldPassword, true)
                        && newPassword.isNotEmpty()
                        && confirmPassword.isNotEmpty())
        }
    }

    /**
     * Length must be 8 to 16 inclusive, so 7 characters fail and 16 pass. With limitPassWord set,
     * PasswordRegex must also accept the text. Null or empty input returns false before the !! is
     * reached.
     */
    private fun isPasswordValid(pwd: String?, limitPassWord: Boolean): Boolean {
        if (TextUtils.isEmpty(pwd)) {
            return false
        }

        var result = (pwd!!.length >= 8 && pwd.length <= 16)
        if (limitPassWord) {
            result = result && PasswordRegex.isValid(pwd)
        }
        return result
    }

    /**
     * setText fires the field's watcher, which also recomputes the button state. The view argument
     * is unused, as in the two methods below.
     */
    private fun clearOldPassword(view: View?) {
        findViewById<EditText>(IdRes.et_device_old_pass).setText("")
        findViewById<ImageView>(IdRes.iv_clear_old).visibility = View.GONE
    }

    private fun clearNewPassword(view: View?) {
        findViewById<EditText>(IdRes.et_device_new_pass).setText("")
        findViewById<ImageView>(IdRes.iv_clear_new).visibility = View.GONE
    }

    private fun clearConfirmPassword(view: View?) {
        findViewById<EditText>(IdRes.et_device_new_pass2).setText("")
        findViewById<ImageView>(IdRes.iv_clear_new2).visibility = View.GONE
    }

    /**
     * Each caller gets a fresh lookup by deviceId instead of the deviceItem field.
     */
    private fun getDeviceItem(needCheck: Boolean): DeviceInfo2? {
        return DeviceManager.findDeviceById(deviceId, needCheck)
    }

    /**
     * Works from the deviceItem field, so it must run after onEditUserPasswordResult has put the
     * new passwords there. With a null field only the 65613 event is posted.
     */
    private fun saveLocalDeviceConfig() {
        val deviceItem = deviceItem
        if (deviceItem != null) {
            DeviceManager.updatePassword(deviceId, deviceItem.password, deviceItem.md5Password)
            DeviceSessionCache.reset(deviceItem.serverAddress)
            DeviceManager.saveDeviceList()
            // Only auto-connect devices are reconnected, using the new plain and MD5 passwords.
            if (deviceItem.isAutomaticConnectState) {
                DeviceManager.reconnectDevice(
                    deviceItem.serverName,
                    deviceItem.serverAddress,
                    deviceItem.localAddress,
                    deviceItem.userName,
                    deviceItem.password,
                    true,
                    false,
                    deviceItem.serverType,
                    true,
                    mActivity,
                    deviceItem.md5Password
                )
            }
        }
        AppEventBus.getInstance().post(BusEvent().setType(65613))
    }

    /**
     * Returns false only when there is nothing to serialize, and callers then show
     * device-not-found. True means the upload was started, and its outcome arrives through
     * serverListV2Finish.
     */
    private fun saveDeviceListConfig(): Boolean {
        val jsonString = serializeDeviceItem()
        if (jsonString == null || TextUtils.isEmpty(jsonString)) {
            return false
        }
        deviceOperator.uploadDeviceList(jsonString)
        return true
    }

    /**
     * Copies six identity and credential fields into a fresh DeviceInfo2 and wraps it in a
     * one-item list for DeviceListMapper. It returns JSON, or "" when the field is null, which
     * saveDeviceListConfig treats as failure.
     */
    private fun serializeDeviceItem(): String? {
        var deviceInfo: DeviceInfo2? = null
        val deviceItem =
            deviceItem
        if (deviceItem != null) {
            deviceInfo = DeviceInfo2()
            deviceInfo.dataId = deviceItem.dataId
            deviceInfo.serverName = deviceItem.serverName
            deviceInfo.serverAddress = deviceItem.serverAddress
            deviceInfo.userName = deviceItem.userName
            deviceInfo.password = deviceItem.password
            deviceInfo.md5Password = deviceItem.md5Password
        }
        if (deviceInfo == null) {
            return ""
        }
        val initData = ArrayList<DeviceInfo2>()
        initData.add(deviceInfo)
        val devices = DeviceListMapper.toSyncList(initData)
        return JsonUtils.toJson(devices)
    }

    private fun initData() {
        deviceOperator.setSyncListener(syncListener)
    }

    /**
     * 服务器与本地同步完毕通知事件
     *
     * @param type 同步类型
     * @see SyncType
     */
    private fun serverListV2Finish(type: SyncType, errorCode: Int) {
        val isLogin = PrefsReader.getBoolean("isLogin", false)
        Log.i(
            logTag,
            "serverListV2Finish_($isLogin), type = $type, errCode = $errorCode"
        )
        // Per-user flag stored in prefs. A 200 result sets it, and so does committing the cancel
        // tip. onModifyResult uses it to choose between cancelling and finishing for code 7033.
        var success =
            PrefsReader.getBoolean(FileSyncConstants.getSyncUpgradeResultKey(UserInfoBeanNew.userId), false)
        // Codes 302, 501, 1006 and 1007 stop here after closing the dialogs. Any other non-200
        // code still reaches the type dispatch below with the stored flag.
        if (errorCode != 200) {
            if (errorCode == 302 || errorCode == 501) {
                this.dismissLoadingDialog()
                ThreadUtils.runOnUiThread { hideInputWordView() }
                ToastUtil.showShort(StringRes.ErrorCode_Code_Error_Param)
                return
            }
            if (errorCode == 1006 || errorCode == 1007) {
                this.dismissLoadingDialog()
                ThreadUtils.runOnUiThread { hideInputWordView() }
                AppEventBus.getInstance().post(BusEvent().setType(65552))
                return
            }
        } else {
            if (!success) {
                PrefsReader.putBoolean(
                    FileSyncConstants.getSyncUpgradeResultKey(UserInfoBeanNew.userId),
                    true
                )
                success = true
            }
        }
        // For example, MODIFYDEVS with 702 reaches onModifyResult, which reopens the token dialog.
        // CANCELUPGRADE with 200 reaches privateOpV2CancelUpgradeFinish, which uploads the device.
        // Other sync types are ignored.
        if (type == SyncType.MODIFYDEVS
            || type == SyncType.CONTINUEMODIFYDEVS
        ) {
            onModifyResult(success, type, errorCode)
        } else if (type == SyncType.CANCELUPGRADE
            || type == SyncType.UPLOAD
        ) {
            privateOpV2CancelUpgradeFinish(
                success,
                type,
                errorCode
            )
        } else if (type == SyncType.UPGRADE
            || type == SyncType.CONTINUEUPGRADE
        ) {
            onUpgradeResult(success, type, errorCode)
        }
    }

    /**
     * Stamps the list with the sync time before saving. A null list is ignored.
     */
    private fun saveDevConfigV2(
        devList: AccountDevListBean?,
        updateTime: Long
    ) {
        if (devList != null) {
            devList.updateTime = updateTime
            DeviceManager.saveDevConfig(devList)
        }
    }

    /**
     * On 200 the token dialog closes and the device is uploaded again while the loading dialog
     * stays up. Code 702 reopens the token dialog as UPGRADE, and a continuation also shows the
     * failure tip.
     */
    private fun onUpgradeResult(
        success: Boolean,
        syncType: SyncType,
        errCode: Int
    ) {
        if (errCode == 200) {
            ThreadUtils.runOnUiThread { hideInputWordView() }
            if (!saveDeviceListConfig()) {
                this@ModifyDevicePassActivity.dismissLoadingDialog()
                ToastUtil.showShort(StringRes.ErrorCode_Device_Not_Exist)
                AppEventBus.getInstance().post(BusEvent().setType(65613))
            }
        } else {
            if (errCode == 702) {
                this.dismissLoadingDialog()
                ThreadUtils.runOnUiThread { showTokenCheckDialogNow(SyncType.UPGRADE) }
                if (syncType == SyncType.CONTINUEUPGRADE) {
                    ActivityToast.show(this.mActivity, resources.getString(StringRes.Sync_Password_Failed_Tip1))
                }
            } else {
                this.dismissLoadingDialog()
                ActivityToast.show(
                    this.mActivity,
                    this.resources.getString(Utils.getErrorTipRes())
                )
            }
        }
    }

    private fun onModifyResult(
        success: Boolean,
        syncType: SyncType,
        errCode: Int
    ) {
        // If 7033 arrives while the flag is unset, the sync is cancelled with the loading dialog
        // still shown. If the flag is set, it finishes like a success.
        if (errCode == 7033) {
            if (!success) {
                cancelSyncUpgrade()
            } else {
                dismissLoadingDialog()
                ToastUtil.showShort(StringRes.Modify_Sucess)
                saveLocalDeviceConfig()
                AppEventBus.getInstance().post(BusEvent().setType(65613))
                finish()
            }
        } else {
            dismissLoadingDialog()
            if (errCode == 200) {
                ThreadUtils.runOnUiThread { hideInputWordView() }
                ToastUtil.showShort(StringRes.Modify_Sucess)
                saveLocalDeviceConfig()
                AppEventBus.getInstance().post(BusEvent().setType(65613))
                finish()
            } else if (errCode == 702) {
                // The token dialog is reopened as MODIFYDEVS, so a commit sends the request again.
                // Continuation additionally gets the failure toast.
                ThreadUtils.runOnUiThread { showTokenCheckDialogNow(SyncType.MODIFYDEVS) }
                if (syncType == SyncType.CONTINUEMODIFYDEVS) {
                    ToastUtil.showShort(StringRes.Sync_Password_Failed_Tip1)
                }
            } else if (errCode == 1010) {
                // For 1010 and other errors the loading dialog is closed and the screen stays
                // open.
                ToastUtil.showShort(StringRes.ErrorCode_Device_Not_Exist)
                AppEventBus.getInstance().post(BusEvent().setType(65613))
            } else {
                ToastUtil.showShort(Utils.getErrorTipRes())
                AppEventBus.getInstance().post(BusEvent().setType(65613))
            }
        }
    }

    /**
     * Works with no dialog open. Clearing the field keeps tokenDialog pointing only at the newest
     * dialog.
     */
    private fun hideInputWordView() {
        tokenDialog?.dismiss()
        tokenDialog = null
    }

    /**
     * The password typed into the token dialog is passed on as the token, and the same holds for
     * startUpgradeDevices.
     */
    private fun startModifyDevices(devToken: String) {
        deviceOperator.modifyDevices(devToken)
    }

    private fun startUpgradeDevices(devToken: String) {
        deviceOperator.upgradeDevices(devToken)
    }

    private fun privateOpV2CancelUpgradeFinish(
        success: Boolean,
        syncType: SyncType,
        errCode: Int
    ) {
        // The token dialog is closed whatever the outcome. On 200 the device is uploaded;
        // otherwise a generic error toast is shown.
        ThreadUtils.runOnUiThread { hideInputWordView() }
        if (errCode == 200) {
            if (!saveDeviceListConfig()) {
                this@ModifyDevicePassActivity.dismissLoadingDialog()
                ToastUtil.showShort(StringRes.ErrorCode_Device_Not_Exist)
                AppEventBus.getInstance().post(BusEvent().setType(65613))
            }
        } else {
            this@ModifyDevicePassActivity.dismissLoadingDialog()
            ActivityToast.show(
                this@ModifyDevicePassActivity.mActivity,
                this@ModifyDevicePassActivity.resources.getString(Utils.getErrorTipRes())
            )
        }
    }

    /**
     * Like the other deviceOperator calls, its result arrives through syncListener.
     */
    private fun cancelSyncUpgrade() {
        deviceOperator.cancelSync()
    }

    /**
     * Cancel goes back to the token dialog with the same type, so dismissing one dialog shows the
     * other until the user commits. Commit sets the upgrade flag, posts 65584 and asks
     * deviceOperator to cancel the upgrade.
     */
    private fun showCancelSyncTip(syncType: SyncType) {
        val tip =
            resources.getString(StringRes.Token_Cancel_Sync_Tip)
        val builder = TipDialogBuilder(this)
            .setTip(tip)
            .setCallback(object : TipDialogBuilder.Callback {
                override fun onCancel() {
                    showTokenCheckDialogNow(syncType)
                }

                override fun onCommit() {
                    showLoadingDialog()
                    PrefsReader.putBoolean(
                        FileSyncConstants.getSyncUpgradeResultKey(UserInfoBeanNew.userId),
                        true
                    )
                    AppEventBus.getInstance().post(BusEvent().setType(65584))
                    serverListSyncCancelUpgradeDevListConfig()
                }
            })
        builder.show()
    }

    /**
     * 弹出token校验的密码输入框
     */
    private fun showTokenCheckDialogNow(syncType: SyncType) {
        // Closes any earlier dialog first, so only one token dialog is tracked.
        hideInputWordView()
        val dialog = PasswordInputDialog(mActivity)
            .setTitle(resources.getString(StringRes.Token_Check))
            .setHint(resources.getString(StringRes.Login_password_placeholder))
            .setCallback(object : PasswordInputDialog.Callback {
                override fun onCancel() {
                    showCancelSyncTip(syncType)
                }

                override fun onCommit(password: String) {
                    showLoadingDialog()
                    // Only MODIFYDEVS and UPGRADE start a request. Any other type only shows the
                    // loading dialog.
                    if (syncType == SyncType.MODIFYDEVS) {
                        startModifyDevices(password)
                    } else if (syncType == SyncType.UPGRADE) {
                        startUpgradeDevices(password)
                    }
                }
            })
        tokenDialog = dialog
        dialog?.show()
    }

    private fun serverListSyncCancelUpgradeDevListConfig() {
        deviceOperator.cancelUpgradeDevList()
    }

    /**
     * 密码框 密码是否显示切换
     */
    private fun togglePasswordVisibility(
        showBtn: ImageView,
        editText: EditText,
        view: View
    ) {
        showBtn.setSelected(!showBtn.isSelected())
        if (editText.getTransformationMethod() is PasswordTransformationMethod) {
            editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance())
        } else {
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance())
        }
        // Puts the cursor back at the end of the text after the switch.
        editText.setSelection(editText.getText().toString().length)
    }

    /**
     * Called once, from onCreate, with the injected address.
     */
    private fun getDeviceByAddress(serial: String?, needCheck: Boolean): DeviceInfo2? {
        return DeviceManager.findDeviceByAddress(serial, needCheck)
    }

    /**
     * The Disposable that subscribe returns is not kept, which this suppression allows.
     */
    @SuppressLint("CheckResult")
    private fun setupViews(
        deviceItem: DeviceInfo2?
    ) {
        if (deviceItem != null) {
            deviceType = deviceItem.productType
        }
        // Type 9 gets a three-segment indicator, and every other type gets four.
        if (deviceType == 9) {
            findViewById<PasswordLevelView>(IdRes.password_level).setLevelNum1(3)
        } else {
            findViewById<PasswordLevelView>(IdRes.password_level).setLevelNum1(4)
        }


        // Typeface.DEFAULT keeps the masked fields in the normal font.
        findViewById<EditText>(IdRes.et_device_old_pass).setTypeface(Typeface.DEFAULT)
        findViewById<EditText>(IdRes.et_device_old_pass).setTransformationMethod(
            PasswordTransformationMethod()
        )
        findViewById<EditText>(IdRes.et_device_new_pass).setTypeface(Typeface.DEFAULT)
        findViewById<EditText>(IdRes.et_device_new_pass).setTransformationMethod(
            PasswordTransformationMethod()
        )
        findViewById<EditText>(IdRes.et_device_new_pass2).setTypeface(Typeface.DEFAULT)
        findViewById<EditText>(IdRes.et_device_new_pass2).setTransformationMethod(
            PasswordTransformationMethod()
        )

        var title = getString(StringRes.Modify_Device_Password)
        // Modify mode asks the session for the device password level (answered in onPasswordLevel)
        // and names the user in the tip. Find mode asks for the account level (answered in
        // onAccountPasswordLevel). Without a device or session no level arrives and
        // minStrengthLevel stays 0.
        if (modifyMode == MODE_MODIFY) {
            val deviceItem =
                getDeviceItem(false)
            deviceItem?.session?.requestPasswordLevel(WeakReference(this))

            if (deviceItem == null) {
                findViewById<TextView>(IdRes.tv_modify_tip).text = ("")
            } else {
                findViewById<TextView>(IdRes.tv_modify_tip).text = (String.format(
                    getString(StringRes.Modify_Device_Password_Tips),
                    deviceItem.userName
                ))
            }
            title = getString(StringRes.Modify_Device_Password)
            findViewById<EditText>(IdRes.et_device_old_pass).hint =
                getString(StringRes.Device_origin_password_placeholder)
        } else if (modifyMode == MODE_FIND) {
            val deviceItem =
                getDeviceItem(false)
            deviceItem?.session?.requestAccountPasswordLevel(WeakReference(this))
            findViewById<TextView>(IdRes.tv_modify_tip).text =
                getString(StringRes.Find_Device_Password_Tips)
            title = getString(StringRes.Find_Device_Password)
            findViewById<EditText>(IdRes.et_device_old_pass).hint =
                getString(StringRes.Account_Password_placeholder)
        }

        findViewById<CommonTitleBarView>(IdRes.title_bar_modify)
            .setTitle(title).setOnBackClickListener {
                this@ModifyDevicePassActivity.finish()
            }

        val editOldWatcher = object : SimpleTextWatcher() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val password = s.toString().trim()
                this@ModifyDevicePassActivity.findViewById<ImageView>(IdRes.iv_clear_old).visibility =
                    if (password.length > 0) View.VISIBLE else View.GONE
                this@ModifyDevicePassActivity.refreshButtonState()
            }
        }
        this.findViewById<EditText>(IdRes.et_device_old_pass).addTextChangedListener(editOldWatcher)
        this.findViewById<ImageView>(IdRes.iv_clear_old).setOnClickListener {
            this@ModifyDevicePassActivity.clearOldPassword(
                it
            )
        }
        bindVisibilityToggle(
            findViewById<EditText>(IdRes.et_device_old_pass),
            findViewById<ImageView>(IdRes.iv_show_old)
        )
        // Besides the shared clear-icon and button refresh, this watcher drives the strength
        // indicator: empty text resets it to 0, and any other text follows the password's score.
        val editNewWatcher = object : SimpleTextWatcher() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val password = s.toString().trim()
                this@ModifyDevicePassActivity.findViewById<ImageView>(IdRes.iv_clear_new).visibility =
                    if (password.length > 0) View.VISIBLE else View.GONE
                this@ModifyDevicePassActivity.refreshButtonState()
                if (password.length == 0) {
                    this@ModifyDevicePassActivity.findViewById<PasswordLevelView>(IdRes.password_level)
                        .setLevel(0)
                } else {
                    applyPasswordLevelIndicator(password)
                }
            }
        }
        this.findViewById<EditText>(IdRes.et_device_new_pass).addTextChangedListener(editNewWatcher)

        this.findViewById<EditText>(IdRes.et_device_new_pass).setOnEditorActionListener(object :
            TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Only IME Done or an Enter key event hides the keyboard and consumes the action.
                // Other actions return false so default handling proceeds.
                if (actionId != EditorInfo.IME_ACTION_DONE) {
                    if (event?.keyCode != KeyEvent.KEYCODE_ENTER) {
                        return false
                    }
                }
                val imm =
                    this@ModifyDevicePassActivity.getSystemService("input_method") as InputMethodManager
                imm.hideSoftInputFromWindow(
                    this@ModifyDevicePassActivity.findViewById<EditText>(IdRes.et_device_new_pass).windowToken,
                    0
                )
                return true
            }
        });
        this.findViewById<EditText>(IdRes.et_device_new_pass2)
            .setOnEditorActionListener(object : TextView.OnEditorActionListener {
                override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                    if (actionId != EditorInfo.IME_ACTION_DONE) {
                        if (event?.keyCode != KeyEvent.KEYCODE_ENTER) {
                            return false
                        }
                    }
                    val imm =
                        this@ModifyDevicePassActivity.getSystemService("input_method") as InputMethodManager
                    imm.hideSoftInputFromWindow(
                        this@ModifyDevicePassActivity.findViewById<EditText>(IdRes.et_device_new_pass2).windowToken,
                        0
                    )
                    return true
                }
            })

        this.findViewById<ImageView>(IdRes.iv_clear_new).setOnClickListener {
            this@ModifyDevicePassActivity.clearNewPassword(
                it
            )
        }
        bindVisibilityToggle(
            findViewById<EditText>(IdRes.et_device_new_pass),
            findViewById<ImageView>(IdRes.iv_show_new)
        )
        val editNew2Watcher = object : SimpleTextWatcher() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val password = s.toString().trim()
                this@ModifyDevicePassActivity.findViewById<ImageView>(IdRes.iv_clear_new2).visibility =
                    if (password.length > 0) View.VISIBLE else View.GONE
                this@ModifyDevicePassActivity.refreshButtonState()
            }
        }
        this.findViewById<EditText>(IdRes.et_device_new_pass2)
            .addTextChangedListener(editNew2Watcher)
        this.findViewById<ImageView>(IdRes.iv_clear_new2).setOnClickListener {
            this@ModifyDevicePassActivity.clearConfirmPassword(
                it
            )
        }
        bindVisibilityToggle(
            findViewById<EditText>(IdRes.et_device_new_pass2),
            findViewById<ImageView>(IdRes.iv_show_new2)
        )

        // throttleFirst passes the first tap and drops any tap in the next 800 ms, so a double tap
        // submits once.
        RxView
            .clicks(findViewById<TextView>(IdRes.btn_modify))
            .throttleFirst(800, TimeUnit.MILLISECONDS)
            .subscribe { o -> onModifyClicked(o) }
    }

    private fun bindVisibilityToggle(
        editText: EditText,
        showBtn: ImageView
    ) {
        showBtn.setOnClickListener { v -> togglePasswordVisibility(showBtn, editText, v) }
    }

    /**
     * 修改密码
     *
     * @param o
     */
    private fun onModifyClicked(o: Any?) {
        // deviceId is empty when the injected address matched no device in onCreate.
        if (TextUtils.isEmpty(this@ModifyDevicePassActivity.deviceId)) {
            ToastUtil.showShort(StringRes.ErrorCode_Device_Not_Exist)
            return
        }
        validateAndSubmit()
    }

    /**
     * 设置super user以及password
     *
     * @param time
     * @param credential
     * @param pass       md5加密后的密码
     */
    private fun sendSuperPasswordRequest(time: String?, credential: String?, pass: String?) {
        Log.i("ModifyDeviceActivity", "setSuperUserPassword")
        Log.i("ModifyDeviceActivity", "reqTime:$time")
        // Fixed placeholders are logged instead of the credential and password.
        Log.i("ModifyDeviceActivity", "credential:***")
        Log.i("ModifyDeviceActivity", "password:***")
        val deviceItem: DeviceInfo2? =
            DeviceManager.findDeviceById(deviceId, false)
        // Without a device, or with a device that has no session, nothing is sent.
        if (deviceItem == null) {
            return
        }
        val session = deviceItem.session
        session?.setSuperUserPassword(time, credential, pass, WeakReference(this))
    }

    /**
     * Type 9 uses the account scale. Other types map scores 0, 25, 50, 75 and 100 to levels 1 to
     * 5, so a score of 75 gives level 4. Any other score leaves the indicator unchanged.
     */
    private fun applyPasswordLevelIndicator(password: String?) {
        if (deviceType == 9) {
            updateAccountStrengthIndicator(password)
            return
        }
        val level: Int = PasswordStrength.calculate(password)
        when (level) {
            0 -> {
                findViewById<PasswordLevelView>(IdRes.password_level).setLevel(1)
            }

            25 -> {
                findViewById<PasswordLevelView>(IdRes.password_level).setLevel(2)
            }

            50 -> {
                findViewById<PasswordLevelView>(IdRes.password_level).setLevel(3)

            }

            75 -> {
                findViewById<PasswordLevelView>(IdRes.password_level).setLevel(4)
            }

            100 -> {
                findViewById<PasswordLevelView>(IdRes.password_level).setLevel(5)
            }
        }


    }

    /**
     * Three-step scale for type 9: 0 gives 1, 25 or 50 give 2, and 75 or 100 give 5. A mid score
     * therefore never meets the minimum of 3 that "medium" sets.
     */
    private fun updateAccountStrengthIndicator(password: String?) {
        val level: Int = PasswordStrength.calculate(password)
        when (level) {
            0 -> {
                findViewById<PasswordLevelView>(IdRes.password_level).setLevel(1)
            }

            25, 50 -> {
                findViewById<PasswordLevelView>(IdRes.password_level).setLevel(2)
            }

            75, 100 -> {
                findViewById<PasswordLevelView>(IdRes.password_level).setLevel(5)
            }
        }

    }


    /**
     * These are the values compared with modifyMode. An absent type extra leaves modifyMode at 0,
     * which matches neither.
     */
    companion object {
        /**
         * 修改设备密码
         */
        val MODE_MODIFY: Int = 1

        /**
         * 找回设备密码
         */
        val MODE_FIND: Int = 2
    }


}
