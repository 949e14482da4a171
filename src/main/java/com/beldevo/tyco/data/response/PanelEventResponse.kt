package com.beldevo.tyco.data.response

/**
 * One entry of the panel's event log: its number (later events have larger numbers), the kind of
 * device that caused it (USER for a person at the panel or the app), who or what it concerns
 * (appointment), the text and the time (the panel's local time, yyyy-MM-ddTHH:mm:ss).
 */
data class PanelEventResponse(
    val event: Int = 0,
    val device_type: String? = null,
    val appointment: String? = null,
    val description: String? = null,
    val datetime: String = ""
)
