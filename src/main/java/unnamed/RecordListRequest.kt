/*
 * Fetches one page of cloud recording entries for a device channel, filtered by recordType and
 * alarmType within a time range. execute copies every constructor field into RecordListParams,
 * serializes them and posts them to "/sdk/GetCloudRecordList". handleResponse logs the reply,
 * parses it into callback.type and emits it, with onSuccess and onError relaying outcomes to the
 * callback. The paging values lastId and pageSize are forwarded unchanged; nothing here advances
 * them.
 */
package unnamed

import com.beldevo.protocol_sdk.TVTOpenSDK

class RecordListRequest<T>(
    private val callback: ResultCallback<T>,
    private val recordType: Int,
    private val sn: String,
    private val channel: Int,
    private val alarmType: String,
    private val startTime: Long,
    private val endTime: Long,
    private val lastId: String,
    private val pageSize: Int,
) : BaseRequest<T>() {

    override fun onError(errCode: Int, errorMsg: String, response: Any?, isNetWorkError: Boolean) {
        callback.onError(errCode, errorMsg)
    }

    override fun onSuccess(code: Int, msg: String?, response: T?) {
        callback.onSuccess(response)
    }

    override fun execute(observable: Observable<T>, emitter: Emitter<T>) {
        val params = RecordListParams().apply {
            this.recordType = this@RecordListRequest.recordType
            this.sn = this@RecordListRequest.sn
            this.channel = this@RecordListRequest.channel
            this.alarmType = this@RecordListRequest.alarmType
            this.startTime = this@RecordListRequest.startTime
            this.endTime = this@RecordListRequest.endTime
            this.lastId = this@RecordListRequest.lastId
            this.pageSize = this@RecordListRequest.pageSize
        }

        // The lambda runs when the SDK replies; its message carries the body that handleResponse
        // parses.
        TVTOpenSDK.getInstance()
            .request("/sdk/GetCloudRecordList", JsonUtils.toJson(params)) { code, message ->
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

            observable.emit(emitter, ResponseParser.parse(message, callback.type))
        }
    }
}
