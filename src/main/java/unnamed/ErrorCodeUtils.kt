package unnamed

/**
 * Device login errors (DeviceInfo2.getErrType()) that retrying does not mend: wrong password (2),
 * no authority (5), sharing switched off (21), wrong security code (22), user and password login
 * not supported (24), bound to another account (25), user locked (26).
 */
object ErrorCodeUtils {
    private val GLOBAL_ERRORS = setOf(2, 5, 21, 22, 24, 25, 26)

    fun isGlobalError(errorCode: Int): Boolean = errorCode in GLOBAL_ERRORS
}
