/*
 * Sets up the pop-layer ad library and supplies the WebView it draws into. popAdInit registers the
 * app id, URL providers, user id, header provider and a WebView factory with PopLayerManager. It
 * then refreshes the page config on a background coroutine. The factory reuses the cached webView,
 * or creates one attached full-screen to the current activity. The cache is cleared when that view
 * detaches or when init runs for a new main screen, and the AD_BASE_URL_PROPERTY system property
 * sends every endpoint to another host.
 */
package com.zenvivo.tellus.ad

import android.graphics.Color
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import account.AccountManager
import app.common.AppBootstrap
import app.config.ConfigUtils
import utils.AppUtils
import com.global.oem.biz_advertisement_poplayer.GetWebViewCallBack
import com.global.oem.biz_advertisement_poplayer.PopLayerManager
import com.global.oem.biz_advertisement_poplayer.PopLayerWebView
import com.zenvivo.tellus.HCApplication
import com.zenvivo.tellus.view.activity.NativeMainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

object AdHelper {
    /** When set (e.g. http://127.0.0.1:8081), every ad URL below goes to that server, keeping its path. */
    const val AD_BASE_URL_PROPERTY = "app.ad.baseUrl"

    /**
     * Sent when ConfigUtils.isDebugServer() is true; CN_AD_APP_ID is sent otherwise.
     */
    private const val AD_APP_ID = "29" // 广告应用id
    private const val CN_AD_APP_ID = "22" // 国内广告应用id

    // 国内线上
    private const val CN_RELEASE_AD_URL = "https://adm.cn-portal.example/interface/ad/recommend"
    private const val CN_RELEASE_OP_URL = "https://eq.cn-portal.example/operation/function/pageinfo/v1/list"

    // 国内debug
    private const val CN_DEBUG_AD_URL = "https://testm.cn-portal.example/interface/ad/recommend"
    private const val CN_DEBUG_OP_URL =
        "https://testm.cn-portal.example/operation/function/pageinfo/v1/list"

    // 国际线上
    private const val RELEASE_AD_URL = "https://advert.global-portal.example/yyzt/advert/v2/recommend"
    private const val RELEASE_OP_URL =
        "https://advert.global-portal.example/yyzt/operation/function/pageinfo/v1/list"


    // 国际debug
    private const val DEBUG_AD_URL = "https://testm.cn-portal.example/yyzt/advert/v2/recommend"
    private const val DEBUG_OP_URL =
        "https://testm.cn-portal.example/yyzt/operation/function/pageinfo/v1/list"

    /**
     * SupervisorJob keeps one failed launch from cancelling the scope, so later config refreshes
     * still run.
     */
    private val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /**
     * Cached pop view, set by createWebview and cleared on detach or by init.
     */
    var webView: PopWebView? = null

    private fun createWebview(): PopWebView {
        val popWebView = PopWebView(HCApplication.application)
        popWebView.setLayerType(View.LAYER_TYPE_NONE, null)
        popWebView.setBackgroundColor(Color.TRANSPARENT)
        AppBootstrap.currentActivity()?.window?.addContentView(popWebView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        popWebView.visibility = View.INVISIBLE
        // Dropped when its screen's window goes, so the next pop gets a view on the screen shown then.
        popWebView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {}
            override fun onViewDetachedFromWindow(v: View) { if (webView === v) webView = null }
        })
        webView = popWebView
        return popWebView
    }

    private fun hosted(url: String) = System.getProperty(AD_BASE_URL_PROPERTY)?.let { it + Uri.parse(url).path } ?: url

    private fun getPageConfigUrl() = if (ConfigUtils.isProductionServer()) {
        if (ConfigUtils.isTestServer()) CN_RELEASE_OP_URL else CN_DEBUG_OP_URL
    } else {
        if (ConfigUtils.isTestServer()) RELEASE_OP_URL else DEBUG_OP_URL

    }

    /**
     * Same branching as getPageConfigUrl, applied to the ad recommendation URLs.
     */
    private fun getPopConfigUrl() = if (ConfigUtils.isProductionServer()) {
        if (ConfigUtils.isTestServer()) CN_RELEASE_AD_URL else CN_DEBUG_AD_URL
    } else {
        if (ConfigUtils.isTestServer()) RELEASE_AD_URL else DEBUG_AD_URL
    }

    fun init(activity: NativeMainActivity) {
        // A new main screen gets its own pop view; the cached one belongs to the screen before it.
        webView = null
        AdHelper.popAdInit()
    }

    fun popAdInit() {
        // Providers are passed as lambdas, not URLs, so the property and server checks are read
        // each time the library calls them.
        PopLayerManager.initialiseSingleton(
            AppUtils.application(),
            "2.6.1",
            if (ConfigUtils.isDebugServer()) AD_APP_ID else CN_AD_APP_ID,
            "gphone",
            { hosted(getPageConfigUrl()) },
            { hosted(getPopConfigUrl()) },
            ::getUserId, object : GetWebViewCallBack {
                override fun <T> getWebView(): T where T : WebView, T : PopLayerWebView {
                    // 已有弹窗WebView时复用，否则新建
                    val webView = if (AdHelper.webView == null) {
                        createWebview()
                    } else {
                        AdHelper.webView
                    }
                    return webView as T
                }
            },
            ::getHeaders
        )
        // Runs each time popAdInit does, including when init runs for a new main screen.
        coroutineScope.launch {
            // 加载最新的页面配置
            PopLayerManager.updatePageConfig()
        }
    }

    /**
     * Ad requests carry no extra headers.
     */
    private fun getHeaders(): Map<String, String> = emptyMap()

    /**
     * A null user id goes to the library as an empty string.
     */
    private fun getUserId(): String = AccountManager.getUserId() ?: ""
}
