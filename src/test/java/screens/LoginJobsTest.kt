/*
 * Tests phone-number login against the fake backend. The country-code list loads from the server;
 * an unknown area code is refused; a known one sends an SMS code and opens the code page; a
 * correct code signs in and a wrong one clears the input. The resend countdown runs on the RxJava
 * computation scheduler, which one test swaps for a TestScheduler so time moves only when the test
 * advances it. typePhone feeds enterPhone, and backend.server.getLastCaptcha reads the code the
 * backend issued for a number.
 */
package screens

import account.AccountManager
import android.widget.EditText
import app.config.ConfigUtils
import app.net.assistant.AssistantApi
import android.widget.TextView
import com.zenvivo.tellus.view.activity.NativeMainActivity
import com.zenvivo.tellus.view.activity.call.AnswerScenarioActivity
import com.zenvivo.tellus.view.activity.login.HcLoginActivity
import com.zenvivo.tellus.view.activity.login.HcLoginInputCodeActivity
import io.aigaia.call.R
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import push.PushTokenManager
import testing.BackendRule
import testing.call
import testing.click
import testing.open
import testing.openStarted
import testing.started
import testing.waitFor
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class LoginJobsTest {
    @get:Rule
    val backend = BackendRule()

    @After
    fun resetSchedulers() = RxJavaPlugins.reset()

    /** The login page with the server's country codes loaded and the number typed. */
    private fun typePhone(areaCode: String, phone: String): HcLoginActivity {
        // Emptied first so the wait below passes only after the page has loaded the list again.
        ConfigUtils.countryCodes = emptyList()
        val login = open(HcLoginActivity::class.java)
        waitFor { ConfigUtils.countryCodes.isNotEmpty() }
        login.findViewById<EditText>(R.id.et_login_area_code).setText(areaCode)
        login.findViewById<EditText>(R.id.et_login_phone).setText(phone)
        return login
    }

    /** The phone entry sends the code by SMS, for the typed area code's country, and opens the code page. */
    private fun enterPhone(phone: String): HcLoginInputCodeActivity {
        typePhone("+44", phone).click(R.id.tv_login_next)
        var next: android.content.Intent? = null
        // Retries until a launch is seen and keeps that intent.
        waitFor { started()?.also { next = it } != null }
        assertEquals(HcLoginInputCodeActivity::class.java.name, next!!.component!!.className)
        // The area code "+44" resolves to the country GB.
        assertEquals("GB", AccountManager.getIsoCountry())
        return open(next!!)
    }

    @Test
    fun anAreaCodeMissingFromTheServersListGetsAMessageAndNoCode() {
        val login = typePhone("+999", "7000000077")
        ShadowToast.reset()
        login.click(R.id.tv_login_next)
        // An unsupported code only shows a toast: no screen opens and the backend issues no code
        // for the number.
        waitFor { ShadowToast.getTextOfLatestToast() == login.getString(R.string.login_country_unsupported) }
        assertNull(started())
        assertNull(backend.server.getLastCaptcha("7000000077"))
    }

    @Test
    fun theCodeFromTheSmsLogsInToTheMainScreen() {
        val page = enterPhone("7000000000")
        page.findViewById<EditText>(R.id.input_code).setText(backend.server.getLastCaptcha("7000000000"))
        // Typing the code alone submits it; the page finishes once login succeeds.
        waitFor { page.isFinishing }
        openStarted(NativeMainActivity::class.java)
        // Firebase's server is not reachable here: the token fetched after login fails, which only logs.
        waitFor { ShadowLog.getLogsForTag("MyFirebaseMessagingService").any { it.msg == "Fetching FCM registration token failed" } }
        assertNull(PushTokenManager.getToken())
    }

    @Test
    fun resendWaitsSixtySecondsThenSendsAnotherCodeAndCountsDownAgain() {
        val clock = TestScheduler()
        // The countdown's timer now ticks only when triggerActions or advanceTimeBy is called.
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        val page = enterPhone("7000000000")
        val retry = page.findViewById<TextView>(R.id.retry)
        val first = backend.server.getLastCaptcha("7000000000")
        // Running the pending zero-delay tick shows the first value, 60.
        clock.triggerActions()
        waitFor { retry.text == page.getString(R.string.login_resend_time, 60L) }
        assertFalse(retry.isEnabled)
        // 59 seconds later one second remains and resend stays disabled; one more second enables
        // it with the resend label.
        clock.advanceTimeBy(59, TimeUnit.SECONDS)
        waitFor { retry.text == page.getString(R.string.login_resend_time, 1L) }
        assertFalse(retry.isEnabled)
        clock.advanceTimeBy(1, TimeUnit.SECONDS)
        waitFor { retry.isEnabled }
        assertEquals(page.getString(R.string.login_resend_str), retry.text.toString())

        ShadowToast.reset()
        retry.performClick()
        // Resending confirms with a toast and restarts the countdown at 60.
        waitFor { ShadowToast.getTextOfLatestToast() == page.getString(R.string.login_verify_code_resent) }
        clock.triggerActions()
        waitFor { retry.text == page.getString(R.string.login_resend_time, 60L) }
        assertFalse(retry.isEnabled)
        // The resent code differs from the first one.
        assertNotEquals(first, backend.server.getLastCaptcha("7000000000"))
    }

    @Test
    fun aWrongCodeClearsTheInputAndANewNumberSetsUpTheAssistant() {
        val page = enterPhone("7000000055")
        val input = page.findViewById<EditText>(R.id.input_code)
        val right = backend.server.getLastCaptcha("7000000055")
        // Builds a six-digit code that is never the right one: "012345" becomes "012346", and
        // "999999" wraps to "000000".
        input.setText(((right.toInt() + 1) % 1_000_000).toString().padStart(6, '0'))
        // A rejected code empties the input and leaves the page open.
        waitFor { input.text.isEmpty() }
        assertFalse(page.isFinishing)

        input.setText(right)
        waitFor { page.isFinishing }
        // This number lands on AnswerScenarioActivity rather than the main screen.
        openStarted(AnswerScenarioActivity::class.java)
        // The account stored on the backend carries the country chosen from the area code.
        assertEquals("GB", call { AssistantApi.getUserInfo(it) }!!.getJSONObject("data").getString("isoCountry"))
    }
}
