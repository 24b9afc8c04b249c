/*
 * Chained setters collect the URL, tag, query params and headers, and build turns them into an
 * OkHttp call wrapped in HttpCall, which sends nothing until executed.
 */
package builder

import call.HttpCall
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Builds a GET request: its params go into the query.
 */
class RequestBuilder internal constructor(private val client: OkHttpClient) {
    private var url = ""
    private var tag: Any? = null
    /**
     * Linked maps keep params in insertion order in the query; a repeated key keeps its last
     * value.
     */
    private val params = LinkedHashMap<String, String>()
    private val headers = LinkedHashMap<String, String>()

    fun tag(tag: Any) = apply { this.tag = tag }

    fun url(url: String) = apply { this.url = url }

    fun addParam(key: String, value: String) = apply { params[key] = value }

    fun headers(headers: Map<String, String>) = apply { this.headers.putAll(headers) }

    fun build(): HttpCall {
        // HttpUrl.get throws on a URL that is not http or https, the empty default included.
        val httpUrl = HttpUrl.get(url).newBuilder()
        params.forEach { (key, value) -> httpUrl.addQueryParameter(key, value) }
        val request = Request.Builder().url(httpUrl.build()).tag(tag)
        headers.forEach { (name, value) -> request.header(name, value) }
        return HttpCall(client.newCall(request.build()))
    }
}
