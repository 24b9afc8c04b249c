/*
 * Converts bridge messages to and from JSONObject and escapes their JSON text so it can sit inside
 * a JavaScript string. It also wraps string collections as a JSONArray. Reading goes through
 * value(), which turns a missing key and JSON null alike into Kotlin null, so fields come back
 * null rather than JSONObject.NULL.
 */
package com.zenvivo.tellus.widget.web

import org.json.JSONArray
import org.json.JSONObject

/**
 * Bridge messages to and from the JSON the page's WebViewJavascriptBridge.js sends and reads.
 */
object JsBridgeJsonUtil {

    /**
     * In org.json, put with a null value removes the key, so null fields are left out of the
     * object rather than written as null.
     */
    fun messageToJsonObject(message: WebViewJsBridgeMessage): JSONObject = JSONObject().apply {
        put("data", message.data)
        put("type", message.type)
        put("callbackId", message.callbackId)
        put("handlerName", message.handlerName)
        put("responseId", message.responseId)
        put("responseData", message.responseData)
    }

    fun jsonObjectToWebViewJsBridgeMessage(json: JSONObject): WebViewJsBridgeMessage =
        WebViewJsBridgeMessage(
            json.value("data"),
            json.value("type")?.toString(),
            json.value("callbackId")?.toString(),
            json.value("handlerName")?.toString()
        ).apply {
            responseId = json.value("responseId")?.toString()
            responseData = json.value("responseData")
        }

    /**
     * Escapes a JSON text to stand inside a single-quoted JavaScript string literal.
     */
    fun jsBridgeMessageEncode(messageJson: String): String = messageJson
        .replace("\\", "\\\\")
        .replace("'", "\\'")
        .replace("\n", "\\n")
        .replace("\r", "\\r")
        .replace("\u2028", "\\u2028")
        .replace("\u2029", "\\u2029")

    fun arrayTOJSONArray(values: Collection<String>): JSONArray = JSONArray(values)

    private fun JSONObject.value(name: String): Any? = opt(name)?.takeUnless { it == JSONObject.NULL }
}
