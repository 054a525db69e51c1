/*
 * Serializes a value to JSON text with one shared Gson instance.
 */
package com.callalin.core_ktx.core.utils

import com.google.gson.Gson

object NXPJsonUtil {
    private val gson = Gson()

    fun toJsonString(value: Any): String = gson.toJson(value)
}
