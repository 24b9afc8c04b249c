/*
 * Owns one OkHttpClient and one main-thread Handler. Backend calls build a query, JSON body or
 * multipart form, copy the headers in, call the adapter's onStart, and then report on okhttp's
 * worker thread. File transfers post start, progress and outcome to a RequestCallback on the main
 * thread. They return an HttpCall that wraps the okhttp call.
 */
package http

import adapter.CallbackAdapter
import android.os.Handler
import android.os.Looper
import builder.RequestBuilder
import call.HttpCall
import callback.RequestCallback
import com.google.gson.Gson
import java.io.File
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

/**
 * The app's one transport over okhttp: GET builders with a blocking execute for the pop layer,
 * and backend calls whose replies go to a CallbackAdapter.
 */
class HttpClient private constructor() {
    companion object {
        private val JSON = MediaType.get("application/json; charset=utf-8")
        private val OCTET_STREAM = MediaType.get("application/octet-stream")
        private val instance = HttpClient()

        @JvmStatic
        fun getInstance() = instance

        @JvmStatic
        fun get() = RequestBuilder(instance.client)
    }

    private val client = OkHttpClient()
    private val gson = Gson()
    private val handler = Handler(Looper.getMainLooper())

    fun get(url: String) = RequestBuilder(client).url(url)

    /**
     * params go into the query; null values are left out.
     */
    fun get(baseUrl: String?, apiName: String?, params: Map<String, Any?>?, headers: Map<String, String>, adapter: CallbackAdapter) {
        // HttpUrl.get throws IllegalArgumentException, before the adapter hears of the call, when
        // baseUrl plus apiName is not a valid http or https url.
        val url = HttpUrl.get("$baseUrl$apiName").newBuilder()
        // Values are sent as toString(), so {page=2, q=null} adds only page=2.
        params?.forEach { (key, value) -> if (value != null) url.addQueryParameter(key, value.toString()) }
        enqueue(Request.Builder().url(url.build()), headers, adapter)
    }

    /**
     * params go as a JSON body.
     */
    fun post(baseUrl: String?, apiName: String?, params: Map<String, Any?>, headers: Map<String, String>, adapter: CallbackAdapter) {
        // Gson leaves out null map values by default, so {name=null} posts {}.
        val body = RequestBody.create(JSON, gson.toJson(params))
        enqueue(Request.Builder().url("$baseUrl$apiName").post(body), headers, adapter)
    }

    /**
     * params go as a multipart form, a File value as a file part; null values are left out.
     */
    fun multipartPost(baseUrl: String?, apiName: String?, params: MutableMap<String, Any?>, headers: Map<String, String>, adapter: CallbackAdapter) {
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
        params.forEach { (key, value) ->
            when (value) {
                null -> Unit
                is File -> body.addFormDataPart(key, value.name, RequestBody.create(OCTET_STREAM, value))
                else -> body.addFormDataPart(key, value.toString())
            }
        }
        enqueue(Request.Builder().url("$baseUrl$apiName").post(body.build()), headers, adapter)
    }

    private fun enqueue(request: Request.Builder, headers: Map<String, String>, adapter: CallbackAdapter) {
        headers.forEach { (name, value) -> request.header(name, value) }
        // onStart runs on the caller's thread; onResponse and onFailure arrive on an okhttp worker
        // thread, not the main thread.
        adapter.onStart()
        client.newCall(request.build()).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                adapter.onFailure(e.message)
            }

            override fun onResponse(call: Call, response: Response) {
                response.use {
                    // Only a 2xx status passes the body text on; any other reports a text such as
                    // "HTTP 404". use closes the response even if the adapter throws.
                    if (it.isSuccessful) adapter.onResponse(it.body()?.string())
                    else adapter.onFailure("HTTP ${it.code()}")
                }
            }
        })
    }

    /**
     * Posts the file as the multipart part "file" to url. Null when there is no url or file.
     */
    fun uploadFile(url: String?, file: File?, callback: RequestCallback?): HttpCall? {
        if (url == null || file == null) return null
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("file", file.name, RequestBody.create(OCTET_STREAM, file)).build()
        // An upload reads nothing from the reply body, so its onBody is empty; success reports the
        // uploaded file.
        return transfer(Request.Builder().url(url).post(body).build(), file, callback) {}
    }

    /**
     * Writes the body at url into file, reporting progress in percent when the length is known.
     * Null when there is no url or file.
     */
    fun downloadFile(url: String?, file: File?, callback: RequestCallback?): HttpCall? {
        if (url == null || file == null) return null
        return transfer(Request.Builder().url(url).build(), file, callback) { response ->
            val body = response.body()!!
            val length = body.contentLength()
            var written = 0L
            var lastProgress = -1
            body.byteStream().use { input ->
                file.outputStream().use { output ->
                    val buffer = ByteArray(8192)
                    while (true) {
                        val read = input.read(buffer)
                        if (read < 0) break
                        output.write(buffer, 0, read)
                        written += read
                        // Percent is written*100/length: 4096 of 10000 bytes gives 40. An unknown
                        // length (-1) or 0 keeps progress at 0, so only the first chunk posts.
                        // Only changes are posted, at most 101 times.
                        val progress = if (length > 0) (written * 100 / length).toInt() else 0
                        if (progress != lastProgress) {
                            lastProgress = progress
                            handler.post { callback?.onProgress(progress) }
                        }
                    }
                }
            }
        }
    }

    private fun transfer(request: Request, file: File, callback: RequestCallback?, onBody: (Response) -> Unit): HttpCall {
        val call = client.newCall(request)
        // onStart is posted, so when called on the main thread it reaches the callback only after
        // this method returns.
        handler.post { callback?.onStart() }
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // okhttp ends a cancelled call in onFailure, so isCanceled tells cancellation
                // apart from a real error.
                handler.post { if (call.isCanceled) callback?.onCancel() else callback?.onFailure(-1, e.message, e) }
            }

            override fun onResponse(call: Call, response: Response) {
                val code = response.code()
                // The body is written here on okhttp's thread; any exception it throws is caught
                // and reported together with the HTTP code.
                val failure = runCatching { response.use { if (it.isSuccessful) onBody(it) } }.exceptionOrNull()
                handler.post {
                    // Cancellation takes precedence, so a download cancelled mid-stream reports
                    // onCancel rather than the read error.
                    when {
                        call.isCanceled -> callback?.onCancel()
                        failure != null -> callback?.onFailure(code, failure.message, failure)
                        !response.isSuccessful -> callback?.onFailure(code, "HTTP $code", null)
                        else -> callback?.onSuccess(file)
                    }
                }
            }
        })
        return HttpCall(call)
    }
}
