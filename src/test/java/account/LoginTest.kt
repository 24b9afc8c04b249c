package account

import app.net.assistant.AssistantApi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.BackendRule
import testing.call

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    @get:Rule
    val backend = BackendRule()

    @Test
    fun loginWithTheIssuedCaptchaStoresTokenAndUserAndLogoutClearsThem() {
        backend.signIn()
        assertTrue(AccountManager.isLoggedIn())
        assertEquals("10001", AccountManager.getUserId())
        assertEquals("7000000000", call { AssistantApi.getUserInfo(it) }!!.getJSONObject("data").getString("phone"))

        AccountManager.logout(false)
        assertFalse(AccountManager.isLoggedIn())
        assertEquals(null, UserInfoStore.getUserInfo())
    }

    @Test
    fun aWrongCaptchaFails() {
        AccountManager.setPhone("+44", "7000000000", "GB")
        call { AssistantApi.sendCaptcha(it) }
        val wrong = (backend.server.getLastCaptcha("7000000000").toInt() + 1) % 1_000_000
        val failure = runCatching { call { AssistantApi.login(wrong.toString().padStart(6, '0'), it) } }
        assertTrue(failure.exceptionOrNull()!!.message!!.startsWith("100100001"))
        assertFalse(AccountManager.isLoggedIn())
    }
}
