package storage

import android.content.Context
import utils.AppUtils

/**
 * Values kept in the app's named preference files.
 */
object SpHelper {
    private fun prefs(file: String, context: Context = AppUtils.getContext()) =
        context.getSharedPreferences(file, Context.MODE_PRIVATE)

    @JvmStatic
    fun getString(file: String, key: String): String? = prefs(file).getString(key, null)

    @JvmStatic
    fun putString(file: String, key: String, value: String?) = prefs(file).edit().putString(key, value).apply()

    @JvmStatic
    fun getBoolean(file: String, key: String, default: Boolean): Boolean = prefs(file).getBoolean(key, default)

    @JvmStatic
    fun putBoolean(file: String, key: String, value: Boolean) = prefs(file).edit().putBoolean(key, value).apply()

    @JvmStatic
    fun getInt(file: String, key: String, default: Int): Int = prefs(file).getInt(key, default)

    @JvmStatic
    fun putInt(file: String, key: String, value: Int) = prefs(file).edit().putInt(key, value).apply()

    @JvmStatic
    fun getFloat(context: Context, file: String, key: String, default: Float): Float =
        prefs(file, context).getFloat(key, default)

    @JvmStatic
    fun putFloat(file: String, key: String, value: Float) = prefs(file).edit().putFloat(key, value).apply()
}
