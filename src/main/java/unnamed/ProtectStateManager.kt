package unnamed

/** The arm (protect) state of the devices as last read or set: DisarmInfo by device data id. */
object ProtectStateManager {
    private val states = java.util.concurrent.ConcurrentHashMap<String, DisarmInfo>()

    fun update(info: DisarmInfo) {
        states[info.dataId] = info
    }

    fun get(dataId: String?): DisarmInfo? = if (dataId == null) null else states[dataId]

    /** True unless the device's protection is known to be on. */
    fun isAlarmClosed(dataId: String?): Boolean = get(dataId)?.armed != true
}
