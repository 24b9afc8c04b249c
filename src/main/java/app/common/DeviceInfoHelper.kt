/*
 * Builds space-separated strings of key/value pairs that describe the app version, device, screen,
 * network and root state, for use as header or report values. Each builder fills a map and joins
 * its entries as key/value with single spaces.
 */
package app.common

import com.zenvivo.tellus.HCApplication
import utils.AppUtils
import utils.DeviceUtils

object DeviceInfoHelper {

    /**
     * Space-separated "key/value" pairs describing the app version, device and screen.
     */
    @JvmStatic
    fun buildHeaderString(): String {
        val hcProject = "2.6.1"
        val osVer = DeviceUtils.getOsVersion()
        val brand = DeviceUtils.getBrand()
        val model = DeviceUtils.getModel()
        val screen = ResourceUtils.getScreenSize()
        val density = ResourceUtils.getScreenDensityBucket()
        val dpi = ResourceUtils.getDensityDpi()
        val app = HCApplication.application
        val deviceId = AppUtils.getDeviceId(app)
        val map = mapOf(
            "hc_project" to hcProject,
            "os-ver" to osVer,
            "device-brand" to brand,
            "device-name" to model,
            "screen-pix" to screen,
            "screen-scale" to density,
            "screen-dpi" to dpi,
            "device-id" to deviceId
        )
        // mapOf keeps insertion order, so output reads like hc_project/2.6.1 os-ver/<os>
        // device-brand/<brand> and so on up to device-id/<id>. The screen part itself holds
        // spaces, e.g. screen-pix/1080 x 1920.
        return map.entries.joinToString(" ") { "${it.key}/${it.value}" }
    }

    /**
     * Network type and VPN flag.
     */
    @JvmStatic
    fun buildSystemInfoString(): String {
        val app = HCApplication.application
        val netType = app?.let { NetworkUtils.getNetworkType(it) }.orEmpty()
        // With no application both values are empty, which gives "type/ vpn-on/".
        val vpn: Any = app?.let { NetworkUtils.isVpnOn(it) } ?: ""
        val map = mapOf(
            "type" to netType,
            "vpn-on" to vpn
        )
        return map.entries.joinToString(" ") { "${it.key}/${it.value}" }
    }

    /**
     * Root / jailbreak flag.
     */
    @JvmStatic
    fun buildJailStatusString(): String {
        // Yields jail-broken/true or jail-broken/false from the file checks in
        // ResourceUtils.isDeviceRooted.
        val map = mapOf("jail-broken" to ResourceUtils.isDeviceRooted())
        return map.entries.joinToString(" ") { "${it.key}/${it.value}" }
    }
}
