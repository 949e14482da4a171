/*
 * CloudRecordApi implements CloudRecordService by wrapping each cloud-record query, credential
 * change or deletion in its own request object and handing it to ThreadPool.of(1). These methods
 * return nothing, and results reach the caller only through the supplied ResultCallback. The
 * generic T is carried into each request, whose parsing relies on callback.type to shape the
 * reply. Task cancellation and task-id lookup differ: they call TVTOpenSDK directly and return
 * their result synchronously.
 */
package unnamed

import com.beldevo.protocol_sdk.TVTOpenSDK

class CloudRecordApi : CloudRecordService {
    /**
     * Sends sn, channel and the start/end range through RecordDateRequest, so the dates come back
     * on callback and not as a return value.
     */
    override fun <T> getRecordDates(
        sn : String,
        channel : Int,
        startTime: Long,
        endTime: Long,
        callback: ResultCallback<T>
    ) {
        ThreadPool.of(1).submit(RecordDateRequest(callback, sn, channel, startTime, endTime))
    }

    override fun <T> getValidChannelList(devId: String, callback: ResultCallback<T>) {
        ThreadPool.of(1).submit(ValidChannelListRequest(callback, devId))
    }

    override fun <T> setCredential(
        devId: String,
        targetValue: String,
        userPwd: String,
        callback: ResultCallback<T>
    ) {
        ThreadPool.of(1).submit(
            CredentialRequest(
                callback,
                devId,
                targetValue,
                userPwd
            )
        )
    }

    /**
     * Both lists are stored in the request by reference, not copied, so changes made to them
     * before execute serializes them are what gets sent.
     */
    override fun <T> removeRecords(
        recordIds: MutableList<String> ,
        dcs: MutableList<String>,
         callback: ResultCallback<T>
        ) {
        ThreadPool.of(1).submit(RemoveRecordRequest(callback, recordIds, dcs))
    }

    override fun <T> getVideoList(
        dcUrl: String,
        sn: String,
        channel: Int,
        startTime: Long,
        endTime: Long,
        lastId: String,
        pageSize: Int,
        callback: ResultCallback<T>
    ) {
        ThreadPool.of(1).submit(
            VideoListRequest(
                callback = callback,
                dcUrl = dcUrl,
                sn = sn,
                channel = channel,
                startTime = startTime,
                endTime = endTime,
                lastId = lastId,
                pageSize = pageSize
            )
        )
    }

    override fun <T> getRecordList(
        recordType: Int,
        sn: String,
        channel: Int,
        alarmType: String,
        startTime: Long,
        endTime: Long,
        lastId: String,
        pageSize: Int,
        callback: ResultCallback<T>
    ) {
        ThreadPool.of(1).submit(
            RecordListRequest(
                callback = callback,
                recordType = recordType,
                sn = sn,
                channel = channel,
                alarmType = alarmType,
                startTime = startTime,
                endTime = endTime,
                lastId = lastId,
                pageSize = pageSize
            )
        )
    }

    /**
     * Runs on the calling thread, unlike the request methods, and returns whatever
     * TVTOpenSDK.destoryTask reports for taskId.
     */
    override fun cancelTask(taskId: Long): Boolean {
        return TVTOpenSDK.getInstance().destoryTask(taskId)
    }

    /**
     * Also synchronous: reads the request task id straight from TVTOpenSDK.
     */
    override fun getRequestTaskId(): Long {
        return TVTOpenSDK.getInstance().getRequestTaskId()
    }
}
