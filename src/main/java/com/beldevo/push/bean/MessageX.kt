/*
 * Holds nullable content-integer, event and source lists, empty by default.
 */
package com.beldevo.push.bean

data class MessageX(
        var content: List<Int>? = ArrayList(),
        var events: List<String>? = ArrayList(),
        var source: List<String>? = ArrayList()
)
