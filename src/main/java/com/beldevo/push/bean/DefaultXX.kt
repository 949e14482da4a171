package com.beldevo.push.bean

/**
 * The events and sources of the alarm-source filter.
 */
data class DefaultXX(
    var events: MutableList<String>? = ArrayList(),
    var source: MutableList<String>? = ArrayList()
)
