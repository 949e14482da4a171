package unnamed

/**
 * Keeps the saved device list in step once the cloud's device list has been synced.
 */
object DeviceSyncManager {
    private val syncer = Syncer()

    fun getSyncer(): Syncer = syncer

    class Syncer {
        fun syncDevices(devices: List<DeviceInfo2>) {
            if (devices.isNotEmpty()) {
                DeviceManager.saveDeviceList()
            }
        }
    }
}
