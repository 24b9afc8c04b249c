package com.zenvivo.tellus.widget.web

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import utils.AppUtils
import utils.LogUtil

/**
 * Which urls the web views leave to other apps: web pages load in the view (null: the default handling);
 * any other scheme (tel:, mailto:, app links) opens in the app that handles it.
 */
object WebInterceptUtil {
    private val webSchemes = setOf("http", "https", "about", "file", "data", "javascript")

    fun webInterceptUrlLoading(url: String): Boolean? {
        val uri = Uri.parse(url)
        if (uri.scheme == null || uri.scheme!!.lowercase() in webSchemes) return null
        try {
            AppUtils.getContext().startActivity(Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: ActivityNotFoundException) {
            LogUtil.d("WebInterceptUtil", "no app for $url")
        }
        return true
    }
}
