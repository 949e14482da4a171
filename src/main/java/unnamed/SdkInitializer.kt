package unnamed

import android.app.Application
import com.alibaba.android.arouter.launcher.ARouter

/**
 * Starts the libraries the app uses everywhere: the page router.
 */
object SdkInitializer {
    fun init(app: Application) {
        ARouter.init(app)
    }
}
