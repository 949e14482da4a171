package com.beldevo.tyco.data.response

import com.beldevo.tyco.data.bean.Partition

/**
 * Answer of the panel cloud's status call: whether the panel is online and its partitions.
 */
data class PanelStatusResponse(
    val connected: Boolean = false,
    val partitions: List<Partition> = emptyList()
)
