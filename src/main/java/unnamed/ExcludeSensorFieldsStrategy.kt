/*
 * Makes Gson drop fields named pir, sceneChange, clarityAbnormal or colorAbnormal from any class;
 * SubscribePushUtil uses it for product type 10 push configs.
 */
package unnamed

import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes

internal class ExcludeSensorFieldsStrategy : ExclusionStrategy {
    override fun shouldSkipField(f: FieldAttributes): Boolean {
        return f.name == "pir" || f.name == "sceneChange" || f.name == "clarityAbnormal" || f.name == "colorAbnormal"
    }

    override fun shouldSkipClass(clazz: Class<*>?): Boolean {
        // No class is skipped
        return false
    }
}
