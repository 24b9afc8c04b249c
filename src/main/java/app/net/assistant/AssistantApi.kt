/*
 * Builds and sends the app's HTTP requests to the assistant, user and account services through an
 * HttpClient looked up in ServiceLocator. Each endpoint method packs its arguments into a
 * parameter map and passes it to get or post. Those first call addHeaders to put app and device
 * headers on the registered HttpRequest service, then dispatch with a HeaderProvider header set
 * and wrap the listener in CallbackAdapter. The object keeps no state of its own, and headers are
 * re-added on every call, so a new token or language applies to the next request. If no HttpClient
 * is registered, the request is dropped and its callback never fires.
 */
package app.net.assistant

import android.util.Log
import app.common.DeviceInfoHelper
import app.common.SignHelper
import app.config.ConfigUtils
import language.LanguageStore
import com.zenvivo.tellus.HCApplication
import com.zenvivo.tellus.bean.CountryCode
import com.zenvivo.tellus.bean.assistant.UploadPictureResponse
import com.zenvivo.tellus.bean.contact.ContactDo
import com.zenvivo.tellus.bean.mine.CallSceneData
import com.zenvivo.tellus.bean.share.ShareInfo
import com.zenvivo.tellus.model.FuncSwitchResponse
import com.zenvivo.tellus.model.IntentBean
import com.zenvivo.tellus.utils.config.ExpStatus
import callback.RequestCallback
import http.HttpClient
import header.HeaderProvider
import adapter.CallbackAdapter
import call.HttpCall
import push.PushType
import service.ServiceLocator
import utils.AppUtils
import utils.VersionUtils
import request.HttpRequest
import account.AccountManager
import account.UserInfoStore
import org.json.JSONObject
import java.io.File
import java.util.Locale
import java.util.TimeZone

object AssistantApi {

    /**
     * Adds the device headers: three strings built by DeviceInfoHelper, the current language and
     * the device id. A null request makes the whole block a no-op, so nothing is added and nothing
     * throws.
     */
    private fun addDeviceHeaders(request: HttpRequest?) {
        request?.let {
            it.addHeader(
                "device-info", DeviceInfoHelper.buildHeaderString()
            )
            it.addHeader("net-info", DeviceInfoHelper.buildSystemInfoString())
            it.addHeader("risk", DeviceInfoHelper.buildJailStatusString())
            it.addHeader("lang", LanguageStore.getLanguage())
            it.addHeader("deviceId", AppUtils.getDeviceId(AppUtils.getContext()))
        }
    }


    /**
     * Looks up the HttpRequest service again on each call and writes the app headers before the
     * device headers. get, post and uploadPicture call it before every dispatch, so header values
     * reflect account and language state at send time rather than at startup.
     */
    private fun addHeaders() {
        val request = ServiceLocator.get().getService(HttpRequest::class.java)
        addAppHeaders(request)
        addDeviceHeaders(request)
    }

    private fun addAppHeaders(request: HttpRequest?) {
        request?.let {
            it.addHeader("source", "APP")
            it.addHeader("version", VersionUtils.getVersionName(ServiceLocator.getContext()))
            it.addHeader("platform", "android")
            it.addHeader("APP-Type", "hicall")
            it.addHeader("Timezone", TimeZone.getDefault().id)
            it.addHeader("Lang", LanguageStore.getLanguage())
            // overseaType is "0" when ConfigUtils reports the production server and "1" for any
            // other server.
            it.addHeader("overseaType", if (ConfigUtils.isProductionServer()) "0" else "1")
            val token: String? = AccountManager.getToken()
            // With a null or empty token, no Authorization header is sent, nor an earlier one.
            if (!token.isNullOrEmpty()) {
                it.addHeader("Authorization", "Bearer ${AccountManager.getToken()}")
            } else {
                it.addHeader("Authorization", null)
            }
        }
    }

