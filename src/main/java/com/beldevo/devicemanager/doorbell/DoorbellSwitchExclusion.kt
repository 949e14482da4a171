/*
 * Gson exclusion strategy used for non-doorbell devices: skips any field named
 * doorbellVideoTalkInvite, doorbellOpenDoor or vFD in any class, and never skips whole classes.
 */
package com.beldevo.devicemanager.doorbell

import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes

class DoorbellSwitchExclusion : ExclusionStrategy {
    override fun shouldSkipField(f: FieldAttributes?): Boolean {
        return (f!!.name == "doorbellVideoTalkInvite") or (f.name == "doorbellOpenDoor") or (f.name == "vFD")
    }

    override fun shouldSkipClass(clazz: Class<*>?): Boolean {
        return false
    }
}
