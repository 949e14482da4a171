package com.beldevo.tyco.data.response

/**
 * One alarm of the panel: its type, where it happened (device type, zone, zone type and name) and
 * when (the panel's local time, yyyy-MM-ddTHH:mm:ss).
 */
data class AlarmsResponse(
    val alarm_type: String = "",
    val device_type: String? = null,
    val zone: Int = 0,
    val zone_type: String? = null,
    val zone_name: String? = null,
    val datetime: String = ""
)