    /**
     * Hands the file to HttpClient.uploadFile and returns its HttpCall, or null when no client is
     * registered. Unlike get and post, it does not call addHeaders, so the headers are whatever
     * the HttpRequest service already holds.
     */
    @JvmStatic
    fun upload(
        url: String?, file: File?, callback: RequestCallback?
    ): HttpCall? {
        val client = ServiceLocator.get().getService(HttpClient::class.java)
        return client?.uploadFile(url, file, callback)
    }

    /**
     * Saves what url serves to file, reporting progress. Returns null when no HttpClient is
     * registered, and callback is then never called.
     */
    @JvmStatic
    fun download(url: String?, file: File?, callback: RequestCallback?): HttpCall? {
        val client = ServiceLocator.get().getService(HttpClient::class.java)
        return client?.downloadFile(url, file, callback)
    }

    // 获取版本更新信息
    fun getUpdateInfo(callback: ApiListener?) {
        // An empty map is sent rather than null, so the request carries no query parameters.
        val paramsMap = HashMap<String, Any?>()
        get(
            ApiHost.getBaseUrl(),
            "/phoneassistant-service/v1/version/getUpdateInfo",
            paramsMap,
            callback
        )
    }

    // 获取用户个人信息
    fun getUserInfo(callback: ApiListener?) {
        val paramsMap = HashMap<String, Any?>()
        get(ApiHost.getBaseUrl(), "/user-service/v1/company/user/userInfo", paramsMap, callback)
    }


    // 验证码请求
    fun sendCaptcha(callback: ApiListener?) {
        // The sign input joins version, device id, the raw area code (with its plus sign), phone
        // and timestamp with colons, while the "code" parameter has the plus removed. For area
        // code "+44", phone "7000000000" and timestamp T, "code" is "44" and the signed text is
        // "1.0:<deviceId>:+44:7000000000:T".
        val paramsMap = HashMap<String, Any?>().apply {
            put("type", "app_sms")
            put("phone", AccountManager.getPhone())
            put("code", AccountManager.getAreaCode()?.replace("+", ""))
            // The one timestamp value goes into both the "timestamp" parameter and the signed
            // text, so the two always match.
            val timestamp = System.currentTimeMillis()
            val context = HCApplication.application
            val deviceId = AppUtils.getDeviceId(context)
            val version = "1.0"
            put("version", version)
            put("timestamp", timestamp)
            put("deviceId", deviceId)
            // Upper-cased with the default locale; if AccountManager has no ISO country, the entry
            // is null.
            put("isoCountry", AccountManager.getIsoCountry()?.uppercase(Locale.getDefault()))
            val sign =
                "${version}:${deviceId}:${AccountManager.getAreaCode()}:${AccountManager.getPhone()}:${timestamp}"
            // Only the SignHelper output is sent as "sign"; the colon-joined plain text is never
            // put in the map.
            val encryptSign = SignHelper.sign(sign)
            put("sign", encryptSign)
        }
        get(ApiHost.getBaseUrl(), "/uum-server/v1/captchas", paramsMap, callback)
    }

    /**
     * Shared POST path. It refreshes headers, sends with HeaderProvider.defaultHeaders() and
     * always wraps the listener in a CallbackAdapter, even a null one. It requires a non-null
     * params map, whereas get accepts null.
     */
    fun post(baseUrl: String?, apiName: String?, params: Map<String, Any?>, callback: ApiListener?) {
        addHeaders()
        ServiceLocator.get().getService(HttpClient::class.java)?.post(
            baseUrl, apiName, params, HeaderProvider.defaultHeaders(), CallbackAdapter(callback)
        )
    }

    /**
     * Shared GET path. It works like post but uses HeaderProvider.queryHeaders() and accepts a
     * null params map, which endpoints without arguments pass.
     */
    fun get(baseUrl: String?, apiName: String?, params: Map<String, Any?>?, callback: ApiListener?) {
        addHeaders()
        ServiceLocator.get().getService(HttpClient::class.java)?.get(
            baseUrl, apiName, params, HeaderProvider.queryHeaders(), CallbackAdapter(callback)
        )
    }


