package com.zenvivo.tellus.widget.web

import android.webkit.WebView
import com.zenvivo.tellus.view.activity.WebActivity
import org.json.JSONObject

/**
 * The native methods a page may call through the bridge, by name.
 */
object HxJsMethod {

    fun assembleAllHandler(webView: WebView): Map<String, WebViewJsBridgeHandler<Any, Any>> = mapOf(
        // {"canGoBack": false} hands the back key to the page (WebActivity sends it pressKey); true or
        // none gives it back.
        "setCanGoBack" to WebViewJsBridgeHandler<Any, Any> { data, callback ->
            (webView.context as? WebActivity)?.setCanGoBack((data as? JSONObject)?.opt("canGoBack") as? Boolean)
            callback?.onResult(JsBridgeResponseBuilder.newBuild().build())
        }
    )
}
