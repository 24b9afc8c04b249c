package testing

import com.sun.net.httpserver.Headers
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.HttpUrl
import org.json.JSONObject
import org.junit.rules.ExternalResource

/** A loopback server that keeps each request the app sends and answers every one with a plain success. */
class RequestRecorder : ExternalResource() {
    class Request(val method: String, val url: HttpUrl, val headers: Headers, val body: String) {
        /** A query parameter, else a field of the JSON body. */
        fun param(name: String): String? =
            url.queryParameter(name) ?: if (body.startsWith("{")) JSONObject(body).opt(name)?.toString() else null
    }

    val requests = CopyOnWriteArrayList<Request>()
    private lateinit var server: HttpServer
    val baseUrl get() = "http://127.0.0.1:${server.address.port}"

    override fun before() {
        server = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0)
        server.createContext("/") { ex ->
            val body = ex.requestBody.readBytes().decodeToString()
            requests += Request(ex.requestMethod, HttpUrl.get(baseUrl + ex.requestURI), ex.requestHeaders, body)
            val reply = """{"code":0,"msg":"ok"}""".toByteArray()
            ex.sendResponseHeaders(200, reply.size.toLong())
            ex.responseBody.use { it.write(reply) }
        }
        server.start()
    }

    override fun after() = server.stop(0)

    /** Waits for the request to the path and returns it. */
    fun last(path: String): Request {
        waitFor { requests.any { it.url.encodedPath() == path } }
        return requests.last { it.url.encodedPath() == path }
    }
}
