package unnamed

import android.app.Activity
import android.app.Application
import com.beldevo.devicemanager.doorbell.bean.DoorbellDevice
import com.beldevo.file_sdk.bean.AccountDevListBean
import com.beldevo.network.MainViewActivity
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors

/**
 * The saved devices and their sessions.
 *
 * The list lives in the app's device file (filesDir + GlobalUnit.dataFileName), a JSON array with
 * one object per device:
 * `{"name": "Office", "address": "127.0.0.1", "port": 9008, "user": "admin", "password": "...",
 *   "autoConnect": true, "sn": "", "dataId": "...", "productType": 0}`
 * (name, address, port, user and password are needed; the rest is optional; "type" is the kind of
 * device the screens show, 7 an IP camera (the default), 10 an NVR...). loadData reads it, and the
 * file is written again when a device's data changes.
 *
 * Each device that connects automatically gets its own session (ServerIpCamera, the protocol every
 * kind of device is reached through here) to address:port;
 * the session logs in with the saved user and password and reports back here: the device's name,
 * versions, MAC, serial and channel names arrive in its DeviceInfo2, a refused login leaves the
 * device inactive, without a session, with the device's error in getErrType().
 */
object DeviceManager {
    /** The server type of the sessions made here: IP cameras (ServerIpCamera). */
    private const val SERVER_TYPE_IPC = 7
    /** The configuration item that lists the device's channels (as a short: -2048). */
    private const val CHANNEL_LIST_ITEM = 63488
    private const val ACCOUNT_LIST_FILE = "account_device_list.json"

    private val devices = CopyOnWriteArrayList<DeviceInfo2>()
    private val loginListeners = CopyOnWriteArrayList<NotifyCallback>()
    /** Devices whose session is connecting or logging in; connectAll leaves them to it. */
    private val connecting = ConcurrentHashMap.newKeySet<DeviceInfo2>()
    private var dataPath: String? = null
    private var application: Application? = null
    private var notifyCallback: NotifyCallback? = null
    private val playingDevices = java.util.concurrent.ConcurrentHashMap.newKeySet<String>()
    private val connector = Executors.newCachedThreadPool { task ->
        Thread(task, "DeviceManager").apply { isDaemon = true }
    }

