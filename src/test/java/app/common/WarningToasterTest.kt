/*
 * Checks WarningToaster's exit behaviour on a live activity. The first warning shows a toast and
 * leaves the activity running. A repeat right after it shows no second toast and finishes the
 * activity.
 */
package app.common

import android.app.Activity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import utils.AppUtils

@RunWith(RobolectricTestRunner::class)
class WarningToasterTest {
    @Test
    fun toastsOnceThenExitsOnASecondWarningWithinTwoSeconds() {
        AppUtils.init(RuntimeEnvironment.getApplication())
        AppBootstrap.init()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

        WarningToaster.show("Press back again to exit")
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)

        // The second call follows the first at once, inside the window, so the toast count stays
        // at 1 and the activity starts finishing.
        WarningToaster.show("Press back again to exit")
        assertEquals(1, ShadowToast.shownToastCount())
        assertTrue(activity.isFinishing)
    }
}
