/*
 * Tests the hidden config page reached by quick taps on the About screen's logo. Choosing another
 * server saves it, signs out, restarts to the splash screen after a delay and kills the process,
 * and a fresh application start then resolves the saved server's URL. The second test covers the
 * log switch, the test-launch buttons, the type dialog and the language popup. Both go through
 * configPage, which performs the tap sequence and returns the opened page.
 */
package screens

import account.AccountManager
import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import android.widget.RadioGroup
import androidx.appcompat.widget.SwitchCompat
import app.config.ConfigUtils
import app.net.assistant.ApiHost
import com.zenvivo.tellus.HCApplication
import com.zenvivo.tellus.view.activity.ConfigPageActivity
import com.zenvivo.tellus.view.activity.WebActivity
import com.zenvivo.tellus.view.activity.WebviewTestActivity
import com.zenvivo.tellus.view.activity.call.SelectAssistantActivity
import com.zenvivo.tellus.view.activity.mine.AboutUsActivity
import com.zenvivo.tellus.view.activity.splash.SplashActivity
import io.aigaia.call.R
import language.LanguageStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowProcess
import storage.SpHelper
import testing.BackendRule
import testing.click
import testing.dialog
import testing.open
import testing.openStarted
import testing.started
import java.time.Duration
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class ConfigPageTest {
    @get:Rule
    val backend = BackendRule()

    /**
     * Ten taps open nothing and the eleventh opens the config page, which is returned as the
     * started activity.
     */
    private fun configPage(): ConfigPageActivity {
        val about = open(AboutUsActivity::class.java)
        Thread.sleep(600) // a tap more than 500 ms after the last one starts a new run
        repeat(10) { about.click(R.id.iv_) }
        assertNull(started())
        about.click(R.id.iv_)
        return openStarted(ConfigPageActivity::class.java)
    }

    @Test
    fun elevenQuickTapsOnTheLogoOpenTheConfigPageWhichSwitchesServerAndRestarts() {
        backend.signIn()
        val page = configPage()
        val env = page.findViewById<RadioGroup>(R.id.env)
        // The production option is checked by default.
        assertEquals(R.id.us_pro, env.checkedRadioButtonId)
        env.check(R.id.test)
        page.click(R.id.restart_app)
        assertFalse(AccountManager.isLoggedIn())
        // Default 4 is returned only if nothing was saved, so reading 1 shows that choosing the
        // test server wrote its value.
        assertEquals(1, SpHelper.getInt("hc_sp_info", "configServer", 4))
        // The restart is delayed: nothing starts at once, and only after the main looper advances
        // 500 ms is the splash screen launched and the process killed.
        assertNull(started())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(SplashActivity::class.java.name, started()!!.component!!.className)
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()))
        // The next start reads the saved server.
        (RuntimeEnvironment.getApplication() as HCApplication).onCreate()
        // Cleared so the base URL is not taken from the property that other tests set.
        System.clearProperty(ApiHost.BASE_URL_PROPERTY)
        assertEquals("https://test-api.call-assistant.example", ApiHost.getBaseUrl())
    }

    @Test
    fun configPageSavesTheLogSwitchChangesLanguageAndRunsItsTestButtons() {
        val page = configPage()
        val log = page.findViewById<SwitchCompat>(R.id.openlog)
        val was = ConfigUtils.openLog
        // Clicking flips the switch, and the page writes the new state straight to
        // ConfigUtils.openLog.
        log.performClick()
        assertEquals(!was, ConfigUtils.openLog)

        page.click(R.id.detail_page)
        // The detail button opens its screen with the fixed session code "88888".
        assertEquals("88888", started()!!.getStringExtra("extra_detail_session_code"))
        page.click(R.id.tvWebViewTest)
        assertEquals(WebviewTestActivity::class.java.name, started()!!.component!!.className)
        page.click(R.id.test_webview)
        val web = started()!!
        assertEquals(WebActivity::class.java.name, web.component!!.className)
        assertEquals("http://debugtbs.qq.com", web.getStringExtra("webUrl"))
        page.click(R.id.types_select)
        // Idling lets the dialog fragment's transaction commit before it is looked up by tag.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(page.dialog("TypesSelectDialog") != null)
        page.click(R.id.change_language)
        // The languages appear in a popup whose content view holds one TextView per language.
        val languages = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView as ViewGroup
        try {
            (0 until languages.childCount).map { languages.getChildAt(it) as TextView }.first { it.text == "Deutsch" }.performClick()
            // Picking a language stores it, applies it to the page's resources and restarts at the
            // splash screen.
            assertEquals("de", LanguageStore.getLanguage())
            assertEquals("de", page.resources.configuration.locales[0].language)
            assertEquals(SplashActivity::class.java.name, started()!!.component!!.className)
        } finally {
            // The default locale is reset to US whether or not the assertions pass, so later tests
            // are not run in German.
            Locale.setDefault(Locale.US)
        }
        page.click(R.id.open_select_assistant)
        assertEquals(SelectAssistantActivity::class.java.name, started()!!.component!!.className)
        // Opening the assistant picker also finishes the config page.
        assertTrue(page.isFinishing)
    }
}
