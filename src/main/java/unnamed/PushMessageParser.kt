package unnamed

import com.beldevo.launch.LaunchApplication
import com.beldevo.push.bean.PushMessageInfo
import com.beldevo.push.event.DeviceEventMessage
import com.comelitgroup.tvtappandroid.R

/**
 * Turns a device event from the NAT server link into the PushMessageInfo the app keeps and shows.
 */
object PushMessageParser {
    /** The sound of an event whose extension names none. */
    const val DEFAULT_SOUND = "default"

    private val eventNames = HashMap<String, String>()

    /**
     * Loads the names of the known event types from the resources. Until it has run, events
     * are described by their type.
     */
    fun init() {
        val res = LaunchApplication.getInstance().resources
        val types = res.getStringArray(R.array.push_event_types)
        val names = res.getStringArray(R.array.push_event_names)
        synchronized(eventNames) {
            eventNames.clear()
            for (i in 0 until minOf(types.size, names.size)) {
                eventNames[types[i]] = names[i]
            }
        }
    }

    private fun eventName(type: String): String {
        return synchronized(eventNames) { eventNames[type] } ?: type
    }

    /**
     * Returns null, and the event is dropped, when it has no serial number, id or type. The
     * caller runs message.parseData() first. An event without a time is taken as received now.
     */
    fun parse(message: DeviceEventMessage, history: Boolean): PushMessageInfo? {
        val sn = message.sn
        val eventId = message.eventId
        val eventType = message.eventType
        if (sn.isNullOrEmpty() || eventId.isNullOrEmpty() || eventType.isNullOrEmpty()) {
            return null
        }
        val info = PushMessageInfo()
        info.MsgID = eventId
        info.DevSN = sn
        info.DevName = if (message.devName.isNullOrEmpty()) sn else message.devName
        info.ChlName = message.sourceName
        info.eventSourceId = message.sourceId
        info.PushMsgSubType = eventType
        info.PushMsgDes = eventName(eventType)
        info.PushMsgTime = if (message.time.isNullOrEmpty()) DateUtils.currentTime(DateUtils.DEFAULT_PATTERN) else message.time
        info.startTime = DateUtils.toMillis(info.PushMsgTime)
        info.imgUrl = message.imgUrl
        info.Sound = message.sound ?: DEFAULT_SOUND
        info.history = history
        return info
    }
}
