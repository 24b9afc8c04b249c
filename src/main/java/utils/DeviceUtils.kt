package utils

import android.os.Build

object DeviceUtils {
    @JvmStatic
    fun getOsVersion(): String = Build.VERSION.RELEASE ?: ""

    @JvmStatic
    fun getBrand(): String = Build.BRAND ?: ""

    @JvmStatic
    fun getModel(): String = Build.MODEL ?: ""
}
