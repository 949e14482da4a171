package unnamed

import android.content.Context

/**
 * App-wide values set up before the main initialization.
 */
object PreInitManager {
    fun init(context: Context) {
        GlobalUnit.initGroupNoUseNames(context)
        GlobalUnit.initGroupInitNames()
        GlobalUnit.loadWebUrl(context)
    }
}
