package unnamed

import android.app.Application
import com.alibaba.android.arouter.facade.template.IRouteGroup
import com.alibaba.android.arouter.facade.template.IRouteRoot
import com.alibaba.android.arouter.launcher.ARouter

/**
 * Makes the pages of the app's modules known to the router. arouter-compiler writes one route
 * table (ARouter$$Root$$<module>) per module; each names the route groups of that module.
 */
object ModuleLoader {
    private val MODULES = arrayOf("arouterapi", "app")

    fun init(app: Application) {
        for (module in MODULES) {
            val root = Class.forName("com.alibaba.android.arouter.routes.ARouter\$\$Root\$\$$module")
                .getConstructor().newInstance() as IRouteRoot
            val groups = HashMap<String, Class<out IRouteGroup>>()
            root.loadInto(groups)
            for (group in groups.values) {
                ARouter.getInstance().addRouteGroup(group.getConstructor().newInstance())
            }
        }
        // ARouter.init looked up its interceptor service before these tables were known: look it
        // up again now (the library's own afterInit), so navigation() runs the interceptors.
        Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredMethod("afterInit")
            .apply { isAccessible = true }.invoke(null)
    }
}
