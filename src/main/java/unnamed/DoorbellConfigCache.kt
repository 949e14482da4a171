package unnamed

/**
 * The doorbell settings last read from the device (status, time zone, chime, message audio) and
 * the choices the doorbell pages offer, shared by those pages.
 */
object DoorbellConfigCache {
    class Status {
        var ssid: String = ""
        var tamperProtection: Boolean = false
        var sdCardStatus: String = ""
        var signalLevel: Int = 0
        var netType: String = ""
    }

    val status = Status()
    val timeZoneList: MutableList<TimeZoneOption> = ArrayList()
    val chimeList: MutableList<ChimeOption> = ArrayList()
    val audioList: MutableList<AudioOption> = ArrayList()
    var timeZone: TimeZoneOption? = null
    var chime: ChimeOption? = null
    var audio: AudioOption? = null
}