    // 邮件推送开关
    fun setEmailNoticeEnable(enable: Int, callback: ApiListener?) {
        // setEmailNoticeEnable, setNoticeEnable and setSmsNoticeEnable all post to /notice/edit
        // and differ only in the single key sent (emailEnable, enable, smsEnable), so each call
        // changes just one switch.
        val paramsMap = HashMap<String, Any?>().apply {
            put("emailEnable", enable)
        }
        post(
            ApiHost.getBaseUrl(),
            "/phoneassistant-service/v1/notice/edit",
            paramsMap,
            callback
        )
    }

    fun setNoticeEnable(enable: Int, callback: ApiListener?) {
        val paramsMap = HashMap<String, Any?>().apply {
            put("enable", enable)
        }
        post(
            ApiHost.getBaseUrl(),
            "/phoneassistant-service/v1/notice/edit",
            paramsMap,
            callback
        )
    }

    // 短信开关
    fun setSmsNoticeEnable(enable: Int, callback: ApiListener?) {
        val paramsMap = HashMap<String, Any?>().apply {
            put("smsEnable", enable)
        }
        post(
            ApiHost.getBaseUrl(),
            "/phoneassistant-service/v1/notice/edit",
            paramsMap,
            callback
        )
    }

    // 绑定push
    fun bindPush(pushId: String?, pushType: PushType?, callback: ApiListener?) {
        // pushType?.value puts null in the map when no type is given; pushDevice is always
        // "android".
        val paramsMap = HashMap<String, Any?>().apply {
            put("pushId", pushId)
            put("pushType", pushType?.value)
            put("pushDevice", "android")
        }
        post(ApiHost.getBaseUrl(), "/phoneassistant-service/v1/push/bind", paramsMap, callback)
    }

    /**
     * When isUnBind is true, pushId and callback are ignored and unbindPush runs with no listener,
     * so the caller hears nothing back. Otherwise it binds with PushType.FireBase and reports
     * through callback.
     */
    fun updatePush(isUnBind: Boolean, pushId: String?, callback: ApiListener?) {
        if (isUnBind) {
            unbindPush()
        } else {
            Log.d("MyHttpMgr", "push bind")
            bindPush(pushId, PushType.FireBase, callback)
        }
    }

    // 解除绑定push
    fun unbindPush() {
        // Passes a null listener, so the unbind result is not reported to anyone.
        val paramsMap = HashMap<String, Any?>()
        get(ApiHost.getBaseUrl(), "/phoneassistant-service/v1/push/unbind", paramsMap, null)
    }

    // 添加拒接名单
    fun addRefuseNumber(number: String?, name: String?, callback: ApiListener?) {
        // The type is fixed at 1; addRefuseNumberOfType posts to the same endpoint but lets the
        // caller choose the type.
        val paramsMap = mapOf(
            "type" to 1,
            "num" to number,
            "name" to name
        )
        post(ApiHost.getBaseUrl(), "/phoneassistant-service/v1/refuse/add", paramsMap, callback)
    }

    // 删除拒接名单
    fun deleteRefuseNumber(number: String?, callback: ApiListener?) {
        // Deletes by phone number under "num"; deleteRefuse posts to the same endpoint keyed by
        // "id" instead.
        val paramsMap = mapOf(
            "num" to number
        )
        post(ApiHost.getBaseUrl(), "/phoneassistant-service/v1/refuse/delete", paramsMap, callback)
    }

    // 记录删除
    fun deleteRecord(sessionCode: String, callback: ApiListener?) {
        val paramsMap = mapOf(
            "sessionCode" to sessionCode
        )
        post(
            ApiHost.getBaseUrl(),
            "/phoneassistant-service/v1/record/delete",
            paramsMap,
            callback
        )
    }

    // 获取记录详情
    fun getRecordDetail(sessionCode: String, callback: ApiListener?) {
        val paramsMap = mapOf(
            "sessionCode" to sessionCode
        )
        get(
            ApiHost.getBaseUrl(),
            "/phoneassistant-service/v1/record/getRecordDetail",
            paramsMap,
            callback
        )
    }

