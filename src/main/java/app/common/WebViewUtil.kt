package app.common

import android.view.ViewGroup
import android.webkit.WebView

object WebViewUtil {
    /** Detaches the WebView from its parent and frees it. */
    @JvmStatic
    fun release(webView: WebView?) {
        webView ?: return
        (webView.parent as? ViewGroup)?.removeView(webView)
        webView.stopLoading()
        webView.removeAllViews()
        webView.destroy()
    }
}
