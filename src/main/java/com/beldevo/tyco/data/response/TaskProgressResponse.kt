package com.beldevo.tyco.data.response

/**
 * JSON answer of the panel cloud call that returns it (see PanelApi).
 */
class TaskProgressResponse
