package unnamed

import android.app.Activity
import android.app.Application
import com.beldevo.network.MainViewActivity
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors

/**
 * The saved devices and their sessions.
 *
 * The list lives in the app's device file (filesDir + GlobalUnit.dataFileName), a JSON array with
 * one object per device:
 * `{"name": "Office", "address": "192.0.2.10", "port": 9008, "user": "admin", "password": "...",
 *   "autoConnect": true, "sn": "", "dataId": "..."}`
 * (name, address, port, user and password are needed; the rest is optional). loadData reads it,
 * and the file is written again when a device's data changes.
 *
 * Each device that connects automatically gets its own session (ServerIpCamera) to address:port;
 * the session logs in with the saved user and password and reports back here: the device's name,
 * versions, MAC, serial and channel names arrive in its DeviceInfo2, a refused login leaves the
 * device inactive with the device's error in getErrType().
 */
object DeviceManager {
    /** The server type of the sessions made here: IP cameras (ServerIpCamera). */
    private const val SERVER_TYPE_IPC = 7
    /** The configuration item that lists the device's channels (as a short: -2048). */
    private const val CHANNEL_LIST_ITEM = 63488

    private val devices = CopyOnWriteArrayList<DeviceInfo2>()
    private var dataPath: String? = null
    private var application: Application? = null
    private var notifyCallback: NotifyCallback? = null
    private val playingDevices = java.util.concurrent.ConcurrentHashMap.newKeySet<String>()
    /** The devices whose connection or login is under way, so that a second request waits for it. */
    private val connecting = java.util.concurrent.ConcurrentHashMap.newKeySet<DeviceInfo2>()
    private val connector = Executors.newCachedThreadPool { task ->
        Thread(task, "DeviceManager").apply { isDaemon = true }
    }

    private val sessionListener = object : DeviceStatusListener {
        override fun onServerEvent(server: ServerBase?, info: DeviceInfo2?, event: Int) {
            val device = devices.firstOrNull { it.session === server } ?: return
            connecting.remove(device)
            when (event) {
                0 -> onLoggedIn(device, server!!, info ?: return)
                1 -> {
                    device.errType = info?.errType ?: -1
                    device.isActive = false
                    reportDevice("login refused: ${device.serverName}, error ${device.errType}", 1)
                }
                else -> {
                    if (info != null && info.errType != -1) {
                        device.errType = info.errType
                    }
                    device.isActive = false
                    reportDevice("disconnected: ${device.serverName}, event $event", 1)
                }
            }
        }

        override fun onStreamEvent(device: DeviceInfo2?, event: Int) {
            if (device == null || event != 12288) {
                return
            }
            val channels = device.session?.streamItems ?: return
            if (channels.isEmpty()) {
                return
            }
            device.totalChannelCount = channels.size
            device.channelName = channels[0].name
            saveDeviceList()
        }
    }

    /** Starts with an empty list (closing any sessions left) and hears every session's events. */
    fun init() {
        closeSessions()
        devices.clear()
        ServerBase.streamListeners.addIfAbsent(sessionListener)
    }

    fun register(app: Application) {
        application = app
    }

    /** Reads the saved devices from path and connects those that connect automatically. */
    fun loadData(path: String) {
        dataPath = path
        closeSessions()
        devices.clear()
        devices.addAll(readDevices(path))
        reportDevice("loaded ${devices.size} devices from $path", 0)
        connectAll()
    }

    /** Reconnects, when the app comes back, the devices that lost their connection. */
    fun onAppForeground(activity: MainViewActivity?) {
        connectAll()
    }

    fun initDevices(activity: Activity?) {
        connectAll()
    }

    /** Reads the saved list again (after a logout) in place of the one in memory. */
    fun updateDevices(activity: Activity?) {
        val path = dataPath ?: application?.let { it.filesDir.absolutePath + GlobalUnit.dataFileName } ?: return
        dataPath = path
        closeSessions()
        devices.clear()
        devices.addAll(readDevices(path))
    }

