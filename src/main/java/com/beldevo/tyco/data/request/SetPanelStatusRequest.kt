package com.beldevo.tyco.data.request

/**
 * Body of the panel cloud's set_state call: the partitions to change (empty: all of them), the
 * panel user who acts (-1: the user whose code opened the session) and the new state (AWAY, HOME,
 * STAY, NIGHT or DISARM).
 */
data class SetPanelStatusRequest(
    val partitions: List<Int>,
    val user_id: Int,
    val state: String
)
