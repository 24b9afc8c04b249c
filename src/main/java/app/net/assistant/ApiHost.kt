package app.net.assistant

import android.net.Uri
import io.aigaia.call.R
import utils.AppUtils

/**
 * The backend's base URL for each server environment (0 dev, 1 test, 2 rc, 3 pro, 4 us_pro,
 * 5 us_test), as listed in the string array app_api_hosts. The system property [BASE_URL_PROPERTY],
 * when set, points every environment at that server instead, e.g. a stand-in on this machine.
 */
object ApiHost {
    const val BASE_URL_PROPERTY = "app.api.baseUrl"

    private var environment = 3

    @JvmStatic
    fun setEnvironment(env: Int) {
        environment = env
    }

    @JvmStatic
    fun getBaseUrl(): String = hostOf(environment)

    /** Shared records open at this address followed by their shareId. */
    @JvmStatic
    fun getShareBaseUrl(): String = getBaseUrl() + "/callout-lite/app/share/"

    /** The China side production server. */
    @JvmStatic
    fun getAddress1(): String = hostOf(3)

    /** The US side production server. */
    @JvmStatic
    fun getAddress2(): String = hostOf(4)

    /** The addresses whose cookies a web page shares with the backend. */
    @JvmStatic
    fun getSyncCookieDomainList(): List<String> = listOf(getBaseUrl())

    /** Whether [url] is on one of those addresses' hosts, i.e. a page of the app's own. */
    @JvmStatic
    fun isAppPage(url: String?): Boolean =
        getSyncCookieDomainList().any { Uri.parse(it).host == Uri.parse(url ?: "").host }

    private fun hostOf(env: Int): String {
        System.getProperty(BASE_URL_PROPERTY)?.let { return it }
        val hosts = AppUtils.getContext().resources.getStringArray(R.array.app_api_hosts)
        return hosts[if (env in hosts.indices) env else 3]
    }
}
