/*
 * Exercises PopLayerManager end to end against an AdServer that answers from the JSON in ads.json.
 * Robolectric supplies the app, the main looper and the web view shadows. setUp writes the default
 * data, starts the server and initialises the manager singleton for app id "29". Each test then
 * fetches the page config, jumps to a page through onPageJump and checks what the one shared
 * PopWebView preloads, shows and closes, and what is written under filesDir/popLayer. Work on the
 * main looper or other threads is awaited with waitFor. The last test checks FatigueRecord's
 * counting on its own, with no server.
 */
package com.global.oem.biz_advertisement_poplayer

import adserver.AdServer
import android.os.Looper
import android.view.View
import android.webkit.WebView
import com.global.oem.biz_advertisement_poplayer.model.fatigue.FatigueModel
import com.global.oem.biz_advertisement_poplayer.model.fatigue.FatigueRecord
import com.global.oem.biz_advertisement_poplayer.model.page.Page
import com.global.oem.biz_advertisement_poplayer.model.page.PageApiModel
import com.global.oem.biz_advertisement_poplayer.model.page.PageConfigApiModel
import com.global.oem.biz_advertisement_poplayer.model.page.PageType
import com.global.oem.biz_advertisement_poplayer.model.pop.PopsWithExpirationInfo
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zenvivo.tellus.ad.PopWebView
import java.io.File
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PopLayerManagerTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Holds the server's data. A test may rewrite it between jumps, and
     * popsAreCachedUntilTheirPageConfigExpires relies on later requests seeing the new contents.
     */
    private val dataFile = File(app.cacheDir, "ads.json")
    private lateinit var server: AdServer
    /**
     * The callback creates this on the manager's first request and reuses it after that, so the
     * tests inspect the same PopWebView the manager loads into. It is null until then, so js() and
     * the webView!! reads fail if no jump has asked for it.
     */
    private var webView: PopWebView? = null

    /**
     * Default reply data. Page "mine" has realTimeRequest "1", while "cached" and "expired" have
     * "0" with expirations 600 and 0. The page with an empty id is left out of the saved config.
     * On "mine", p2 outranks p1 by priority and carries a closeCount limit of 1; p3 belongs to
     * page "other", and "old" to page "all" with endTime 1000. The two parameters change only the
     * ids served for the cached and expired pages, so a test can tell a fresh fetch from a cached
     * one.
     */
    private fun ads(cachedPopId: String = "c1", expiredPopId: String = "e1") = """
        {"appIds": ["29"],
         "pageConfig": {"openAll": "0", "pageList": [
           {"id": "mine", "realTimeRequest": "1", "expiration": 600},
           {"id": "cached", "realTimeRequest": "0", "expiration": 600},
           {"id": "expired", "realTimeRequest": "0", "expiration": 0},
           {"id": ""}]},
         "pops": [
           {"id": "p1", "pageId": "mine", "url": "/pop?id=p1", "priority": 1},
           {"id": "p2", "pageId": "mine", "url": "/pop?id=p2", "priority": 2, "fatigueLimit": {"closeCount": 1}},
           {"id": "p3", "pageId": "other", "url": "/pop?id=p3", "priority": 9},
           {"id": "old", "pageId": "all", "url": "/pop?id=old", "priority": 9, "endTime": 1000},
           {"id": "$cachedPopId", "pageId": "cached", "url": "/pop?id=$cachedPopId"},
           {"id": "$expiredPopId", "pageId": "expired", "url": "/pop?id=$expiredPopId"}]}
    """

    @Before
    fun setUp() {
        // The file is written first because the server is built on it. The server is assigned
        // before initialise, so the URL lambdas, which run when the manager makes a request, can
        // read its base URL.
        dataFile.writeText(ads())
        server = AdServer(dataFile)
        initialise("29")
    }

    @After
    fun tearDown() {
        // setUp starts a fresh server for every test, so this one is stopped here.
        server.stop()
    }

    /** As AdHelper.popAdInit does, with the stand-in's loopback URLs. */
    private fun initialise(appId: String) {
        // Registers the two endpoints as lambdas on the server's base URL. "u1" is the value the
        // fatigue and pop cache file names start with. The callback returns one PopWebView,
        // created on its first call.
        PopLayerManager.initialiseSingleton(
            app, "2.6.1", appId, "gphone",
            { server.baseUrl() + "/operation/function/pageinfo/v1/list" },
            { server.baseUrl() + "/interface/ad/recommend" },
            { "u1" },
            object : GetWebViewCallBack {
                // getWebView is generic in T, so the PopWebView must be cast to whatever T the
                // caller asks for.
                @Suppress("UNCHECKED_CAST")
                override fun <T> getWebView(): T where T : WebView, T : PopLayerWebView =
                    (webView ?: PopWebView(app).also { webView = it }) as T
            },
            null
        )
    }

    /**
     * Polls condition, idling the main looper between checks so that posted main-thread work runs.
     * It sleeps 5 ms so work on other threads can progress, and fails with "timed out" once 30
     * seconds pass without the condition holding.
     */
    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 30_000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    /** As PopUtils.onPageJump does. */
    private fun jump(pageId: String) {
        // MainScope dispatches onto the main looper, so the launched suspend call only runs while
        // waitFor idles that looper. Tests therefore read currentPop straight after jump returns.
        val job = MainScope().launch { PopLayerManager.onPageJump(Page(pageId, PageType.Native)) }
        waitFor { job.isCompleted }
    }

    /**
     * Gets the JavaScript interface the PopWebView registered under JS_INTERFACE_NAME, so tests
     * can call show, click and close as the loaded pop page would.
     */
    private fun js() = shadowOf(webView!!).getJavascriptInterface(PopWebView.JS_INTERFACE_NAME) as PopWebView.PopJsInterface

    private fun popLayerFile(name: String) = File(app.filesDir, "popLayer/$name")

    /**
     * Fetches the config once and checks both the lookup and the saved file. It then restarts the
     * manager for app id "99", which the server refuses, and checks that the refused fetch changes
     * nothing.
     */
    @Test
    fun updatePageConfigStoresAValidConfigAndKeepsItOnABadReply() {
        val mine = Page("mine", PageType.Native)
        val unknown = Page("unknown", PageType.Native)
        runBlocking { PopLayerManager.updatePageConfig() }

        // A page with no config is still a key of the result, mapped to null rather than left out.
        val expected = mapOf(mine to PageApiModel("mine", "1", 600), unknown to null)
        assertEquals(expected, PopLayerManager.getPageConfig(listOf(mine, unknown)))
        val file = popLayerFile("page_config.json")
        // The file is written on another thread: read it once it is whole.
        waitFor { runCatching { Gson().fromJson(file.readText(), PageConfigApiModel::class.java).pageList!!.size == 3 }.getOrDefault(false) }
        val saved = Gson().fromJson(file.readText(), PageConfigApiModel::class.java)
        // Only three of the four served pages are saved; the one with an empty id is not.
        assertEquals(listOf("mine", "cached", "expired"), saved.pageList!!.map { it.id })

        // A new start reads the saved config; the server refuses an unknown app id.
        initialise("99")
        waitFor { PopLayerManager.getPageConfig(listOf(mine))[mine] != null }
        runBlocking { PopLayerManager.updatePageConfig() }
        assertEquals(expected, PopLayerManager.getPageConfig(listOf(mine, unknown)))
    }

    @Test
    fun onPageJumpPreloadsTheBestPopOfAConfiguredPage() {
        runBlocking { PopLayerManager.updatePageConfig() }
        // "unknown" has no config, so jumping to it preloads nothing.
        jump("unknown")
        assertNull(webView!!.currentPop)

        jump("mine")
        // p3 belongs to another page and "old" is past its end time.
        assertEquals("p2", webView!!.currentPop!!.popId)
        // The pop's relative url is loaded after the server's base URL.
        assertEquals(server.baseUrl() + "/pop?id=p2", shadowOf(webView!!).lastLoadedUrl)
        // The pop is preloaded but not shown until its page calls show.
        assertFalse(webView!!.showing)
    }

    /**
     * Drives p2 through the JavaScript interface with show, click and close, plus a show for
     * another pop. It then checks the view's state and the fatigue file.
     */
    @Test
    fun jsEventsShowThePopRecordFatigueAndClearIt() {
        runBlocking { PopLayerManager.updatePageConfig() }
        jump("mine")
        val view = webView!!
        // The view is hidden first, so the VISIBLE check below proves that show made it visible.
        view.visibility = View.INVISIBLE

        // p1 is not the current pop, so its show is ignored.
        js().show("p1")
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(view.showing)
        js().show("p2")
        waitFor { view.showing }
        assertEquals(View.VISIBLE, view.visibility)
        js().click("p2")
        // Close clears the current pop, sets the view to GONE and loads about:blank into it.
        js().close("p2")
        waitFor { view.currentPop == null }
        assertFalse(view.showing)
        assertEquals(View.GONE, view.visibility)
        assertEquals("about:blank", shadowOf(view).lastLoadedUrl)

        // The fatigue file maps page id to pop id to record. p2's counts each reach 1 after its
        // one show, one click and one close.
        val file = popLayerFile("u1_page_pop_fatigue.json")
        val type = object : TypeToken<Map<String, Map<String, FatigueRecord>>>() {}.type
        waitFor {
            runCatching { Gson().fromJson<Map<String, Map<String, FatigueRecord>>>(file.readText(), type)["mine"]
                ?.get("p2")?.userFatigueData == FatigueModel(1, 1, 1) }.getOrDefault(false)
        }
    }

    /**
     * p2's close limit is 1, so a single close marks it fatigued. The next jump then preloads p1,
     * and the cached pop list for "mine" leaves p2 out.
     */
    @Test
    fun aFatiguedPopIsLeftOutOfTheNextRequestAndNotShownAgain() {
        runBlocking { PopLayerManager.updatePageConfig() }
        jump("mine")
        js().close("p2")
        waitFor { webView!!.currentPop == null }

        jump("mine")
        assertEquals("p1", webView!!.currentPop!!.popId)
        val type = object : TypeToken<Map<String, PopsWithExpirationInfo>>() {}.type
        waitFor {
            runCatching {
                val cached = Gson().fromJson<Map<String, PopsWithExpirationInfo>>(popLayerFile("u1_pop_config.json").readText(), type)
                // p3 is on another page, so the cached list holds only p1 and the "all" page's
                // "old".
                cached["mine"]!!.pops.map { it.popId } == listOf("p1", "old")
            }.getOrDefault(false)
        }
    }

    /**
     * The first jump to each page fetches from the server. After the data file changes, "cached"
     * (expiration 600) still gives c1 from the cache, while "expired" (expiration 0) fetches again
     * and gets e2.
     */
    @Test
    fun popsAreCachedUntilTheirPageConfigExpires() {
        runBlocking { PopLayerManager.updatePageConfig() }
        jump("cached")
        assertEquals("c1", webView!!.currentPop!!.popId)
        // Clears the current pop between jumps without adding to any fatigue count.
        PopLayerManager.closePopWithoutFatigueRecord()
        jump("expired")
        assertEquals("e1", webView!!.currentPop!!.popId)
        PopLayerManager.closePopWithoutFatigueRecord()

        dataFile.writeText(ads(cachedPopId = "c2", expiredPopId = "e2"))
        jump("cached")
        assertEquals("c1", webView!!.currentPop!!.popId)
        PopLayerManager.closePopWithoutFatigueRecord()
        jump("expired")
        assertEquals("e2", webView!!.currentPop!!.popId)
    }

    /**
     * Builds records limited to two shows and one click, and checks that reaching either limit
     * marks them fatigued. It also checks how endTime decides isEndTimeOver.
     */
    @Test
    fun aFatigueRecordIsFatiguedAtAnyLimitAndOverAfterItsEndTime() {
        val record = FatigueRecord("p", 0, FatigueModel(showCount = 2, clickCount = 1), FatigueModel())
        record.recordShow()
        record.recordClose()
        // One show and a close stay under both limits; the second show reaches the show limit of
        // 2.
        assertFalse(record.isFatigued())
        record.recordShow()
        assertTrue(record.isFatigued())
        val clicked = FatigueRecord("p", 0, FatigueModel(showCount = 2, clickCount = 1), FatigueModel())
        // A single click reaches the click limit of 1.
        clicked.recordClick()
        assertTrue(clicked.isFatigued())

        // The record built with 0 is not over. A copy ending a minute ahead is not over, and one
        // that ended 1 ms ago is.
        assertFalse(record.isEndTimeOver())
        assertFalse(record.copy(endTime = System.currentTimeMillis() + 60_000).isEndTimeOver())
        assertTrue(record.copy(endTime = System.currentTimeMillis() - 1).isEndTimeOver())
    }
}
