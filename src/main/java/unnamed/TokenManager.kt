package unnamed

import com.beldevo.protocol_sdk.TVTOpenSDK

/**
 * The cloud tokens of the logged-in user.
 */
object TokenManager {
    fun clearToken() {
        TVTOpenSDK.getInstance().writeKeyValue("keychain_token", "")
        TVTOpenSDK.getInstance().writeKeyValue("keychain_p2p_token", "")
    }
}
