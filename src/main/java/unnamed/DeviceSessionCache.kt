package unnamed

/**
 * The open session of each device: reset closes the session of an address (logged in with data
 * that no longer hold, e.g. an old password), so the next connection logs in afresh.
 */
object DeviceSessionCache {
    fun reset(address: String?) {
        val device = DeviceManager.findDeviceByAddress(address, false) ?: return
        device.session?.release()
        device.session = null
        device.isActive = false
    }
}
