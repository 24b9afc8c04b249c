package app.common

import android.app.Activity
import android.view.WindowManager

object ActivityUtil {
    /**
     * Hardware acceleration for web content, and a window that shrinks above the keyboard.
     */
    @JvmStatic
    fun setupWindow(activity: Activity) {
        activity.window.setFlags(
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
        )
        activity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
    }
}
