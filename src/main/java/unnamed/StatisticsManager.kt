package unnamed

import com.google.gson.JsonObject

/**
 * The user-experience statistics: once started, and while enabled, the app's launch record is
 * sent through the uploader.
 */
class StatisticsManager private constructor() {
    private var record = JsonObject()
    private var uploader: StatisticsUploader? = null
    @Volatile
    private var enabled = false
    @Volatile
    private var started = false

    fun init(account: String, appId: String, appSource: String, appVersion: String) {
        record = JsonObject().apply {
            addProperty("account", account)
            addProperty("appId", appId)
            addProperty("appSource", appSource)
            addProperty("appVersion", appVersion)
            addProperty("event", "launch")
        }
    }

    fun setUploader(uploader: StatisticsUploader) {
        this.uploader = uploader
    }

    /**
     * The record goes out one second later, after the caller has set whether the user allows it.
     */
    fun start() {
        started = true
        TaskScheduler.getInstance().post(1000, 0) {
            if (started && enabled) {
                uploader?.upload(record.toString())
            }
        }
    }

    fun stop() {
        started = false
    }

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    companion object {
        private val instance = StatisticsManager()

        fun getInstance(): StatisticsManager = instance
    }
}
