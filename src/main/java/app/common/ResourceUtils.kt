/*
 * Reads colors, drawables and strings, using the application context as the fallback, and reports
 * screen metrics and a root check. Lookups given no context use HCApplication.application. Screen
 * values come from Resources.getSystem(), so they describe the physical display rather than any
 * per-context configuration.
 */
package app.common

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.util.DisplayMetrics
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.zenvivo.tellus.HCApplication
import java.io.File

object ResourceUtils {
    @JvmStatic
    fun getColor(@ColorRes id: Int): Int = getColorWithContext(id, null)

    // Falls back to the application context when no context is given.
    @JvmStatic
    fun getColorWithContext(@ColorRes id: Int, context: Context? = null): Int {
        val ctx = context ?: HCApplication.application
        // The !! throws a NullPointerException when neither a context nor the application is
        // available. In that same case getDrawable returns null and getStringWithContext returns
        // an empty string.
        return ContextCompat.getColor(ctx!!, id)
    }

    @JvmStatic
    fun getDrawable(@DrawableRes id: Int, context: Context? = null): Drawable? =
        (context ?: HCApplication.application)?.let { ContextCompat.getDrawable(it, id) }

    @JvmStatic
    fun getDensityDpi(): Int = Resources.getSystem().displayMetrics.densityDpi

    /**
     * Returns a string like "1080 x 1920".
     */
    @JvmStatic
    fun getScreenSize(): String {
        val dm = Resources.getSystem().displayMetrics
        return "${dm.widthPixels} x ${dm.heightPixels}"
    }

    @JvmStatic
    fun getStringWithContext(@StringRes id: Int, context: Context? = null): String =
        (context ?: HCApplication.application)?.getString(id) ?: ""

    @JvmStatic
    fun getString(@StringRes id: Int): String = getStringWithContext(id)
    
    /**
     * Returns the scale label of the screen density bucket.
     */
    @JvmStatic
    fun getScreenDensityBucket(): String = when {
        // Checks run from the highest bucket down, so the first threshold met wins. For example,
        // 440 dpi passes DENSITY_420 and gives 2.65x, 400 dpi falls to DENSITY_XHIGH and gives 2x,
        // and anything under DENSITY_HIGH gives 1x.
        getDensityDpi() >= DisplayMetrics.DENSITY_XXXHIGH -> "4x"
        getDensityDpi() >= DisplayMetrics.DENSITY_XXHIGH -> "3x"
        getDensityDpi() >= DisplayMetrics.DENSITY_420 -> "2.65x"
        getDensityDpi() >= DisplayMetrics.DENSITY_XHIGH -> "2x"
        getDensityDpi() >= DisplayMetrics.DENSITY_HIGH -> "1.5x"
        else -> "1x"
    }
    
    /**
     * Returns true if any common `su`-binary path exists on this device.
     */
    @JvmStatic
    fun isDeviceRooted(): Boolean {
        val paths = arrayOf(
            "/system/app/Superuser.apk",
            "/sbin/su",
            "/system/bin/su",
            "/system/xbin/su",
            "/data/local/xbin/su",
            "/data/local/bin/su",
            "/system/sd/xbin/su",
            "/system/bin/.ext/su",
            "/system/bin/failsafe/su",
            "/data/local/su",
            "/su/bin/su"
        )
        // Stops at the first path that exists. Only existence is tested, not whether the file can
        // run.
        for (p in paths) {
            val f = File(p)
            if (f.exists()) return true
        }
        return false
    }
}