    fun getDeviceList(): List<DeviceInfo2> = devices

    /** The saved devices (copies when clone). */
    fun getDevices(clone: Boolean): List<DeviceInfo2> = devices.mapNotNull { pick(it, clone) }

    /**
     * The device with this data id (or, failing that, this address); with connected only while it
     * is logged in.
     */
    fun getDevice(id: String?, connected: Boolean): DeviceInfo2? {
        val device = devices.firstOrNull { it.dataId == id } ?: devices.firstOrNull { it.serverAddress == id }
        return if (connected && device?.isActive != true) null else device
    }

    /** The device at index of the list (a copy when clone), null past its end. */
    fun getDevice(index: Int, clone: Boolean): DeviceInfo2? = pick(devices.getOrNull(index), clone)

    fun isSingleDevice(): Boolean = devices.size == 1

    fun hasLoggedInDevice(): Boolean = devices.any { it.isActive }

    /** Whether the device connects by itself at start; save writes the list. */
    fun setAutomaticConnect(auto: Boolean, dataId: String?, save: Boolean) {
        val device = getDevice(dataId, false) ?: return
        device.isAutomaticConnectState = auto
        if (save) saveDeviceList()
    }

    /** Marks whether channels of the device are on screen. */
    fun updatePlayState(dataId: String?, playing: Boolean, save: Boolean) {
        if (dataId == null) return
        if (playing) playingDevices.add(dataId) else playingDevices.remove(dataId)
        if (save) saveDeviceList()
    }

    fun isPlaying(dataId: String?): Boolean = dataId != null && playingDevices.contains(dataId)

    /** Connects, unless the user connects by hand, the devices that are not connected. */
    fun refreshDevices() {
        if (ConnectModeManager.isConnectAutomatic()) {
            connectAll()
        }
    }

    /** The device at address has count channels named (its channel count when none was known). */
    fun setChannelNameCount(address: String?, count: Int) {
        val device = devices.firstOrNull { it.serverAddress == address } ?: return
        if (device.totalChannelCount == 0) device.totalChannelCount = count
    }

    /** The listener of every session's events kept here. */
    fun getStreamListener(): DeviceStatusListener = sessionListener

    /** Media and replies of every session, now and later, go to callback. */
    fun registerNotifyCallback(callback: NotifyCallback?) {
        notifyCallback = callback
        for (device in devices) {
            device.session?.setNotifyCallback(callback)
        }
    }

    /** Connects device (in the background) unless it is connected. */
    fun connectDevice(context: android.content.Context?, device: DeviceInfo2, silent: Boolean, retry: Boolean, save: Boolean) {
        connector.execute { connect(device) }
    }

    /** Closes every session and forgets the devices in memory; the saved file stays. */
    fun clearCache() {
        closeSessions()
        devices.clear()
    }

    /** The device with this address; clone gives a copy instead of the stored object. */
    fun findDeviceByAddress(address: String?, clone: Boolean): DeviceInfo2? =
        pick(devices.firstOrNull { it.serverAddress == address }, clone)

    fun findDeviceBySn(sn: String?, clone: Boolean): DeviceInfo2? =
        if (sn.isNullOrEmpty()) null else pick(devices.firstOrNull { it.deviceSN == sn }, clone)

    /** The device whose session is server. */
    fun getDeviceInfo(server: ServerBase?, clone: Boolean): DeviceInfo2? =
        if (server == null) null else pick(devices.firstOrNull { it.session === server }, clone)

    fun reportChannel(text: String?, channelId: Int) {
        AppLog.write("DeviceManager", "channel $channelId: $text")
    }

    fun reportDevice(msg: String?, level: Int) {
        if (level > 0) AppLog.warn("DeviceManager", msg ?: "") else AppLog.write("DeviceManager", msg ?: "")
    }

