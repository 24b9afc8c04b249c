package utils

import android.os.Handler
import android.os.Looper

/**
 * Runs code on the main thread.
 */
object HandlerUtil {
    private val handler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun post(block: () -> Unit) {
        handler.post(block)
    }

    @JvmStatic
    fun postDelayed(block: () -> Unit, delayMillis: Long) {
        handler.postDelayed(block, delayMillis)
    }
}
