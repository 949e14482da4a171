package com.beldevo.push.bean

/**
 * A message of its own for the listed channels.
 */
data class Custom(
    var channels: MutableList<Int>? = ArrayList(),
    var message: Message? = Message()
)
