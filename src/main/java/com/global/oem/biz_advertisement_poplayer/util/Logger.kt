/*
 * Forwards debug and error messages to Android's Log with the given tag.
 */
package com.global.oem.biz_advertisement_poplayer.util

import android.util.Log

object Logger {
    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    fun e(tag: String, msg: String) {
        Log.e(tag, msg)
    }
}
