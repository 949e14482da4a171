/*
 * Pairs non-null sn and eventId strings in one data class.
 */
package com.beldevo.push.bean

data class Push2DetailMsgBean(
    var sn: String,
    var eventId: String
)
