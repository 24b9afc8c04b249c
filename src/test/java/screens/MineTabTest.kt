/*
 * Tests the main screen's Mine tab: the account line, the entries that open other screens, the
 * smart card, feedback, logout and the parts that depend on which server is configured. mineTab
 * signs in, accepts the privacy consent, opens the main screen and waits for the community info
 * and the tab's totals before returning. The opens extension clicks a view and returns the intent
 * it launched. The first test runs off the production server; the last switches to production
 * before building the tab.
 */
package screens

import account.AccountManager
import android.content.Intent
import android.view.View
import android.widget.TextView
import app.common.CommunityInfoHelper
import app.config.ConfigUtils
import app.net.assistant.AssistantApi
import com.zenvivo.tellus.view.activity.NativeMainActivity
import com.zenvivo.tellus.view.activity.WebActivity
import com.zenvivo.tellus.view.activity.mine.AboutUsActivity
import com.zenvivo.tellus.view.activity.mine.AssistantIgnoreNumberActivity
import com.zenvivo.tellus.view.activity.mine.AssistantSetActivity
import com.zenvivo.tellus.view.activity.mine.NotificationSettingActivity
import com.zenvivo.tellus.view.activity.mine.PersonalInformationActivity
import com.zenvivo.tellus.view.activity.splash.SplashActivity
import io.aigaia.call.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.BackendRule
import testing.click
import testing.consent
import testing.dialog
import testing.open
import testing.started
import testing.waitFor

@RunWith(RobolectricTestRunner::class)
class MineTabTest {
    @get:Rule
    val backend = BackendRule()

    private fun mineTab(): NativeMainActivity {
        backend.signIn()
        // The app's start after the privacy consent fetches the community groups; the guide it opens is passed over.
        consent()
        started()
        val main = open(NativeMainActivity::class.java)
        // Both community values must be loaded before the tab reads them, or the community entry
        // would lack its data.
        waitFor { CommunityInfoHelper.getDiscordKey() != null && CommunityInfoHelper.getQqGroupNumber() != null }
        main.click(R.id.tv_tab_mine)
        // The view may not exist until the tab is shown, hence the nullable lookup; "3" is the
        // total the backend reports.
        waitFor { main.findViewById<TextView?>(R.id.totalCountText)?.text == "3" }
        return main
    }

    private fun NativeMainActivity.opens(id: Int): Intent {
        click(id)
        // Fails the test when a click launches nothing.
        return started() ?: error("nothing opened")
    }

    @Test
    fun mineTabShowsTheAccountAndOpensEachEntry() {
        val main = mineTab()
        // The area code and number are shown joined by one space.
        assertEquals("+44 7000000000", main.findViewById<TextView>(R.id.tvPhoneNumber).text.toString())
        // The weekly count is only required to be a number.
        assertNotNull(main.findViewById<TextView>(R.id.currentWeekCountText).text.toString().toIntOrNull())
        mapOf(
            R.id.ivAvatar to PersonalInformationActivity::class.java,
            R.id.tvPhoneNumber to PersonalInformationActivity::class.java,
            R.id.clAssistantSetting to AssistantSetActivity::class.java,
            R.id.clNotificationSetting to NotificationSettingActivity::class.java,
            R.id.clAssistantNoAnswer to AssistantIgnoreNumberActivity::class.java,
            R.id.clAbout to AboutUsActivity::class.java,
        ).forEach { (id, screen) -> assertEquals(screen.name, main.opens(id).component!!.className) }
        // The custom-reply entry opens a web page at the custom reply URL.
        assertEquals(AssistantApi.getCustomReplyUrl(), main.opens(R.id.customReply).getStringExtra("webUrl"))

        // The smart card (switched on by the backend) opens its page and drops its tip for good.
        waitFor { main.findViewById<View>(R.id.smartCard).visibility == View.VISIBLE }
        val card = main.opens(R.id.smartCard)
        assertEquals(WebActivity::class.java.name, card.component!!.className)
        assertEquals(AssistantApi.cardShareGuideUrl, card.getStringExtra("webUrl"))
        // Opening the card hides its tip.
        assertEquals(View.GONE, main.findViewById<View>(R.id.smartCardTips).visibility)

        main.click(R.id.clFeedbacks)
        waitFor { main.dialog("FeedbackDialogFragment") != null }

        // Off the production server: no help centre or share tip, and the community is Discord.
        assertEquals(View.GONE, main.findViewById<View>(R.id.clHelpCenter).visibility)
        assertEquals(View.GONE, main.findViewById<View>(R.id.mineShareTips).visibility)
        // The community entry opens a view intent aimed at the community app's package.
        val discord = main.opens(R.id.clDiscord)
        assertEquals(Intent.ACTION_VIEW, discord.action)
        assertEquals("com.discord", discord.`package`)
    }

    @Test
    fun logoutAfterConfirmingSignsOutAndRestartsTheApp() {
        val main = mineTab()
        main.click(R.id.clLogOut)
        waitFor { main.dialog("ConfirmLogoutDialog") != null }
        // Confirming means pressing the positive button inside the dialog's own view.
        main.dialog("ConfirmLogoutDialog")!!.dialog!!.findViewById<View>(R.id.common_positiveButton).performClick()
        // Sign-out happens at once on confirm, followed by a restart at the splash screen.
        assertFalse(AccountManager.isLoggedIn())
        assertEquals(SplashActivity::class.java.name, started()!!.component!!.className)
    }

    @Test
    fun productionServerOpensHelpCentreShareAndTheCommunityGroup() {
        // Server 3 is set before the tab is built so the page shows its production entries.
        ConfigUtils.setConfigServer(3)
        val main = mineTab()
        assertEquals(AssistantApi.helpCenterUrl, main.opens(R.id.clHelpCenter).getStringExtra("webUrl"))
        main.click(R.id.mineShareTips)
        main.click(R.id.clDiscord)
        // On production the community entry shows an alert instead of launching another app; the
        // share tip opens the share dialog.
        waitFor { main.dialog("ShareDialog") != null && main.dialog("CommonAlertDialog") != null }
        // The alert shows the group number fetched before the tab opened.
        assertEquals("123456789", main.findViewById<TextView>(R.id.discordText).text.toString())
    }
}