    // 获取记录列表
    fun getRecordList(pageSize: Int, lastId: String?, callback: ApiListener?) {
        // Cursor paging: lastId is the id after which the page starts, and a null lastId goes into
        // the map as a null entry.
        val paramsMap = mapOf(
            "pageSize" to pageSize,
            "lastId" to lastId
        )
        post(
            ApiHost.getBaseUrl(),
            "/phoneassistant-service/v1/record/list",
            paramsMap,
            callback
        )
    }

    // 提交反馈
    fun submitFeedback(
        feedbackName: String,
        feedbackProductId: String?,
        score: Int?,
        scoreLabel: List<String>,
        secondaryLabel: List<String>,
        txt: String?,
        callback: ApiListener?
    ) {
        // The label lists are put in as List values; how they are encoded on the wire is up to
        // HttpClient.post. The txt argument travels as userMessage.
        val paramsMap = mapOf(
            "feedbackName" to feedbackName,
            "userMessage" to txt,
            "feedbackProductId" to feedbackProductId,
            "score" to score,
            "scoreLabel" to scoreLabel,
            "secondaryLabel" to secondaryLabel
        )
        post(
            ApiHost.getBaseUrl(), "/phoneassistant-service/v1/feedback/user/submit", paramsMap,
            callback
        )
    }

    // 获取新通话数
    fun getNewCallCount(lastRecordId: String?, callback: ApiListener?) {
        // The caller's lastRecordId is sent under the key newestId.
        val paramsMap = mapOf(
            "newestId" to lastRecordId
        )
        get(
            ApiHost.getBaseUrl(),
            "/phoneassistant-service/v1/record/getNewCallCount",
            paramsMap,
            callback
        )
    }

    // 读取记录
    fun readRecord(sessionCode: String, callback: ApiListener?) {
        val paramsMap = mapOf("sessionCode" to sessionCode)
        post(
            ApiHost.getBaseUrl(),
            "/phoneassistant-service/v1/record/read",
            paramsMap,
            callback
        )
    }

    // 获取abtest
    fun getAbTestList(expIds: String, callback: ApiCallback<List<ExpStatus?>?>) {
        val paramsMap = HashMap<String, Any?>()
        paramsMap["expIds"] = expIds
        // Kotlin string plus turns a null area code into the text "null", so "+44" and
        // "7000000000" give "+447000000000", but a missing area code gives "null7000000000".
        paramsMap["mobile"] = AccountManager.getAreaCode() + AccountManager.getPhone()
        get(
            ApiHost.getBaseUrl(),
            "/phoneassistant-service/v1/abtest/list",
            paramsMap,
            callback
        )
    }

    // 获取所有意图
    fun queryAllIntent(callback: ApiCallback<List<IntentBean?>?>) {
        get(
            ApiHost.getBaseUrl(),
            "/phoneassistant-service/v1/noticeIntent/queryAllIntent",
            null,
            callback
        )
    }

    // 获取记录统计次数
    fun getRecordStatistics(callback: ApiListener?) {
        get(
            ApiHost.getBaseUrl(),
            "/phoneassistant-service/v1/record/statistics",
            null,
            callback
        )
    }

    // 获取运营商
    fun getCallForwardCarriers(callback: ApiListener?) {
        val paramsMap = HashMap<String, Any?>()
        paramsMap["mobile"] = AccountManager.getPhone()
        // Uses the stored user info's code first and falls back to AccountManager's country code
        // when the user info or its code is null.
        val countryCode =
            UserInfoStore.getUserInfo()?.code ?: AccountManager.getCountryCode()
        paramsMap["countryCode"] = countryCode
        // Same fallback order for the ISO country, upper-cased on either branch; it is null only
        // when both sources are null.
        val isoCountry =
            UserInfoStore.getUserInfo()?.isoCountry?.uppercase(Locale.getDefault())
                ?: AccountManager.getIsoCountry()?.uppercase(Locale.getDefault())
        paramsMap["isoCountry"] = isoCountry
        get(
            ApiHost.getBaseUrl(),
            "/phoneassistant-service/v1/callforward/carriers",
            paramsMap,
            callback
        )
    }

