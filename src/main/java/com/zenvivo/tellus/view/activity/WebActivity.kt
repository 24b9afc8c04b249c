/*
 * Shows a URL in a JavaScript-bridge WebView, laid out by one of four display styles. Callers use
 * start, whose extras buildArguments writes under the keys that initIntent reads back. initView
 * then applies the style, creates the WebView inside llWebContainer and attaches the clients, and
 * initData loads the URL. The clients share loadFailed with reloadPage, so a failed main-frame
 * load is never covered by content. EventBus events and the back key call handlers in the page,
 * and the WebView is released in onStop only when the activity is finishing.
 */
package com.zenvivo.tellus.view.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Bundle
import android.util.SparseArray
import android.view.KeyEvent
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import com.zenvivo.tellus.view.base.BaseActivity
import com.zenvivo.tellus.view.dialog.CommonAlertDialog
import com.zenvivo.tellus.widget.web.HXJsBridgeWebView
import com.zenvivo.tellus.widget.web.WebInterceptUtil
import app.common.ActivityUtil
import app.common.WebViewUtil
import event.ContactAddedEvent
import immersion.ImmersiveUtil
import io.aigaia.call.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject
import result.ActivityResultHandler
import systembar.SystemBarUtil
import java.io.Serializable
import utils.HandlerUtil
import utils.LogUtil

/**
 * 负责业务：通用WebView页面打开处理
 */
class WebActivity : BaseActivity() {
    /**
     * 加载完成回调
     */
    interface LoadCallback : Serializable {
        fun onPageReady(view: HXJsBridgeWebView?)
    }

    private var url: String? = null

    private var displayStyle = DisplayStyle.NORMAL

    private var title: String? = null

    private var webView: HXJsBridgeWebView? = null

    private var loadCallback: LoadCallback? = null

    private val sslDialogTag = "SSLContinue"

    private var fullScreen = false

    private val activityResultHandlers by lazy { SparseArray<ActivityResultHandler>() }

    /**
     * When false, the back key is sent to the page as pressKey and does not close the screen; true
     * or null leaves back handling to the base class.
     */
    private var canGoBack: Boolean? = true

    /**
     * Set by main-frame errors and cleared only by reloadPage; while true, reaching progress 100
     * does not show the content.
     */
    private var loadFailed = false

    /**
     * Set by event type 102 and never cleared here, so every later onResume asks the page for
     * getData.
     */
    private var needsRefresh = false


    override fun initIntent() {
        super.initIntent()
        intent ?: return
        url = intent.getStringExtra("webUrl")
        title = intent.getStringExtra("title")
        displayStyle = intent.getIntExtra("webViewDisplayStyle", DisplayStyle.NORMAL)
        // A missing or wrong-typed extra gives null, so no onPageReady callback is made.
        loadCallback = intent.getSerializableExtra("loadCallback") as? LoadCallback
        fullScreen = displayStyle == DisplayStyle.FULL_SCREEN
        LogUtil.info(logTag, "URL->$url  displayType->$displayStyle")
    }

    /**
     * Reads fullScreen, which only initIntent sets, so it gives the full-screen mode only after
     * the extras are read.
     */
    override fun getStatusBarMode(): Int = if (fullScreen) {
        SystemBarUtil.setStatusBarTransparent(this)
        1
    } else super.getStatusBarMode()

    override fun initView() {
        super.initView()
        ActivityUtil.setupWindow(this)
        // With no URL, the empty status is shown and no WebView is created, so initData and the
        // page callbacks do nothing.
        if (url.isNullOrBlank()) {
            showStatus(0)
            return
        }

        applyDisplayStyle()

        webView = HXJsBridgeWebView(this)

        // Without a title passed in, the page title fills the action bar as it arrives, and null
        // titles are ignored.
        if (title.isNullOrBlank()) {
            webView?.titleCallback = {
                if (it != null) {
                    title = it
                    setActionBarTitle(it)
                }
            }
        } else {
            title?.let { setActionBarTitle(it) }
        }

        val layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        findViewById<LinearLayout>(R.id.llWebContainer)?.addView(webView, layoutParams)
        setupWebClients()
    }

    /**
     * Unknown style values change nothing here; the immersive call depends on the shared flag from
     * the last start call.
     */
    private fun applyDisplayStyle() {
        when (displayStyle) {
            DisplayStyle.NORMAL -> setCloseAction { finishActivity() }
            DisplayStyle.LIGHT_STATUS_BAR ->
                ImmersiveUtil.applyStatusBar(this, false)

            DisplayStyle.FULL_SCREEN -> {
                hideTitleBar()
                ImmersiveUtil.applyStatusBar(this, false)
            }

            DisplayStyle.DARK_STATUS_BAR -> {
                ImmersiveUtil.applyStatusBar(this, false)
                setStatusBarColor(this, resources.getColor(R.color.color_484B54))
            }
        }
        if (showLoadingFlag) ImmersiveUtil.applyImmersive(this)
    }

    private fun setupWebClients() {
        webView?.client = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                setLoading(true)
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
                // Only main-frame failures count; errors in images or scripts leave the page
                // usable.
                if (request?.isForMainFrame == true) {
                    ImmersiveUtil.applyStatusBar(this@WebActivity, true)
                    loadFailed = true
                    showStatus(2, reloadAction = { reloadPage() })
                }
            }

            override fun onReceivedHttpError(
                view: WebView?,
                request: WebResourceRequest?,
                errorResponse: WebResourceResponse?
            ) {
                super.onReceivedHttpError(view, request, errorResponse)
                // Unlike onReceivedError, an HTTP error only marks the failure and shows no retry
                // status, but it still stops the content from appearing at 100.
                if (request?.isForMainFrame == true) {
                    ImmersiveUtil.applyStatusBar(this@WebActivity, true)
                    loadFailed = true
                }
            }

