package com.beldevo.push.bean

/**
 * The message of the channels that no custom entry lists.
 */
data class DefaultX(
    var message: Message? = Message()
)
