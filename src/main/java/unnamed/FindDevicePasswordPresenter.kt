/*
 * Asks the cloud SDK for a device credential, sending the device's serial number and the MD5 hash
 * of the account password. The answer is handed, on the UI thread, to a view that is held only
 * weakly.
 */
package unnamed

import com.beldevo.device.model.bean.CredentialResponse
import com.beldevo.protocol_sdk.TVTOpenCallback
import com.beldevo.protocol_sdk.TVTOpenSDK
import org.json.JSONException
import org.json.JSONObject
import java.lang.ref.WeakReference

/**
 * Recovers a device's password through the cloud account: with the account password, the cloud
 * gives a credential the device accepts for setting a new password (/sdk/GetDeviceCredential,
 * reply {"errorCode": 0, "credential": ..., "reqTime": ...}).
 */
class FindDevicePasswordPresenter(private val view: WeakReference<FindDevicePasswordView>) {

    fun findDevicePassword(dataId: String, newPassword: String, accountPassword: String) {
        val device = DeviceManager.findDeviceById(dataId, false)
        // An unknown dataId sends an empty serial number rather than failing here.
        val request = JSONObject()
            .put("sn", device?.deviceSN ?: "")
            .put("password", Md5Encoder.encryptMD5ToString(accountPassword))
        TVTOpenSDK.getInstance().request("/sdk/GetDeviceCredential", request.toString(), TVTOpenCallback { code, json ->
            ThreadUtils.runOnUiThread { answer(code, json) }
        })
    }

    private fun answer(code: String, json: String?) {
        // A view that has already been collected gets nothing.
        val target = view.get() ?: return
        try {
            // A null reply becomes an empty string, which JSONObject rejects, so it lands in the
            // catch as error -1.
            val reply = JSONObject(json ?: "")
            val errorCode = reply.optInt("errorCode", -1)
            // Both the SDK code and the reply's errorCode must succeed; a missing errorCode counts
            // as -1.
            if (code == TVTOpenSDK.CODE_OK && errorCode == 0) {
                target.onCredentialResult(errorCode, JsonUtils.fromJson(json, CredentialResponse::class.java))
            } else {
                target.onRequestError(errorCode, reply.optString("errorMsg"))
            }
        } catch (e: JSONException) {
            target.onRequestError(-1, e.message ?: "")
        }
    }
}
