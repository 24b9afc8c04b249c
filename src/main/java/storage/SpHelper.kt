package storage

import android.content.Context
import utils.AppUtils

/**
 * Values kept in the app's named preference files.
 */
object SpHelper {
    private fun prefs(file: String) = AppUtils.getContext().getSharedPreferences(file, Context.MODE_PRIVATE)

    @JvmStatic
    fun getString(file: String, key: String): String? = prefs(file).getString(key, null)
}
