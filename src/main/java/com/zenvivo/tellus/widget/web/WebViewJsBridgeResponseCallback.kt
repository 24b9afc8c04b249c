package com.zenvivo.tellus.widget.web

/**
 * Receives the reply to a bridge call.
 */
interface WebViewJsBridgeResponseCallback<T> {
    fun onResult(data: T)
}
