package unnamed

/**
 * The devices as the cloud account's device list takes them: data id, name, address, user and the
 * two password fields.
 */
object DeviceListMapper {
    fun toSyncList(devices: List<DeviceInfo2>): List<Map<String, String>> = devices.map {
        mapOf("dataId" to it.dataId, "name" to it.serverName, "address" to it.serverAddress,
            "user" to it.userName, "password" to it.password, "md5Password" to it.md5Password)
    }
}
