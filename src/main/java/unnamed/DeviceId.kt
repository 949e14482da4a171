package unnamed

/**
 * A row of the device list: the data id of a saved device (DeviceInfo2.getDataId()).
 */
data class DeviceId(val dataId: String)
