package testing

import account.AccountManager
import android.os.Looper
import app.net.assistant.ApiCallback
import app.net.assistant.ApiListener
import app.net.assistant.ApiHost
import app.net.assistant.AssistantApi
import backend.BackendServer
import com.zenvivo.tellus.bean.mine.CallSceneData
import org.json.JSONObject
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf

/** A fresh backend stand-in on 127.0.0.1 for each test, with the app pointed at it by its setting. */
class BackendRule : ExternalResource() {
    lateinit var server: BackendServer

    override fun before() {
        server = BackendServer().start(0)
        System.setProperty(ApiHost.BASE_URL_PROPERTY, server.baseUrl)
    }

    override fun after() {
        server.stop()
        System.clearProperty(ApiHost.BASE_URL_PROPERTY)
    }

    /** Signs in with the captcha the stand-in issued, through the app's own calls. */
    fun signIn(phone: String = "7000000000", areaCode: String = "+44", isoCountry: String = "GB") {
        AccountManager.setPhone(areaCode, phone, isoCountry)
        call { AssistantApi.sendCaptcha(it) }
        AccountManager.saveLogin(call { AssistantApi.login(server.getLastCaptcha(phone), it) })
    }
}

/** Runs the main looper until the condition holds, as replies arrive from other threads. */
fun waitFor(timeoutMs: Long = 20_000, condition: () -> Boolean) {
    val end = System.nanoTime() + timeoutMs * 1_000_000
    while (!condition()) {
        check(System.nanoTime() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
    shadowOf(Looper.getMainLooper()).idle()
}

/** Makes one backend call and returns its reply; a failure throws with its code. */
fun call(request: (ApiListener) -> Unit): JSONObject? {
    var result: Result<JSONObject?>? = null
    request(object : ApiListener {
        override fun onStart() {}
        override fun onSuccess(msg: String?, data: JSONObject?) { result = Result.success(data) }
        override fun onFailure(code: Int, msg: String?) { result = Result.failure(IllegalStateException("$code $msg")) }
    })
    waitFor { result != null }
    return result!!.getOrThrow()
}

/** The call scene the backend holds, read through the app's own call. */
fun callScene(): Int {
    var scene: CallSceneData? = null
    AssistantApi.getCallScene(object : ApiCallback<CallSceneData?>() {
        override fun onSuccess(json: JSONObject?, data: CallSceneData?) { scene = data }
    })
    waitFor { scene != null }
    return scene!!.callScene
}
