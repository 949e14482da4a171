package com.sdk.lib.bridge.utils

import com.google.gson.Gson

/**
 * Reads the JSON a page sends into a request bean. Malformed JSON throws JsonSyntaxException; a
 * null or empty text gives null.
 */
object GsonUtil {
    private val gson = Gson()

    fun <T> fromJson(json: String?, clazz: Class<T>): T = gson.fromJson(json, clazz)
}
