package language

import storage.SpHelper
import java.util.Locale

/**
 * The app's language code: the one the user chose, else the system's.
 */
object LanguageStore {
    @JvmStatic
    fun getLanguage(): String = SpHelper.getString("hc_sp_info", "language") ?: Locale.getDefault().language

    @JvmStatic
    fun save(code: String) = SpHelper.putString("hc_sp_info", "language", code)
}
