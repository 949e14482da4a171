package com.beldevo.tyco.data.response

/**
 * Answer of the panel cloud's panel_info call (the maker decides the name of the home mode:
 * STAY on DSC panels, HOME on the others).
 */
data class PanelInfoResponse(
    val manufacturer: String = ""
)
