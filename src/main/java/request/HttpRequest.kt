package request

import java.util.concurrent.ConcurrentHashMap

/**
 * The headers every backend request carries; HeaderProvider hands them to HttpClient.
 */
class HttpRequest {
    private val headers = ConcurrentHashMap<String, String>()

    /**
     * A null value removes the header.
     */
    fun addHeader(name: String, value: String?) {
        if (value == null) headers.remove(name) else headers[name] = value
    }

    fun getHeaders(): Map<String, String> = HashMap(headers)
}
