package app.common

import android.content.Context
import com.zenvivo.tellus.core.burywindow.BuryPointOverlayManager
import storage.SpHelper

/**
 * App-wide state that decides what may start: the user's consent to the privacy policy.
 */
object Navigator {
    private const val SP_INFO = "hc_sp_info"
    private const val PRIVACY_AGREED = "privacy_agreed"
    private var privacyAgreed = false

    @JvmStatic
    fun init() {
        privacyAgreed = SpHelper.getBoolean(SP_INFO, PRIVACY_AGREED, false)
    }

    /** Analytics, session and account services start only once the user has agreed. */
    @JvmStatic
    fun shouldSetup(): Boolean = privacyAgreed

    /** Records the user's consent, kept for later starts. */
    @JvmStatic
    fun agreePrivacy() {
        privacyAgreed = true
        SpHelper.putBoolean(SP_INFO, PRIVACY_AGREED, true)
    }

    @JvmStatic
    fun isEmptyText(text: CharSequence?): Boolean = text.isNullOrEmpty()

    /** Keeps the call-forwarding code the user copied. */
    @JvmStatic
    fun saveCode(code: String?) {
        SpHelper.putString(SP_INFO, "dial_code", code)
    }

    /** Opens the window that shows the tracking logs. */
    @JvmStatic
    fun openTrackTest(context: Context) {
        BuryPointOverlayManager.getInstance().show(context)
    }
}
