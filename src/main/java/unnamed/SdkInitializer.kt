package unnamed

import android.app.Application
import com.alibaba.android.arouter.launcher.ARouter

/**
 * Starts the libraries the app uses everywhere: the page router, once it knows the route tables
 * (its start looks up the router's own services there).
 */
object SdkInitializer {
    fun init(app: Application) {
        ModuleLoader.init(app)
        ARouter.init(app)
    }
}
