package account

import android.app.Activity
import app.common.AddressLauncher
import app.common.LanguageUtil
import app.net.assistant.ApiCallback
import app.net.assistant.AssistantApi
import com.google.gson.Gson
import com.zenvivo.tellus.view.activity.splash.SplashActivity
import org.json.JSONObject
import storage.SpHelper

/**
 * The account: the phone number the user signs in with and, once signed in, the login reply
 * with its token. Kept across starts.
 */
object AccountManager {
    private const val SP_INFO = "hc_sp_info"
    private const val PHONE = "account_phone"
    private const val AREA_CODE = "account_area_code"
    private const val ISO_COUNTRY = "account_iso_country"
    private const val LOGIN_USER = "account_login_user"
    private val gson = Gson()

    /** The number a captcha and the login are sent for, e.g. ("+44", "7000000000", "GB"). */
    @JvmStatic
    fun setPhone(areaCode: String?, phone: String?, isoCountry: String?) {
        SpHelper.putString(SP_INFO, AREA_CODE, areaCode)
        SpHelper.putString(SP_INFO, PHONE, phone)
        SpHelper.putString(SP_INFO, ISO_COUNTRY, isoCountry)
    }

    @JvmStatic
    fun getPhone(): String? = SpHelper.getString(SP_INFO, PHONE)

    @JvmStatic
    fun getAreaCode(): String? = SpHelper.getString(SP_INFO, AREA_CODE)

    @JvmStatic
    fun getIsoCountry(): String? = SpHelper.getString(SP_INFO, ISO_COUNTRY)

    /** The area code without "+". */
    @JvmStatic
    fun getCountryCode(): String? = getAreaCode()?.removePrefix("+")

    /** The number as shown to the user, e.g. "+44 7000000000". */
    @JvmStatic
    fun getPhoneNumber(): String? = getPhone()?.let { listOfNotNull(getAreaCode(), it).joinToString(" ") }

    /** Keeps the login reply {"code", "msg", "data": user with token}; the user is then signed in. */
    @JvmStatic
    fun saveLogin(reply: JSONObject?) {
        val user = reply?.optJSONObject("data")?.let { gson.fromJson(it.toString(), UserInfo::class.java) } ?: return
        SpHelper.putString(SP_INFO, LOGIN_USER, gson.toJson(user))
        UserInfoStore.setUserInfo(user)
    }

    @JvmStatic
    fun getLoginUser(): UserInfo? = SpHelper.getString(SP_INFO, LOGIN_USER)?.let { gson.fromJson(it, UserInfo::class.java) }

    @JvmStatic
    fun getToken(): String? = getLoginUser()?.token

    @JvmStatic
    fun getAppToken(): String? = getToken()

    @JvmStatic
    fun getUserId(): String? = getLoginUser()?.userId

    @JvmStatic
    fun isLoggedIn(): Boolean = !getToken().isNullOrEmpty()

    /** Fetches the signed-in user's profile again. */
    @JvmStatic
    fun refresh() {
        AssistantApi.getUserInfo(object : ApiCallback<UserInfo?>() {
            override fun onSuccess(json: JSONObject?, data: UserInfo?) {
                if (data != null) UserInfoStore.setUserInfo(data)
            }
        })
    }

    /** Forgets the login, e.g. before the server is switched. */
    @JvmStatic
    fun resetLogin() {
        SpHelper.putString(SP_INFO, LOGIN_USER, null)
        UserInfoStore.setUserInfo(null)
    }

    /** Unbinds this phone's push, forgets the login and, with restart, starts the app again signed out. */
    @JvmStatic
    fun logout(restart: Boolean) {
        AssistantApi.updatePush(true, null, null)
        resetLogin()
        if (restart) LanguageUtil.restartApp()
    }

    /** Leaves the onboarding pages: the start screen leads on to login or the main screen. */
    @JvmStatic
    fun activate(activity: Activity) {
        AddressLauncher.openActivity(activity, SplashActivity::class.java)
        activity.finish()
    }

    /** Opens the main screen in place of the activity. */
    @JvmStatic
    fun startMain(activity: Activity) {
        AddressLauncher.navigateToMain(activity)
        activity.finish()
    }
}
