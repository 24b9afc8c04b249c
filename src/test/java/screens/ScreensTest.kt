/*
 * Runs the answer-scenario, about-us and phone-verify-failure screens under Robolectric. The tests
 * read which scenario is picked from the selected helper, which checks whether a card's image was
 * made from the scenario_select drawable. The scenario tests follow the contacts permission
 * through a grant and through refusals. They check ConfigUtils.configType locally and, after next
 * is tapped, the call scene saved on the backend. The about test sets config server 3 and then
 * checks the version text, the new-version badge and the intents the screen starts. The last test
 * runs the privacy consent and then taps each button of the two failure screens.
 */
package screens

import android.Manifest
import android.content.Intent
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.common.CommunityInfoHelper
import app.config.ConfigUtils
import app.net.assistant.AssistantApi
import com.zenvivo.tellus.view.activity.GuideActivity
import com.zenvivo.tellus.view.activity.NativeMainActivity
import com.zenvivo.tellus.view.activity.WebActivity
import com.zenvivo.tellus.view.activity.call.AnswerScenarioActivity
import com.zenvivo.tellus.view.activity.call.PhoneVerifyFailChinaActivity
import com.zenvivo.tellus.view.activity.call.PhoneVerifyFailUSActivity
import com.zenvivo.tellus.view.activity.call.PhoneVerifyStepOneActivity
import com.zenvivo.tellus.view.activity.mine.AboutUsActivity
import io.aigaia.call.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.BackendRule
import testing.answerPermissions
import testing.callScene
import testing.click
import testing.consent
import testing.dialog
import testing.open
import testing.started
import testing.waitFor

@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    @get:Rule
    val backend = BackendRule()

    /**
     * Compares the drawable's source resource id through Robolectric's shadow. A card whose image
     * came from any other resource reads as unselected.
     */
    private fun selected(screen: AnswerScenarioActivity, id: Int) =
        shadowOf((screen.findViewById<ImageView>(id)).drawable).createdFromResId == R.drawable.scenario_select

    @Test
    fun answerScenarioPicksStrangersAfterTheContactsGrantAndSavesItBeforePhoneVerify() {
        backend.signIn()
        val screen = open(AnswerScenarioActivity::class.java)
        // A fresh screen starts on the answer-all card.
        assertTrue(selected(screen, R.id.answer_all_select))
        screen.click(R.id.answer_stranger_card)
        // Picking the strangers card first asks for READ_CONTACTS.
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(screen).lastRequestedPermission!!.requestedPermissions.single())
        screen.answerPermissions(true)
        assertTrue(selected(screen, R.id.answer_stranger_select))
        // The grant stores the pick as config type 1 at once. The backend scene is checked only
        // after next has been tapped.
        assertEquals(1, ConfigUtils.configType)

        screen.click(R.id.select_scenario_next)
        var next: Intent? = null
        // started() is read inside the wait and kept in next, because a second read does not
        // return the same intent again.
        waitFor { started()?.also { next = it } != null }
        assertEquals(PhoneVerifyStepOneActivity::class.java.name, next!!.component!!.className)
        // Tapping next saves the same scene, 1, to the backend.
        assertEquals(1, callScene())

        // Opened again, the stored pick is highlighted and is what next saves.
        val again = open(AnswerScenarioActivity::class.java)
        assertTrue(selected(again, R.id.answer_stranger_select))
        again.click(R.id.select_scenario_next)
        waitFor { started() != null }
        assertEquals(1, callScene())
    }

    @Test
    fun answerScenarioKeepsThePickWhenContactsAreRefused() {
        val screen = open(AnswerScenarioActivity::class.java)
        screen.click(R.id.answer_contact_card)
        screen.answerPermissions(false)
        waitFor { screen.dialog("CallPermissionDialog") != null }
        // A refusal leaves the answer-all card selected and config type at 0.
        assertTrue(selected(screen, R.id.answer_all_select))
        assertEquals(0, ConfigUtils.configType)

        // Refused while the system would still ask: a dialog leads to the app's settings page.
        screen.dialog("CallPermissionDialog")!!.dismiss()
        shadowOf(screen.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS, true)
        screen.click(R.id.answer_contact_card)
        screen.answerPermissions(false)
        waitFor { screen.dialog("GoToSettingsDialog") != null }
        // The positive button opens the app-details settings page, and config type stays 0.
        screen.dialog("GoToSettingsDialog")!!.requireView().findViewById<View>(R.id.common_positiveButton).performClick()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started()!!.action)
        assertEquals(0, ConfigUtils.configType)
    }

    @Test
    fun aboutUsOnProductionShowsTheNewVersionAndOpensItsPages() {
        ConfigUtils.setConfigServer(3)
        val about = open(AboutUsActivity::class.java)
        assertEquals("2.6.1", about.findViewById<TextView>(R.id.tv_version).text.toString())
        // The badge shows only after an asynchronous check, so the test waits for it.
        waitFor { about.findViewById<View>(R.id.tv_new).visibility == View.VISIBLE }
        about.click(R.id.tv_user_agreement)
        val agreement = started()!!
        assertEquals(WebActivity::class.java.name, agreement.component!!.className)
        assertEquals(AssistantApi.userAgreementUrl, agreement.getStringExtra("webUrl"))
        about.click(R.id.cl_rate)
        // Rating opens a market URI for the app's package.
        assertTrue(started()!!.dataString!!.startsWith("market://details?id=io.aigaia.call"))
    }

    @Test
    fun phoneVerifyFailScreensRetryDialOrLeaveForTheMainScreen() {
        // A new user, straight from the onboarding: the app's start after the privacy consent fetched the QQ group.
        CommunityInfoHelper.setQqGroupInfo(null)
        consent()
        assertEquals(GuideActivity::class.java.name, started()!!.component!!.className)
        waitFor { CommunityInfoHelper.getQqGroupKey() != null }

        val china = open(PhoneVerifyFailChinaActivity::class.java)
        china.click(R.id.liantong)
        // The carrier button starts a dial intent for its service number.
        assertEquals("tel:10010", started()!!.dataString)
        china.click(R.id.yesbutton)
        assertEquals(PhoneVerifyStepOneActivity::class.java.name, started()!!.component!!.className)
        // The screen is finishing but still available, so the test goes on to tap its other
        // buttons.
        assertTrue(china.isFinishing)
        china.click(R.id.nobutton)
        waitFor { china.dialog("ConfirmCallDialog") != null }
        // Pressing back leaves the confirm dialog open.
        china.onBackPressed()
        assertTrue(china.dialog("ConfirmCallDialog") != null)
        china.dialog("ConfirmCallDialog")!!.requireView().findViewById<View>(R.id.common_positiveButton).performClick()
        // Confirming opens the group's scheme with the key that was fetched at start.
        assertEquals(AssistantApi.qqAgentScheme + "qqkey123", started()!!.dataString)

        val us = open(PhoneVerifyFailUSActivity::class.java)
        us.click(R.id.nobutton)
        // On the US screen, the no button opens a chooser.
        assertEquals(Intent.ACTION_CHOOSER, started()!!.action)
        us.click(R.id.yesbutton)
        assertEquals(NativeMainActivity::class.java.name, started()!!.component!!.className)
        assertTrue(us.isFinishing)
        // Back leaves one main screen and closes the fail screen.
        val again = open(PhoneVerifyFailUSActivity::class.java)
        again.click(R.id.iv_title_back)
        assertEquals(NativeMainActivity::class.java.name, started()!!.component!!.className)
        // No second intent is waiting.
        assertNull(started())
        assertTrue(again.isFinishing)
    }
}
