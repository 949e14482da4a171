package unnamed

import android.app.Application
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.facade.template.IRouteGroup
import com.alibaba.android.arouter.facade.template.IRouteRoot

/**
 * Makes the pages of the app's modules known to the router. arouter-compiler writes one route
 * table (ARouter$$Root$$<module>) per module; each names the route groups of that module, which
 * are handed to the router's LogisticsCenter under their names (as given, mixed case included).
 * Runs once, before ARouter.init (SdkInitializer), which looks up the router's own services
 * (the interceptor service) in these tables.
 */
object ModuleLoader {
    private val MODULES = arrayOf("arouterapi", "app")
    private var loaded = false

    @Synchronized
    fun init(app: Application) {
        if (loaded) {
            return
        }
        loaded = true
        for (module in MODULES) {
            val root = Class.forName("com.alibaba.android.arouter.routes.ARouter\$\$Root\$\$$module")
                .getConstructor().newInstance() as IRouteRoot
            val groups = HashMap<String, Class<out IRouteGroup>>()
            root.loadInto(groups)
            for ((name, group) in groups) {
                LogisticsCenter.addRouteGroupDynamic(name, group.getConstructor().newInstance())
            }
        }
    }
}
