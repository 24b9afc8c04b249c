/*
 * Reads and writes JSON with one shared Gson; reading swallows parse errors, writing lets them
 * propagate.
 */
package com.global.oem.biz_advertisement_poplayer.util

import com.google.gson.Gson
import java.lang.reflect.Type

object GsonUtil {
    private val gson = Gson()

    /**
     * Null for null or unparsable input.
     */
    fun <T> fromJson(json: String?, type: Type): T? =
        json?.let { runCatching { gson.fromJson<T>(it, type) }.getOrNull() }

    fun toJson(src: Any?, type: Type): String = gson.toJson(src, type)
}
