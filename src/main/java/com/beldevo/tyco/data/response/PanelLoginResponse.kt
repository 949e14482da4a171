package com.beldevo.tyco.data.response

/**
 * Answer of the panel cloud's panel/login call: the token of the panel session.
 */
data class PanelLoginResponse(
    val session_token: String = ""
)
