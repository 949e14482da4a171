package unnamed

import android.app.Application

/**
 * Settings of log reports sent to the log server: where, and who sends them.
 */
object LogReporter {
    var url: String = ""
        private set
    var deviceId: String = ""
        private set
    var version: String = ""
        private set
    var appId: String = ""
        private set

    fun init(app: Application, url: String, deviceId: String, version: String, appId: String) {
        this.url = url
        this.deviceId = deviceId
        this.version = version
        this.appId = appId
    }
}
