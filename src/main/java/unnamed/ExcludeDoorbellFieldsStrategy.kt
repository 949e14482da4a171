/*
 * Makes Gson drop fields named doorbellVideoTalkInvite, doorbellOpenDoor or vFD from any class;
 * SubscribePushUtil uses it for product type 9 push configs.
 */
package unnamed

import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes

internal class ExcludeDoorbellFieldsStrategy : ExclusionStrategy {
    override fun shouldSkipField(f: FieldAttributes): Boolean {
        return f.name == "doorbellVideoTalkInvite" || f.name == "doorbellOpenDoor" ||
                f.name == "vFD"
    }

    override fun shouldSkipClass(clazz: Class<*>?): Boolean {
        // No class is skipped
        return false
    }
}
