/*
 * Robolectric tests of WebActivity and its JavaScript bridge views. Pages are opened through the
 * WebviewTestActivity screen, whose started intent is then built into a WebActivity. The page's
 * side of the bridge is imitated by calling the "android" JavaScript interface directly, and the
 * app's side is read from the shadow's last evaluated script. The tests cover the title, the
 * progress bar and closing, replies to page messages, holding messages until the page has finished
 * loading, EventBus events, the empty-URL state, and which origins get the microphone and the
 * token.
 */
package web

import android.net.Uri
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.webkit.PermissionRequest
import android.webkit.WebSettings
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import app.net.assistant.ApiHost
import com.zenvivo.tellus.view.activity.WebActivity
import com.zenvivo.tellus.view.activity.WebviewTestActivity
import com.zenvivo.tellus.widget.web.BridgeWebView
import com.zenvivo.tellus.widget.web.HXJsBridgeWebView
import com.zenvivo.tellus.widget.web.WebViewJsBridgeResponseCallback
import event.ContactAddedEvent
import io.aigaia.call.R
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class WebActivityTest {
    /**
     * Robolectric's WebView only records this URL and loads nothing from it.
     */
    private val page = "http://127.0.0.1:8080/callout-lite/app/help"

    /** Opens the page from the debug web test screen with the switches as given; returns the web page. */
    private fun openFromTestScreen(appBar: Boolean, statusBar: Boolean): ActivityController<WebActivity> {
        val test = Robolectric.buildActivity(WebviewTestActivity::class.java).setup().get()
        test.findViewById<EditText>(R.id.input).setText(page)
        test.findViewById<SwitchCompat>(R.id.isShowAppBar).isChecked = appBar
        test.findViewById<SwitchCompat>(R.id.isShowStatusBar).isChecked = statusBar
        test.findViewById<View>(R.id.go).performClick()
        // The go button starts WebActivity; that intent, with the switch values in its extras, is
        // taken from the shadow and built through setup().
        return Robolectric.buildActivity(WebActivity::class.java, shadowOf(test).nextStartedActivity).setup()
    }

    /**
     * The bridge view is expected as the first child of llWebContainer; the cast fails if anything
     * else is there.
     */
    private fun WebActivity.web() = findViewById<android.view.ViewGroup>(R.id.llWebContainer).getChildAt(0) as HXJsBridgeWebView

    /** What the page would do: call window.android.onActionEvent with a message array. */
    private fun HXJsBridgeWebView.fromPage(messages: String) {
        (shadowOf(this).getJavascriptInterface("android") as HXJsBridgeWebView.HeXinBridgeManager).onActionEvent(messages)
        // Idling the main looper runs anything the bridge posted, so its reply can be read
        // straight after.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun HXJsBridgeWebView.lastJs() = shadowOf(this).lastEvaluatedJavascript

    @Test
    fun aPageOpenedFromTheTestScreenTalksWithTheAppThroughTheBridge() {
        val a = openFromTestScreen(appBar = true, statusBar = true).get()
        val web = a.web()
        assertEquals(page, shadowOf(web).lastLoadedUrl)
        shadowOf(web).webChromeClient.onReceivedTitle(web, "Help centre")
        assertEquals("Help centre", a.findViewById<TextView>(R.id.tv_title).text)
        shadowOf(web).webChromeClient.onProgressChanged(web, 100)
        assertEquals(View.GONE, a.findViewById<View>(R.id.pb_base_loading).visibility)
        // Finishing the page marks it ready; messages sent before this are held, as the second
        // test shows.
        shadowOf(web).webViewClient.onPageFinished(web, page)

        // Malformed JSON must not throw, and the next messages are still answered.
        web.fromPage("{")
        // A number ahead of the message object does not stop the object from being handled.
        web.fromPage("""[1,{"handlerName":"supportMethod","callbackId":"js_0","data":{}}]""")
        assertTrue(web.lastJs().contains("js_0"))
        web.fromPage("""[{"handlerName":"supportMethod","callbackId":"js_1","data":{}}]""")
        // Replies go to the page through _handleMessageFromObjC with a quoted string argument, and
        // supportMethod's reply names setCanGoBack.
        assertTrue(web.lastJs().startsWith("javascript:window.WebViewJavascriptBridge._handleMessageFromObjC('"))
        assertTrue(web.lastJs().contains("js_1") && web.lastJs().contains("setCanGoBack"))
        // A handler name the app does not know still gets a reply that carries its callbackId.
        web.fromPage("""[{"handlerName":"noSuchMethod","callbackId":"js_2","data":{}}]""")
        assertTrue(web.lastJs().contains("js_2"))

        var reply: Any? = null
        web.callHandler("getData", JSONObject().put("q", 1), object : WebViewJsBridgeResponseCallback<Any> { override fun onResult(data: Any) { reply = data } })
        // callHandler gives each call an id of the form cb_<n>_<n>; answering with that id as
        // responseId reaches the Kotlin callback.
        val callbackId = Regex("cb_\\d+_\\d+").find(web.lastJs())!!.value
        assertTrue(web.lastJs().contains("getData"))
        web.fromPage("""[{"responseId":"$callbackId","responseData":{"name":"Alex"}}]""")
        assertEquals("Alex", (reply as JSONObject).getString("name"))

        web.fromPage("""[{"handlerName":"setCanGoBack","callbackId":"js_3","data":{"canGoBack":false}}]""")
        // With canGoBack set to false, the back key goes to the page as a pressKey "back" event
        // and the activity stays open.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue(web.lastJs().contains("pressKey") && web.lastJs().contains("back"))
        assertFalse(a.isFinishing)

        EventBus.getDefault().post(ContactAddedEvent(103, "getData"))
        assertTrue(web.lastJs().contains("getData"))

        a.findViewById<View>(R.id.iv_title_close).performClick()
        assertTrue(a.isFinishing)
    }

    @Test
    fun messagesWaitForThePageAndStylesAndEventsChangeThePage() {
        val controller = openFromTestScreen(appBar = false, statusBar = false)
        val a = controller.get()
        val web = a.web()
        // Turning off the app-bar switch hides title_bar.
        assertEquals(View.GONE, a.findViewById<View>(R.id.title_bar).visibility)
        web.callHandler("getData")
        // Before the page is ready, callHandler evaluates nothing, and progress 90 is not enough
        // to count as ready.
        assertEquals(null, web.lastJs())
        shadowOf(web).webChromeClient.onProgressChanged(web, 90)
        assertEquals(null, web.lastJs())
        shadowOf(web).webViewClient.onPageFinished(web, page)
        assertTrue(web.lastJs().contains("getData"))

        EventBus.getDefault().post(ContactAddedEvent(102))
        shadowOf(web).webChromeClient.onProgressChanged(web, 100)
        // Evaluating "x" overwrites the last script, so the getData seen after pause and resume
        // comes from that step, following the 102 event.
        web.evaluateJavascript("x", null)
        controller.pause().resume()
        assertTrue(web.lastJs().contains("getData"))

        // An empty URL shows the status layout with the empty-state text instead of a page.
        val blank = Robolectric.buildActivity(WebActivity::class.java,
            android.content.Intent(a, WebActivity::class.java).putExtras(WebActivity.buildArguments("", 0, "", null))).setup().get()
        assertEquals(View.VISIBLE, blank.findViewById<View>(R.id.ll_base_status).visibility)
        assertEquals(blank.getString(R.string.base_status_empty), blank.findViewById<TextView>(R.id.tv_base_status).text)
    }

    @Test
    fun onlyTheAppsOwnPagesGetTheDevicesAndTheToken() {
        val a = openFromTestScreen(appBar = true, statusBar = true).get()
        // A BridgeWebView created on its own, outside WebActivity, is held to the same rules
        // below.
        val bridge = BridgeWebView(a)
        bridge.callHandler("getData")
        // Its queued call also waits past progress 90.
        shadowOf(bridge).webChromeClient.onProgressChanged(bridge, 90)
        assertEquals(null, shadowOf(bridge).lastEvaluatedJavascript)
        listOf(a.web(), bridge).forEach { web ->
            val answers = listOf("https://pages.example", ApiHost.getBaseUrl()).map { origin ->
                var answer = ""
                shadowOf(web).webChromeClient.onPermissionRequest(object : PermissionRequest() {
                    override fun getOrigin() = Uri.parse(origin)
                    override fun getResources() = arrayOf(RESOURCE_AUDIO_CAPTURE)
                    override fun grant(resources: Array<String>) { answer = "grant" }
                    override fun deny() { answer = "deny" }
                })
                answer
            }
            // A microphone request is denied for another origin and granted for ApiHost's base
            // URL, in the order of the origins list.
            assertEquals(listOf("deny", "grant"), answers)
            assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.settings.mixedContentMode)
            shadowOf(web).webViewClient.onPageStarted(web, ApiHost.getBaseUrl() + "/callout-lite/app/help", null)
            // Starting a page under the base URL injects a script with appToken into it.
            assertTrue(shadowOf(web).lastEvaluatedJavascript.contains("appToken"))
            web.evaluateJavascript("x", null)
            shadowOf(web).webViewClient.onPageStarted(web, "https://pages.example/", null)
            // "x" is still the last script, so nothing was injected into the page from another
            // origin.
            assertEquals("x", shadowOf(web).lastEvaluatedJavascript)
        }
        // Finishing the page sends the held getData call.
        shadowOf(bridge).webViewClient.onPageFinished(bridge, page)
        assertTrue(shadowOf(bridge).lastEvaluatedJavascript.contains("getData"))
    }
}
