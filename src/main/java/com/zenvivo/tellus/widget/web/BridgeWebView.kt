/*
 * Embeds a WebView that carries a two-way message bridge between native code and page JavaScript.
 * Native calls go from callHandler to sendData and then queueMessage. Until the first
 * onPageFinished injects the bridge script and flushes startupMessageQueue, messages are held
 * back; after that they go straight out through dispatchMessage as a call to
 * _handleMessageFromObjC. Page messages arrive through the "android" interface off the main thread
 * and are posted to JsHandler. handleMessageArray then parses them and routes each one either to a
 * pending response callback (by responseId) or to a registered handler (by handlerName). Script
 * evaluation and URL loading re-post themselves to the main thread when called from any other
 * thread.
 */
package com.zenvivo.tellus.widget.web

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.content.pm.ApplicationInfo
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.AttributeSet
import android.util.Log
import android.view.KeyEvent
import android.webkit.ClientCertRequest
import android.webkit.CookieManager
import android.webkit.HttpAuthHandler
import android.webkit.JavascriptInterface
import android.webkit.JsResult
import android.webkit.PermissionRequest
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebStorage
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.annotation.Keep
import androidx.fragment.app.FragmentActivity

import app.common.JsContentUtil
import app.common.LanguageUtil
import app.config.ConfigUtils
import app.net.assistant.ApiHost

import language.LanguageStore

import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.Date
import java.util.LinkedHashMap
import java.util.TimeZone
import java.util.concurrent.atomic.AtomicLong

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import utils.LogUtil

import account.AccountManager

import com.zenvivo.tellus.view.dialog.CommonAlertDialog

/**
 * The constructor dereferences context with !!, so a null context throws at construction;
 * showVConsole decides whether the vConsole scripts are injected after every page load.
 */
