package com.beldevo.tyco.data.request

/**
 * Body of the panel cloud's panel/login call: the panel to open and the panel user's code.
 */
data class PanelLoginRequest(
    val panel_serial: String,
    val user_code: String
)
