package unnamed

/**
 * Whether the app connects to the saved devices by itself (automatic, the default) or only when
 * the user asks (manual). The choice is kept in the settings ("connectManual").
 */
object ConnectModeManager {
    private const val KEY = "connectManual"

    fun isConnectManual(): Boolean = PrefsReader.getBoolean(KEY, false)

    fun isConnectAutomatic(): Boolean = !isConnectManual()

    fun setConnectManual() {
        PrefsReader.putBoolean(KEY, true)
    }
}
