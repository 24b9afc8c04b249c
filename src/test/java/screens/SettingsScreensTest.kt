/*
 * Covers four settings screens under Robolectric, each signed in against BackendRule's server:
 * notification settings with its types sheet, the ignored-numbers list, the assistant settings
 * with its scenario sheet, and personal information with account deletion. Most changes are
 * checked where they land, by reading the backend back through AssistantApi with the call helper
 * or through callScene, not only on screen. Sheets are DialogFragments found by tag. The
 * notification and assistant tests also recreate an activity through a Robolectric controller to
 * check what survives a rotation.
 */
package screens

import account.AccountManager
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import app.config.ConfigUtils
import app.net.assistant.AssistantApi
import com.zenvivo.tellus.view.activity.mine.AssistantIgnoreNumberActivity
import com.zenvivo.tellus.view.activity.mine.AssistantSetActivity
import com.zenvivo.tellus.view.activity.mine.NotificationSettingActivity
import com.zenvivo.tellus.view.activity.mine.PersonalInformationActivity
import io.aigaia.call.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import testing.BackendRule
import testing.answerPermissions
import testing.call
import testing.callScene
import testing.click
import testing.dialog
import testing.open
import testing.started
import testing.waitFor

@RunWith(RobolectricTestRunner::class)
class SettingsScreensTest {
    @get:Rule
    val backend = BackendRule()

    /**
     * Reads the title of every child, so each child of the list must contain a tv_row_title view.
     */
    private fun titles(rows: LinearLayout) =
        (0 until rows.childCount).map { rows.getChildAt(it).findViewById<TextView>(R.id.tv_row_title).text.toString() }

    @Test
    fun notificationSettingsShowAndSaveTheSwitchesAndOpenTheTypes() {
        backend.signIn()
        val screen = open(NotificationSettingActivity::class.java)
        val sms = screen.findViewById<SwitchCompat>(R.id.sw_notice_sms)
        // The main switch turns on once the backend's notice info arrives, so waiting for it also
        // waits for the load.
        waitFor { screen.findViewById<SwitchCompat>(R.id.sw_notice).isChecked }
        assertFalse(sms.isChecked)
        assertEquals("alex@example.com", screen.findViewById<TextView>(R.id.tv_notice_email).text.toString())
        sms.performClick()
        // Tapping the SMS switch saves smsEnable as 1 on the backend.
        waitFor { call { AssistantApi.getNoticeInfo(it) }!!.getJSONObject("data").getInt("smsEnable") == 1 }

        // The types sheet lists this notice type's intents once each and marks the saved ones when it opens again.
        fun openTypes(): View {
            screen.click(R.id.tv_notice_types)
            waitFor { screen.dialog("TypesSelectDialog")?.view != null }
            return screen.dialog("TypesSelectDialog")!!.requireView()
        }
        // Chips are the flex children from index 1 onwards. Child 0 is the add control, which is
        // tapped further down to add a tag.
        fun chips(sheet: View) = sheet.findViewById<ViewGroup>(R.id.flex_types).let { flex -> (1 until flex.childCount).map { flex.getChildAt(it) } }
        fun label(chip: View) = chip.findViewById<TextView>(R.id.custom_type)
        // Returns the intent string of the first noticeIntents entry, with intents joined by
        // semicolons, or null when the array is empty.
        fun saved() = call { AssistantApi.getNoticeInfo(it) }!!.getJSONObject("data").getJSONArray("noticeIntents").optJSONObject(0)?.getString("intent")
        var sheet = openTypes()
        // Each tap saves at once; the next waits for the save, as the requests may arrive in any order.
        sheet.findViewById<View>(R.id.custom_notifications).performClick()
        waitFor { saved() == "" }
        chips(sheet)[0].performClick()
        waitFor { saved() == "Delivery" }
        chips(sheet)[1].performClick()
        waitFor { saved() == "Delivery;Appointment" }
        sheet.findViewById<View>(R.id.types_dialog_close).performClick()
        waitFor { screen.dialog("TypesSelectDialog") == null }
        sheet = openTypes()
        // Reopened, the sheet lists each saved intent once, in saved order, and both labels use
        // the selected colour.
        assertEquals(listOf("Delivery", "Appointment"), chips(sheet).map { label(it).text.toString() })
        assertEquals(List(2) { screen.getColor(R.color.color_1876FF) }, chips(sheet).map { label(it).currentTextColor })
        assertEquals("Delivery;Appointment", saved())

        // A tag added, or deleted, and the sheet closed before the reply: the change is still saved.
        sheet.findViewById<ViewGroup>(R.id.flex_types).getChildAt(0).performClick()
        // The input dialog for the new tag is the latest dialog shown, and confirming it adds
        // Parcel.
        ShadowDialog.getLatestDialog().run {
            findViewById<EditText>(R.id.input_text).setText("Parcel")
            findViewById<View>(R.id.input_confirm).performClick()
        }
        sheet.findViewById<View>(R.id.types_dialog_close).performClick()
        waitFor { saved() == "Delivery;Appointment;Parcel" }
        sheet = openTypes()
        // The Parcel chip is found by its label rather than its position, then removed through its
        // delete zone.
        chips(sheet).first { label(it).text.toString() == "Parcel" }.findViewById<View>(R.id.delete_zone).performClick()
        sheet.findViewById<View>(R.id.types_dialog_close).performClick()
        waitFor { saved() == "Delivery;Appointment" }

        // A rotation while the sheet shows closes it, and the row opens it again.
        val page = Robolectric.buildActivity(NotificationSettingActivity::class.java).setup()
        page.get().click(R.id.tv_notice_types)
        waitFor { page.get().dialog("TypesSelectDialog")?.view != null }
        page.recreate()
        waitFor { page.get().dialog("TypesSelectDialog") == null }
        page.get().click(R.id.tv_notice_types)
        waitFor { page.get().dialog("TypesSelectDialog")?.view != null }
    }