    /** Writes the list to the device file. */
    fun saveDeviceList() {
        val path = dataPath ?: return
        val array = JSONArray()
        for (device in devices) {
            array.put(JSONObject()
                .put("name", device.serverName)
                .put("address", device.serverAddress)
                .put("port", device.serverCmdPort)
                .put("user", device.userName)
                .put("password", device.password)
                .put("autoConnect", device.isAutomaticConnectState)
                .put("sn", device.deviceSN)
                .put("dataId", device.dataId))
        }
        if (!FileUtils.writeText(path, array.toString(2))) {
            reportDevice("cannot write $path", 1)
        }
    }

    private fun pick(device: DeviceInfo2?, clone: Boolean): DeviceInfo2? =
        if (device != null && clone) device.clone() else device

    private fun readDevices(path: String): List<DeviceInfo2> {
        val text = FileUtils.readText(path) ?: return emptyList()
        val list = ArrayList<DeviceInfo2>()
        try {
            val array = JSONArray(text)
            for (i in 0 until array.length()) {
                val entry = array.getJSONObject(i)
                val device = DeviceInfo2()
                device.setLoginInfo(entry.optString("name"), entry.getString("address"),
                    entry.getString("user"), entry.optString("password"))
                device.serverCmdPort = entry.getInt("port")
                device.serverType = SERVER_TYPE_IPC
                device.isAutomaticConnectState = entry.optBoolean("autoConnect", true)
                device.deviceSN = entry.optString("sn")
                entry.optString("dataId").takeIf { it.isNotEmpty() }?.let { device.dataId = it }
                list.add(device)
            }
        } catch (e: JSONException) {
            reportDevice("bad device file $path: ${e.message}", 1)
        }
        return list
    }

    private fun connectAll() {
        for (device in devices) {
            if (device.isAutomaticConnectState && !device.isActive) {
                connector.execute { connect(device) }
            }
        }
    }

    private fun connect(device: DeviceInfo2) {
        if (device.isActive || !devices.contains(device) || !connecting.add(device)) {
            return
        }
        openSession(device)
    }

    private fun openSession(device: DeviceInfo2) {
        device.session?.release()
        val server = ServerIpCamera(sessionListener, device.userName, device.password, device.serverName)
        server.addStreamListener(sessionListener)
        server.setNotifyCallback(notifyCallback)
        device.session = server
        device.errType = -1
        if (!server.openSession(device.serverType, device.serverAddress, device.serverDataPort,
                device.serverCmdPort, false, null)) {
            device.errMsg = "cannot connect to ${device.serverAddress}:${device.serverCmdPort}"
            reportDevice(device.errMsg, 1)
            device.session = null
            server.release()
            connecting.remove(device)
        }
    }

    private fun onLoggedIn(device: DeviceInfo2, server: ServerBase, info: DeviceInfo2) {
        val firstReport = !device.isActive
        if (info !== device) {
            if (info.deviceName.isNotEmpty()) device.deviceName = info.deviceName
            device.softVersion = info.softVersion
            device.softBuildDate = info.softBuildDate
            device.mac = info.mac
            device.deviceID = info.deviceID
            device.deviceFrom = info.deviceFrom
            device.setSupportAudioState(info.isSupportAudioState)
            device.setSupportTalkState(info.isSupportTalkState)
            device.netVideoInputNum = info.netVideoInputNum
            device.totalAudioChannelCount = info.totalAudioChannelCount
        }
        device.errType = -1
        device.errMsg = ""
        device.isActive = true
        if (firstReport) {
            reportDevice("logged in: ${device.serverName} (${device.deviceName} ${device.softVersion})", 0)
            saveDeviceList()
            server.setCommandRange(1)
            server.requestConfigItems(arrayListOf(CHANNEL_LIST_ITEM), false)
        }
    }

    private fun closeSessions() {
        connecting.clear()
        for (device in devices) {
            device.session?.release()
            device.session = null
            device.isActive = false
        }
    }
}