    // 获取加群信息
    fun getCommunityGroupInfo(type: String, callback: ApiListener?) {
        val paramsMap = HashMap<String, Any?>()
        paramsMap["type"] = type
        get(
            ApiHost.getBaseUrl(),
            "/phoneassistant-service/v1/community/group/info",
            paramsMap,
            callback
        )
    }

    // 获取拒接列表
    fun getRefuseList(lastId: String?, pageSize: Int, callback: ApiListener?) {
        val paramsMap = HashMap<String, Any?>()
        paramsMap["lastId"] = lastId
        paramsMap["pageSize"] = pageSize
        get(
            ApiHost.getBaseUrl(),
            "/phoneassistant-service/v1/refuse/list",
            paramsMap,
            callback
        )
    }

    // 上报记录事件
    fun recordEvent(sessionCode: String?, event: String?, eventTime: Long?) {
        // Fire-and-forget: there is no listener, so neither failure nor success reaches the
        // caller.
        val paramsMap = HashMap<String, Any?>()
        paramsMap["sessionCode"] = sessionCode
        paramsMap["eventContent"] = event
        paramsMap["eventTime"] = eventTime
        post(
            ApiHost.getBaseUrl(),
            "/phoneassistant-service/v1/record/event",
            paramsMap,
            null
        )
    }

    // 获取分享标题
    fun getShareTitle(callback: ApiCallback<ShareInfo?>) {
        val paramsMap = HashMap<String, Any?>()
        get(ApiHost.getBaseUrl(), "/phoneassistant-service/v1/share/title", paramsMap, callback)
    }

    // 上传联系人信息
    fun updateContactInfo(sessionCode: String?, relationShip: String?, name: String?) {
        // The name argument is sent as nickname and relationShip as relationship; no listener is
        // attached.
        val paramsMap = HashMap<String, Any?>()
        paramsMap["sessionCode"] = sessionCode
        paramsMap["nickname"] = name
        paramsMap["relationship"] = relationShip
        post(
            ApiHost.getBaseUrl(),
            "/phoneassistant-service/v1/record/contact-info",
            paramsMap,
            null
        )
    }

    // 获取功能开关
    fun getFuncSwitch(callback: ApiCallback<FuncSwitchResponse?>) {
        val paramsMap = HashMap<String, Any?>()
        get(
            ApiHost.getBaseUrl(),
            "/phoneassistant-service/v1/assistant/module/switch",
            paramsMap,
            callback
        )
    }


    // 添加自定义意图
    fun addCustomIntent(
        intent: String?,
        noticeType: Int,
        callback: ApiCallback<String?>
    ) {
        // noticeType is sent as an Int here and in deleteCustomIntent, while saveNoticeIntent
        // converts it to a String.
        val paramsMap = HashMap<String, Any?>()
        paramsMap["intent"] = intent
        paramsMap["noticeType"] = noticeType
        post(
            ApiHost.getBaseUrl(),
            "/phoneassistant-service/v1/noticeIntent/addCustomIntent",
            paramsMap,
            callback
        )
    }

    // 保存自定义意图列表
    fun saveNoticeIntent(
        intent: String, noticeType: Int, allFlag: Int, callback: ApiCallback<String?>
    ) {
        val paramsMap = HashMap<String, Any?>()
        paramsMap["intent"] = intent
        // Converted to text, so 2 is sent as "2" rather than as a number.
        paramsMap["noticeType"] = noticeType.toString()
        paramsMap["allFlag"] = allFlag
        post(
            ApiHost.getBaseUrl(),
            "/phoneassistant-service/v1/notice/saveNoticeIntent",
            paramsMap,
            callback
        )
    }


    // 启动助员工作
    fun enableWork(assistantId: String, callback: ApiListener) {
        val paramsMap = HashMap<String, Any?>()
        paramsMap["id"] = assistantId
        post(
            ApiHost.getBaseUrl(),
            "/phoneassistant-service/v1/assistant/work/enable",
            paramsMap,
            callback
        )
    }

