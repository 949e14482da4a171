package com.beldevo.tyco.data.response

/**
 * State of one panel process: "processing" while it runs, then "succeeded" or "failed" (with the
 * panel's message).
 */
data class ProgressStatusResponse(
    val process_token: String = "",
    val status: String = "",
    val error_message: String? = null
)
