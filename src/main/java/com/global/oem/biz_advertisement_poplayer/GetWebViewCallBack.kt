package com.global.oem.biz_advertisement_poplayer

import android.webkit.WebView

/**
 * Hands the pop layer the WebView that shows pops; it must also be a PopLayerWebView.
 */
interface GetWebViewCallBack {
    fun <T> getWebView(): T where T : WebView, T : PopLayerWebView
}
