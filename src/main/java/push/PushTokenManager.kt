package push

import app.net.assistant.AssistantApi
import storage.SpHelper

/**
 * Keeps the phone's push token and binds it to the signed-in account at the backend.
 */
object PushTokenManager {
    private const val SP_INFO = "hc_sp_info"
    private const val KEY = "push_token"

    fun getToken(): String? = SpHelper.getString(SP_INFO, KEY)

    /** Saves the token; register binds it now (the user is signed in). */
    fun updateToken(token: String, register: Boolean) {
        SpHelper.putString(SP_INFO, KEY, token)
        if (register) AssistantApi.updatePush(false, token, null)
    }
}
