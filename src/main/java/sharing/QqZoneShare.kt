package sharing

import android.app.Activity

/**
 * Shares to QQ (a chat) or to QZone.
 */
object QqZoneShare {
    const val QQ = 2
    const val ZONE = 3

    @JvmStatic
    fun share(activity: Activity?, request: ShareRequest): Boolean {
        activity ?: return false
        return sendToApp(activity, request, if (request.platform == ZONE) "com.qzone" else "com.tencent.mobileqq")
    }
}
