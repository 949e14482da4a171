package unnamed

import com.beldevo.launch.LaunchApplication
import com.beldevo.push.bean.PushMessageInfo
import com.beldevo.push.event.DeviceEventMessage
import com.comelitgroup.tvtappandroid.R

/**
 * Turns a device event from the NAT server link, or an alarm from the push server, into the
 * PushMessageInfo the app keeps and shows.
 */
object PushMessageParser {
    /** The sound of an event whose extension names none. */
    const val DEFAULT_SOUND = "default"

    private val TIME = Regex("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}")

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
     * caller runs message.parseData() first. The time is local "yyyy-MM-dd HH:mm:ss"; an event
     * without a time, or with one in another form, is taken as received now. DevId and DevSN are
     * both the serial number, by which the app finds the device.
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
        info.DevId = sn
        info.DevName = if (message.devName.isNullOrEmpty()) sn else message.devName
        info.ChlName = message.sourceName
        info.eventSourceId = message.sourceId
        info.PushMsgSubType = eventType
        info.PushMsgDes = eventName(eventType)
        val time = message.time
        val millis = if (time == null || !TIME.matches(time)) 0L else DateUtils.toMillis(time)
        info.PushMsgTime = if (millis == 0L) DateUtils.currentTime(DateUtils.DEFAULT_PATTERN) else time
        info.startTime = DateUtils.toMillis(info.PushMsgTime)
        info.imgUrl = message.imgUrl
        info.Sound = message.sound ?: DEFAULT_SOUND
        info.history = history
        return info
    }

    /**
     * An alarm of the push server ({@code <DevAlarm>}): devId is the device's serial number and
     * item its first source. It has no id of its own; devId, event type, time and source stand
     * for one.
     */
    fun parse(alarm: DevAlarmMessage): PushMessageInfo? {
        val event = DeviceEventMessage()
        event.sn = alarm.devId
        event.devName = alarm.devName
        event.eventType = alarm.eventType
        event.time = alarm.time
        event.sourceId = alarm.item?.chlId
        event.sourceName = alarm.item?.chlName
        event.eventId = listOf(alarm.devId, alarm.eventType, alarm.time, event.sourceId ?: "").joinToString("/")
        return parse(event, false)
    }
}
