/*
 * Wraps a nullable default field, initialised to a new DefaultXX.
 */
package com.beldevo.push.bean

data class SourceList(
    var default: DefaultXX? = DefaultXX()
)