    // 设置通话场景
    fun setCallScene(callScene: Int, callback: ApiListener) {
        val paramsMap = HashMap<String, Any?>()
        paramsMap["callScene"] = callScene
        post(
            ApiHost.getBaseUrl(),
            "/phoneassistant-service/v1/assistant/setCallScene",
            paramsMap,
            callback
        )
    }

    // 添加拒接名单(指定type)
    fun addRefuseNumberOfType(
        type: Int, num: String, name: String, callback: ApiListener?
    ) {
        // Same endpoint and keys as addRefuseNumber, but type comes from the caller and num and
        // name are non-null.
        val paramsMap = HashMap<String, Any?>()
        paramsMap["type"] = type
        paramsMap["num"] = num
        paramsMap["name"] = name
        post(ApiHost.getBaseUrl(), "/phoneassistant-service/v1/refuse/add", paramsMap, callback)
    }

    // 保存email
    fun saveNoticeEmail(email: String?, callback: ApiCallback<String?>) {
        val paramsMap = HashMap<String, Any?>()
        paramsMap["email"] = email
        post(
            ApiHost.getBaseUrl(),
            "/phoneassistant-service/v1/notice/saveNoticeEmail",
            paramsMap,
            callback
        )
    }

    // 分享回调
    fun shareCallback(sessionCode: String?) {
        // Gives get a listener with empty bodies rather than null, so the request goes out and
        // every outcome is ignored.
        val paramsMap = HashMap<String, Any?>()
        paramsMap["sessionCode"] = sessionCode
        get(
            ApiHost.getBaseUrl(),
            "/phoneassistant-service/v1/share/callback",
            paramsMap,
            // 结果无需处理
            object : ApiListener {
                override fun onSuccess(msg: String?, data: JSONObject?) {}

                override fun onFailure(code: Int, msg: String?) {}

                override fun onStart() {}
            }
        )
    }


    // 删除用户
    fun deleteCompanyUser(callback: ApiListener?) {
        val paramsMap = HashMap<String, Any?>()
        post(ApiHost.getBaseUrl(), "/user-service/v1/company/user/delete", paramsMap, callback)
    }

    // 点赞 踩
    fun submitDialogueLike(
        sessionCode: String?, dialogueNo: Long?, likeFlag: Int, callback: ApiListener
    ) {
        // submitDialogueLike and submitCustomAnswer post to the same /record/dialogue/custom path
        // and differ by sending likeFlag or customAnswer next to sessionCode and dialogueNo.
        val paramsMap = HashMap<String, Any?>()
        paramsMap["sessionCode"] = sessionCode
        paramsMap["dialogueNo"] = dialogueNo
        paramsMap["likeFlag"] = likeFlag
        post(
            ApiHost.getBaseUrl(),
            "/phoneassistant-service/v1/record/dialogue/custom",
            paramsMap,
            callback
        )
    }

    /**
     * Removal is sent as a GET, with intent and noticeType as query parameters.
     */
    fun deleteCustomIntent(intent: String?, noticeType: Int, callback: ApiListener) {
        val paramsMap = HashMap<String, Any?>()
        paramsMap["intent"] = intent
        paramsMap["noticeType"] = noticeType
        get(
            ApiHost.getBaseUrl(),
            "/phoneassistant-service/v1/noticeIntent/deleteCustomIntent",
            paramsMap,
            callback
        )
    }

    // 提交自定义答案
    fun submitCustomAnswer(
        answer: String, sessionCode: String?, dialogueNo: Long?, callback: ApiListener
    ) {
        val paramsMap = HashMap<String, Any?>()
        paramsMap["sessionCode"] = sessionCode
        paramsMap["dialogueNo"] = dialogueNo
        paramsMap["customAnswer"] = answer
        post(
            ApiHost.getBaseUrl(),
            "/phoneassistant-service/v1/record/dialogue/custom",
            paramsMap,
            callback
        )
    }

    // 删除拒接列表
    fun deleteRefuse(id: String, callback: ApiListener?) {
        val paramsMap = HashMap<String, Any?>()
        paramsMap["id"] = id
        post(
            ApiHost.getBaseUrl(),
            "/phoneassistant-service/v1/refuse/delete",
            paramsMap,
            callback
        )
    }

