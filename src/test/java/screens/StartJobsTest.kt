/*
 * Exercises how the app starts: privacy consent, the guide pager, and where the splash screen goes
 * next. In the first test, consent leads into the guide, the test pages the three-item banner to
 * its last page, that page's button finishes the guide, and a second splash then goes to the
 * login. The second test stores zh as the language and checks the guide's first image and the
 * stored is_show_guide flag. It then signs in, so the splash opens the main screen. The third test
 * refuses consent and expects the splash to finish without starting anything.
 */
package screens

import account.AccountManager
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.youth.banner.Banner
import com.zenvivo.tellus.view.activity.GuideActivity
import com.zenvivo.tellus.view.activity.NativeMainActivity
import com.zenvivo.tellus.view.activity.login.HcLoginActivity
import com.zenvivo.tellus.view.activity.splash.SplashActivity
import io.aigaia.call.R
import language.LanguageStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import storage.SpHelper
import testing.BackendRule
import testing.consent
import testing.dialog
import testing.open
import testing.openStarted
import testing.started
import testing.waitFor

@RunWith(RobolectricTestRunner::class)
class StartJobsTest {
    @get:Rule
    val backend = BackendRule()

    @Test
    fun firstRunAgreesThenPagesThroughTheGuideAndActivatesToTheLogin() {
        consent()
        val guide = openStarted(GuideActivity::class.java)
        val banner = guide.findViewById<Banner<*, *>>(R.id.banner)
        assertEquals(3, banner.realCount)
        val next = guide.findViewById<TextView>(R.id.tvNext)
        next.performClick()
        next.performClick()
        // Two taps on next move the pager from page 0 to page 2, the last of three. On that page
        // the button shows the activate label.
        waitFor { (banner.getChildAt(0) as ViewPager2).currentItem == 2 }
        assertEquals(guide.getString(R.string.guide_btn_active_now), next.text)
        next.performClick()
        assertTrue(guide.isFinishing)
        // The guide is not shown again: the splash goes on to the login.
        val splash = openStarted(SplashActivity::class.java)
        assertTrue(splash.isFinishing)
        openStarted(HcLoginActivity::class.java)
    }

    @Test
    fun guideShowsChineseImagesForZhAndSignedInStartsOpenTheMainScreen() {
        LanguageStore.save("zh")
        consent()
        val guide = openStarted(GuideActivity::class.java)
        // The banner's first child is a ViewPager2, and the ViewPager2's first child is the
        // RecyclerView that holds the page views.
        val pages = (guide.findViewById<Banner<*, *>>(R.id.banner).getChildAt(0) as ViewPager2).getChildAt(0) as RecyclerView
        waitFor { pages.childCount > 0 }
        val image = pages.getChildAt(0).findViewById<ImageView>(R.id.iv_guide_image)
        assertEquals(2131165533, shadowOf(image.drawable).createdFromResId)
        // Showing the guide saves is_show_guide as false. The default of true passed here would
        // come back if nothing had been saved.
        assertEquals(false, SpHelper.getBoolean("hc_sp_info", "is_show_guide", true))

        backend.signIn()
        // The splash opens without the guide.
        open(SplashActivity::class.java) // consent is asked once, the guide shown once
        openStarted(NativeMainActivity::class.java)
    }

    @Test
    fun disagreeingClosesTheApp() {
        val splash = open(SplashActivity::class.java)
        // Taps the privacy dialog's negative button.
        splash.dialog("PrivacyDialog")!!.dialog!!.findViewById<TextView>(R.id.tvNegative).performClick()
        assertTrue(splash.isFinishing)
        assertNull(started())
    }
}
