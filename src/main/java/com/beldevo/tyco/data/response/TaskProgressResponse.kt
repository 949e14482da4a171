package com.beldevo.tyco.data.response

/**
 * Answer of a panel command: the token of the process the panel runs it in.
 */
data class TaskProgressResponse(
    val process_token: String = ""
)