    // 通讯录同步
    fun syncContacts(contacts: List<ContactDo>, callback: ApiListener?) {
        // The device id comes from the application context at call time and goes with the whole
        // contact list in one body.
        val context = HCApplication.application
        val deviceId: String = AppUtils.getDeviceId(context)
        val paramsMap = mapOf(
            "deviceId" to deviceId, "contacts" to contacts
        )
        post(
            ApiHost.getBaseUrl(),
            "/phoneassistant-service/v1/contact-info/sync",
            paramsMap,
            callback
        )
    }

    // 上传图片
    fun uploadPicture(file: File?, callback: ApiCallback<UploadPictureResponse?>) {
        // Needs a multipart body, so it cannot reuse post. It refreshes headers itself and calls
        // multipartPost with the default headers. The File is placed in the map beside fileSource
        // "profile", and a null file is still added as an entry.
        addHeaders()
        val paramsMap: MutableMap<String, Any?> = HashMap()
        paramsMap["file"] = file
        paramsMap["fileSource"] = "profile"
        ServiceLocator.get().getService(HttpClient::class.java)?.multipartPost(
            ApiHost.getBaseUrl(),
            "/phoneassistant-service/v1/upload/common",
            paramsMap,
            HeaderProvider.defaultHeaders(),
            CallbackAdapter(callback)
        )
    }

    // 分页获取虚拟助手
    fun getVirtualAssistantPage(pageNum: Int, pageSize: Int, ignoreWorking: Boolean, callback: ApiListener?) {
        // The only call shown that targets source-service; ignoreWorking is sent as a Boolean.
        val paramsMap = HashMap<String, Any?>()
        paramsMap["pageNum"] = pageNum
        paramsMap["pageSize"] = pageSize
        paramsMap["ignoreWorking"] = ignoreWorking
        get(
            ApiHost.getBaseUrl(),
            "/source-service/v1/virtual-assistant/page",
            paramsMap,
            callback
        )
    }

    // 获取转移状态
    fun getCallForwardState(callback: ApiListener?) {
        val paramsMap = HashMap<String, Any?>()
        get(ApiHost.getBaseUrl(), "/phoneassistant-service/v1/callforward/state", paramsMap, callback)
    }

    // 获取国家码
    fun getCountryCodes(callback: ApiCallback<List<CountryCode?>?>) {
        val paramsMap = HashMap<String, Any?>()
        get(
            ApiHost.getBaseUrl(),
            "/phoneassistant-service/v1/countryCode/queryAll",
            paramsMap,
            callback
        )
    }

    // 登陆
    fun login(captcha: String?, callback: ApiListener?) {
        // username is the phone from AccountManager and areaCode is sent as stored. isoCountry
        // prefers the user info value over AccountManager's and is sent without the upper-casing
        // used in sendCaptcha and getCallForwardCarriers.
        val paramsMap = HashMap<String, Any?>()
        paramsMap["grantType"] = "password"
        paramsMap["accountType"] = "thirdparty"
        paramsMap["clientType"] = "hicall_app"
        paramsMap["checkType"] = "sms"
        paramsMap["captcha"] = captcha
        paramsMap["username"] = AccountManager.getPhone()
        paramsMap["areaCode"] = AccountManager.getAreaCode()
        paramsMap["isoCountry"] =
            UserInfoStore.getUserInfo()?.isoCountry ?: AccountManager.getIsoCountry()
        post(ApiHost.getBaseUrl(), "/uum-server/v1/tokens", paramsMap, callback)
    }

    /**
     * Recomputed on every read. On the production server it gives base +
     * "/callout-lite/app/privacy_policy"; any other server gets the "/zh/" variant.
     */
    val privacyPolicyUrl: String
        /**
         * 隐私政策
         */
        get() {
            val url = if (ConfigUtils.isProductionServer()) "/callout-lite/app/privacy_policy"
            else "/callout-lite/zh/app/privacy_policy"
            return ApiHost.getBaseUrl() + url
        }


