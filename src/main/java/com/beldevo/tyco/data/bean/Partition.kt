package com.beldevo.tyco.data.bean

/**
 * One partition of a panel and its state (AWAY, HOME, STAY, NIGHT or DISARM).
 */
data class Partition(
    val id: Int = 0,
    val state: String = ""
)
