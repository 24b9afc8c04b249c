/*
 * Holds app-wide settings in one singleton. These are the chosen server value and the log flag,
 * both stored under the "hc_sp_info" preferences, plus country codes, feature switches and
 * experiment statuses that network callbacks fill in. initConfig or loadConfigServer must run
 * before the server checks, because until then configServer holds 3 rather than the stored value.
 * Each load method hands a callback to AssistantApi, and that callback writes its result into a
 * field here. Until a reply arrives, readers such as isSupportedCountry and matchesExpScheme see
 * empty data.
 */
package app.config

import android.content.Context
import android.util.Log
import android.view.View
import app.common.FeedbackParser
import app.net.assistant.ApiCallback
import app.net.assistant.ApiHost
import app.net.assistant.AssistantApi
import com.zenvivo.tellus.HCApplication
import com.zenvivo.tellus.bean.CountryCode
import com.zenvivo.tellus.bean.FeedBackBean
import com.zenvivo.tellus.model.FuncSwitchResponse
import com.zenvivo.tellus.utils.config.ExpStatus
import com.zenvivo.tellus.view.activity.ConfigPageActivity
import org.json.JSONObject
import storage.SpHelper
import utils.AppUtils
import utils.FileUtils
import utils.LogUtil

object ConfigUtils {
    //配置页相关
    private var lastClickTime: Long? = null
    /**
     * Counts consecutive taps that are less than 500 ms apart; it is reset to 0 by a slow tap or
     * after the page opens.
     */
    private var clickCount = 0
    /**
     * Starts at 3, which isTestServer treats as a test value, until initConfig or loadConfigServer
     * replaces it with the stored value (default 4).
     */
    private var configServer: Int = 3
    var configType: Int = 0

    var maxRetry: Int = 2

    var countryCodes: List<CountryCode?> = emptyList()

    //功能相关
    var switchResponse: FuncSwitchResponse? = null

    //实验相关
    private var expStatuses: List<ExpStatus> = emptyList()

    //是否开启日志记录
    @JvmStatic
    var openLog:Boolean = false
        set(value) {
            field = value
            // The setter stores every assignment, so the default that initConfig applies is
            // written back as well.
            SpHelper.putBoolean("hc_sp_info", "openLog", value)
        }

    /**
     * 快速点击10次进入配置页
     */
    private fun handleRapidClick(context: Context, v: View?) {
        val curTime = System.currentTimeMillis()
        // lastClickTime starts as null and is read as 0, so the first tap always resets the count.
        if (curTime - (lastClickTime ?: 0L) < 500) {
            clickCount++
        } else {
            clickCount = 0
        }
        lastClickTime = curTime
        // The first tap of a run leaves the count at 0, so reaching ten takes eleven taps, each
        // under 500 ms after the one before.
        if (clickCount == 10) {
            ConfigPageActivity.start(context)
            clickCount = 0
        }
    }


    @JvmStatic
    fun setConfigServer(value: Int) {
        configServer = value
        // Unlike initConfig, this does not call ApiHost.setEnvironment; it only updates the field
        // and the stored value.
        SpHelper.putInt("hc_sp_info", "configServer", value)
    }

    /**
     * 设置单击监听
     */
    @JvmStatic
    fun setupClickListener(v: View, ctx: Context) {
        v.setOnClickListener { view -> handleRapidClick(ctx, view) }
    }

    /**
     * 设置长按监听
     */
    @JvmStatic
    fun setupLongClickListener(v: View, ctx: Context) {
        // The long-press entry is attached only when configServer is neither 3 nor 4, and this is
        // checked once, when the listener is set up.
        if (isNotTestServer()) {
            v.setOnLongClickListener { view ->
                handleLongClick(ctx, view)
            }
        }
    }

    /**
     * 长按进入配置页
     */
    private fun handleLongClick(ctx: Context, v: View?): Boolean {
        ConfigPageActivity.start(ctx)
        // Returning false leaves the long press unconsumed, so Android may still deliver a click
        // when the finger lifts.
        return false
    }

    @JvmStatic
    fun loadFeedbackList() {
        AssistantApi.getFeedbackForm(
            "Call Details,My Page,Report,Call Out Details",
            50, object : ApiCallback<FeedBackBean?>() {
                override fun onSuccess(json: JSONObject?, bean: FeedBackBean?) {
                    LogUtil.debug("ConfigUtils", "getFeedBackData() data:$json")
                    // A null or empty list leaves any feedback file written earlier untouched.
                    if (!bean?.list.isNullOrEmpty()) {
                        FileUtils.writeToFile(
                            HCApplication.application,
                            bean?.list, FeedbackParser.FILE_NAME
                        )
                    }
                }

                override fun onFailure(code: Int, message: String?) {
                    super.onFailure(code, message)
                }
            })
    }
    /**
     * 初始化配置
     */
    @JvmStatic
    fun initConfig() {
        configServer = SpHelper.getInt("hc_sp_info", "configServer", 4)
        // Runs after configServer is loaded, so the default log flag follows the stored server:
        // off for 3 or 4, on otherwise. The setter then stores it.
        openLog = SpHelper.getBoolean("hc_sp_info", "openLog", !isTestServer())
        // Passes the loaded value to the network layer, which the other setters here do not do.
        ApiHost.setEnvironment(configServer)
    }

