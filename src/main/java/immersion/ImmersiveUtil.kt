/*
 * Passes status bar calls on to SystemBarUtil and sets the navigation bar icon shade and the
 * status bar color on the activity's window itself. applyImmersive and applyStatusBar only forward
 * to setImmersive and setStatusBarDark.
 */
package immersion

import android.app.Activity
import android.os.Build
import android.view.View
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import systembar.SystemBarUtil

/**
 * Immersive status and navigation bars; "dark" means dark icons on a light bar.
 */
object ImmersiveUtil {
    @JvmStatic
    fun setImmersive(activity: Activity) = SystemBarUtil.setStatusBarTransparent(activity)

    @JvmStatic
    fun applyImmersive(activity: Activity) = setImmersive(activity)

    @JvmStatic
    fun applyStatusBar(activity: Activity, dark: Boolean) = setStatusBarDark(activity, dark)

    @JvmStatic
    fun setStatusBarDark(activity: Activity, dark: Boolean) = SystemBarUtil.setLightStatusBar(activity, dark)

    @JvmStatic
    fun setNavigationBarDark(activity: Activity, dark: Boolean) {
        // The light navigation bar flag needs API 26, so older releases leave the bar unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val decor = activity.window.decorView
        // Only the light-navigation bit changes; the other systemUiVisibility bits are kept.
        decor.systemUiVisibility = if (dark) {
            decor.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
        } else {
            decor.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR.inv()
        }
    }

    @JvmStatic
    fun setStatusBarColor(activity: Activity, @ColorRes color: Int) {
        activity.window.statusBarColor = ContextCompat.getColor(activity, color)
    }
}
