/*
 * Checks PermissionHelper's flow for the call permission under Robolectric. Permissions already
 * granted are reported as true without any system request. A denial that the system would ask
 * about again reports false. A denial with no rationale left opens the app's settings page and
 * reports nothing. result is shared by the callback and the tests, and is reset between the two
 * denials.
 */
package app.permission

import android.Manifest
import android.content.pm.PackageManager
import android.provider.Settings
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PermissionHelperTest {
    private val permissions = arrayOf(Manifest.permission.CALL_PHONE)
    private var result: Boolean? = null

    /** Asks from a new screen, then answers the system's dialog with a denial. */
    private fun requestAndDeny(systemAsksAgain: Boolean): FragmentActivity {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(permissions[0], systemAsksAgain)
        PermissionHelper.requestPermissions(activity, permissions) { result = it }
        val request = shadowOf(activity).lastRequestedPermission
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        return activity
    }

    @Test
    fun reportsGrantedPermissionsWithoutAsking() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        shadowOf(activity.application).grantPermissions(*permissions)
        PermissionHelper.requestPermissions(activity, permissions) { result = it }
        assertEquals(true, result)
        assertTrue(PermissionHelper.hasPermissions(activity, permissions))
        assertNull(shadowOf(activity).lastRequestedPermission)
    }

    @Test
    fun reportsADenialAndOpensSettingsOnceTheSystemStopsAsking() {
        val activity = requestAndDeny(systemAsksAgain = true)
        assertFalse(PermissionHelper.hasPermissions(activity, permissions))
        assertEquals(false, result)

        result = null
        val settingsFrom = requestAndDeny(systemAsksAgain = false)
        // In this case the callback is not called, and the settings screen is opened instead.
        assertNull(result)
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(settingsFrom).nextStartedActivity.action)
    }
}
