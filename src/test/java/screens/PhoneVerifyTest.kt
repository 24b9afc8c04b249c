/*
 * Drives the phone-verification screens under Robolectric against the backend that BackendRule
 * provides. Both tests go through verify, which opens step two, taps its next button, waits for
 * step two to finish and then returns the activity it started. The result of step two's forwarding
 * check therefore decides which screen the test gets back. The first test starts from step one's
 * carrier list and passes through its dialogs to step two and then the main screen. The second
 * test signs in with another phone number and expects the US fail screen.
 */
package screens

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.config.ConfigUtils
import com.zenvivo.tellus.view.activity.NativeMainActivity
import com.zenvivo.tellus.view.activity.call.PhoneVerifyFailUSActivity
import com.zenvivo.tellus.view.activity.call.PhoneVerifyStepOneActivity
import com.zenvivo.tellus.view.activity.call.PhoneVerifyStepTwoActivity
import io.aigaia.call.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.BackendRule
import testing.click
import testing.dialog
import testing.open
import testing.openStarted
import testing.waitFor

@RunWith(RobolectricTestRunner::class)
class PhoneVerifyTest {
    @get:Rule
    val backend = BackendRule()

    /**
     * Returns the started activity typed as T, so callers can read its dialogs straight away. Step
     * two must finish before the next screen is opened, so the wait comes before openStarted.
     */
    private fun <T : android.app.Activity> verify(expected: Class<T>): T {
        val two = open(PhoneVerifyStepTwoActivity::class.java)
        two.click(R.id.tv_verify_next)
        waitFor { two.isFinishing }
        return openStarted(expected)
    }

    @Test
    fun stepOneShowsTheCarriersCodesThenStepTwoFindsForwardingOn() {
        backend.signIn()
        val one = open(PhoneVerifyStepOneActivity::class.java)
        val rows = one.findViewById<LinearLayout>(R.id.ll_list_rows)
        // The carrier list fills only after a backend reply, so the test waits for exactly two
        // rows before it reads the first title.
        waitFor { rows.childCount == 2 }
        assertEquals("Carrier One", rows.getChildAt(0).findViewById<TextView>(R.id.tv_row_title).text.toString())
        rows.getChildAt(0).performClick()
        // Tapping a carrier row shows its setup dialog. The dialog is dismissed so that the next
        // button beneath it can be tapped.
        waitFor { one.dialog("AssistantSetDialog") != null }
        one.dialog("AssistantSetDialog")!!.dismiss()

        Thread.sleep(600) // taps that open dialogs are throttled by the wall clock
        one.click(R.id.tv_list_next)
        waitFor { one.dialog("ConfirmCallDialog") != null }
        // The call dialog's positive button is what moves the flow on to step two.
        one.dialog("ConfirmCallDialog")!!.dialog!!.findViewById<View>(R.id.common_positiveButton).performClick()
        openStarted(PhoneVerifyStepTwoActivity::class.java)
        val main = verify(NativeMainActivity::class.java)
        // The main screen says once that the assistant is set up; its button closes the dialog.
        val success = main.dialog("AssistantSetSuccessDialog")!!
        success.dialog!!.findViewById<View>(R.id.yesbutton).performClick()
        waitFor { main.dialog("AssistantSetSuccessDialog") == null }
        // The setup-success flag that ConfigUtils reports stays set after the dialog has closed.
        assertTrue(ConfigUtils.isAssistantSetupSuccess())
    }

    @Test
    fun stepTwoWithoutForwardingOpensTheFailScreen() {
        // Only the phone number differs from the first test, and with this number the step-two
        // check opens the US fail screen instead of the main screen.
        backend.signIn(phone = "7000000066")
        verify(PhoneVerifyFailUSActivity::class.java)
    }
}
