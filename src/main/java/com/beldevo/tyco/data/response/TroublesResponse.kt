package com.beldevo.tyco.data.response

/**
 * One trouble the panel reports (e.g. AC_FAILURE) and where, when it concerns a device.
 */
data class TroublesResponse(
    val trouble_type: String = "",
    val location: String? = null
)
