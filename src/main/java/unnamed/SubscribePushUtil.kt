/*
 * Subscribes devices to push notifications one at a time from a queue of serial numbers and
 * retries failures on the main looper. enqueue only queues a serial. A handler message with what
 * 15 takes the queue head, sends its subscription through Push2Requester and counts the attempt.
 * Such a message is posted 30 seconds after each result while the queue is not empty.
 * registerCallback must run first so that results reach the callback, which removes the device on
 * success or on error TD21120. subscribeDevice chooses the request by product type: push config
 * JSON for types 10 and 9, push events JSON otherwise.
 */
package unnamed

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.google.gson.GsonBuilder
import com.beldevo.push.bean.ChlEventList
import com.beldevo.push.bean.ChlSourceList
import com.beldevo.push.bean.DefaultX
import com.beldevo.push.bean.Push2ConfigBean
import com.beldevo.push.bean.Push2EventBean
import com.beldevo.push.bean.SourceList
import unnamed.Push2OpType as PushOpType
import unnamed.Push2RequestCallback as PushRequestCallback
import unnamed.Push2Requester as PushRequester
import java.util.Queue
import java.util.concurrent.ConcurrentLinkedQueue

object SubscribePushUtil {
     private var TAG: String = "SubscribePushUtil--->"
     private val subscribeQueue: Queue<String> = ConcurrentLinkedQueue()
     /**
      * Number of attempts made for the current queue head; reset to 0 when that head leaves the
      * queue.
      */
     private var subscribeCount = 0
    private val pushRequester: PushRequester = PushRequester()
    private val callback: PushRequestCallback<out Any?> = object : PushRequestCallback<Any?> {
        override fun onReqSuccess(
            opType: PushOpType,
            session: Int, reqParam: Any?, rspData: Any?
        ) {
            AppLog.log(TAG, "Push2RequestCallback:onReqSuccess:Type:$opType")
            when (opType) {
                PushOpType.modifyDevPushCfg,
                PushOpType.modifyDevPush2Cfg -> {
                    // onSubscribeResult casts its argument to Push2DeviceInfo. A value of another
                    // type is caught and logged there, so the device stays queued.
                    onSubscribeResult(session, rspData)
                    if (subscribeQueue.size > 0) {
                        scheduleRetry()
                    }
                }

                else -> {}
            }
        }

        override fun onReqError(
            opType: PushOpType,
            session: Int, errorMsg: String,
            reqParam: Any?
        ) {
            AppLog.log(TAG, "Push2RequestCallback:onReqError:Type:$opType")
            when (opType) {
                PushOpType.modifyDevPushCfg,
                PushOpType.modifyDevPush2Cfg -> {
                    // Error TD21120 is handled like a success, and the device leaves the queue.
                    // Any other error leaves it at the head for the next attempt.
                    if (session == ErrorCode.TD21120.code()) {
                        onSubscribeResult(session, reqParam)
                    }
                    // Example: with queue [A, B] and an error for A, a message fires 30 s later
                    // and A is attempted again.
                    if (subscribeQueue.size > 0) {
                        scheduleRetry()
                    }
                }

                else -> {}
            }
        }
    }
    /**
     * Both handled messages and retries run on the main looper.
     */
    private val handler = Handler(
        Looper.getMainLooper(),
        Handler.Callback { msg: Message -> handleMessage(msg) })

    fun registerCallback() {
        pushRequester.setCallback(callback)
    }

    fun enqueue(devSN: String) {
        subscribeQueue.offer(devSN)
    }

    private fun handleMessage(msg: Message): Boolean {
        when (msg.what) {
            15 -> {
                // mSubscribeQueue队列为空，则进不来
                val deviceSn = subscribeQueue.peek()
                if (deviceSn != null) {
                    AppLog.log(
                        TAG,
                        "deviceSn = $deviceSn，countSubscribe = $subscribeCount, mSubscribeQueue.size = " + subscribeQueue.size
                    )
                    // The count holds attempts already made. Counts 0, 1 and 2 each lead to a try,
                    // so a device gets three attempts and is dropped when a fourth message finds
                    // count 3.
                    if (subscribeCount > 2) {
                        subscribeQueue.poll()
                        subscribeCount = 0
                        AppLog.log(
                            TAG,
                            "$deviceSn subscribe fail, mSubscribeQueue.size = " + subscribeQueue.size
                        )

                        // After a drop, the next device waits a further 30 s instead of being
                        // tried at once.
                        if (subscribeQueue.size > 0) {
                            scheduleRetry()
                        }
                    } else {
                        subscribeCount++
                        subscribeDevice(deviceSn)
                    }
                }
            }
        }
        return true
    }

    private fun scheduleRetry() {
        // what 15 is the only message handleMessage acts on; the delay is 30 000 ms.
        handler.sendEmptyMessageDelayed(15, 30000)
    }

