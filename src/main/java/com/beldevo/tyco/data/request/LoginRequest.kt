package com.beldevo.tyco.data.request

/**
 * Body of the panel cloud's auth call: the phone's device id and the account's credentials.
 */
data class LoginRequest(
    val device_id: String,
    val user_name: String,
    val password: String
)
