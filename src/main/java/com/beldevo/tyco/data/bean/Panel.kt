package com.beldevo.tyco.data.bean

/**
 * One panel of the account, as listed by the panel cloud's panels call.
 */
data class Panel(
    val panel_serial: String = "",
    val alias: String = ""
)