@Keep
class BridgeWebView @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    showVConsole: Boolean = ConfigUtils.openLog,
) :
    WebView(context!!, attrs, defStyleAttr) {

    /**
     * Delegate for webViewClientWrapper. initWebClient assigns it at the end of init; assigning
     * another later swaps the delegate without reinstalling the wrapper, and null makes every
     * callback fall back to WebViewClient defaults.
     */
    var client: WebViewClient? = null
    /**
     * Only onProgressChanged is forwarded to this delegate by hxWebChromeClientWrapper.
     */
    var chromeClient: WebChromeClient? = null
    /**
     * Called from onReceivedTitle and again from onPageFinished with view.title, so it can fire
     * more than once per page; releaseResource clears it.
     */
    var titleCallback: ((String?) -> Unit)? = null

    /**
     * JsHandler keeps only a weak reference to this view, so pending messages do not keep it
     * alive; messages handled after the view is collected are dropped.
     */
    private val mainThreadHandler: Handler by lazy { JsHandler(this) }
    /**
     * Keyed by handler name; registering a name again replaces the earlier handler.
     */
    private val messageHandlers: MutableMap<String, WebViewJsBridgeHandler<Any, Any>> by lazy { LinkedHashMap<String, WebViewJsBridgeHandler<Any, Any>>() }
    /**
     * Non-null only until the first onPageFinished flushes it; after that, null means messages are
     * dispatched immediately. Access is guarded by this view's monitor, both in queueMessage and
     * in the flush block.
     */
    private var startupMessageQueue: MutableList<WebViewJsBridgeMessage>? = ArrayList()
    /**
     * Callbacks waiting for a JavaScript reply, keyed by callbackId; handleMessage removes an
     * entry when its reply arrives, and an entry with no reply stays in the map.
     */
    private val responseCallbackList: MutableMap<String, WebViewJsBridgeResponseCallback<Any>> by lazy { LinkedHashMap<String, WebViewJsBridgeResponseCallback<Any>>() }
    /**
     * Counter that keeps callback ids distinct; it is atomic because callHandler may be called
     * from any thread.
     */
    private val uniqueId = AtomicLong(0)
    private val APP_CACHE_DIRNAME = context?.filesDir?.absolutePath.toString() + "/web_cache"
    /**
     * setItem script built once in init from the token at construction time and replayed on every
     * app page start.
     */
    private var sessionStorage: String? = null

    /**
     * Installed as the real WebViewClient. Each override returns the client's result when client
     * is non-null, else the default; for Unit callbacks, client?.x() yields Unit, so super runs
     * only when client is null.
     */
    private val webViewClientWrapper = object : WebViewClient() {
        override fun shouldOverrideKeyEvent(view: WebView?, event: KeyEvent?): Boolean {
            return client?.shouldOverrideKeyEvent(view, event) ?: super.shouldOverrideKeyEvent(
                view,
                event
            )
        }

        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            return client?.shouldOverrideUrlLoading(view, url) ?: super.shouldOverrideUrlLoading(
                view,
                url
            )
        }

        override fun shouldInterceptRequest(
            view: WebView?,
            url: String?
        ): WebResourceResponse? {
            // A null result, whether from a missing client or a client that declines, falls
            // through to the default, which lets the WebView load normally.
            val webResourceResponse = client?.shouldInterceptRequest(view, url)
            return webResourceResponse ?: super.shouldInterceptRequest(view, url)
        }

        override fun onTooManyRedirects(
            view: WebView?,
            cancelMsg: Message?,
            continueMsg: Message?
        ) {
            client?.onTooManyRedirects(view, cancelMsg, continueMsg)
                ?: super.onTooManyRedirects(view, cancelMsg, continueMsg)
        }

        override fun onUnhandledKeyEvent(view: WebView?, event: KeyEvent?) {
            client?.onUnhandledKeyEvent(view, event)
                ?: super.onUnhandledKeyEvent(view, event)
        }

        override fun onLoadResource(view: WebView?, url: String?) {
            client?.onLoadResource(view, url) ?: super.onLoadResource(view, url)
        }

        override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
            client?.doUpdateVisitedHistory(view, url, isReload)
                ?: super.doUpdateVisitedHistory(view, url, isReload)
        }

        @TargetApi(12)
        override fun onReceivedLoginRequest(
            view: WebView?,
            realm: String?,
            account: String?,
            args: String?
        ) {
            client?.onReceivedLoginRequest(view, realm, account, args)
                ?: super.onReceivedLoginRequest(view, realm, account, args)
        }

        override fun onFormResubmission(view: WebView?, dontResend: Message?, resend: Message?) {
            client?.onFormResubmission(view, dontResend, resend)
                ?: super.onFormResubmission(view, dontResend, resend)
        }

        @TargetApi(21)
        override fun onReceivedClientCertRequest(view: WebView?, request: ClientCertRequest?) {
            client?.onReceivedClientCertRequest(view, request)
                ?: super.onReceivedClientCertRequest(view, request)
        }

        override fun onReceivedHttpAuthRequest(
            view: WebView?,
            handler: HttpAuthHandler?,
            host: String?,
            realm: String?
        ) {
            client?.onReceivedHttpAuthRequest(view, handler, host, realm)
                ?: super.onReceivedHttpAuthRequest(view, handler, host, realm)
        }

        override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
            client?.onReceivedSslError(view, handler, error)
                ?: super.onReceivedSslError(view, handler, error)
        }

        @TargetApi(23)
        override fun onReceivedHttpError(
            view: WebView?,
            request: WebResourceRequest?,
            errorResponse: WebResourceResponse?
        ) {
            client?.onReceivedHttpError(view, request, errorResponse)
                ?: super.onReceivedHttpError(view, request, errorResponse)
        }

        override fun onReceivedError(
            view: WebView?,
            errorCode: Int,
            description: String?,
            failingUrl: String?
        ) {
            client?.onReceivedError(view, errorCode, description, failingUrl)
                ?: super.onReceivedError(view, errorCode, description, failingUrl)
        }

        @TargetApi(23)
        override fun onReceivedError(
            view: WebView?,
            request: WebResourceRequest?,
            error: WebResourceError?
        ) {
            client?.onReceivedError(view, request, error)
                ?: super.onReceivedError(view, request, error)
        }

        override fun shouldInterceptRequest(
            view: WebView?,
            request: WebResourceRequest?
        ): WebResourceResponse? {
            val webResourceResponse = client?.shouldInterceptRequest(view, request)
            return webResourceResponse ?: super.shouldInterceptRequest(view, request)
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            client?.onPageStarted(view, url, favicon) ?: super.onPageStarted(view, url, favicon)
            // Session values are injected only into pages that ApiHost.isAppPage accepts, after
            // the delegate's onPageStarted has run.
            if (ApiHost.isAppPage(url)) {
                evaluateJavascript(
                    ("javascript:(function() {" + sessionStorage + "; })();").trimIndent(),
                    null
                )
            }
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            client?.onPageFinished(view, url) ?: super.onPageFinished(view, url)
            // Reports the final title even when no onReceivedTitle arrived for this page.
            titleCallback?.invoke(view?.title)
            // The bridge script is injected after every page load and before the queue flush
            // below, so _handleMessageFromObjC exists by the time queued messages are dispatched.
            evaluateJavascript(
                JsContentUtil.getJsContent(
                    context,
                    "WebViewJavascriptBridge.js"
                )
            )
            if (showVConsole) {
                evaluateJavascript(
                    JsContentUtil.getJsContent(
                        context,
                        "vconsole.min.js"
                    )
                )
                // Creates the console instance right after its library is evaluated; both scripts
                // go through the same main-thread path, so they run in order.
                evaluateJavascript(
                    "var vConsole = new VConsole()",
                    null
                )
            }

            // 页面加载完成、注入 bridge 脚本后，发送启动阶段排队的消息
            synchronized(this@BridgeWebView) {
                // Dispatches queued messages in their original order and then sets the queue to
                // null, so later sends skip queuing. queueMessage holds the same lock, so no
                // message can be added between the loop and the null assignment and be lost. Only
                // the first page load flushes; later loads find null and do nothing here.
                startupMessageQueue?.apply {
                    for (i in 0 until this.size) {
                        dispatchMessage(this[i])
                    }
                    startupMessageQueue = null
                }
            }
        }

        override fun onScaleChanged(view: WebView?, oldScale: Float, newScale: Float) {
            client?.onScaleChanged(view, oldScale, newScale)
                ?: super.onScaleChanged(view, oldScale, newScale)
        }
    }

    /**
     * Installed once in init; unlike the view client wrapper, it handles most events itself and
     * forwards only progress.
     */
    private val hxWebChromeClientWrapper: WebChromeClient = object : WebChromeClient() {
        override fun onReceivedTitle(view: WebView?, title: String?) {
            super.onReceivedTitle(view, title)
            titleCallback?.invoke(title)
        }

        override fun onJsAlert(
            view: WebView?,
            url: String?,
            message: String?,
            result: JsResult?,
        ): Boolean {
            // Alerts are confirmed at once without any UI; returning true tells the WebView the
            // alert was handled, so no default dialog appears.
            result?.confirm()
            return true
        }

        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            chromeClient?.onProgressChanged(view, newProgress)
        }

        override fun onPermissionRequest(request: PermissionRequest?) {
            // Grants every requested resource when the requesting origin passes ApiHost.isAppPage
            // and denies all others; a null request is ignored.
            request?.apply { if (ApiHost.isAppPage(origin?.toString())) grant(resources) else deny() }
        }
    }

    /**
     * The order matters: the user agent is set before any load, registerAllHandler adds the
     * JavaScript interface before the first page, and initWebClient runs last, setting the client
     * field that the already-installed wrapper reads.
     */
    init {
        isFocusable = true
        isFocusableInTouchMode = true
        initUserAgent()
        sessionStorage = initSessionStorage()
        settings.apply {
            this.defaultTextEncodingName = "utf-8"
            mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            allowFileAccess = true // 设置允许访问文件数据
            mediaPlaybackRequiresUserGesture = false // 设置自动播放视频
            cacheMode = WebSettings.LOAD_NO_CACHE // 设置缓存
            domStorageEnabled = true // 开启DOM storage API功能
            javaScriptEnabled = true // js 是否可用
            loadWithOverviewMode = true // 根据内容的大小自适应页面
            loadsImagesAutomatically = true //支持自动加载图片
            blockNetworkImage = false // 不阻止加载网络图片
            useWideViewPort = true
        }
        // Remote debugging follows the app's debuggable flag; the WebView API applies this setting
        // to every WebView in the process.
        setWebContentsDebuggingEnabled(this.context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0)
        setWebChromeClient(hxWebChromeClientWrapper)
        webViewClient = webViewClientWrapper
        registerAllHandler()
        initWebClient()
    }

    private fun initWebClient() {
        client = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                url: String?,
            ): Boolean {
                LogUtil.log(TAG, "url = $url")
                // A non-null URL is decided by WebInterceptUtil.webInterceptUrlLoading, where true
                // keeps the WebView from loading it; a null URL falls back to the default.
                return url?.let {
                    WebInterceptUtil.webInterceptUrlLoading(it)
                } ?: super.shouldOverrideUrlLoading(view, url)
            }

            @SuppressLint("WebViewClientOnReceivedSslError")
            override fun onReceivedSslError(
                view: WebView?,
                handler: SslErrorHandler?,
                e: SslError?,
            ) {
                // The dialog is made non-cancelable, so the handler stays pending until the user
                // picks one of the two listeners: one proceeds and the other cancels.
                val dialog = CommonAlertDialog.newInstance()
                dialog.setListeners({
                    handler?.proceed();
                }, {
                    handler?.cancel()
                })
                // Without a FragmentActivity context no dialog can be shown, so the load is
                // cancelled instead.
                dialog.isCancelable = false
                (context as? FragmentActivity)?.let { dialog.show(it.supportFragmentManager, "SSLContinue") }
                    ?: handler?.cancel()
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                e: WebResourceError?,
            ) {
                super.onReceivedError(view, request, e)
                request?.run {
                    if (isForMainFrame) {
                    }
                }
            }

            override fun onReceivedHttpError(
                view: WebView?,
                request: WebResourceRequest?,
                errorResponse: WebResourceResponse?,
            ) {
                super.onReceivedHttpError(view, request, errorResponse)
                request?.run {
                    if (isForMainFrame) {
                    }
                }
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
            }

        }
        chromeClient =
            object : WebChromeClient() {
                override fun onPermissionRequest(request: PermissionRequest?) {
                }
            }
    }

    /**
     * CookieManager and WebStorage are process-wide singletons, so this clears cookies and web
     * storage for every WebView in the app, not only this one.
     */
    private fun clearStore() {
        val cookieManager = CookieManager.getInstance()
        cookieManager.removeAllCookie()
        clearCache(true)
        clearFormData()
        clearHistory()
        try {
            WebStorage.getInstance().deleteAllData()
            context.cacheDir.delete()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Appends fixed tokens to the platform user agent, for example "... platform/android
     * Timezone/<default zone id> Lang/<stored language> overseaType/0 ...", where overseaType
     * becomes 1 only when ConfigUtils.isDebugServer() is true.
     */
    private fun appendDefineUa(userAgentString: String): String {
        val sb = StringBuilder(userAgentString)
        sb.append(" version/2.6.1")
            .append(" platform/android")
            .append(" Timezone/${TimeZone.getDefault().id}")
            .append(" Lang/${LanguageStore.getLanguage()}")
            .append(" overseaType/${if (ConfigUtils.isDebugServer()) "1" else "0"}")
            .append(" deviceType/${LanguageUtil.getDeviceType()}")
            .append(" hexin")
        return sb.toString()
    }

    /**
     * Must run before the first load so that every request carries the extended user agent.
     */
    private fun initUserAgent() {
        val userAgentString = settings.userAgentString
        settings.userAgentString = appendDefineUa(userAgentString)
    }

    /**
     * Bar heights are always 0, and a missing token becomes an empty string rather than being
     * omitted.
     */
    private fun initSessionStorage(): String {
        val map = LinkedHashMap<String, Any>()
        map["TopBarHeight"] = 0
        map["BottomBarHeight"] = 0
        map["appToken"] = AccountManager.getToken() ?: ""
        return buildSessionStorage(map)
    }

    /**
     * Each entry becomes one setItem call, so {TopBarHeight=0, appToken=abc} yields
     * "window.sessionStorage.setItem('TopBarHeight',
     * '0');window.sessionStorage.setItem('appToken', 'abc');"; every value is stored as its string
     * form.
     */
    private fun buildSessionStorage(map: Map<String, Any>): String {
        val sb = StringBuilder()
        map.forEach { (k, v) ->
            val setItem = String.format(
                "window.sessionStorage.setItem('%s', '%s');",
                k, v
            )
            sb.append(setItem)
        }
        return sb.toString()
    }

    companion object {
        private const val TAG = "HXJsBridgeWebView"
        /**
         * Function inside the injected bridge script that dispatchMessage calls with the encoded
         * message JSON.
         */
        private const val BRIDGE_METHOD_PRE =
            "javascript:window.WebViewJavascriptBridge._handleMessageFromObjC"
        /**
         * Window property under which HeXinBridgeManager is exposed to page scripts.
         */
        private const val BRIDGE_NAME = "android"

        const val REQUEST_UPLOAD_FILE = 0x100
        /**
         * Message codes that JsHandler switches on; each one is posted by the method of the same
         * purpose when called off the main thread.
         */
        private const val EXEC_SCRIPT = 0x1 // evaluate js
        private const val LOAD_URL = 0x2 // load url
        private const val LOAD_URL_WITH_HEADERS = 0x3 // load url with headers
        private const val HANDLE_MESSAGE = 0x4 // handle message from js

        /**
         * Runs the re-posted work on the main looper, because WebView methods must be called on
         * its UI thread.
         */
        class JsHandler(webView: BridgeWebView) :
            Handler(Looper.getMainLooper()) {

            private val webViewRef = WeakReference<BridgeWebView>(webView)

            override fun handleMessage(msg: Message) {
                val webView = webViewRef.get() ?: return
                when (msg.what) {
                    EXEC_SCRIPT -> {
                        val script = msg.obj as? String
                        script?.let { webView.evaluateJavascript(it, null) }
                    }
                    LOAD_URL -> {
                        // Goes through the overridden loadUrl, which on the main thread syncs
                        // cookies again before loading.
                        webView.syncCookies(msg.obj.toString())
                        webView.loadUrl(msg.obj.toString())
                    }
                    LOAD_URL_WITH_HEADERS -> {
                        val info = msg.obj as? RequestInfo
                        // Loads only when the RequestInfo and its headers are present; otherwise
                        // the message is dropped.
                        info?.headers?.apply {
                            webView.loadUrl(info.url, this)
                        }
                    }
                    HANDLE_MESSAGE -> {
                        val info = msg.obj as? String
                        // Parsing and handler dispatch happen here on the main thread, not on the
                        // thread that called onActionEvent.
                        info?.let { webView.handleMessageArray(it) }
                    }
                }
            }
        }
    }

    /**
     * Page scripts call onActionEvent on a WebView background thread, so it only posts the raw
     * string; the handler's FIFO queue keeps messages in arrival order.
     */
    inner class HeXinBridgeManager {
        @JavascriptInterface
        @Keep
        fun onActionEvent(info: String) {
            val message = mainThreadHandler.obtainMessage(HANDLE_MESSAGE, info)
            mainThreadHandler.sendMessage(message)
        }
    }

    /**
     * Converts the message to JSON, encodes it with JsBridgeJsonUtil, and wraps the result in a
     * single-quoted argument, so the encoding must keep it a valid JavaScript string literal. This
     * bypasses the startup queue and is used for the flush, for post-load sends and for replies.
     */
    private fun dispatchMessage(message: WebViewJsBridgeMessage) {
        val messageJson =
            JsBridgeJsonUtil.messageToJsonObject(message).toString()
        val encodedMessage = JsBridgeJsonUtil.jsBridgeMessageEncode(messageJson)
        val javascriptCommand = String.format(
            "$BRIDGE_METHOD_PRE('%s')", encodedMessage
        )
        Log.d(TAG, javascriptCommand)
        // execute script
        evaluateJavascript(javascriptCommand)
    }

    /**
     * Differs from WebView.evaluateJavascript(String, ValueCallback) only by arity. Off the main
     * thread it posts EXEC_SCRIPT instead of touching the WebView directly.
     */
    private fun evaluateJavascript(script: String) {
        if (isMainThread()) {
            this.evaluateJavascript(script, null)
        } else {
            val message = mainThreadHandler.obtainMessage(EXEC_SCRIPT, script)
            mainThreadHandler.sendMessage(message)
        }
    }

    /**
     * Locks this instance, the same monitor as the flush in onPageFinished. Before the first page
     * finishes, messages are appended; afterwards, they are dispatched at once.
     */
    @Synchronized
    private fun queueMessage(message: WebViewJsBridgeMessage) {
        startupMessageQueue?.apply {
            add(message)
        } ?: dispatchMessage(message)
    }

    private fun sendData(
        data: Any?,
        responseCallback: WebViewJsBridgeResponseCallback<Any>?,
        handlerName: String?,
    ) {
        // Returns only when there is neither data nor a non-blank handler name; either one alone
        // is enough to send.
        if (data == null && (handlerName == null || handlerName.isBlank())) {
            return
        }
        var callbackId: String? = null
        responseCallback?.apply {
            // For example, the third callback registered at epoch millisecond T gets "cb_3_T"; it
            // is stored before queuing, so a reply cannot arrive before its map entry exists.
            callbackId = "cb_" + uniqueId.addAndGet(1) + "_" + Date().time
            responseCallbackList[callbackId!!] = this
        }
        queueMessage(WebViewJsBridgeMessage(data, "COMMON", callbackId, handlerName))
    }

    /**
     * Routes one incoming message. A responseId marks a reply to an earlier native call; otherwise
     * the message is a request from the page.
     */
    fun handleMessage(jsonObject: JSONObject) {
        val message = JsBridgeJsonUtil.jsonObjectToWebViewJsBridgeMessage(jsonObject)
        Log.d(TAG, message.toString())
        message.responseId?.apply {
            // Removing the callback means a second reply with the same id finds nothing; a reply
            // without responseData consumes the callback without calling it.
            val responseCallback = responseCallbackList.remove(message.responseId)
            message.responseData?.apply {
                responseCallback?.onResult(this)
            }
        } ?: run {
            // Only built when the page sent a callbackId; it answers with a message whose
            // responseId is that id, sent directly through dispatchMessage.
            val callback = message.callbackId?.let { callbackId ->
                object : WebViewJsBridgeResponseCallback<Any> {
                    override fun onResult(data: Any) {
                        val msg = WebViewJsBridgeMessage()
                        msg.responseId = callbackId
                        msg.responseData = data
                        dispatchMessage(msg)
                    }
                }
            }
            val handlerName = message.handlerName
            LogUtil.log(TAG, "message name = $handlerName & data = ${message.data}")
            // A null or unknown handlerName answers with methodNotFound when the page expects a
            // reply, and does nothing otherwise.
            messageHandlers[handlerName]?.apply {
                this.handle(message.data, callback)
            } ?: kotlin.run {
                callback?.onResult(JsBridgeResponseBuilder.newBuild().methodNotFound().build())
            }
        }
    }


    fun handleMessageArray(info: String) {
        // Input that is not a JSON array is ignored entirely, and elements that are not objects
        // are skipped, so "[{...}, 3]" handles only the first element.
        val jsonArray = try { JSONArray(info) } catch (e: JSONException) { return }
        for (i in 0 until jsonArray.length()) {
            val message = jsonArray.optJSONObject(i) ?: continue
            handleMessage(message)
        }
    }

    /**
     * Copies cookies for the URL to the sync domains before loading; off the main thread it posts
     * LOAD_URL and returns before the load starts.
     */
    override fun loadUrl(url: String) {
        if (isMainThread()) {
            syncCookies(url)
            super.loadUrl(url)
        } else {
            val message = mainThreadHandler.obtainMessage(LOAD_URL, url)
            mainThreadHandler.sendMessage(message)
        }
    }

    /**
     * Clears process-wide web data and then destroys the view, which must not be used afterwards.
     */
    fun onDestroy() {
        clearStore()
        destroy()
    }

    /**
     * Exposes HeXinBridgeManager as window.android and registers the assembled handlers.
     * supportMethod answers with the names from that assembled map only, so it leaves out itself
     * and any handler registered later.
     */
    fun registerAllHandler() {
        addJavascriptInterface(HeXinBridgeManager(), BRIDGE_NAME)
        val handlers = HxJsMethod.assembleAllHandler(this)
        registerHandler(handlers)
        registerHandler("supportMethod") { _, callback ->
            callback?.apply {
                val result = JsBridgeResponseBuilder.newBuild()
                    .appendToData("supportedMethods", JsBridgeJsonUtil.arrayTOJSONArray(handlers.keys))
                    .build()
                this.onResult(result)
            }
        }
    }

    /**
     * Entries replace any existing handler with the same name.
     */
    fun registerHandler(handleList: Map<String, WebViewJsBridgeHandler<Any, Any>>) {
        messageHandlers.putAll(handleList)
    }

    fun registerHandler(
        handlerName: String,
        handler: WebViewJsBridgeHandler<Any, Any>,
    ) {
        messageHandlers[handlerName] = handler
    }

    /**
     * After this, page requests get methodNotFound, while callbacks waiting for replies in
     * responseCallbackList are kept.
     */
    fun releaseResource() {
        messageHandlers.clear()
        titleCallback = null
    }

    fun syncCookie(url: String?, value: String?) {
        CookieManager.getInstance().setCookie(url, value)
    }


    /**
     * Splits the URL's cookie string on ";" and writes each piece to every domain from
     * ApiHost.getSyncCookieDomainList. For example, "a=1; b=2" with two domains makes four
     * setCookie calls, the second piece keeping its leading space; a URL with no cookies does
     * nothing.
     */
    fun syncCookies(url: String?) {
        val cookieStr = CookieManager.getInstance().getCookie(url)

        val cookieList = cookieStr?.split(";")
        cookieList?.forEach { cookie ->
            val cookieDomainList = ApiHost.getSyncCookieDomainList()
            cookieDomainList.forEach { cookieDomain ->
                syncCookie(cookieDomain, cookie)
            }
        }
    }


    /**
     * Same flow as the single-argument loadUrl; off the main thread the URL and headers travel
     * together in a RequestInfo.
     */
    override fun loadUrl(url: String, additionalHttpHeaders: MutableMap<String, String>) {

        if (isMainThread()) {
            syncCookies(url)
            super.loadUrl(url, additionalHttpHeaders)
        } else {
            val message =
                mainThreadHandler.obtainMessage(LOAD_URL_WITH_HEADERS, RequestInfo(url, additionalHttpHeaders))
            mainThreadHandler.sendMessage(message)
        }
    }

    private fun isMainThread(): Boolean {
        // A thread with no looper gets null from myLooper, so it counts as off the main thread.
        return Looper.getMainLooper() == Looper.myLooper()
    }

    @JvmOverloads
    fun callHandler(
        handlerName: String?,
        data: Any? = null,
        responseCallback: WebViewJsBridgeResponseCallback<Any>? = null,
    ) {
        sendData(data, responseCallback, handlerName)
    }

}
