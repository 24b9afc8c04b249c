/*
 * Checks the three strings DeviceInfoHelper builds: the device line, the network line and the jail
 * line. The device line holds screen pixels, density scale and device id. Display qualifiers are
 * changed in place to walk through several density buckets. A shadow ConnectivityManager is given
 * a wifi transport and then a VPN transport.
 */
package app.common

import android.content.Context
import android.content.res.Resources
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities
import utils.AppUtils

@RunWith(RobolectricTestRunner::class)
class DeviceInfoHelperTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    fun headerStringsNameTheDeviceTheScaleOfItsDensityAndItsNetwork() {
        // At w360dp-h640dp-xhdpi, the 360 x 640 dp screen is 720 x 1280 pixels at 320 dpi, which
        // the helper prints as 2x.
        assertEquals("hc_project/2.6.1 os-ver/${Build.VERSION.RELEASE} device-brand/${Build.BRAND} device-name/${Build.MODEL} " +
            "screen-pix/720 x 1280 screen-scale/2x screen-dpi/320 device-id/${AppUtils.getDeviceId(app)}",
            DeviceInfoHelper.buildHeaderString())
        val scales = listOf("mdpi", "hdpi", "420dpi", "xxhdpi", "xxxhdpi").map {
            // A "+" qualifier changes only the density of the current config, so each entry pairs
            // one dpi value with the bucket label the helper reports for it.
            RuntimeEnvironment.setQualifiers("+$it")
            Resources.getSystem().displayMetrics.densityDpi.toString() + " " + ResourceUtils.getScreenDensityBucket()
        }
        assertEquals(listOf("160 1x", "240 1.5x", "420 2.65x", "480 3x", "640 4x"), scales)

        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        assertEquals("type/wifi vpn-on/false", DeviceInfoHelper.buildSystemInfoString())
        // The VPN transport is added to the capabilities object that is already registered, and
        // the next call sees it without registering again.
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_VPN)
        assertEquals("type/wifi vpn-on/true", DeviceInfoHelper.buildSystemInfoString())
        assertEquals("jail-broken/false", DeviceInfoHelper.buildJailStatusString())
    }
}
