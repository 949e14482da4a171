package com.beldevo.push.bean

/**
 * The events and message contents pushed for a set of channels, and the alarm sources they
 * come from.
 */
data class Message(
    var events: MutableList<String>? = ArrayList(),
    var content: MutableList<Int>? = ArrayList(),
    var source: MutableList<String>? = ArrayList()
)
