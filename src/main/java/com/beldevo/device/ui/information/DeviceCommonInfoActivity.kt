/*
 * Shows one kind of information about a device as title and value rows. Some rows come from the
 * saved device and some from answers the device sends. onCreate injects the router extras, takes
 * the title from TITLES and draws the rows already known. onResume makes this activity the
 * session's notify callback and requests what the info type needs. Each answer callback stores its
 * piece on the main thread and rebuilds every row with showRows, so rows fill in as answers
 * arrive. DeviceChannelInfoActivity reuses all of this with the type fixed to channels.
 */
package com.beldevo.device.ui.information

import android.os.Bundle
import android.widget.ListView
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.beldevo.network.BaseActivity
import com.beldevo.view.CommonTitleBarView
import com.comelitgroup.tvtappandroid.R
import unnamed.DeviceInfo2
import unnamed.DeviceManager
import unnamed.InfoItem
import unnamed.InfoListAdapter
import unnamed.ItemDetailDialog
import unnamed.NetPortInfo
import unnamed.NotifyCallback
import unnamed.ThreadUtils

/**
 * One kind of information about a device (extra DeviceInfoType, one of infoTypes), read from the
 * device: its identity and versions, network, disks, channels, alarm settings, recordings or user.
 * The device is the one whose address is the extra devSN.
 */
@Route(path = "/device/DeviceCommonInfoActivity")
open class DeviceCommonInfoActivity : BaseActivity(), NotifyCallback {

    /** The kinds of information, the values of the extra DeviceInfoType. */
    class InfoTypes {
        /**
         * These values are the keys of TITLES and the branches of showRows; 6 is handled the same
         * as 3.
         */
        val baseType = 0
        val alarmType = 1
        val recordType = 2
        val netType = 3
        val diskType = 4
        val userType = 5
        val dvrNetType = 6
        val channelType = 7
    }

    /**
     * Used as an address, since device() looks the device up with findDeviceByAddress.
     */
    @JvmField
    @Autowired(name = "devSN")
    var devSN: String? = ""

    @JvmField
    @Autowired(name = "DeviceInfoType")
    var infoType: Int = 0

