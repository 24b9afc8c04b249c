package adapter

import android.os.Handler
import android.os.Looper
import app.net.assistant.ApiListener
import org.json.JSONObject

/**
 * Maps a backend reply {"code", "msg", "data"} onto an ApiListener on the main thread: code 0 is
 * a success carrying the whole envelope, another code a failure with that code, and a network
 * failure, a non-2xx status or an unparsable body a failure with NETWORK_ERROR.
 */
class CallbackAdapter(private val callback: ApiListener?) {
    companion object {
        const val NETWORK_ERROR = -30000
        private const val SUCCESS_CODE = 0
    }

    private val handler = Handler(Looper.getMainLooper())

    fun onStart() {
        handler.post { callback?.onStart() }
    }

    fun onResponse(body: String?) {
        val envelope = runCatching { JSONObject(body!!).also { it.getInt("code") } }.getOrNull()
            ?: return onFailure("unparsable reply: $body")
        val code = envelope.getInt("code")
        val msg = envelope.optString("msg", null)
        handler.post {
            if (code == SUCCESS_CODE) callback?.onSuccess(msg, envelope) else callback?.onFailure(code, msg)
        }
    }

    fun onFailure(msg: String?) {
        handler.post { callback?.onFailure(NETWORK_ERROR, msg) }
    }
}
