/*
 * Reads the active network's capabilities from ConnectivityManager, to name its transport and to
 * tell whether a VPN is on.
 */
package app.common

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

object NetworkUtils {
    private fun capabilities(app: Application): NetworkCapabilities? {
        val manager = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Null when there is no active network; the callers treat that as offline.
        return manager.getNetworkCapabilities(manager.activeNetwork)
    }

    /** "wifi", "cellular", "ethernet" or "other"; null when offline. */
    @JvmStatic
    fun getNetworkType(app: Application): String? {
        val caps = capabilities(app) ?: return null
        // The order decides, so a network with both Wi-Fi and cellular transports counts as wifi.
        return when {
            caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "cellular"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ethernet"
            else -> "other"
        }
    }

    /**
     * Also false when offline.
     */
    @JvmStatic
    fun isVpnOn(app: Application): Boolean =
        capabilities(app)?.hasTransport(NetworkCapabilities.TRANSPORT_VPN) == true
}
