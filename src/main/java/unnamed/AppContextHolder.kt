package unnamed

import android.content.Context

/**
 * The application context for code that has none at hand.
 */
object AppContextHolder {
    lateinit var context: Context
        private set

    fun init(context: Context) {
        this.context = context.applicationContext
    }
}
