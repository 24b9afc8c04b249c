package com.zenvivo.tellus.widget.web

/**
 * A native handler the page calls by name; callback is null when the page wants no reply.
 */
fun interface WebViewJsBridgeHandler<T, R> {
    fun handle(data: T?, callback: WebViewJsBridgeResponseCallback<R>?)
}
