package com.beldevo.push.bean

/**
 * The pushed events by channel: custom entries for the channels they list, the default for the
 * others.
 */
data class ChlEventList(
    var default: DefaultX? = DefaultX(),
    var custom: MutableList<Custom>? = ArrayList()
)
