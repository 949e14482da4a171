package com.beldevo.tyco.data.response

/**
 * Answer of the panel cloud's version call: the REST API versions it serves.
 */
data class ApiVersionResponse(
    val rest_versions: List<String>? = null
)
