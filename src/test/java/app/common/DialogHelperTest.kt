/*
 * Exercises DialogHelper's dialogs under Robolectric. The flows are the call-permission prompt
 * before dialing, the logout confirmation on the mine tab, the dialled-code confirmation on the
 * first verify step and the record-permission prompt. Each flow finds the dialog fragment by its
 * tag and clicks one button through answer. Permission requests are finished by replaying the
 * system's result through answerSystem. DialogHelper lets only one click through per 500 ms, so
 * open and answer sleep 510 ms after each step, and the steps within a test depend on that
 * spacing.
 */
package app.common

import account.AccountManager
import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import app.config.ConfigUtils
import com.zenvivo.tellus.view.activity.NativeMainActivity
import com.zenvivo.tellus.view.activity.call.PhoneVerifyLinkActivity
import com.zenvivo.tellus.view.activity.call.PhoneVerifyStepOneActivity
import com.zenvivo.tellus.view.activity.call.PhoneVerifyStepTwoActivity
import com.zenvivo.tellus.view.activity.splash.SplashActivity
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
import org.robolectric.Shadows.shadowOf
import testing.BackendRule

@RunWith(RobolectricTestRunner::class)
class DialogHelperTest {
    @get:Rule
    val backend = BackendRule()

    /**
     * Runs every task queued on the main looper, so dialog fragments are committed and posted
     * callbacks have fired before the next check.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Opens the screen once a click made by an earlier test has left DialogHelper's 500 ms window. */
    private fun <A : FragmentActivity> open(type: Class<A>): A =
        Robolectric.buildActivity(type).setup().get().also { idle(); Thread.sleep(510) }

    /** Clicks a button of the dialog shown under the tag; DialogHelper lets one click through each 500 ms. */
    private fun FragmentActivity.answer(tag: String, button: Int) {
        idle()
        (supportFragmentManager.findFragmentByTag(tag) as DialogFragment).requireView().findViewById<View>(button).performClick()
        idle()
        Thread.sleep(510)
    }

    /** Answers the system's permission screen as the system does, so that the next request is asked too. */
    private fun FragmentActivity.answerSystem(permission: String, grant: Boolean) {
        // Granting on the shadow application first means later permission checks see the grant, as
        // they would after a real system answer.
        if (grant) shadowOf(application).grantPermissions(permission)
        val result = if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        // The permission screen was started as an activity. Feeding its intent back with the
        // platform's request-result extras lets the activity handle the result as if the user had
        // answered.
        shadowOf(this).receiveResult(shadowOf(this).nextStartedActivity, Activity.RESULT_OK, Intent()
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", arrayOf(permission))
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", intArrayOf(result)))
        idle()
    }

    @Test
    fun theCallPermissionIsAskedBeforeDialingAndTheAnswerPicksCallOrDialler() {
        val activity = open(FragmentActivity::class.java)
        // With the rationale flag set, the later rounds can ask for the permission again after the
        // round that denies it.
        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE, true)
        var confirmed = 0
        val ask = { DialogHelper.requestCallPermission(activity, "Calls", "To dial for you", "10086") { confirmed++ } }

        // Round 1: the negative button still runs the callback once, but nothing is started.
        ask()
        activity.answer("CallPermissionDialog", R.id.common_negativeButton)
        assertEquals(1, confirmed)
        assertNull(shadowOf(activity).nextStartedActivity)

        // Round 2: agreeing in the dialog and then denying in the system screen falls back to
        // ACTION_DIAL with tel:10086.
        ask()
        activity.answer("CallPermissionDialog", R.id.common_positiveButton)
        activity.answerSystem(Manifest.permission.CALL_PHONE, grant = false)
        assertEquals(2, confirmed)
        val dialler = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL to "tel:10086", dialler.action to dialler.dataString)

        // Round 3: a grant places the call directly with ACTION_CALL.
        ask()
        activity.answer("CallPermissionDialog", R.id.common_positiveButton)
        activity.answerSystem(Manifest.permission.CALL_PHONE, grant = true)
        assertEquals(Intent.ACTION_CALL, shadowOf(activity).nextStartedActivity.action)

        // Round 4: the permission is already held, so no dialog is answered, the call starts at
        // once and the count reaches 4.
        ask()
        assertEquals(4, confirmed)
        assertEquals(Intent.ACTION_CALL, shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun logoutFromTheMineTabAsksFirstThenSignsOutAndRestartsTheApp() {
        backend.signIn()
        val activity = open(NativeMainActivity::class.java)
        activity.findViewById<View>(R.id.tv_tab_mine).performClick()
        idle()
        activity.findViewById<View>(R.id.clLogOut).performClick()
        // Cancelling keeps the user signed in. Confirming signs out and starts SplashActivity
        // through the application.
        activity.answer("ConfirmLogoutDialog", R.id.common_negativeButton)
        assertTrue(AccountManager.isLoggedIn())

        activity.findViewById<View>(R.id.clLogOut).performClick()
        activity.answer("ConfirmLogoutDialog", R.id.common_positiveButton)
        assertFalse(AccountManager.isLoggedIn())
        assertEquals(SplashActivity::class.java.name, shadowOf(activity.application).nextStartedActivity.component!!.className)
    }

    @Test
    fun confirmingTheDialledCodeOpensTheVerifyStepOfTheServerSide() {
        val activity = open(PhoneVerifyStepOneActivity::class.java)
        // Returns the class name of the screen started after answering, or null when nothing was
        // started.
        val confirm = { answer: Int ->
            activity.findViewById<View>(R.id.tv_list_next).performClick()
            activity.answer("ConfirmCallDialog", answer)
            shadowOf(activity).nextStartedActivity?.component?.className
        }
        assertNull(confirm(R.id.common_negativeButton))
        assertEquals(PhoneVerifyStepTwoActivity::class.java.name, confirm(R.id.common_positiveButton))
        // After switching to server 3, the same confirmation opens PhoneVerifyLinkActivity instead
        // of the second step.
        ConfigUtils.setConfigServer(3)
        assertEquals(PhoneVerifyLinkActivity::class.java.name, confirm(R.id.common_positiveButton))
    }

    @Test
    fun theRecordPermissionIsAskedUnlessGrantedAndReportsTheAnswer() {
        val activity = open(FragmentActivity::class.java)
        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true)
        val results = mutableListOf<Boolean>()
        // The record prompt uses the same dialog tag as the call prompt. The four rounds are a
        // dialog denial, a system denial, a grant and an already granted permission, giving false,
        // false, true, true.
        val ask = { DialogHelper.requestRecordPermission(activity) { results += it } }

        ask()
        activity.answer("CallPermissionDialog", R.id.common_negativeButton)
        ask()
        activity.answer("CallPermissionDialog", R.id.common_positiveButton)
        activity.answerSystem(Manifest.permission.RECORD_AUDIO, grant = false)
        ask()
        activity.answer("CallPermissionDialog", R.id.common_positiveButton)
        activity.answerSystem(Manifest.permission.RECORD_AUDIO, grant = true)
        ask()
        assertEquals(listOf(false, false, true, true), results)
    }
}
