package com.beldevo.push.bean

/**
 * The alarm sources pushed by channel.
 */
data class ChlSourceList(
    var default: MutableList<DefaultX>? = ArrayList()
)
