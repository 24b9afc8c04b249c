package call

import okhttp3.Call

/**
 * Handle of one request: runs it on the calling thread, or cancels it.
 */
class HttpCall(private val call: Call) {
    /**
     * The body of a 2xx reply; null for any other status or a network failure.
     */
    fun execute(): String? = runCatching {
        call.execute().use { if (it.isSuccessful) it.body()?.string() else null }
    }.getOrNull()

    fun cancel() {
        call.cancel()
    }
}