    private val sessionListener = object : DeviceStatusListener {
        override fun onServerEvent(server: ServerBase?, info: DeviceInfo2?, event: Int) {
            val device = devices.firstOrNull { it.session === server } ?: return
            connecting.remove(device)
            when (event) {
                0 -> {
                    onLoggedIn(device, server!!, info ?: return)
                    loginListeners.forEach { it.onLoginResult(server, device, 0) }
                }
                1 -> {
                    device.errType = info?.errType ?: -1
                    device.isActive = false
                    device.session?.release()
                    device.session = null
                    reportDevice("login refused: ${device.serverName}, error ${device.errType}", 1)
                    loginListeners.forEach { it.onLoginResult(server, device, device.errType) }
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
            // the name of a camera's one channel (a recorder's channels are named by its session, getNames2)
            device.channelName = if (channels.size == 1) channels[0].name else ""
            saveDeviceList()
        }
    }

    /**
     * Hears every session's events, and loads the saved devices unless the splash screen already
     * did (a launch that skips it comes straight here).
     */
    fun init() {
        ServerBase.streamListeners.addIfAbsent(sessionListener)
        if (dataPath == null) {
            loadData(AppContextHolder.context.filesDir.absolutePath + GlobalUnit.dataFileName)
        }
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

    /** The device at index of the list; clone gives a copy. */
    fun getDeviceAt(index: Int, clone: Boolean): DeviceInfo2? = getDevice(index, clone)

    /** Hears the login results of every session (onLoginResult). */
    fun addListener(listener: NotifyCallback) {
        loginListeners.addIfAbsent(listener)
    }

    fun removeListener(listener: NotifyCallback) {
        loginListeners.remove(listener)
    }

    /** The doorbell being added (set from its code when the user adds it). */
    var currentDevice: DoorbellDevice? = null

    @JvmStatic
    fun getInstance(): DeviceManager = this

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
        if (connecting.add(device)) connector.execute { connect(device) }
    }

    /** Closes every session and forgets the devices in memory; the saved file stays. */
    fun clearCache() {
        closeSessions()
        devices.clear()
    }

    /** The device with this address; clone gives a copy instead of the stored object. */
    fun findDeviceByAddress(address: String?, clone: Boolean): DeviceInfo2? =
        pick(devices.firstOrNull { it.serverAddress == address }, clone)

    /** The device with this data id (DeviceInfo2.getDataId()). */
    fun findDeviceById(dataId: String?, clone: Boolean): DeviceInfo2? =
        if (dataId.isNullOrEmpty()) null else pick(devices.firstOrNull { it.dataId == dataId }, clone)

    /** A new password of a device, kept for its next connection; saveDeviceList writes it. */
    fun updatePassword(dataId: String?, password: String?, md5Password: String?) {
        val device = devices.firstOrNull { it.dataId == dataId } ?: return
        device.password = password ?: ""
        device.md5Password = md5Password ?: ""
    }

    /**
     * Closes the session of the device at serverAddress and connects it again with these login
     * data (after its password changed).
     */
    fun reconnectDevice(serverName: String?, serverAddress: String?, localAddress: String?, userName: String?,
                        password: String?, autoConnect: Boolean, byLocalAddress: Boolean, serverType: Int,
                        saveList: Boolean, activity: Activity?, md5Password: String?) {
        val device = devices.firstOrNull { it.serverAddress == serverAddress } ?: return
        device.setLoginInfo(serverName ?: device.serverName, serverAddress, userName ?: device.userName, password ?: "")
        device.md5Password = md5Password ?: ""
        device.isAutomaticConnectState = autoConnect
        device.session?.release()
        device.session = null
        device.isActive = false
        if (saveList) {
            saveDeviceList()
        }
        connecting.add(device)
        connector.execute { connect(device) }
    }

    /** The cloud account's device list after a sync, kept beside the device file. */
    fun saveDevConfig(devList: AccountDevListBean) {
        val path = dataPath ?: return
        if (!FileUtils.writeText(File(File(path).parentFile, ACCOUNT_LIST_FILE).path, JsonUtils.toJson(devList))) {
            reportDevice("cannot write the account device list", 1)
        }
    }

    /** A status the device reported (its link or upgrade), told to the screens as event 65602. */
    fun updateP2pStatus(dataId: String?, status: DeviceStatusEvent) {
        val device = devices.firstOrNull { it.dataId == dataId } ?: return
        if (status.serial.isEmpty()) {
            status.serial = device.serverAddress
        }
        status.setType(65602)
        RxBus.getInstance().post(status)
    }

    fun findDeviceBySn(sn: String?, clone: Boolean): DeviceInfo2? =
        if (sn.isNullOrEmpty()) null else pick(devices.firstOrNull { it.deviceSN == sn }, clone)

    /** How many saved devices are connected. */
    fun getConnectedCount(): Int = devices.count { it.isActive }

    /** True when no saved device has this serial. */
    fun isNewDevice(sn: String?): Boolean = findDeviceBySn(sn, false) == null

    /** Saves the device (one of the same serial or address is replaced) and connects it. */
    fun addDevice(name: String, address: String, port: Int, user: String, password: String, sn: String): DeviceInfo2 {
        val device = DeviceInfo2()
        device.setLoginInfo(name, address, user, password)
        device.serverCmdPort = port
        device.setServerTypeInfo(SERVER_TYPE_IPC, SERVER_TYPE_IPC, "IPC")
        device.deviceSN = sn
        devices.filter { (device.deviceSN.isNotEmpty() && it.deviceSN == device.deviceSN) || it.serverAddress == device.serverAddress }
            .forEach { it.session?.release(); it.session = null; it.isActive = false }
        devices.removeAll { (device.deviceSN.isNotEmpty() && it.deviceSN == device.deviceSN) || it.serverAddress == device.serverAddress }
        devices.add(device)
        saveDeviceList()
        if (connecting.add(device)) connector.execute { connect(device) }
        return device
    }

    /** Connects the saved devices that connect by themselves and are offline. */
    fun refreshDeviceList() = connectAll()

    /** The device with this serial. */
    fun getDeviceInfo(sn: String?, clone: Boolean): DeviceInfo2? = findDeviceBySn(sn, clone)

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
                .put("type", device.serverType)
                .put("user", device.userName)
                .put("password", device.password)
                .put("autoConnect", device.isAutomaticConnectState)
                .put("sn", device.deviceSN)
                .put("dataId", device.dataId)
                .put("productType", device.productType))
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
                try {
                    val entry = array.getJSONObject(i)
                    val device = DeviceInfo2()
                    device.setLoginInfo(entry.optString("name"), entry.getString("address"),
                        entry.getString("user"), entry.optString("password"))
                    device.deviceName = entry.optString("name")
                    device.serverCmdPort = entry.getInt("port")
                    val type = entry.optInt("type", SERVER_TYPE_IPC)
                    device.setServerTypeInfo(type, type, type.toString())
                    device.isAutomaticConnectState = entry.optBoolean("autoConnect", true)
                    device.deviceSN = entry.optString("sn")
                    device.setProductType2(entry.optInt("productType"))
                    entry.optString("dataId").takeIf { it.isNotEmpty() }?.let { device.dataId = it }
                    list.add(device)
                } catch (e: JSONException) {
                    reportDevice("bad device entry $i in $path: ${e.message}", 1)
                }
            }
        } catch (e: JSONException) {
            reportDevice("bad device file $path: ${e.message}", 1)
        }
        return list
    }

    private fun connectAll() {
        for (device in devices) {
            if (device.isAutomaticConnectState && !device.isActive && connecting.add(device)) {
                connector.execute { connect(device) }
            }
        }
    }

    private fun connect(device: DeviceInfo2) {
        if (device.isActive || !devices.contains(device)) {
            connecting.remove(device)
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
