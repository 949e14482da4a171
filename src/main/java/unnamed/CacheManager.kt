package unnamed

import java.io.File

/**
 * The app's cache folder, kept in GlobalUnit.cachePath.
 */
object CacheManager {
    fun init() {
        val dir = File(AppContextHolder.context.cacheDir, "app")
        dir.mkdirs()
        GlobalUnit.cachePath = dir.absolutePath
    }
}
