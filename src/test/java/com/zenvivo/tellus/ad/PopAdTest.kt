/*
 * Runs the pop layer inside NativeMainActivity. AdHelper reads its ad base URL from a system
 * property, which this class points at an AdServer serving the ads.json passed to it. The server
 * and property are set once for the class and restored afterwards, while BackendRule supplies a
 * signed-in backend. The test taps the mine and records tabs, checks the pop AdHelper's web view
 * loads for each, and checks that destroying the activity drops the view.
 */
package com.zenvivo.tellus.ad

import adserver.AdServer
import android.view.View
import com.global.oem.biz_advertisement_poplayer.PopLayerManager
import com.global.oem.biz_advertisement_poplayer.model.page.Page
import com.global.oem.biz_advertisement_poplayer.model.page.PageType
import com.zenvivo.tellus.view.activity.NativeMainActivity
import io.aigaia.call.R
import java.io.File
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.BackendRule
import testing.waitFor

/** The pop layer as the app joins it, with AdHelper's URLs pointed by its setting at the ad stand-in. */
@RunWith(RobolectricTestRunner::class)
class PopAdTest {
    companion object {
        private lateinit var ads: AdServer
        /**
         * The property's value from before startAdServer, as returned by setProperty; null when it
         * was unset.
         */
        private var setting: String? = null

        @BeforeClass
        @JvmStatic
        fun startAdServer() {
            ads = AdServer(File("stubs/adserver/ads.json"))
            setting = System.setProperty(AdHelper.AD_BASE_URL_PROPERTY, ads.baseUrl())
        }

        @AfterClass
        @JvmStatic
        fun stopAdServer() {
            ads.stop()
            // Restores that value, or clears the property when there was none, so later test
            // classes see the setting as it was.
            setting?.let { System.setProperty(AdHelper.AD_BASE_URL_PROPERTY, it) } ?: System.clearProperty(AdHelper.AD_BASE_URL_PROPERTY)
        }
    }

    @get:Rule
    val backend = BackendRule()

    @Test
    fun theMineTabPreloadsItsPopOverTheMainScreenAndLeavingItTakesThePopOfAllPages() {
        backend.signIn()
        val main = Robolectric.buildActivity(NativeMainActivity::class.java).setup()
        val activity = main.get()
        val mine = Page("mine", PageType.Native)
        // Waits until the manager holds the page config for "mine" before tapping that tab.
        waitFor { PopLayerManager.getPageConfig(listOf(mine))[mine] != null }

        activity.findViewById<View>(R.id.tv_tab_mine).performClick()
        waitFor { AdHelper.webView?.currentPop != null }
        val view = AdHelper.webView!!
        assertEquals("welcome", view.currentPop!!.popId)
        assertEquals(ads.baseUrl() + "/pop?id=welcome", shadowOf(view).lastLoadedUrl)
        // The pop view sits in the activity's own window.
        assertSame(activity.window.decorView, view.rootView)
        // The pop is loaded but not yet shown.
        assertEquals(View.INVISIBLE, view.visibility)

        activity.findViewById<View>(R.id.tv_tab_records).performClick()
        // Leaving the mine tab loads the "tips" pop into the same view.
        waitFor { view.currentPop?.popId == "tips" }
        assertEquals(ads.baseUrl() + "/pop?id=tips", shadowOf(view).lastLoadedUrl)

        // Destroying the activity clears AdHelper's reference to the view.
        main.pause().stop().destroy()
        assertNull(AdHelper.webView)
    }
}
