package unnamed

import java.util.concurrent.CopyOnWriteArrayList

/** The logins in progress (LoginServer), at most one per device address. */
object LoginServerManager {
    private val logins = CopyOnWriteArrayList<LoginServer>()

    fun find(address: String?): LoginServer? = logins.firstOrNull { it.serverAddress == address }

    /** Keeps login unless one for its address runs already; false then. */
    fun add(login: LoginServer): Boolean {
        if (find(login.serverAddress) != null) {
            return false
        }
        logins.add(login)
        return true
    }

    fun remove(login: LoginServer) {
        logins.remove(login)
    }
}