    /**
     * Production selects the "/zh/" download page and other servers the "/en/" one; the base URL
     * is prefixed as read at access time.
     */
    val downloadAppUrl: String
        /**
         * APP下载页面
         */
        get() {
            val url = if (ConfigUtils.isProductionServer()) "/callout-lite/zh/app/download_app"
            else "/callout-lite/en/app/download_app"
            return ApiHost.getBaseUrl() + url
        }

    /**
     * Same rule as privacyPolicyUrl: production gives the path without a language segment, other
     * servers the "/zh/" path.
     */
    val userAgreementUrl: String
        /**
         * 用户协议
         */
        get() {
            val url = if (ConfigUtils.isProductionServer()) "/callout-lite/app/user_agree"
            else "/callout-lite/zh/app/user_agree"
            return ApiHost.getBaseUrl() + url
        }

    /**
     * 获取通话上下文场景
     */
    fun getCallScene(callback: ApiCallback<CallSceneData?>) {
        val paramsMap = HashMap<String, Any?>()
        get(
            ApiHost.getBaseUrl(),
            "/phoneassistant-service/v1/assistant/queryCallScene",
            paramsMap,
            callback
        )
    }

    /**
     * When feedbackNameList is null or empty, an empty map is sent and no paging keys go out.
     * Otherwise pageNum is always 1 and pageSize defaults to 2, so ("a,b", null) sends
     * feedbackNameList "a,b", pageNum 1, pageSize 2.
     */
    fun getFeedbackForm(
        feedbackNameList: String?, pageSize: Int?, callback: ApiListener?
    ) {
        val paramsMap = HashMap<String, Any?>()
        if (feedbackNameList != null && feedbackNameList.isNotEmpty()) {
            paramsMap["feedbackNameList"] = feedbackNameList
            paramsMap["pageNum"] = 1
            paramsMap["pageSize"] = pageSize ?: 2
        }
        get(
            ApiHost.getBaseUrl(),
            "/phoneassistant-service/v1/feedback/form/page",
            paramsMap,
            callback
        )
    }

    /**
     * Passes null params, which only get accepts, so no query parameters are sent.
     */
    fun getWorkingAssistants(callback: ApiListener?) {
        get(
            ApiHost.getBaseUrl(),
            "/phoneassistant-service/v1/assistant/work/working",
            null,
            callback
        )
    }

    /**
     * Like getWorkingAssistants, a parameterless GET with null params; the result reaches the
     * caller only through callback.
     */
    fun getNoticeInfo(callback: ApiListener?) {
        get(ApiHost.getBaseUrl(), "/phoneassistant-service/v1/notice/info", null, callback)
    }

    /**
     * 添加助手入口URL
     */
    val addAgentUrl: String
        get() = ApiHost.getBaseUrl() + "/callout-lite/app/add_agent?type=add"

    /**
     * 自定义回答入口URL
     */
    fun getCustomReplyUrl(): String {
        // A function rather than a property, but it behaves the same: the base URL is read again
        // on every call.
        return ApiHost.getBaseUrl() + "/callout-lite/app/custom_reply"
    }

    /**
     * 帮助中心
     */
    val helpCenterUrl: String
        get() = ApiHost.getBaseUrl() + "/callout-lite/app/help_center"

    /**
     * ICP备案号
     */
    val icpRecordUrl: String
        get() = "https://beian.miit.gov.cn"

    /**
     * App分享中间页
     */
    val appShareUrl: String
        get() = ApiHost.getBaseUrl() + "/callout-lite/zh/app/app_share"

    /**
     * QQ添加助手通用链接
     */
    val qqAgentScheme: String
        get() = "mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26jump_from%3Dwebapi%26k%3D"

    /**
     * Like the other URL properties, it is evaluated on every read, so it follows whatever
     * ApiHost.getBaseUrl() returns at that moment.
     */
    val cardShareGuideUrl: String
        /**
         * 原生名片分享-分享完成引导页链接
         */
        get() = ApiHost.getBaseUrl() + "/callout-lite/app/card_share/guide"
}
