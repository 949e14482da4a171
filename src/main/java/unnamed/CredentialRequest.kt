/*
 * Sends a device id, target value and user password to "/sdk/getDeviceTragetValueSetCredential" as
 * JSON and routes the SDK's reply back to the caller. execute builds a GetDevicePwdSetCredential
 * body, and the SDK callback passes the raw message to handleResponse. handleResponse parses the
 * message against callback.type and emits the result on the given observable. onSuccess and
 * onError forward outcomes to the ResultCallback.
 */
package unnamed

import com.beldevo.protocol_sdk.TVTOpenSDK
import com.beldevo.protocol_sdk.request.GetDevicePwdSetCredentialRequest

class CredentialRequest<T>(
    private val callback: ResultCallback<T>,
    private val devId: String,
    private val targetValue: String,
    private val userPwd: String,
) : BaseRequest<T>() {
    override fun onError(
        errCode: Int,
        errorMsg: String,
        response: Any?,
        isNetWorkError: Boolean,
    ) {
        callback.onError(errCode, errorMsg)
    }

    override fun onSuccess(code: Int, msg: String, response: T?) {
        callback.onSuccess(response)
    }

    override fun execute(observable: Observable<T>, emitter: Emitter<T>?) {
        TVTOpenSDK.getInstance()
            .request(
                "/sdk/getDeviceTragetValueSetCredential",
                JsonUtils.toJson(
                    GetDevicePwdSetCredentialRequest.GetDevicePwdSetCredential().apply {
                        devId = this@CredentialRequest.devId
                        targetValue = this@CredentialRequest.targetValue
                        userPwd = this@CredentialRequest.userPwd
                    }
                )
            ) { code, message ->
                handleResponse(callback, observable, emitter, code, message)
            }
    }

    private companion object {

        fun <T> handleResponse(
            callback: ResultCallback<T>,
            observable: Observable<T>,
            emitter: Emitter<T>?,
            code: String?,
            message: String?,
        ) {
            // The emitter may be null for this request and is passed to observable.emit as given.
            observable.emit(emitter, ResponseParser.parse(message, callback.type))
        }
    }
}
