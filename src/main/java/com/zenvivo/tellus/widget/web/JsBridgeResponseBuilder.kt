package com.zenvivo.tellus.widget.web

import org.json.JSONObject

/**
 * A native handler's reply to the page, in the backend's envelope: {"code": 0, "msg": "success", "data": {}}.
 */
class JsBridgeResponseBuilder private constructor() {
    private var code = CODE_SUCCESS
    private var msg = "success"
    private val data = JSONObject()

    fun methodNotFound() = apply {
        code = CODE_METHOD_NOT_FOUND
        msg = "method not found"
    }

    fun appendToData(key: String, value: Any) = apply { data.put(key, value) }

    fun build(): JSONObject = JSONObject().put("code", code).put("msg", msg).put("data", data)

    companion object {
        const val CODE_SUCCESS = 0
        const val CODE_METHOD_NOT_FOUND = -1

        @JvmStatic
        fun newBuild() = JsBridgeResponseBuilder()
    }
}
