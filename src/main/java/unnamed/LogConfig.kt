package unnamed

import android.app.Application
import java.io.File

/**
 * Where the app keeps its log files.
 */
object LogConfig {
    lateinit var logDir: File
        private set

    fun init(app: Application) {
        logDir = File(app.filesDir, "log")
        logDir.mkdirs()
    }
}
