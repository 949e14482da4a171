/*
 * Answers JavaScript bridge calls by sending each one to a stored token, a cloud request through
 * the SDK singleton, or a device session found by serial number or by address. Each device request
 * is stored in a map under a generated callback id. The session's reply listener later removes
 * that entry and resolves it as a success or a failure. Results reach the bridge callback on the
 * UI thread through the companion helpers. The context is only used to look up error strings.
 */
package unnamed

import android.content.Context
import android.os.SystemClock
import android.util.Log
import com.comelitgroup.tvtappandroid.R.string as StringRes
import com.google.gson.JsonObject
import com.sdk.bridge.jsbridge.CallBackFunction
import com.sdk.lib.bridge.bean.JsBaseRequest
import com.sdk.lib.bridge.bean.JsDeviceByIPRequest
import com.sdk.lib.bridge.bean.JsDeviceRequest
import com.sdk.lib.bridge.manager.JsBridgeInterface
import com.sdk.lib.bridge.utils.BridgeCallbackUtil
import com.beldevo.protocol_sdk.TVTOpenSDK
import java.lang.ref.WeakReference
import java.util.HashMap

class JsBridgeDeviceHandler(context: Context) : JsBridgeInterface {

    /**
     * Held weakly, so once the context is collected the error messages built from it become null.
     */
    private val contextRef = WeakReference(context)
    /**
     * Pending device callbacks by id; an entry lives from send until a reply, failure or
     * cancellation removes it.
     */
    private val callbacks = HashMap<String, CallBackFunction>()
    /**
     * Folded into each id so two requests at the same thread time still differ, e.g. cb_3_120 then
     * cb_4_120.
     */
    private var callbackSeq = 0

    private fun sendUserTokenInfo(function: CallBackFunction?) {
        function?.let { ThreadUtils.runOnUi { callbackUserToken(it) } }
    }

    private fun deviceCallbackSuccess(callbackId: String, msg: String?) {
        // Removing rather than reading makes each callback fire at most once; a repeated reply for
        // the same id finds nothing.
        val function = callbacks.remove(callbackId)
        function?.let { ThreadUtils.runOnUi { successCallback(it, msg) } }
    }

    private fun deviceCallbackFailed(callbackId: String, errorCode: String, msg: String?) {
        Log.i("JSBridge", "onDeviceCallbackFailed callbackId = $callbackId")
        postFailure(callbacks.remove(callbackId), errorCode, msg)
    }

    private fun postFailure(function: CallBackFunction?, errorCode: String, msg: String?) {
        function?.let { ThreadUtils.runOnUi { failCallback(it, errorCode, msg) } }
    }

    private fun sendDeviceRequest(
        devId: String,
        url: String,
        params: String,
        function: CallBackFunction?,
        byIp: Boolean = false
    ) {
        // A missing device throws here instead of answering through the callback.
        val device = (if (byIp) DeviceManager.findDeviceByAddress(devId, true) else DeviceManager.findDeviceBySn(devId, true))
            ?: throw RuntimeException(
                contextRef.get()?.getString(StringRes.ErrorCode_Device_Not_Exist)
            )

        // Fails at once with code 10000 before anything is stored.
        if (!device.isActive || device.session == null) {
            postFailure(
                function,
                "10000",
                contextRef.get()?.getString(StringRes.No_Use_Device_Offline)
            )
            return
        }
        val session = device.session
        // Replies are matched by callback id, so this listener resolves any entry in the map, not
        // only the one sent below.
        session?.setReplyListener(object : DeviceStatusListener {
            override fun onFailed(callbackId: String, msg: String?) {
                Log.i("JSBridge","onDeviceFailed:$callbackId -- $msg")
                deviceCallbackFailed(callbackId, "10000", msg)
            }

            override fun onReply(callbackId: String, msg: String?) {
                Log.i("JSBridge","onDeviceSuccess:$callbackId -- $msg")
                deviceCallbackSuccess(callbackId, msg)
            }

            // A cancellation fails every listed id with code 10000 and a fixed disconnect message.
            override fun onRepliesCancelled(callbackIds: List<String>?) {
                callbackIds?.forEach {
                    deviceCallbackFailed(it, "10000","设备断开")
                }
            }
        })
        val callbackId = "cb_${++callbackSeq}_${SystemClock.currentThreadTimeMillis()}"
        // Stored before sending so that a reply arriving immediately finds its entry.
        callbacks[callbackId] = function!!
        device.session?.sendCredentials(callbackId, url, params)

        Log.i(
            "JSBridge",
            "request: $callbackId , url = $url, device.m_ServerClient = ${device.session}"
        )
    }

    override fun requestNative(request: JsBaseRequest?, function: CallBackFunction?) {
        request?.url?.let {
            Log.i("JSBridge", "requestNative url:${it}")
            // Only this url is answered; any other url gets no callback.
            if (it == "USER_TOKEN_INFO") { // token 信息
                sendUserTokenInfo(function)
            }
        }
    }

    override fun requestCloud(request: JsBaseRequest?, function: CallBackFunction?) {
        // A null url or null params drops the request without any callback.
        request?.url?.let { url ->
            request.params?.let { params ->
                TVTOpenSDK.getInstance().request(url, params) { code, json ->
                    if (code == TVTOpenSDK.CODE_OK) {
                        function?.let { ThreadUtils.runOnUi { successCallback(it, json) } }
                    } else {
                        // A code other than CODE_OK becomes the error code, with the returned JSON
                        // as the message.
                        postFailure(function, code, json)
                    }
                }
            }
        }
    }

    override fun requestDeviceByIP(request: JsDeviceByIPRequest?, function: CallBackFunction?) {
        request?.ip?.let { ip ->
            request.url?.let { url ->
                request.params?.let { params ->
                    sendDeviceRequest(ip, url, params, function, true)
                }
            }
        }
    }

    /**
     * Same path as requestDeviceByIP, except that devId is looked up by serial number instead of
     * by address.
     */
    override fun requestDevice(request: JsDeviceRequest?, function: CallBackFunction?) {
        request?.devId?.let { devId ->
            request.url?.let { url ->
                request.params?.let { params ->
                    sendDeviceRequest(devId, url, params, function)
                }
            }
        }
    }

    companion object {
        @JvmStatic
        private fun failCallback(function: CallBackFunction, errorCode: String, msg: String?) = BridgeCallbackUtil.callbackFail(function, errorCode, msg)

        @JvmStatic
        private fun successCallback(function: CallBackFunction, msg: String?) = BridgeCallbackUtil.callbackSuccess(function, msg)

        @JvmStatic
        private fun callbackUserToken(function: CallBackFunction) {
            val data = JsonObject()
            // The result is a JSON object with one token field, read from the SDK key-value store
            // under keychain_token.
            data.addProperty("token", TVTOpenSDK.getInstance().readKeyValue("keychain_token"))
            BridgeCallbackUtil.callbackSuccess(function, data)
        }
    }
}
