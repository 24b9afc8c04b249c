/*
 * Runs one WebView-based pop layer for a host app. initialiseSingleton must run first, or the
 * lateinit fields throw on first use. On each page jump, a pop bound to another page is closed,
 * the new page's config and pop list are looked up, and the best pop is loaded into the WebView
 * while it stays hidden. JavaScript events from that page then show the view, record show, click
 * and close through FatigueRepo, and reset the WebView. The WebView's showing flag and currentPop
 * are the shared state, and a non-null currentPop blocks any new preload until the view is
 * cleared.
 */
package com.global.oem.biz_advertisement_poplayer

import android.app.Application
import android.view.View
import android.webkit.WebView

import com.global.oem.biz_advertisement_poplayer.model.page.Page
import com.global.oem.biz_advertisement_poplayer.model.page.PageApiModel
import com.global.oem.biz_advertisement_poplayer.model.pop.Pop
import com.global.oem.biz_advertisement_poplayer.repository.FatigueRepo
import com.global.oem.biz_advertisement_poplayer.repository.PageConfigRepo
import com.global.oem.biz_advertisement_poplayer.repository.PopConfigRepo
import com.global.oem.biz_advertisement_poplayer.util.Logger
import com.global.oem.biz_advertisement_poplayer.util.PopFilter

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object PopLayerManager {
    internal lateinit var application: Application
    internal lateinit var getUserId: () -> String
    internal lateinit var versionId: String
    internal lateinit var appId: String
    internal lateinit var platform: String
    private lateinit var getWebViewCallBack: GetWebViewCallBack
    private lateinit var pageConfigRepo: PageConfigRepo
    private lateinit var popConfigRepo: PopConfigRepo
    internal lateinit var fatigueRepo: FatigueRepo
    internal lateinit var getPageConfigUrl: () -> String
    internal lateinit var getPopConfigUrl: () -> String
    internal var getHttpRequestHeaders: (() -> Map<String, String>)? = null
    internal var uploadErrorMsg: ((String) -> Unit)? = null

    /**
     * Fetched through the callback on every access; the cast throws if the callback returns a view
     * that is not a PopLayerWebView.
     */
    private val popLayerWebView: PopLayerWebView
        get() = getWebViewCallBack.getWebView() as PopLayerWebView

    fun initialiseSingleton(
        application: Application,
        versionId: String,
        appId: String,
        platform: String,
        getPageConfigUrl: () -> String,
        getPopConfigUrl: () -> String,
        getUserId: () -> String,
        getWebViewCallBack: GetWebViewCallBack,
        getHttpRequestHeaders: (() -> Map<String, String>)?,
        uploadErrorMsg: ((String) -> Unit)? = null
    ) {
        this.application = application
        this.versionId = versionId
        this.getUserId = getUserId
        this.appId = appId
        this.platform = platform
        this.getPageConfigUrl = getPageConfigUrl
        this.getPopConfigUrl = getPopConfigUrl
        this.getWebViewCallBack = getWebViewCallBack
        this.getHttpRequestHeaders = getHttpRequestHeaders
        this.uploadErrorMsg = uploadErrorMsg

        pageConfigRepo = PageConfigRepo()
        popConfigRepo = PopConfigRepo()
        fatigueRepo = FatigueRepo()
    }

    /**
     * Resets showing and currentPop first so a later preload is allowed again, then hides the
     * view, stops it and loads a blank page; these WebView calls are skipped when the object is
     * not a WebView.
     */
    private fun clearNHideWebView(webView: PopLayerWebView) {
        webView.showing = false
        webView.currentPop = null
        (webView as? WebView)?.visibility = View.GONE
        // 停止加载
        (webView as? WebView)?.stopLoading()
        // 清除历史记录
        (webView as? WebView)?.clearHistory()
        // 清除内容
        (webView as? WebView)?.loadUrl("about:blank")
    }

    suspend fun onPageJump(page: Page) {
        // The close step runs before the currentPop check, so a pop tied to the previous page is
        // cleared and the new page can get its own pop.
        withContext(Dispatchers.Main) {
            tryClosePopLayerOnPageJump(page)
        }
        // A pop that is still set here is either bound to this page or has no page binding, so the
        // page keeps it.
        if (popLayerWebView.currentPop != null) {
            Logger.d(TAG, "onPageJump with page: $page returned as a valid pop already exists: ${popLayerWebView.currentPop}")
            return  // 已经有弹窗了，不再继续
        }

        // A page with no local config, or a config with no pop list, ends the call with nothing
        // loaded.
        val currentPageConfig = pageConfigRepo.getSupportedPageConfigFromLocal(page) ?: return

        val popList = popConfigRepo.getPopList(currentPageConfig) ?: return

        // Choosing and loading the pop run on the main thread because Android WebView calls must
        // be made on the UI thread.
        withContext(Dispatchers.Main) {
            val topPriorPop = PopFilter.findOptimalOrNull(popList) ?: return@withContext
            preloadPopLayerWebView(topPriorPop)
        }
    }

    internal fun preloadPopLayerWebView(pop: Pop) {
        Logger.d(TAG, "try preloadPopLayerWebView: $pop")
        // A preload only sets currentPop; showing stays false and the view stays hidden until the
        // show event arrives from JavaScript.
        if (popLayerWebView.showing || popLayerWebView.currentPop != null) return
        popLayerWebView.currentPop = pop
        (popLayerWebView as? WebView)?.loadUrl(pop.popUrl)
        Logger.d(TAG,"preloadPopLayerWebView loadUrl: ${pop.popUrl}")
    }

    internal fun tryClosePopLayerOnPageJump(newPage: Page) {
        val pop = popLayerWebView.currentPop ?: return
        // With no pageApiModel the expression is null and returns, a match gives true and returns;
        // only a definite false clears the pop.
        if (pop.pageApiModel?.isPageMatched(newPage) != false) return // 如果没有绑定页面，或者页面无变化（刷新），都不需要清除
        Logger.d(TAG,"tryClosePopLayerOnPageJump() cleared current pop ${popLayerWebView.currentPop}")
        // 发现当前有展示，同时是需要临时绑定场景，先清除他
        clearNHideWebView(popLayerWebView)
    }

    fun showPopOnJSEventReceived(popId: String) {
        Logger.d(TAG, "showPopOnJSEventReceived with popId: $popId, current webView popId: ${popLayerWebView.currentPop?.popId}")
        val pop = popLayerWebView.currentPop ?: return
        // An event naming another pop id is ignored, so a stale page cannot reveal the wrong pop.
        if (pop.popId != popId) return

        (popLayerWebView as? WebView)?.visibility = View.VISIBLE
        popLayerWebView.showing = true

        fatigueRepo.recordFatigue(pop, PopLayerWebOperation.Show)
    }

    fun clickPopOnJSEventReceived(popId: String) {
        if (popLayerWebView.currentPop?.popId != popId) return
        fatigueRepo.recordFatigue(popLayerWebView.currentPop, PopLayerWebOperation.Click)
    }

    fun closePopOnJSEventReceived(popId: String) {
        // Fatigue is recorded only when the ids match, but the view is cleared in either case.
        if (popLayerWebView.currentPop?.popId == popId)
            fatigueRepo.recordFatigue(popLayerWebView.currentPop, PopLayerWebOperation.Close)
        clearNHideWebView(popLayerWebView)
    }

    fun closePopWithoutFatigueRecord() {
        // Same reset as a close event, but nothing is written to FatigueRepo.
        clearNHideWebView(popLayerWebView)
    }

    fun getPageConfig(pages: List<Page>): Map<Page, PageApiModel?> {
        return pageConfigRepo.getSupportedPageConfigsFromLocal(pages)
    }

    suspend fun updatePageConfig() {
        // Refreshes the stored page configs that getPageConfig and onPageJump read locally.
        pageConfigRepo.updatePageConfigFromNetwork()
    }

    const val TAG = "PopLayerManager"
}
