package unnamed

/**
 * The user's login session.
 */
object SessionManager {
    fun clear() {
        PrefsReader.putBoolean("isLogin", false)
    }
}