    /**
     * Shared with the adapter; showRows clears and refills it, then notifies.
     */
    private val rows = ArrayList<InfoItem>()
    private lateinit var adapter: InfoListAdapter
    /**
     * Each of these stays null until its answer arrives, and its rows show empty text until then.
     */
    private var netInfo: NetPortInfo? = null
    private var diskText: String? = null
    private var motionOn: Boolean? = null
    private var pirOn: Boolean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_device_common_info)
        // Must come before TITLES is read, or the default type 0 would pick the title.
        ARouter.getInstance().inject(this)
        // A type missing from TITLES falls back to the device info title.
        findViewById<CommonTitleBarView>(R.id.title_bar_common_info).setTitle(getString(TITLES[infoType] ?: R.string.Information_Device_Info))
            .setOnBackClickListener { finish() }
        // Tapping a row opens its title and value in a detail dialog.
        adapter = InfoListAdapter(this, rows) { _, position, list ->
            (list.getItem(position) as InfoItem?)?.let { ItemDetailDialog.show(this, it.title, it.value) }
        }
        findViewById<ListView>(R.id.lv_common_info).adapter = adapter
        // First pass, built from the saved device alone.
        showRows()
    }

    override fun onResume() {
        super.onResume()
        // Without a device or session, nothing is requested and the rows stay as first drawn.
        val session = device()?.session ?: return
        // Notifications are turned off while the callback is swapped and turned on again
        // afterwards.
        session.notifyEnabled = false
        session.setNotifyCallback(this)
        session.notifyEnabled = true
        // Disk and channel types ask for runtime status, alarm asks for the motion and PIR
        // configs, and every other type, network included, asks for the basic config.
        when (infoType) {
            infoTypes.diskType, infoTypes.channelType -> session.queryRuntimeStatus()
            infoTypes.alarmType -> {
                session.requestMotionConfig()
                session.requestPirConfig()
            }
            else -> session.queryBasicConfig()
        }
    }

    private fun device(): DeviceInfo2? = DeviceManager.findDeviceByAddress(devSN, false)

    private fun showRows() {
        rows.clear()
        val device = device()
        // If the device is not found the list is left empty.
        if (device != null) {
            when (infoType) {
                infoTypes.netType, infoTypes.dvrNetType -> {
                    val net = netInfo
                    // The saved address stands in until the parsed network info arrives; the MAC
                    // falls back when the parsed one is empty, and the server port falls back to
                    // the saved command port.
                    add(R.string.Information_Network_IPAddress, net?.ipAddress ?: device.serverAddress)
                    add(R.string.Information_Network_SubMask, net?.subMask)
                    add(R.string.Information_Network_Gateway, net?.gateway)
                    add(R.string.Information_Network_MAC, net?.mac?.takeIf { it.isNotEmpty() } ?: device.mac)
                    add(R.string.Information_Network_HttpPort, net?.httpPort?.toString())
                    add(R.string.Information_Network_ServerPort, (net?.serverPort ?: device.serverCmdPort).toString())
                }
                infoTypes.diskType -> add(R.string.Information_Disk_Status, diskText)
                // Numbered from 1: the stream item at index 0 gets the channel title formatted
                // with 1.
                infoTypes.channelType -> channels(device).forEachIndexed { i, name ->
                    add(getString(R.string.Information_Channel_Name, i + 1), name)
                }
                infoTypes.alarmType -> {
                    add(R.string.Information_Motion_Detection, onOff(motionOn))
                    add(R.string.Information_Pir_Alarm, onOff(pirOn))
                }
                // The session's record dates joined with ", ", or empty without a session.
                infoTypes.recordType -> add(R.string.Information_Record_Dates, device.session?.dateList?.joinToString(", "))
                infoTypes.userType -> add(R.string.Information_User_Name, device.userName)
                else -> {
                    add(R.string.Information_Device_Name, device.deviceName)
                    add(R.string.Information_Device_Model, device.productModel)
                    add(R.string.Information_Software_Version, device.softVersion)
                    add(R.string.Information_Serial_Number, device.deviceSN)
                    add(R.string.Information_Network_MAC, device.mac)
                    add(R.string.Information_Channel_Count, device.totalChannelCount.toString())
                }
            }
        }
        adapter.notifyDataSetChanged()
    }

    private fun channels(device: DeviceInfo2): List<String> = device.session?.streamItems?.map { it.name } ?: emptyList()

    /**
     * Null stays null and so shows as an empty value.
     */
    private fun onOff(on: Boolean?): String? =
        on?.let { getString(if (it) R.string.PushConfig_Opened else R.string.PushConfig_Closed) }

    private fun add(title: Int, value: String?) = add(getString(title), value)

    private fun add(title: String, value: String?) {
        rows.add(InfoItem().also {
            it.title = title
            // A null value is stored as an empty string.
            it.value = value ?: ""
        })
    }

    override fun onConfigData(command: Int, data: ByteArray, length: Int) {
        // Only command 4134 is parsed here; the first length bytes are decoded as UTF-8.
        if (command == 4134) {
            val info = NetPortInfo.parse(String(data, 0, length, Charsets.UTF_8))
            // The state is set and the rows rebuilt on the main thread, so rows are never touched
            // from the callback's thread.
            ThreadUtils.runOnUiThread {
                netInfo = info
                showRows()
            }
        }
    }

    override fun onSdCardStatus(status: String, capacity: Long) {
        ThreadUtils.runOnUiThread {
            // Formats the card's status text and capacity into one value.
            diskText = getString(R.string.Information_Disk_Value, status, capacity)
            showRows()
        }
    }

    /**
     * Both alarm switches start as null and fill in separately as each config arrives.
     */
    override fun onMotionConfig(enabled: Boolean) = ThreadUtils.runOnUiThread {
        motionOn = enabled
        showRows()
    }

    override fun onPirConfig(enabled: Boolean) = ThreadUtils.runOnUiThread {
        pirOn = enabled
        showRows()
    }

    companion object {
        @JvmField
        val infoTypes = InfoTypes()

        /**
         * Maps each info type to its screen title; 3 and 6 share the network title.
         */
        private val TITLES = mapOf(
            0 to R.string.Information_Device_Info, 1 to R.string.Information_Alarm_Info,
            2 to R.string.Information_Record_Info, 3 to R.string.Information_Network_Info,
            4 to R.string.Information_Disk_Info, 5 to R.string.Information_User_Info,
            6 to R.string.Information_Network_Info, 7 to R.string.Information_Channel_Info)
    }
}

/**
 * The channels of a device (names from its channel list), opened by DeviceInfoActivity's channel
 * row with the extra devSN.
 */
@Route(path = "/device/DeviceChannelInfoActivity")
class DeviceChannelInfoActivity : DeviceCommonInfoActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate, which picks the title and the first rows from it.
        infoType = infoTypes.channelType
        super.onCreate(savedInstanceState)
    }
}
