package unnamed

import com.beldevo.tyco.data.bean.UserInfo

/**
 * The panel-cloud account saved on the phone (JSON under "TycoSystemUserInfo") and whether it is
 * logged in during this run.
 */
object UserStore {
    private const val KEY_USER_INFO = "TycoSystemUserInfo"

    @Volatile
    private var loggedIn = false

    /**
     * Null when no account is saved or the saved text cannot be read.
     */
    fun getUserInfo(): UserInfo? {
        val json = PrefsReader.getString(KEY_USER_INFO)
        if (json.isNullOrEmpty()) {
            return null
        }
        return JsonUtils.fromJson(json, UserInfo::class.java)
    }

    fun setLoggedIn(value: Boolean) {
        loggedIn = value
    }

    fun isLoggedIn(): Boolean = loggedIn
}
