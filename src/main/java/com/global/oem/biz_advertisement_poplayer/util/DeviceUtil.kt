/*
 * Screen width and height in pixels, from the context's display metrics.
 */
package com.global.oem.biz_advertisement_poplayer.util

import android.content.Context

object DeviceUtil {
    fun getScreenWidth(context: Context) = context.resources.displayMetrics.widthPixels

    fun getScreenHeight(context: Context) = context.resources.displayMetrics.heightPixels
}
