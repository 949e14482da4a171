/*
 * Gson exclusion strategy used for product type 10: skips fields named pir, sceneChange,
 * clarityAbnormal or colorAbnormal wherever they appear, and keeps every class.
 */
package com.beldevo.devicemanager.doorbell

import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes

class NonDoorbellSwitchExclusion : ExclusionStrategy {
    override fun shouldSkipField(f: FieldAttributes?): Boolean {
        return (f!!.name == "pir") or (f.name == "sceneChange") or (f.name == "clarityAbnormal") or (f.name == "colorAbnormal")

    }

    override fun shouldSkipClass(clazz: Class<*>?): Boolean {
        return false
    }
}