    @Test
    fun ignoredNumbersAreAddedAndDeletedByATap() {
        backend.signIn()
        val screen = open(AssistantIgnoreNumberActivity::class.java)
        val rows = screen.findViewById<LinearLayout>(R.id.ll_list_rows)
        // The typed number is added on tap and shows as the only row. Tapping that row deletes it
        // again.
        screen.findViewById<EditText>(R.id.et_list_input).setText("7700900123")
        screen.click(R.id.tv_list_add)
        waitFor { titles(rows) == listOf("7700900123") }
        rows.getChildAt(0).performClick()
        waitFor { rows.childCount == 0 }
    }

    @Test
    fun assistantSettingsListTheWorkingAssistantAndChangeTheScenarioInItsSheet() {
        backend.signIn()
        // The backend scene is set to 1 before the screen opens, so the sheet should mark the
        // strangers card.
        call { AssistantApi.setCallScene(1, it) }
        val page = Robolectric.buildActivity(AssistantSetActivity::class.java).setup()
        val screen = page.get()
        val rows = screen.findViewById<LinearLayout>(R.id.ll_list_rows)
        waitFor { rows.childCount > 0 }
        // The first row holds the working assistant's name from the backend.
        assertEquals("Emma", titles(rows).first())
        fun openSheet(): View {
            // The scenario row is found by its localized title, so its position in the list does
            // not matter.
            rows.getChildAt(titles(rows).indexOf(screen.getString(R.string.assistant_set_scenario))).performClick()
            waitFor { screen.dialog("SelectScenarioDialog")?.view != null }
            return screen.dialog("SelectScenarioDialog")!!.requireView()
        }
        val sheet = openSheet()
        val images = listOf(R.id.answer_all_card_image, R.id.answer_stranger_card_image, R.id.answer_contact_card_image)
        // The card of the scene the backend holds is marked (2131165333, the selected card's image).
        fun marked(sheet: View) = images.map { shadowOf(sheet.findViewById<ImageView>(it).drawable).createdFromResId == 2131165333 }
        assertEquals(listOf(false, true, false), marked(sheet))

        sheet.findViewById<View>(R.id.answer_contact_card).performClick()
        // The contacts card needs READ_CONTACTS. Granting it stores config type 2, closes the
        // sheet and saves scene 2.
        screen.answerPermissions(true)
        assertEquals(2, ConfigUtils.configType)
        waitFor { screen.dialog("SelectScenarioDialog") == null }
        waitFor { callScene() == 2 }

        // A rotation re-creates the sheet at the scene it was opened at, and its pick is saved.
        openSheet()
        page.recreate()
        waitFor { page.get().dialog("SelectScenarioDialog")?.view != null }
        val restored = page.get().dialog("SelectScenarioDialog")!!.requireView()
        // The restored sheet marks the contacts card, scene 2, which is the scene the backend held
        // when the sheet was opened.
        assertEquals(listOf(false, false, true), marked(restored))
        restored.findViewById<View>(R.id.answer_all_card).performClick()
        // A pick on the restored sheet still reaches the backend, as scene 0.
        waitFor { callScene() == 0 }
    }

    @Test
    fun personalInformationShowsTheUserAndDeletesTheAccount() {
        backend.signIn()
        val screen = open(PersonalInformationActivity::class.java)
        // The phone number shows with its country code at once, while the name arrives after a
        // backend reply.
        assertEquals("+44 7000000000", screen.findViewById<TextView>(R.id.tv_personal_phone).text.toString())
        waitFor { screen.findViewById<TextView>(R.id.tv_personal_name).text.toString() == "Alex" }
        screen.click(R.id.tv_personal_delete)
        waitFor { screen.dialog("DeleteAccountDialog") != null }
        // Confirming the deletion finishes the screen and signs the account out.
        screen.dialog("DeleteAccountDialog")!!.dialog!!.findViewById<View>(R.id.common_positiveButton).performClick()
        waitFor { screen.isFinishing }
        assertFalse(AccountManager.isLoggedIn())
    }
}
