/*
 * Requests the channels of a device that have valid cloud storage. Unlike the other requests,
 * execute sends devId itself as the body instead of a JSON params object. The reply is parsed into
 * callback.type and emitted, and outcomes are relayed to the callback.
 */
package unnamed

import com.beldevo.protocol_sdk.TVTOpenSDK

class ValidChannelListRequest<T>(
    private val callback: ResultCallback<T>,
    private val devId: String,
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
        // devId goes out as a raw string, and the possibly null emitter is passed on as is.
        TVTOpenSDK.getInstance()
            .request("/sdk/getValidCloudStorageChlList", devId) { code, message ->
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
            observable.emit(emitter, ResponseParser.parse(message, callback.type))
        }
    }
}
