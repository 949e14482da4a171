/*
 * Fetches one page of cloud videos for a device channel and time range from the given dcUrl.
 * execute copies all fields into VideoListParams, serializes them and posts them to
 * "/sdk/GetCloudVideoList". handleResponse logs the raw reply, parses it into callback.type and
 * emits it on observable. onSuccess and onError relay outcomes to the ResultCallback.
 */
package unnamed

import com.beldevo.protocol_sdk.TVTOpenSDK

class VideoListRequest<T>(
    private val callback: ResultCallback<T>,
    private val dcUrl: String,
    private val sn: String,
    private val channel: Int,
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
        // dcUrl travels inside the JSON body alongside the paging values lastId and pageSize,
        // which are sent unchanged.
        val params = VideoListParams().apply {
            this.dcUrl = this@VideoListRequest.dcUrl
            this.sn = this@VideoListRequest.sn
            this.channel = this@VideoListRequest.channel
            this.startTime = this@VideoListRequest.startTime
            this.endTime = this@VideoListRequest.endTime
            this.lastId = this@VideoListRequest.lastId
            this.pageSize = this@VideoListRequest.pageSize
        }

        TVTOpenSDK.getInstance()
            .request("/sdk/GetCloudVideoList", JsonUtils.toJson(params)) { code, message ->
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