    /**
     * 将国家代码转换为表情Emoji
     */
    fun countryCodeToFlagEmoji(region: String): String {
        // 由ISO 3166-1国家码转换成emoji国旗 要注意区分大小写。
        val aCode = 65
        val regionalACode = 127462
        // Shifts each letter from 'A' into the regional indicator block: for "US", 'U' is 85, and
        // 85 - 65 + 127462 = 127482; the resulting pair renders as a flag. region needs at least
        // two characters, and only the first two are used.
        val firstLetter = region[0].code - aCode + regionalACode
        val secondLetter = region[1].code - aCode + regionalACode
        return String(Character.toChars(firstLetter).plus(Character.toChars(secondLetter)))
    }

    fun isChineseLocale(): Boolean {
        val locale = AppUtils.getContext().resources.configuration.locale
        Log.d("ConfigUtils", "locale is${locale.language}")
        // Matches on the language alone, so any Chinese region or script counts.
        return locale.language.startsWith("zh")
    }

    fun isSupportedCountry(code: String): Boolean {
        // US is accepted even before loadCountryCodes has filled the list.
        if (code == "US") {
            return true
        }
        for (countryCode in countryCodes) {
            if (countryCode?.abbreviation == code) {
                return true
            }
        }
        return false
    }

    /**
     * 判断实验是否命中
     * @param expId 实验ID
     * @param expValue 实验值
     */
    fun matchesExpScheme(expId: String, expValue: String): Boolean {
        // The first status with this expId decides the result; a null schemeId never matches, and
        // an unknown expId gives false.
        for (status in expStatuses) {
            if (status.expId == expId) {
                return status.schemeId == expValue
            }
        }
        return false
    }

    /**
     * 获取实验组ID
     * @param expId 实验ID
     * @return 实验组ID
     */
    fun getSchemeId(expId: String): String {
        for (status in expStatuses) {
            if (status.expId == expId) {
                // A missing expId and a null schemeId both come back as an empty string.
                return status.schemeId ?: ""
            }
        }
        return ""
    }

    @JvmStatic
    fun isProductionServer(): Boolean {
        // Any value other than 4 or 5 counts, so 3 is production here and also test in
        // isTestServer.
        return configServer != 4 && configServer != 5
    }

    @JvmStatic
    fun isNotTestServer(): Boolean {
        return !isTestServer()
    }

    /**
     * 加载请求的环境
     */
    @JvmStatic
    fun loadConfigServer(): Int {
        // Refreshes the field from storage without touching ApiHost or openLog.
        configServer = SpHelper.getInt("hc_sp_info", "configServer", 4)
        return configServer

    }

    /**
     * 加载助理初始化结果
     */
    @JvmStatic
    fun isAssistantSetupSuccess(): Boolean {
        return SpHelper.getBoolean("hc_sp_info", "setAssistantSuccess", false)
    }

    @JvmStatic
    fun isTestServer(): Boolean {
        return configServer == 3 || configServer == 4
    }

    fun isDebugServer(): Boolean {
        return configServer == 4 || configServer == 5
    }

    /**
     * 设置助理初始化结果
     */
    @JvmStatic
    fun setAssistantSuccess(success: Boolean) {
        SpHelper.putBoolean("hc_sp_info", "setAssistantSuccess", success)
    }

    class CountryCodeCallback : ApiCallback<List<CountryCode?>>() {
        override fun onFailure(code: Int, message: String?) {
            super.onFailure(code, message)
        }

        override fun onSuccess(json: JSONObject?, data: List<CountryCode?>?) {
            LogUtil.log("HcLoginLocalPresenter", "requestAllCountryCode()=>data: $data")
            // Skips null entries, then gives each remaining entry a flag emoji built from its
            // abbreviation and a single-space nameInPinyin, changing the received objects in
            // place.
            for (countryCode in data.orEmpty()) {
                    if (countryCode == null) continue
                    countryCode.image = countryCodeToFlagEmoji(countryCode.abbreviation)
                    countryCode.nameInPinyin = " "
            }

            // Replaces the whole list; a null payload clears it to empty, while a failure leaves
            // the old list in place.
            countryCodes = data.orEmpty()
        }

    }
    class FuncSwitchCallback : ApiCallback<FuncSwitchResponse?>() {
        override fun onSuccess(json: JSONObject?, response: FuncSwitchResponse?) {
            // A null response keeps the previous switches.
            if (response!= null) {
                switchResponse = response
            }
        }
    }

    class ExpStatusCallback : ApiCallback<List<ExpStatus>?>() {
        override fun onSuccess(json: JSONObject?, data: List<ExpStatus>?) {
            LogUtil.log("ConfigUtils", "getIgnoreContactList()=> data: $data")
            // A null payload or a failure keeps the previous statuses.
            if (data != null) {
                setExpStatuses(data)
            }
        }

        override fun onFailure(responseCode: Int, errorMsg: String?) {
            super.onFailure(responseCode, errorMsg)
            LogUtil.log(
                "ConfigUtils", "getIgnoreContactList()=> onFailure()=> responseCode: $responseCode" +
                        " ,errorMsg: $errorMsg"
            )
        }

    }



    fun setExpStatuses(expStatuses: List<ExpStatus>) {
        // Replaces the list as a whole; matchesExpScheme and getSchemeId read whatever is here at
        // the moment they are called.
        this.expStatuses = expStatuses
    }
    fun loadCountryCodes() {
        AssistantApi.getCountryCodes(CountryCodeCallback())
    }

    fun loadFuncSwitch() {
        AssistantApi.getFuncSwitch(FuncSwitchCallback())
    }

    fun loadExpStatuses(expIds: String) {
        AssistantApi.getAbTestList(expIds, ExpStatusCallback())
    }
}
