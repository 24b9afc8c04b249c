/*
 * Runs web pages in an Android WebView and links them to native code through a message bridge.
 * Page script calls onActionEvent on the "android" interface with a JSON array; the message is
 * posted to the main thread, parsed, and routed to a handler registered by name, whose callback
 * sends a reply back to the page. Native code calls callHandler, which stores an optional callback
 * under a generated ID and queues the message. The queue is flushed after the first onPageFinished
 * has injected the bridge script, and each message is delivered by evaluating a call to
 * _handleMessageFromObjC. Two wrapper clients are installed on the WebView and forward most
 * callbacks to the replaceable client and chromeClient fields.
 */
package com.zenvivo.tellus.widget.web

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.content.pm.ApplicationInfo
import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Build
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
import com.zenvivo.tellus.view.dialog.CommonAlertDialog
import utils.LogUtil
import account.AccountManager
import java.lang.ref.WeakReference
import java.util.Date
import java.util.TimeZone
import java.util.concurrent.atomic.AtomicLong
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 *  webView 与js交互
 * showVConsole 是否显示打印日志控制条
 */

@Keep
class HXJsBridgeWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    showVConsole: Boolean = ConfigUtils.openLog
) : WebView(context, attrs, defStyleAttr) {

    /**
     * Message codes for JsHandler, the name under which the JS interface is exposed, and the page
     * function that receives native messages.
     */
    companion object {
        private const val TAG = "HXJsBridgeWebView"
        private const val EXEC_SCRIPT = 1
        private const val LOAD_URL = 2
        private const val LOAD_URL_WITH_HEADERS = 3
        private const val HANDLE_MESSAGE = 4
        private const val BRIDGE_NAME = "android"
        /**
         * The function named here only exists once WebViewJavascriptBridge.js has been evaluated
         * in onPageFinished, which is why messages sent before that are held in
         * startupMessageQueue.
         */
        private const val BRIDGE_METHOD_PRE =
            "javascript:window.WebViewJavascriptBridge._handleMessageFromObjC"
        const val REQUEST_UPLOAD_FILE = 256

        /**
         * Moves work from any thread onto the main looper, where WebView methods must be called.
         * The view is held weakly, so a message still waiting after the view has been collected is
         * dropped.
         */
        class JsHandler(webView: HXJsBridgeWebView) : Handler(Looper.getMainLooper()) {
            private val webViewRef = WeakReference(webView)

            override fun handleMessage(msg: Message) {
                val webView = webViewRef.get() ?: return
                when (msg.what) {
                    LOAD_URL -> {
                        // webView.loadUrl resolves to the override below, which is on the main
                        // thread here and so syncs cookies again before calling super.loadUrl.
                        webView.syncCookies(msg.obj.toString())
                        webView.loadUrl(msg.obj.toString())
                    }

                    LOAD_URL_WITH_HEADERS -> {
                        // The obj must be a RequestInfo; if the cast fails or its headers are
                        // null, nothing is loaded.
                        val data = msg.obj as? RequestInfo
                        data?.headers?.let {
                            webView.loadUrl(data.url, it)
                        }
                    }

                    HANDLE_MESSAGE -> {
                        val info = msg.obj as? String
                        info?.let {
                            // Posted by onActionEvent, so parsing and handler calls for page
                            // messages always run on the main thread.
                            webView.handleMessageArray(it)
                        }
                    }

                    EXEC_SCRIPT -> {
                        val script = msg.obj as? String
                        script?.let {
                            // Posted by the one-argument evaluateJavascript when it is called off
                            // the main thread; the result of the script is ignored.
                            webView.evaluateJavascript(it, null)
                        }
                    }
                }
            }
        }
    }

    /**
     * 主线程处理
     */
    private val mainThreadHandler by lazy { JsHandler(this) }

    /**
     * 命令处理
     */
    private val messageHandlers by lazy { mutableMapOf<String, WebViewJsBridgeHandler<Any, Any>>() }

    /**
     * 页面加载完成、注入 bridge 脚本之前暂存的消息
     */
    private var startupMessageQueue: MutableList<WebViewJsBridgeMessage>? = mutableListOf()

    //命令回调
    private val responseCallbackList by lazy { mutableMapOf<String, WebViewJsBridgeResponseCallback<Any>>() }

    /**
     * 唯一标识
     */
    private var uniqueId = AtomicLong(0L)

    /**
     * WebChromeClient
     */
    var chromeClient: WebChromeClient? = null

    private val APP_CACHE_DIRNAME = context.filesDir?.absolutePath + "/web_cache"

    /**
     * h5 注册 onActionEvent 方法的类
     */
    inner class HeXinBridgeManager {

        /**
         * Methods marked with JavascriptInterface are invoked on a WebView background thread, not
         * the UI thread. The raw string is therefore handed to the main handler unparsed, and
         * handleMessageArray later reads it as a JSON array.
         */
        @Keep
        @JavascriptInterface
        fun onActionEvent(info: String) {
            val message = mainThreadHandler.obtainMessage(HANDLE_MESSAGE, info)
            mainThreadHandler.sendMessage(message)
        }
    }

    /**
     * WebViewClient
     */
    var client: WebViewClient? = null

    /**
     * This is the client actually installed on the view. Each callback is forwarded to client when
     * it is set, or to the default otherwise, and the reference is read at call time, so client
     * can be replaced after init. Bridge work is added only in onPageFinished and onPageStarted.
     */
    private val webViewClientWrapper = object : WebViewClient() {
        override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
            if (client != null) {
                client?.doUpdateVisitedHistory(view, url, isReload)
            } else {
                super.doUpdateVisitedHistory(view, url, isReload)
            }
        }

        override fun onFormResubmission(view: WebView?, dontResend: Message?, resend: Message?) {
            if (client != null) {
                client?.onFormResubmission(view, dontResend, resend)
            } else {
                super.onFormResubmission(view, dontResend, resend)
            }
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            if (client != null) {
                client?.onPageFinished(view, url)
            } else {
                super.onPageFinished(view, url)
            }
            // The title can reach titleCallback twice per page: from onReceivedTitle and again
            // here.
            titleCallback?.invoke(view?.title)
            // The bridge script is injected on every page finish, and it must run before the queue
            // is flushed below. This is the private one-argument overload, which posts to the main
            // thread when needed.
            this@HXJsBridgeWebView.evaluateJavascript(
                JsContentUtil.getJsContent(context, "WebViewJavascriptBridge.js")
            )
            // showVConsole is the constructor argument, which defaults to ConfigUtils.openLog.
            if (showVConsole) {
                this@HXJsBridgeWebView.evaluateJavascript(
                    JsContentUtil.getJsContent(context, "vconsole.min.js")
                )
                this@HXJsBridgeWebView.evaluateJavascript("var vConsole = new VConsole()", null)
            }
            // This locks the same monitor as the @Synchronized queueMessage. A message queued at
            // the same moment therefore either enters the queue before the flush or finds it null
            // and is dispatched directly. After the first flush the queue stays null for the life
            // of the view.
            synchronized(this@HXJsBridgeWebView) {
                startupMessageQueue?.let { queue ->
                    for (msg in queue) {
                        dispatchMessage(msg)
                    }
                    startupMessageQueue = null
                }
            }
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            if (client != null) {
                client?.onPageStarted(view, url, favicon)
            } else {
                super.onPageStarted(view, url, favicon)
            }
            // The sessionStorage script is built once in init, so the token written is the one
            // current at construction. For example, it becomes "(function()
            // {window.sessionStorage.setItem('TopBarHeight', '0');...})();".
            if (ApiHost.isAppPage(url)) {
                this@HXJsBridgeWebView.evaluateJavascript(
                    "javascript:(function() {$sessionStorage; })();".trimIndent(), null
                )
            }
        }

        // The remaining overrides pass the call through unchanged, with no bridge logic.
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        override fun onReceivedClientCertRequest(view: WebView?, request: ClientCertRequest?) {
            if (client != null) {
                client?.onReceivedClientCertRequest(view, request)
            } else {
                super.onReceivedClientCertRequest(view, request)
            }
        }

        override fun onReceivedError(
            view: WebView?,
            errorCode: Int,
            description: String?,
            failingUrl: String?
        ) {
            if (client != null) {
                client?.onReceivedError(view, errorCode, description, failingUrl)
            } else {
                super.onReceivedError(view, errorCode, description, failingUrl)
            }
        }

        override fun onReceivedHttpAuthRequest(
            view: WebView?,
            handler: HttpAuthHandler?,
            host: String?,
            realm: String?
        ) {
            if (client != null) {
                client?.onReceivedHttpAuthRequest(view, handler, host, realm)
            } else {
                super.onReceivedHttpAuthRequest(view, handler, host, realm)
            }
        }

        @TargetApi(Build.VERSION_CODES.M)
        override fun onReceivedHttpError(
            view: WebView?,
            request: WebResourceRequest?,
            errorResponse: WebResourceResponse?
        ) {
            if (client != null) {
                client?.onReceivedHttpError(view, request, errorResponse)
            } else {
                super.onReceivedHttpError(view, request, errorResponse)
            }
        }

        @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
        override fun onReceivedLoginRequest(
            view: WebView?,
            realm: String?,
            account: String?,
            args: String?
        ) {
            if (client != null) {
                client?.onReceivedLoginRequest(view, realm, account, args)
            } else {
                super.onReceivedLoginRequest(view, realm, account, args)
            }
        }

        override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, e: SslError?) {
            if (client != null) {
                client?.onReceivedSslError(view, handler, e)
            } else {
                super.onReceivedSslError(view, handler, e)
            }
        }

        override fun onScaleChanged(view: WebView?, oldScale: Float, newScale: Float) {
            if (client != null) {
                client?.onScaleChanged(view, oldScale, newScale)
            } else {
                super.onScaleChanged(view, oldScale, newScale)
            }
        }

        override fun onTooManyRedirects(view: WebView?, cancelMsg: Message?, continueMsg: Message?) {
            if (client != null) {
                client?.onTooManyRedirects(view, cancelMsg, continueMsg)
            } else {
                super.onTooManyRedirects(view, cancelMsg, continueMsg)
            }
        }

        override fun onUnhandledKeyEvent(view: WebView?, event: KeyEvent?) {
            if (client != null) {
                client?.onUnhandledKeyEvent(view, event)
            } else {
                super.onUnhandledKeyEvent(view, event)
            }
        }

        // When client returns null, the default interception is used instead, so the request loads
        // normally.
        override fun shouldInterceptRequest(view: WebView?, url: String?): WebResourceResponse? {
            return if (client != null) {
                client?.shouldInterceptRequest(view, url) ?: super.shouldInterceptRequest(view, url)
            } else {
                super.shouldInterceptRequest(view, url)
            }
        }

        // The elvis fallback applies only if client becomes null between the check and the call,
        // since the shown override returns Boolean.
        override fun shouldOverrideKeyEvent(view: WebView?, event: KeyEvent?): Boolean {
            return if (client != null) {
                client?.shouldOverrideKeyEvent(view, event) ?: false
            } else {
                super.shouldOverrideKeyEvent(view, event)
            }
        }

        @TargetApi(Build.VERSION_CODES.M)
        override fun onReceivedError(
            view: WebView?,
            request: WebResourceRequest?,
            error: WebResourceError?
        ) {
            if (client != null) {
                client?.onReceivedError(view, request, error)
            } else {
                super.onReceivedError(view, request, error)
            }
        }

        override fun shouldInterceptRequest(
            view: WebView?,
            request: WebResourceRequest?
        ): WebResourceResponse? {
            return if (client != null) {
                client?.shouldInterceptRequest(view, request) ?: super.shouldInterceptRequest(view, request)
            } else {
                super.shouldInterceptRequest(view, request)
            }
        }

        override fun onLoadResource(view: WebView?, url: String?) {
            if (client != null) {
                client?.onLoadResource(view, url)
            } else {
                super.onLoadResource(view, url)
            }
        }

        // The default client from initWebClient answers this call, so URL handling is decided by
        // WebInterceptUtil.
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            return if (client != null) {
                client?.shouldOverrideUrlLoading(view, url) ?: false
            } else {
                super.shouldOverrideUrlLoading(view, url)
            }
        }
    }

    /**
     * This chrome client is installed on the view and adds its own behaviour. Progress is
     * forwarded to chromeClient, titles go to titleCallback, and permission and alert requests are
     * answered here without any forwarding.
     */
    private val hxWebChromeClientWrapper = object : WebChromeClient() {

        override fun onPermissionRequest(request: PermissionRequest?) {
            // Every resource that was requested is granted when ApiHost.isAppPage accepts the
            // origin; otherwise the whole request is denied.
            request?.apply { if (ApiHost.isAppPage(origin?.toString())) grant(resources) else deny() }
        }

        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            chromeClient?.onProgressChanged(view, newProgress)
        }

        override fun onReceivedTitle(view: WebView?, title: String?) {
            super.onReceivedTitle(view, title)
            titleCallback?.invoke(title)
        }

        override fun onJsAlert(
            view: WebView?,
            url: String?,
            message: String?,
            result: JsResult?
        ): Boolean {
            // Confirming at once and returning true means no alert dialog is shown and the page
            // script continues.
            result?.confirm()
            return true
        }

    }

    /**
     * Serializes the message and passes it to the JavaScript bridge
     */
    internal fun dispatchMessage(message: WebViewJsBridgeMessage) {
        // The message is turned into a JSON object, then into text, then encoded by
        // JsBridgeJsonUtil. The result is placed inside single quotes in the call, so it must not
        // contain a bare single quote.
        val encodedMessage =
            JsBridgeJsonUtil.jsBridgeMessageEncode(
                JsBridgeJsonUtil.messageToJsonObject(message).toString()
            )
        val javascriptCommand =
            String.format("%s('%s')", BRIDGE_METHOD_PRE, encodedMessage)
        Log.d(TAG, javascriptCommand)
        // Callers may be on any thread because the overload below handles posting to the main
        // thread.
        evaluateJavascript(javascriptCommand)
    }

    /**
     * On the main thread the script runs at once; otherwise it is posted as EXEC_SCRIPT, so
     * scripts from one background thread still run in the order they were sent.
     */
    private fun evaluateJavascript(script: String) {
        if (isMainThread()) {
            evaluateJavascript(script, null)
        } else {
            val message = mainThreadHandler.obtainMessage(EXEC_SCRIPT, script)
            mainThreadHandler.sendMessage(message)
        }
    }

    /**
     * Holds the setItem statements built in init and is injected in onPageStarted for app pages.
     */
    private var sessionStorage: String? = null

    /**
     * Set by the host to receive page titles; releaseResource sets it back to null.
     */
    var titleCallback: ((String?) -> Unit)? = null

    /**
     * 初始化 sessionStorage。存储进webView 的 sessionStorage 中，js 可直接读取
     */
    private fun initSessionStorage(): String {
        // The bar heights are fixed at 0, and a missing token is written as an empty string rather
        // than the text null.
        val sessionMap = mutableMapOf<String, Any?>().also {
            it["TopBarHeight"] = 0
            it["BottomBarHeight"] = 0
            it["appToken"] = AccountManager.getToken() ?: ""
        }
        return buildSessionStorage(sessionMap)
    }

    /**
     * 将 map 拼接成写入 sessionStorage 的 js 语句
     */
    private fun buildSessionStorage(sessionMap: MutableMap<String, Any?>): String {
        // Appends one setItem statement per entry, in map order. Values go through %s, so 0
        // becomes '0', and a null value would become 'null'. For example, {"TopBarHeight"=0} gives
        // "window.sessionStorage.setItem('TopBarHeight', '0');".
        return sessionMap.entries.fold(StringBuilder()) { acc, entry ->
            acc.apply {
                append(
                    String.format(
                        "window.sessionStorage.setItem('%s', '%s');",
                        entry.key, entry.value
                    )
                )
            }
        }.toString()
    }

    /**
     * 添加 userAgent 内容
     */
    private fun initUserAgent() {
        // The default agent string is read and then extended, so these tokens are added once per
        // view, during init.
        val userAgentString = this.settings.userAgentString
        val resUserAgent = appendDefineUa(userAgentString)
        this.settings.userAgentString = resUserAgent
    }

    /**
     * Tokens are space-separated and appended after the default agent. For example, a debug server
     * with zone Europe/Berlin adds " version/2.6.1 platform/android Timezone/Europe/Berlin
     * Lang/<language> overseaType/1 deviceType/<type> hexin".
     */
    private fun appendDefineUa(userAgent: String): String {
        return StringBuilder(userAgent).apply {
            append(" version/2.6.1")
            append(" platform/android")
            append(" Timezone/" + TimeZone.getDefault().id)
            append(" Lang/" + LanguageStore.getLanguage())
            append(" overseaType/" + if (ConfigUtils.isDebugServer()) "1" else "0")
            append(" deviceType/" + LanguageUtil.getDeviceType())
            append(" hexin")
        }.toString()
    }

    /**
     * The order of steps matters here. The agent string and the sessionStorage script are ready
     * before any page loads, and the wrappers are installed before the JS interface and handlers
     * are registered. initWebClient runs last, filling in client, which the wrappers read lazily.
     */
    init {
        this.isFocusable = true
        this.isFocusableInTouchMode = true
        initUserAgent()
        sessionStorage = initSessionStorage()
        with(this.settings) {
            defaultTextEncodingName = "utf-8"
            // Plain HTTP subresources are never loaded on an HTTPS page.
            mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            allowFileAccess = true
            mediaPlaybackRequiresUserGesture = false
            // Every load goes to the network and bypasses the HTTP cache.
            cacheMode = WebSettings.LOAD_NO_CACHE
            domStorageEnabled = true
            javaScriptEnabled = true
            loadWithOverviewMode = true
            loadsImagesAutomatically = true
            blockNetworkImage = false
            useWideViewPort = true
        }
        // Remote debugging of page contents is enabled only when the app is built as debuggable.
        setWebContentsDebuggingEnabled(context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0)
        this.setWebChromeClient(hxWebChromeClientWrapper)
        setWebViewClient(webViewClientWrapper)
        registerAllHandler()
        initWebClient()
    }

    /**
     * Provides the default client and chromeClient that the wrappers forward to; a host can still
     * replace either after construction.
     */
    private fun initWebClient() {
        this.client = object : WebViewClient() {
            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
                request?.isForMainFrame
            }

            override fun onReceivedHttpError(
                view: WebView?,
                request: WebResourceRequest?,
                errorResponse: WebResourceResponse?
            ) {
                super.onReceivedHttpError(view, request, errorResponse)
                request?.isForMainFrame
            }

            @SuppressLint("WebViewClientOnReceivedSslError")
            override fun onReceivedSslError(
                view: WebView?,
                handler: SslErrorHandler?,
                error: SslError?
            ) {
                // The dialog cannot be dismissed, so the load waits until the user proceeds or
                // cancels. If the context is not a FragmentActivity, no dialog is shown and the
                // request is cancelled at once.
                val dialog = CommonAlertDialog.newInstance()
                dialog.setListeners({
                    handler?.proceed()
                }, {
                    handler?.cancel()
                })
                dialog.isCancelable = false
                (context as? FragmentActivity)?.let { dialog.show(it.supportFragmentManager, "SSLContinue") }
                    ?: handler?.cancel()
            }

            // The URL is logged and passed to WebInterceptUtil, whose result decides whether
            // loading is overridden; a null URL falls back to the default.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                LogUtil.log("HXJsBridgeWebView", "url = $url")
                return url?.let { WebInterceptUtil.webInterceptUrlLoading(it) }
                    ?: super.shouldOverrideUrlLoading(view, url)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
            }

        }
        // Only calls the default; the wrapper still forwards progress to it.
        this.chromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
            }
        }
    }

    /**
     * js 通知 原生端的命令，
     */
    fun handleMessageArray(info: String) {
        // Malformed JSON is dropped silently, and entries that are not objects are skipped. For
        // example, '[{"handlerName":"a"}, 5]' handles a single message.
        val messageArray = try { JSONArray(info) } catch (e: JSONException) { return }
        for (messageIndex in 0 until messageArray.length()) {
            val message = messageArray.optJSONObject(messageIndex) ?: continue
            handleMessage(message)
        }
    }

    /**
     *Callback messages are triggered by the JavaScript code in the message center And all messages are of uniform format: (JSON)
     * {
     * "handlerName" = "The name of the method called in JavaScript": type="String";
     * "data" = "Message data": type="Object";
     * "responseId" = "Callback ID, unique to each message, not filled but optional": 类型=" String";
     * "responseData" = "CallbackData": type="Object";
     *}
     */
    @Throws(JSONException::class)
    fun handleMessage(jsonObject: JSONObject) {
        // A message carrying responseId is a reply to an earlier callHandler. Any other message is
        // a request from the page; if it has a callbackId, a callback is made that sends a message
        // with responseId set to that ID and the handler's result as responseData.
        val message = JsBridgeJsonUtil.jsonObjectToWebViewJsBridgeMessage(jsonObject)
        Log.d(TAG, message.toString())
        if (message.responseId != null) {
            //执行回调
            val responseCallback =
                responseCallbackList.remove(message.responseId)
            // The callback is removed even when responseData is null, so each ID is answered at
            // most once.
            if (message.responseData != null) {
                responseCallback?.onResult(message.responseData!!)
            }
        } else {
            val callback = if (message.callbackId != null) {
                object : WebViewJsBridgeResponseCallback<Any> {
                    private val callbackId = message.callbackId
                    override fun onResult(data: Any) {
                        val webViewJsBridgeMessage =
                            WebViewJsBridgeMessage().also { newMessage ->
                                newMessage.responseId = callbackId
                                newMessage.responseData = data
                            }
                        dispatchMessage(webViewJsBridgeMessage)
                    }
                }
            } else {
                null
            }
            LogUtil.log(
                TAG,
                "message name = ${message.handlerName} & data = ${message.data}"
            )
            // When no handler is registered under the name, a methodNotFound response goes back
            // through the callback. If the page supplied no callbackId, the request is ignored.
            messageHandlers[message.handlerName]?.handle(message.data, callback) ?: run {
                callback?.onResult(
                    JsBridgeResponseBuilder.newBuild().methodNotFound().build()
                )
            }
        }
    }

    /**
     * Before the first page finish the message is held in the queue; after the flush,
     * startupMessageQueue is null and the message is dispatched at once.
     */
    @Synchronized
    private fun queueMessage(message: WebViewJsBridgeMessage) {
        startupMessageQueue?.add(message) ?: run {
            dispatchMessage(message)
        }
    }

    /**
     * 消息分发接口处理者和回调接口
     */
    private fun sendData(
        data: Any?,
        responseCallback: WebViewJsBridgeResponseCallback<Any>?,
        handlerName: String?
    ) {
        // Nothing is sent when there is neither data nor a non-blank handler name.
        if (data == null && (handlerName == null || handlerName.isBlank())) {
            return
        }
        // Because the counter grows on each call, IDs stay unique even within the same
        // millisecond. For example, the third callback gets "cb_3_<epoch millis>" and is kept
        // until the page replies with that ID.
        val callbackId = responseCallback?.let {
            "cb_${uniqueId.addAndGet(1L)}_${Date().time}".also { responseId ->
                responseCallbackList[responseId] = responseCallback
            }
        }
        queueMessage(WebViewJsBridgeMessage(data, "COMMON", callbackId, handlerName))
    }

    private fun isMainThread(): Boolean {
        return Looper.getMainLooper() == Looper.myLooper()
    }

    /**
     * WebView destroy
     */
    fun onDestroy() {
        // Stored data is cleared before destroy, because the WebView cannot be used once destroy
        // has run.
        clearStore()
        destroy()
    }

    /**
     *清除数据
     */
    private fun clearStore() {
        //清除Cookie
        CookieManager.getInstance().removeAllCookie()
        //清理缓存
        clearCache(true)
        //清除表单数据
        clearFormData()
        //清除历史记录（backforward list）
        clearHistory()
        // Web storage is wiped for every origin, and cookies were removed through the process-wide
        // CookieManager, so other WebViews in the app are affected too.
        try {
            WebStorage.getInstance().deleteAllData()
            context.cacheDir.delete()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The interface is exposed to pages as window.android before any page loads. The supportMethod
     * reply lists only the keys returned by assembleAllHandler, for example
     * {"supportedMethods":["a","b"]}; it does not include supportMethod itself or handlers
     * registered later.
     */
    fun registerAllHandler() {
        addJavascriptInterface(HeXinBridgeManager(), BRIDGE_NAME)
        val map = HxJsMethod.assembleAllHandler(this)
        registerHandler(map)
        //get current support method
        registerHandler("supportMethod") { _, callback ->
            callback?.onResult(
                JsBridgeResponseBuilder.newBuild()
                    .appendToData("supportedMethods", JsBridgeJsonUtil.arrayTOJSONArray(map.keys))
                    .build()
            )
        }
    }

    /**
     * Sends data to the named h5 handler
     */
    @JvmOverloads
    fun callHandler(
        handlerName: String?,
        data: Any? = null,
        callBack: WebViewJsBridgeResponseCallback<Any>? = null
    ) {
        // The message goes through sendData and the startup queue, so a call made before the
        // bridge script loads is delivered after the first page finish.
        sendData(data, callBack, handlerName)

    }

    fun registerHandler(
        handlerName: String,
        handler: WebViewJsBridgeHandler<Any, Any>
    ) {
        // A handler registered under an existing name replaces the earlier one.
        messageHandlers[handlerName] = handler
    }

    fun registerHandler(handleList: Map<String, WebViewJsBridgeHandler<Any, Any>>) {
        // Entries in handleList replace existing handlers that have the same names.
        messageHandlers.putAll(handleList)
    }

    /**
     * Writes a single cookie string for the given URL through the shared CookieManager.
     */
    fun syncCookie(url: String?, cookie: String?) {
        CookieManager.getInstance().setCookie(url, cookie)
    }

    /**
     * The cookie header for the URL is split at each ';' and every piece is set on every domain
     * from ApiHost. For example, "a=1; b=2" sets "a=1" and " b=2" on each domain.
     */
    fun syncCookies(url: String?) {
        CookieManager.getInstance().getCookie(url)?.let { cookie ->
            cookie.split(";").forEach {
                ApiHost.getSyncCookieDomainList().forEach { domain ->
                    syncCookie(domain, it)
                }
            }
        }

    }

    /**
     * Cookies are synced before the load so the request carries them; off the main thread, the
     * load is posted as LOAD_URL.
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
     * Clears the registered handlers, so later page requests get a methodNotFound reply, and drops
     * the title listener.
     */
    fun releaseResource() {
        messageHandlers.clear()
        titleCallback = null
    }

    /**
     * Off the main thread, the URL and headers are packed into a RequestInfo and posted, and
     * cookie syncing happens when the posted load runs.
     */
    override fun loadUrl(url: String, additionalHttpHeaders: MutableMap<String, String>) {
        if (isMainThread()) {
            syncCookies(url)
            super.loadUrl(url, additionalHttpHeaders)
        } else {
            val message = mainThreadHandler.obtainMessage(LOAD_URL_WITH_HEADERS, RequestInfo(url, additionalHttpHeaders))
            mainThreadHandler.sendMessage(message)
        }
    }
}
