package com.zenvivo.tellus.widget.web

/**
 * One bridge message: a call of a handler (handlerName, data, callbackId when a reply is wanted) or the
 * reply to one (responseId, responseData).
 */
class WebViewJsBridgeMessage(
    var data: Any? = null,
    var type: String? = null,
    var callbackId: String? = null,
    var handlerName: String? = null
) {
    var responseId: String? = null
    var responseData: Any? = null

    override fun toString(): String = JsBridgeJsonUtil.messageToJsonObject(this).toString()
}
