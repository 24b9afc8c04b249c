/*
 * Keeps the profile as Gson JSON under user_info; AccountManager writes it on login, on refresh
 * and, with null, on reset.
 */
package account

import com.google.gson.Gson
import storage.SpHelper

/**
 * The signed-in user's profile, kept across starts.
 */
object UserInfoStore {
    private const val SP_INFO = "hc_sp_info"
    /**
     * Separate from AccountManager's account_login_user copy in the same preferences file.
     */
    private const val KEY = "user_info"
    private val gson = Gson()

    @JvmStatic
    fun getUserInfo(): UserInfo? =
        SpHelper.getString(SP_INFO, KEY)?.let { gson.fromJson(it, UserInfo::class.java) }

    @JvmStatic
    fun setUserInfo(info: UserInfo?) {
        SpHelper.putString(SP_INFO, KEY, info?.let { gson.toJson(it) })
    }
}
