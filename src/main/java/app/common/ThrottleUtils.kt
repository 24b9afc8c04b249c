package app.common

/**
 * Lets one click through per [INTERVAL] milliseconds, so a double tap opens one dialog.
 */
object ThrottleUtils {
    private const val INTERVAL = 500L
    private var lastClickTime = 0L

    @JvmStatic
    fun isClickAllowed(): Boolean {
        val now = System.currentTimeMillis()
        if (now - lastClickTime < INTERVAL) return false
        lastClickTime = now
        return true
    }
}
