/*
 * Tests ConfigUtils against the BackendRule server. It checks how initConfig points ApiHost at the
 * saved server index while keeping the log flag. It checks how the load calls fill feedback forms,
 * country codes, function switches and experiment schemes. It also checks how the About screen's
 * logo opens the config page. The loads finish asynchronously, so the test resets their targets,
 * starts all four loads and polls until each target is filled before asserting.
 */
package app.config

import account.AccountManager
import android.view.View
import app.common.FeedbackParser
import app.net.assistant.ApiHost
import com.zenvivo.tellus.view.activity.ConfigPageActivity
import com.zenvivo.tellus.view.activity.mine.AboutUsActivity
import io.aigaia.call.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testing.BackendRule
import testing.waitFor

@RunWith(RobolectricTestRunner::class)
class ConfigUtilsTest {
    @get:Rule
    val backend = BackendRule()

    @Test
    fun initConfigPointsApiHostAtTheSavedServerWithItsLogFlag() {
        // Clearing the override property makes getBaseUrl report the host that ConfigUtils picked.
        System.clearProperty(ApiHost.BASE_URL_PROPERTY)
        val hosts = RuntimeEnvironment.getApplication().resources.getStringArray(R.array.app_api_hosts)
        // The app's start ran initConfig with nothing saved: us_pro, logs off.
        assertEquals(hosts[4], ApiHost.getBaseUrl())
        assertFalse(ConfigUtils.openLog)

        // Index 1 selects hosts[1]. An openLog set before initConfig survives it, and the index is
        // saved so loadConfigServer reads it back.
        ConfigUtils.setConfigServer(1)
        ConfigUtils.openLog = true
        ConfigUtils.initConfig()
        assertEquals(hosts[1], ApiHost.getBaseUrl())
        assertTrue(ConfigUtils.openLog)
        assertEquals(1, ConfigUtils.loadConfigServer())
    }

    @Test
    fun loadsFillTheFeedbackFileCountriesSwitchesAndExperiments() {
        AccountManager.setPhone("+44", "7000000000", "GB")
        // The targets are emptied first, so the waitFor conditions below can pass only once fresh
        // data has arrived.
        ConfigUtils.countryCodes = emptyList()
        ConfigUtils.switchResponse = null
        ConfigUtils.setExpStatuses(emptyList())
        ConfigUtils.loadFeedbackList()
        ConfigUtils.loadCountryCodes()
        ConfigUtils.loadFuncSwitch()
        ConfigUtils.loadExpStatuses("shiyan01")
        waitFor {
            FeedbackParser.instance.getFeedbackConfig("Report") != null && ConfigUtils.countryCodes.isNotEmpty()
                && ConfigUtils.switchResponse != null && ConfigUtils.getSchemeId("shiyan01") != ""
        }
        val form = FeedbackParser.instance.getFeedbackConfig("Call Details")!!
        assertEquals(listOf("Helpful", "Natural"), form.scoreConfig!!.single { it.score == 5 }.label)
        assertNull(FeedbackParser.instance.getFeedbackConfig("Nowhere"))

        val gb = ConfigUtils.countryCodes.first { it?.abbreviation == "GB" }!!
        assertEquals("\uD83C\uDDEC\uD83C\uDDE7", gb.image)
        assertTrue(ConfigUtils.isSupportedCountry("GB") && ConfigUtils.isSupportedCountry("US"))
        assertFalse(ConfigUtils.isSupportedCountry("ZZ"))
        assertEquals(1, ConfigUtils.switchResponse!!.personalCardSwitch)

        // The assigned scheme is A or B. matchesExpScheme is true only for that scheme under that
        // experiment name.
        val scheme = ConfigUtils.getSchemeId("shiyan01")
        assertTrue(scheme in listOf("A", "B"))
        assertTrue(ConfigUtils.matchesExpScheme("shiyan01", scheme))
        assertFalse(ConfigUtils.matchesExpScheme("shiyan01", if (scheme == "A") "B" else "A"))
        assertFalse(ConfigUtils.matchesExpScheme("other", scheme))
    }

    @Test
    fun theConfigPageOpensOnTheEleventhFastTapAndOnALongPressOffTheTestServers() {
        val activity = Robolectric.buildActivity(AboutUsActivity::class.java).setup().get()
        val logo = activity.findViewById<View>(R.id.iv_)
        fun opened() = shadowOf(activity).nextStartedActivity?.component?.className == ConfigPageActivity::class.java.name

        // Two bursts of ten taps separated by a 600 ms pause open nothing. Only one more tap after
        // the second burst opens the page, so the pause restarts the count.
        repeat(10) { logo.performClick() }
        Thread.sleep(600)
        repeat(10) { logo.performClick() }
        assertFalse(opened())
        logo.performClick()
        assertTrue(opened())

        // The long press follows the server set when the listener is installed. It opens nothing
        // before setConfigServer(1) and opens the config page after a fresh setup.
        ConfigUtils.setupLongClickListener(logo, activity)
        logo.performLongClick()
        assertFalse(opened())
        ConfigUtils.setConfigServer(1)
        ConfigUtils.setupLongClickListener(logo, activity)
        logo.performLongClick()
        assertTrue(opened())
    }
}
