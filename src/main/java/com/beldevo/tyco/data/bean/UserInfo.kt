package com.beldevo.tyco.data.bean

/**
 * The panel-cloud account kept on the phone, used to log in again at each start.
 */
data class UserInfo(
    val userName: String = "",
    val password: String = ""
)
