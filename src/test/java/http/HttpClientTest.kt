/*
 * Tests the HTTP client against an in-process server on a loopback port, covering GET query
 * building, JSON POST bodies, multipart uploads and how the reply envelope's code becomes a
 * success or failure callback. The handler echoes the Lang header, the raw query and the body back
 * under data, so each assertion sees what actually reached the server. A Lang header is added to
 * the HttpRequest registered in ServiceLocator before any call, and every request is expected to
 * carry it. The call helper pumps the main looper until two callbacks have arrived.
 */
package http

import adapter.CallbackAdapter
import android.os.Looper
import app.net.assistant.ApiListener
import com.sun.net.httpserver.HttpServer
import header.HeaderProvider
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import request.HttpRequest
import service.ServiceLocator

@RunWith(RobolectricTestRunner::class)
class HttpClientTest {
    /** Records the callbacks; the envelope's data on success. */
    private class Recorder : ApiListener {
        val events = mutableListOf<String>()
        override fun onStart() {
            events += "start"
        }

        override fun onSuccess(msg: String?, data: JSONObject?) {
            events += "success $msg ${data!!.getJSONObject("data")}"
        }

        override fun onFailure(code: Int, msg: String?) {
            events += "failure $code"
        }
    }

    /**
     * Runs one request and blocks until both callbacks are recorded, failing after 30 seconds.
     * Idling the main looper lets callbacks posted to the main thread run, and the 5 ms sleep
     * gives the network thread time to finish.
     */
    private fun call(request: (CallbackAdapter) -> Unit): List<String> {
        val recorder = Recorder()
        request(CallbackAdapter(recorder))
        val deadline = System.currentTimeMillis() + 30_000
        while (recorder.events.size < 2) {
            assertTrue("timed out", System.currentTimeMillis() < deadline)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        return recorder.events
    }

    @Test
    fun backendCallsCarryTheSharedHeadersAndParamsAndMapTheEnvelope() {
        // Port 0 lets the OS pick a free port, which is read back below to build the base URL;
        // backlog 0 means the system default.
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/") { exchange ->
            val body = exchange.requestBody.readBytes().decodeToString()
            // Only the path /fail gets a non-zero code (4001) and no data; every other path gets
            // code 0 with the echo object.
            val reply = if (exchange.requestURI.path == "/fail") JSONObject().put("code", 4001).put("msg", "bad")
            else JSONObject().put("code", 0).put("msg", "ok").put(
                "data", JSONObject().put("lang", exchange.requestHeaders.getFirst("Lang"))
                    .put("query", exchange.requestURI.rawQuery).put("body", body)
            )
            val bytes = reply.toString().toByteArray()
            // The length is the exact byte count of the JSON, so the client reads a fixed-length
            // body.
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
        val base = "http://127.0.0.1:${server.address.port}"
        ServiceLocator.get().register(HttpRequest::class.java, HttpRequest())
        ServiceLocator.get().getService(HttpRequest::class.java)!!.addHeader("Lang", "en")
        val client = HttpClient.getInstance()

        // The null-valued "skip" entry is dropped, so the query is just "page=2"; a GET sends an
        // empty body.
        val got = call { client.get(base, "/echo", mapOf("page" to 2, "skip" to null), HeaderProvider.queryHeaders(), it) }
        assertEquals(listOf("start", """success ok {"lang":"en","query":"page=2","body":""}"""), got)
        val posted = call { client.post(base, "/echo", mapOf("name" to "a", "n" to 1), HeaderProvider.defaultHeaders(), it) }
        // The map goes out as a JSON body. With no query string, rawQuery is null and
        // JSONObject.put with null omits the "query" key, so only lang and body appear.
        assertEquals("""success ok {"lang":"en","body":"{\"name\":\"a\",\"n\":1}"}""", posted[1])
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "a.txt").apply { writeText("picture") }
        val form = call { client.multipartPost(base, "/echo", mutableMapOf("file" to file, "fileSource" to "profile"), HeaderProvider.defaultHeaders(), it) }
        // The multipart body comes back as a JSON string, so its quotes are escaped. The part
        // carries the file name, the file's text and the plain "profile" field.
        assertTrue(form[1], form[1].contains("filename=\\\"a.txt\\\"") && form[1].contains("picture") && form[1].contains("profile"))
        // HTTP status is 200 here; failure comes only from the envelope's code 4001, which is
        // passed through as the callback's code.
        assertEquals("failure 4001", call { client.post(base, "/fail", emptyMap(), HeaderProvider.defaultHeaders(), it) }[1])

        server.stop(0)
        // With the server stopped the connection itself fails, and the client reports code -30000
        // rather than an envelope code.
        assertEquals("failure -30000", call { client.get(base, "/echo", null, HeaderProvider.queryHeaders(), it) }[1])
    }
}
