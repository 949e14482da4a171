/*
 * Asks the SDK which dates hold cloud recordings for a device channel within startTime..endTime.
 * execute copies the fields into RecordDateParams, serializes them and posts them to
 * "/sdk/GetCloudRecordDate". handleResponse logs the raw reply, parses it into callback.type and
 * emits it. onSuccess and onError forward outcomes to the callback.
 */
package unnamed

import com.beldevo.protocol_sdk.TVTOpenSDK

class RecordDateRequest<T>(
    private val callback: ResultCallback<T>,
    private val sn: String,
    private val channel: Int,
    private val startTime: Long,
    private val endTime: Long,
) : BaseRequest<T>() {

    override fun onError(errCode: Int, errorMsg: String, response: Any?, isNetWorkError: Boolean) {
        callback.onError(errCode, errorMsg)
    }

    override fun onSuccess(code: Int, msg: String?, response: T?) {
        callback.onSuccess(response)
    }

    override fun execute(observable: Observable<T>, emitter: Emitter<T>) {
        val params = RecordDateParams().apply {
            sn = this@RecordDateRequest.sn
            channel = this@RecordDateRequest.channel
            startTime = this@RecordDateRequest.startTime
            endTime = this@RecordDateRequest.endTime
        }

        TVTOpenSDK.getInstance()
            .request("/sdk/GetCloudRecordDate", JsonUtils.toJson(params)) { code, message ->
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
            // The whole unparsed reply is logged before parsing, so a failed parse can be compared
            // with what actually arrived.
            AppLog.info("message is $message")
            observable.emit(emitter, ResponseParser.parse(message, callback.type))
        }
    }


}
