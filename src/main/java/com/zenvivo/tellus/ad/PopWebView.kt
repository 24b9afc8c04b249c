package com.zenvivo.tellus.ad

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.global.oem.biz_advertisement_poplayer.PopLayerManager
import com.global.oem.biz_advertisement_poplayer.PopLayerWebView
import com.global.oem.biz_advertisement_poplayer.model.pop.Pop

/**
 * The WebView that shows pops. A pop page reports its events with
 * window.popLayer.show(popId), click(popId) and close(popId); they reach PopLayerManager on the
 * main thread.
 */
@SuppressLint("SetJavaScriptEnabled", "ViewConstructor")
class PopWebView(context: Context) : WebView(context), PopLayerWebView {
    companion object {
        const val JS_INTERFACE_NAME = "popLayer"
    }

    override var showing = false
    override var currentPop: Pop? = null

    private val mainHandler = Handler(Looper.getMainLooper())

    init {
        settings.javaScriptEnabled = true
        addJavascriptInterface(PopJsInterface(), JS_INTERFACE_NAME)
    }

    inner class PopJsInterface {
        @JavascriptInterface
        fun show(popId: String) {
            mainHandler.post { PopLayerManager.showPopOnJSEventReceived(popId) }
        }

        @JavascriptInterface
        fun click(popId: String) {
            mainHandler.post { PopLayerManager.clickPopOnJSEventReceived(popId) }
        }

        @JavascriptInterface
        fun close(popId: String) {
            mainHandler.post { PopLayerManager.closePopOnJSEventReceived(popId) }
        }
    }
}
