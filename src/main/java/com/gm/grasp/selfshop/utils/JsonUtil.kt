/*
 * Serializes any object to JSON text with one shared Gson instance.
 */
package com.gm.grasp.selfshop.utils

import com.google.gson.Gson

object JsonUtil {
    private val gson = Gson()

    fun toJson(any: Any): String = gson.toJson(any)
}