            override fun onReceivedSslError(
                view: WebView?,
                handler: SslErrorHandler?,
                error: SslError?
            ) {
                super.onReceivedSslError(view, handler, error)
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                LogUtil.info(logTag, "url = $url")
                // A null URL falls back to the default WebViewClient handling.
                return url?.let { WebInterceptUtil.webInterceptUrlLoading(it) }
                    ?: super.shouldOverrideUrlLoading(view, url)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
            }
        }

        webView?.chromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // For example, at 100 after an HTTP 404 the content stays hidden, but loading
                // still stops and onPageReady is still called.
                if (newProgress == 100) {
                    if (!loadFailed) {
                        showContent()
                    }
                    setLoading(false)
                    // progress is a non-null Int, so this test only checks that view is not null;
                    // with no view, the callback runs after 300 ms instead.
                    if (view?.progress != null) {
                        if (view.progress > 80) {
                            loadCallback?.onPageReady(webView)
                        }
                    } else HandlerUtil.postDelayed({
                        loadCallback?.onPageReady(webView)
                    }, 300)
                }
            }

            override fun onHideCustomView() {
                super.onHideCustomView()
            }
        }
    }

    private fun reloadPage() {
        // The flag must be cleared before reload, or the next progress 100 would keep the content
        // hidden; the display style is applied again because the error path changed the status
        // bar.
        loadFailed = false
        webView?.reload()
        showContent()
        applyDisplayStyle()
    }

    fun dispatchActivityResult(
        activity: Activity,
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ): Boolean {
        // Handlers are keyed by request code; it returns true only when one was found and called.
        val activityResultHandler = activityResultHandlers[requestCode]
        activityResultHandler?.onActivityResult(activity, requestCode, resultCode, data)
        return activityResultHandler != null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        dispatchActivityResult(this, requestCode, resultCode, data)
    }

    private fun finishActivity() {
        finish()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Consumes the key and sends {"key":"back"} to the page's pressKey handler, so the page
        // decides what back does.
        if (keyCode == KeyEvent.KEYCODE_BACK && canGoBack == false) {
            webView?.callHandler("pressKey", JSONObject().apply {
                put("key", "back")
            })
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_web
    }

    override fun initData() {
        url?.let { webView?.loadUrl(it) }
    }

    companion object {
        fun buildArguments(
            url: String?,
            displayStyle: Int,
            title: String?,
            loadCallback: LoadCallback?
        ): Bundle {
            val b = Bundle()
            b.putString("webUrl", url)
            b.putInt("webViewDisplayStyle", displayStyle)
            b.putString("title", title)
            b.putSerializable("loadCallback", loadCallback)
            return b
        }

        /**
         * Held in the companion rather than the intent, so it is shared by every instance and
         * keeps the value from the most recent start call.
         */
        private var showLoadingFlag = false

        object DisplayStyle {
            /**
             * 普通模式
             */
            const val NORMAL = 0

            /**
             * 顶部状态栏浅色
             */
            const val LIGHT_STATUS_BAR = 1

            /**
             * 全屏沉浸模式
             */
            const val FULL_SCREEN = 2

            /**
             * 顶部状态栏黑色
             */
            const val DARK_STATUS_BAR = 3
        }

        /**
         * A null context does nothing; a context that is not an Activity needs
         * FLAG_ACTIVITY_NEW_TASK to start an activity.
         */
        fun start(
            context: Context?,
            url: String?,
            displayStyle: Int = DisplayStyle.NORMAL,
            title: String? = "",
            loadCallback: LoadCallback? = null,
            showLoading: Boolean = false
        ) {
            context ?: return
            val intent = Intent(context, WebActivity::class.java)
                .putExtras(buildArguments(url, displayStyle, title, loadCallback))
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
            showLoadingFlag = showLoading
        }
    }

    fun setCanGoBack(canGoBack: Boolean?) {
        this.canGoBack = canGoBack
    }

    override fun onResume() {
        super.onResume()
        // Full-screen layout is applied again on each resume so it holds after returning to the
        // screen.
        if (fullScreen) applyFullScreen()
        if (needsRefresh) webView?.callHandler("getData")
    }

    override fun onStop() {
        super.onStop()
        // Resources are freed only when finishing, so a screen that is only in the background
        // keeps its page.
        if (isFinishing) {
            releaseWebContainer(findViewById(R.id.llWebContainer))
            webView?.releaseResource()
            webView = null
        }
    }

    @Subscribe
    fun onMessageEvent(event: ContactAddedEvent) {
        if (isFinishing) return
        // Type 0 syncs cookies for the URL, 102 asks for a refresh on the next resume, and 103
        // calls the page handler named in the String data; other types and non-String data are
        // ignored.
        when (event.type) {
            0 -> {
                webView?.syncCookies(url)
            }
            102 -> {
                needsRefresh = true
            }
            103 -> {
                val data = event.data ?: return
                if (data !is String) return
                when (data) {
                    "getData" -> {
                        webView?.callHandler("getData")
                    }
                    "pressKey" -> {
                        webView?.callHandler("pressKey")
                    }
                }
            }
        }
    }

    /**
     * Runs before webView is set to null, because WebViewUtil.release is passed the current
     * WebView; it also unregisters this activity from the default EventBus.
     */
    private fun releaseWebContainer(container: ViewGroup?) {
        container?.removeAllViews()
        EventBus.getDefault().unregister(this)
        WebViewUtil.release(webView)
    }
}