    private fun onSubscribeResult(session: Int, reqParam: Any?) {
        try {
            val param = reqParam as Push2DeviceInfo
            // removeIf removes every queued entry with that serial, including duplicates from
            // repeated enqueue calls. The count resets only when something was actually removed.
            if (subscribeQueue.removeIf { devSn: String ->
                devSn == param.deviceSn()
            }) {
                subscribeCount = 0
            }
            AppLog.log(TAG, param.deviceSn().toString() + " subscribe status " + session)
        } catch (e: Exception) {
            AppLog.log(TAG, "e = " + e.message)
        }
    }

    fun subscribeDevice(devSN: String) {
        // A device that is not found gives null, which matches neither type check and falls
        // through to the events request.
        val deviceItem: DeviceInfo2? =
            DeviceManager.findDeviceBySn(devSN, true)


        AppLog.log(
            "serverType-->",
            "subscribePush2Config() deviceItem?.productType = " + deviceItem?.getProductType() + ", deviceItem.strDeviceSN = " + deviceItem?.getDeviceSN() + ", devSN = " + devSN
        )

        // Type 10 turns on doorbell, offline, motion and person switches. The sensor-field
        // strategy keeps the sensor switches, left unset here, out of the JSON.
        if (deviceItem?.getProductType() == 10) {
            val push2ConfigBean = Push2ConfigBean()
            val data = Push2ConfigBean.Data()
            push2ConfigBean.data = data
            data.sn = devSN
            data.devInfo = Push2ConfigBean.Data.DevInfo()
            push2ConfigBean.data.devInfo.mainSwitch = 1
            push2ConfigBean.data.devInfo.devSwitch =
                Push2ConfigBean.Data.DevInfo.DevSwitch()
            push2ConfigBean.data.devInfo.devSwitch.doorbellVideoTalkInvite = 1
            push2ConfigBean.data.devInfo.devSwitch.vFD = 1
            push2ConfigBean.data.devInfo.devSwitch.doorbellOpenDoor = 1
            push2ConfigBean.data.devInfo.devSwitch.offline = 1
            push2ConfigBean.data.devInfo.devSwitch.motion = 1
            push2ConfigBean.data.devInfo.devSwitch.personDetect = 1
            val gson = GsonBuilder()
                .setExclusionStrategies(ExcludeSensorFieldsStrategy())
                .create()
            pushRequester.modifyPushConfig(devSN, devSN, gson.toJson(push2ConfigBean))
        } else if (deviceItem?.getProductType() == 9) {
            val push2ConfigBean = Push2ConfigBean()
            val data = Push2ConfigBean.Data()
            push2ConfigBean.data = data
            data.sn = devSN
            data.devInfo = Push2ConfigBean.Data.DevInfo()
            push2ConfigBean.data.devInfo.mainSwitch = 1
            push2ConfigBean.data.devInfo.devSwitch =
                Push2ConfigBean.Data.DevInfo.DevSwitch()
            push2ConfigBean.data.devInfo.devSwitch.offline = 1
            push2ConfigBean.data.devInfo.devSwitch.motion = 1
            push2ConfigBean.data.devInfo.devSwitch.personDetect = 1
            push2ConfigBean.data.devInfo.devSwitch.pir = 1
            push2ConfigBean.data.devInfo.devSwitch.sceneChange = 1
            push2ConfigBean.data.devInfo.devSwitch.clarityAbnormal = 1
            push2ConfigBean.data.devInfo.devSwitch.colorAbnormal = 1
            val gson = GsonBuilder()
                .setExclusionStrategies(ExcludeDoorbellFieldsStrategy())
                .create()
            pushRequester.modifyPushConfig(devSN, devSN, gson.toJson(push2ConfigBean))
        } else {
            val chlEventList = ChlEventList()
            // The ?. chains skip an assignment when default or message is null, which leaves that
            // list unset in the request.
            chlEventList.default?.message?.events = ListUtils.of(
                arrayOf(
                    "motion",
                    "smd",
                    "ai_",
                    "sys_"
                )
            )
            chlEventList.default?.message?.content = ListUtils.of(arrayOf(20, 21, 22))

            val sourceList = SourceList()
            sourceList.default?.events = ListUtils.of(arrayOf("all"))
            sourceList.default?.source = ListUtils.of(arrayOf("all"))

            val defaultX = DefaultX()
            defaultX.message?.events = ListUtils.of(arrayOf("all"))
            defaultX.message?.source = ListUtils.of(arrayOf("all"))
            defaultX.message?.content = ListUtils.of(
                arrayOf(
                    20,
                    21,
                    22
                )
            )

            val chlSourceList = ChlSourceList()
            chlSourceList.default = ListUtils.of(arrayOf(defaultX))

            // Arguments follow Push2EventBean's constructor order: serial, 1, the event prefix
            // list, then the three lists built above.
            val push2EventBean = Push2EventBean(
                devSN, 1,
                ListUtils.of(
                    arrayOf(
                        "sys_",
                        "opr_",
                        "combination"
                    )
                ),
                chlEventList,
                sourceList,
                chlSourceList
            )

            pushRequester.modifyPushEvents(devSN, JsonUtils.toJson(push2EventBean))
        }
    }
}
