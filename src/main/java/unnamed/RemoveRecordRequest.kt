/*
 * Deletes cloud recordings by posting recordIds and dcs as RemoveRecordParams to
 * "/sdk/RemoveCloudRecord". The lists are assigned into the params object by reference and
 * serialized when execute runs. The reply is logged, parsed into callback.type and emitted, and
 * onSuccess and onError relay the result to the ResultCallback.
 */
package unnamed

import com.beldevo.protocol_sdk.TVTOpenSDK

class RemoveRecordRequest<T>(
    private val callback: ResultCallback<T>,
    private val recordIds: MutableList<String> ,
    private val dcs: MutableList<String>,
) : BaseRequest<T>() {

    override fun onError(
        errCode: Int,
        errorMsg: String,
        response: Any?,
        isNetWorkError: Boolean,
    ) {
        callback.onError(errCode, errorMsg)
    }

    override fun onSuccess(code: Int, msg: String?, response: T?) {
        callback.onSuccess(response)
    }

    override fun execute(observable: Observable<T>, emitter: Emitter<T>) {
        val params = RemoveRecordParams().apply {
            this.recordIds = this@RemoveRecordRequest.recordIds
            this.dcs = this@RemoveRecordRequest.dcs
        }

        TVTOpenSDK.getInstance()
            .request("/sdk/RemoveCloudRecord", JsonUtils.toJson(params)) { code, message ->
                handleResponse(callback, observable, emitter, code, message)
            }
    }

    private companion object {

        fun <T> handleResponse(
            callback: ResultCallback<T>,
            observable: Observable<T>,
            emitter: Emitter<T>,
            code: String?,
            message: String?,
        ) {
            AppLog.info("message is $message")
            // An empty recordIds list is still sent; no check is made before the request.
            observable.emit(emitter, ResponseParser.parse(message, callback.type))
        }
    }
}
