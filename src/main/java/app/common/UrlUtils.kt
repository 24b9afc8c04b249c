/*
 * Reads a named query parameter from a URL, null when absent.
 */
package app.common

import android.net.Uri

object UrlUtils {
    @JvmStatic
    fun getQueryParameter(url: String, name: String): String? = Uri.parse(url).getQueryParameter(name)
}
