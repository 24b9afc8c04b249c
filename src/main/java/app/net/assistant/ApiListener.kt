package app.net.assistant

import org.json.JSONObject

/**
 * Result of a backend call, on the main thread. data is the whole reply envelope
 * {"code", "msg", "data"}.
 */
interface ApiListener {
    fun onStart()

    fun onSuccess(msg: String?, data: JSONObject?)

    fun onFailure(code: Int, msg: String?)
}
