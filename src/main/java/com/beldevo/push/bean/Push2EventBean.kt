package com.beldevo.push.bean

/**
 * 消息转发过滤条件
 */
data class Push2EventBean(
    var sn: String?,
    var mainSwitch: Int,
    var eventList: List<String>? = ArrayList(),
    var chlEventList: ChlEventList? = ChlEventList(),
    var sourceList: SourceList = SourceList(),
    var chlSourceList: ChlSourceList = ChlSourceList()
)
