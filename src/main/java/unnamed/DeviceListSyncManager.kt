package unnamed

import com.beldevo.file_sdk.bean.AccountDevListBean
import com.beldevo.protocol_sdk.TVTOpenCallback
import com.beldevo.protocol_sdk.TVTOpenSDK
import org.json.JSONException
import org.json.JSONObject

/**
 * Syncs the device list with the cloud account. Each step is a cloud request
 * (/sdk/UploadDeviceList, ModifyDeviceList, UpgradeDeviceList, CancelDeviceListSync,
 * CancelUpgradeDeviceList) answered {"errorCode": 200, "updateTime": ..., "list": [...]}; the list
 * that comes back and the end of the step go to the listener.
 */
class DeviceListSyncManager {
    private var listener: DevListSyncListener<AccountDevListBean>? = null
    private var lastType = SyncType.UPLOAD

    fun setSyncListener(listener: DevListSyncListener<AccountDevListBean>?) {
        this.listener = listener
    }

    fun uploadDeviceList(deviceListJson: String) =
        send("/sdk/UploadDeviceList", SyncType.UPLOAD, JSONObject().put("list", deviceListJson))

    /** token: the account password the user typed to allow changing the devices. */
    fun modifyDevices(token: String) =
        send("/sdk/ModifyDeviceList", SyncType.MODIFYDEVS, JSONObject().put("token", Md5Encoder.encryptMD5ToString(token)))

    fun upgradeDevices(token: String) =
        send("/sdk/UpgradeDeviceList", SyncType.UPGRADE, JSONObject().put("token", Md5Encoder.encryptMD5ToString(token)))

    fun cancelSync() = send("/sdk/CancelDeviceListSync", lastType, JSONObject())

    fun cancelUpgradeDevList() = send("/sdk/CancelUpgradeDeviceList", SyncType.CANCELUPGRADE, JSONObject())

    private fun send(action: String, type: SyncType, request: JSONObject) {
        lastType = type
        TVTOpenSDK.getInstance().request(action, request.toString(), TVTOpenCallback { code, json ->
            var errorCode = -1
            try {
                val reply = JSONObject(json ?: "")
                errorCode = if (code == TVTOpenSDK.CODE_OK) reply.optInt("errorCode", -1) else -1
                if (errorCode == 200 && reply.has("list")) {
                    val list = JsonUtils.fromJson(json, AccountDevListBean::class.java)
                    listener?.onSaveFileV2(list, reply.optLong("updateTime", System.currentTimeMillis()))
                }
            } catch (e: JSONException) {
                AppLog.warn("DeviceListSyncManager", "$action: ${e.message}")
            }
            listener?.onServerListSyncV2Finish(type, errorCode)
        })
    }
}
