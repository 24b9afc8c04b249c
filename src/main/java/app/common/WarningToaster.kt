package app.common

import utils.ToastUtil

/**
 * Shows a warning toast, unless the previous call came within `exitInterval`
 * milliseconds; in that case [AppBootstrap.exitApp] runs instead.
 */
object WarningToaster {
    private var lastWarningTime: Long? = null

    @JvmStatic
    fun show(warningText: String) {
        showThrottled(warningText)
    }

    @JvmStatic
    fun showThrottled(warningText: String, exitInterval: Long = 2000) {
        val now = System.currentTimeMillis()
        val shouldShow = now - (lastWarningTime ?: 0L) >= exitInterval
        lastWarningTime = now
        if (shouldShow) {
            ToastUtil.show(warningText)
        } else {
            AppBootstrap.exitApp()
        }
    }
}
