package com.global.oem.biz_advertisement_poplayer.util

import java.io.File

object FileUtil {
    /**
     * The file's text, or null when it is missing or unreadable.
     */
    fun readStringCache(file: File): String? =
        runCatching { if (file.exists()) file.readText() else null }.getOrNull()

    /**
     * Replaces the file's text, creating its folder first.
     */
    fun writeStringCache(file: File, content: String) {
        file.parentFile?.mkdirs()
        file.writeText(content)
    }
}
