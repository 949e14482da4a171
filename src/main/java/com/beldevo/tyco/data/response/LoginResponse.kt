package com.beldevo.tyco.data.response

/**
 * Answer of the panel cloud's auth call.
 */
data class LoginResponse(
    val user_token: String = ""
)
