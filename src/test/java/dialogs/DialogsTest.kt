/*
 * Shows each dialog fragment over a WebviewTestActivity and drives it as a user would. It then
 * checks the clipboard, the stored dial code, toasts, the listeners called and whether the dialog
 * is still up. show commits the fragment and idles the main looper so its view exists; open tells
 * by tag whether a dialog is showing; clip reads the clipboard's first item. Several dialogs are
 * checked after screen.recreate, so their content must come back on its own.
 */
package dialogs

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.TranslateAnimation
import android.widget.EditText
import android.widget.RatingBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.common.AddressLauncher
import app.config.ConfigUtils
import com.zenvivo.tellus.share.OverseaShareDialog
import com.zenvivo.tellus.share.ShareAllInfo
import com.zenvivo.tellus.share.ShareDialog
import com.zenvivo.tellus.view.activity.WebviewTestActivity
import com.zenvivo.tellus.view.dialog.AssistantSetDialog
import com.zenvivo.tellus.view.dialog.CallPhoneDialog
import com.zenvivo.tellus.view.dialog.ConfirmDialDialog
import com.zenvivo.tellus.view.dialog.CommonAlertDialog
import com.zenvivo.tellus.view.dialog.ConfirmOpDialog
import com.zenvivo.tellus.view.dialog.GuideCommentDialog
import com.zenvivo.tellus.view.dialog.PrivacyDialog
import com.zenvivo.tellus.view.dialog.ServiceDialog
import com.zenvivo.tellus.view.fragment.feedback.FeedbackDialogFragment
import com.zenvivo.tellus.view.fragment.feedback.FeedbackFragment
import io.aigaia.call.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import storage.SpHelper
import testing.BackendRule
import testing.waitFor
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DialogsTest {
    @get:Rule
    val backend = BackendRule()
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The activity is lazy, so it is built on first use inside a test, after BackendRule has run.
     */
    private val screen by lazy { Robolectric.buildActivity(WebviewTestActivity::class.java).setup() }
    /**
     * host is read again after each recreate, which gives the current activity instead of the
     * destroyed one.
     */
    private val host get() = screen.get()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * show commits asynchronously; idling runs the transaction so that requireView has a view to
     * return.
     */
    private fun show(dialog: DialogFragment, tag: String = "dialog"): View {
        dialog.show(host.supportFragmentManager, tag)
        idle()
        return dialog.requireView()
    }

    /**
     * Returns false when no fragment has the tag, when it has no dialog, or when its dialog has
     * been dismissed.
     */
    private fun open(tag: String) = (host.supportFragmentManager.findFragmentByTag(tag) as DialogFragment?)?.dialog?.isShowing == true

    /**
     * toString on the nullable text gives "null" when the clipboard is empty, so an empty
     * clipboard fails the comparisons instead of throwing.
     */
    private fun clip() = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip?.getItemAt(0)?.text.toString()

    /**
     * Both dialogs copy a code, save it under dial_code in hc_sp_info, and close.
     */
    @Test
    fun assistantSetAndConfirmDialDialogsCopyAndSaveTheCode() {
        val set = show(AssistantSetDialog.newInstance("Call forwarding", "", "**61*100#", "##61#", 1), "AssistantSetDialog")
        assertTrue(set.findViewById<TextView>(R.id.message).text.contains("**61*100#"))
        // The layout has two negative buttons and only one is shown. Whichever is shown copies the
        // last code given to newInstance.
        listOf(R.id.negativeButton, R.id.negativeButton1).map { set.findViewById<View>(it) }.first { it.isShown }.performClick()
        idle()
        assertEquals("##61#", clip())
        assertEquals("##61#", SpHelper.getString("hc_sp_info", "dial_code"))
        // A toast confirms the copy.
        assertEquals(app.getString(R.string.code_copy_success), ShadowToast.getTextOfLatestToast())
        assertFalse(open("AssistantSetDialog"))

        // The positive button copies the code given as the second argument.
        show(ConfirmDialDialog.newInstance("Dial **21*100# now", "**21*100#"), "ConfirmDialDialog")
            .findViewById<View>(R.id.positiveButton).performClick()
        idle()
        assertEquals("**21*100#", clip())
        assertEquals("**21*100#", SpHelper.getString("hc_sp_info", "dial_code"))
        assertFalse(open("ConfirmDialDialog"))
    }

    /**
     * Runs several small dialogs in turn over the same activity, checking each one's single action
     * and that it closes.
     */
    @Test
    fun confirmAlertPrivacyLoadingServiceAndRatingDialogsDoTheirOneThing() {
        val confirms = mutableListOf<String>()
        // Tapping call_layout copies the number, runs confirmListener and closes the dialog.
        val call = show(CallPhoneDialog.newInstance("7700900001").apply { confirmListener = View.OnClickListener { confirms += "call" } }, "call")
        assertTrue(call.findViewById<TextView>(R.id.tvSecond_tx).text.contains("7700900001"))
        call.findViewById<View>(R.id.call_layout).performClick()
        idle()
        assertEquals("7700900001", clip())
        assertFalse(open("call"))

        val op = show(ConfirmOpDialog.newInstance("Delete").apply { onConfirmListener = View.OnClickListener { confirms += "op" } }, "op")
        assertEquals("Delete", op.findViewById<TextView>(R.id.tvSecond).text.toString())
        // Cancel closes without calling onConfirmListener; only the later tap on tvSecond adds
        // "op" to confirms.
        op.findViewById<View>(R.id.cancel).performClick()
        idle()
        assertFalse(open("op"))
        show(ConfirmOpDialog.newInstance("Delete").apply { onConfirmListener = View.OnClickListener { confirms += "op" } }, "op")
            .findViewById<View>(R.id.tvSecond).performClick()
        idle()
        assertFalse(open("op"))
        assertEquals(listOf("call", "op"), confirms)

        var confirmed = false
        // An empty title and empty negative text hide those views. The positive button runs the
        // first listener and closes the dialog.
        val alert = CommonAlertDialog.newInstance("", "Sure?", "OK", "").apply { setListeners({ confirmed = true }) }
        val alertView = show(alert, "alert")
        assertEquals(View.GONE, alertView.findViewById<View>(R.id.common_title).visibility)
        assertEquals(View.GONE, alertView.findViewById<View>(R.id.common_negativeButton).visibility)
        alertView.findViewById<View>(R.id.common_positiveButton).performClick()
        idle()
        assertTrue(confirmed && !open("alert"))

        var agreed = false
        val privacy = PrivacyDialog.newInstance("x".repeat(120), true).apply { setButtonListeners({ agreed = true }, null) }
        val privacyView = show(privacy, "privacy")
        // Back is swallowed, so the privacy dialog stays up until its positive button is tapped.
        privacy.requireDialog().dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        assertTrue(open("privacy"))
        privacyView.findViewById<View>(R.id.tvPositive).performClick()
        idle()
        assertTrue(agreed && !open("privacy"))

        // showProgress shows and hides a dialog tagged LoadingDialog on the host.
        AddressLauncher.showProgress(host, true)
        idle()
        assertTrue(open("LoadingDialog"))
        AddressLauncher.showProgress(host, false)
        idle()
        assertFalse(open("LoadingDialog"))

        // The Kotlin string holds a backslash followed by n. The sheet is expected to show it as a
        // line break and drop the bold tags.
        show(ServiceDialog.newInstance("<b>Help</b>\\nline two"), "service")
        // A rotation re-creates the sheet with its text.
        screen.recreate()
        idle()
        val service = host.supportFragmentManager.findFragmentByTag("service")!!.requireView()
        assertEquals("Help\nline two", service.findViewById<TextView>(R.id.service_dialog_desc).text.toString())
        service.findViewById<View>(R.id.service_dialog_close).performClick()
        idle()
        assertFalse(open("service"))

        // The positive button starts an activity and closes the dialog.
        show(GuideCommentDialog(), "comment").findViewById<View>(R.id.positiveButton).performClick()
        idle()
        assertNotNull(shadowOf(host).nextStartedActivity)
        assertFalse(open("comment"))
    }

    /**
     * Both sheets are recreated before use, so the link must survive the rotation. more_share
     * sends text ending in a newline and the link, and copy_share copies the link.
     */
    @Test
    fun shareSheetKeepsItsLinkThroughARotationAndSharesItAsText() {
        show(ShareDialog.newInstance(null, "s-1", null, ShareAllInfo(url = "https://share.example/s1")), "share")
        screen.recreate()
        idle()
        host.supportFragmentManager.findFragmentByTag("share")!!.requireView().findViewById<View>(R.id.more_share).performClick()
        // The started activity carries the wrapped share intent in EXTRA_INTENT.
        val sent = shadowOf(host).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("\nhttps://share.example/s1"))

        show(OverseaShareDialog.newInstance("https://share.example/s2", "s-2", null), "oversea")
        screen.recreate()
        idle()
        host.supportFragmentManager.findFragmentByTag("oversea")!!.requireView().findViewById<View>(R.id.copy_share).performClick()
        assertEquals("https://share.example/s2", clip())
    }

    @Test
    fun feedbackFormSwapsLabelsWithTheRatingLimitsTheMessageAndCloses() {
        backend.signIn()
        // The test waits for feedback_default.json, written by loadFeedbackList, before opening
        // the form whose tags it checks.
        ConfigUtils.loadFeedbackList()
        waitFor { File(app.filesDir, "feedback_default.json").exists() }
        var dismissed = false
        val sheet = FeedbackDialogFragment().apply {
            arguments = Bundle().apply {
                putString(FeedbackFragment.ARG_KEY_FEEDBACK_SCENE_NAME, "Call Details")
                putBoolean(FeedbackFragment.ARG_KEY_SHOW_CLOSE, true)
                // The form opens on rating 5, with a close button and the "Call Details" scene.
                putInt(FeedbackFragment.ARG_KEY_DEFAULT_RATING, 5)
            }
            setOnDismissListener { dismissed = true }
        }
        val form = show(sheet, "feedback")
        val tags = { form.findViewById<ViewGroup>(R.id.feedback_score_tags).let { g -> (0 until g.childCount).map { (g.getChildAt(it) as TextView).text.toString() } } }
        // Rating 5 shows the positive labels. Rating 1 swaps in the negative ones and the
        // very-dissatisfied label, and rating 3 hides the tags.
        assertEquals(listOf("Helpful", "Natural"), tags())
        form.findViewById<RatingBar>(R.id.feedback_rating).rating = 1f
        assertEquals(listOf("Rude", "Wrong answer"), tags())
        assertEquals(app.getString(R.string.call_detail_rating_very_dissatisfied), form.findViewById<TextView>(R.id.feedback_rating_label).text)
        form.findViewById<RatingBar>(R.id.feedback_rating).rating = 3f
        assertEquals(View.GONE, form.findViewById<View>(R.id.feedback_score_tags).visibility)

        val message = form.findViewById<EditText>(R.id.feedback_message)
        // 300 characters fill the limit, and the counter reads 300/300.
        message.setText("a".repeat(300))
        assertEquals("300/300", form.findViewById<TextView>(R.id.feedback_counter).text.toString())
        // One further character is refused, so the length stays at 300.
        message.text.append("b")
        // Typing past the limit shakes the counter (seen task by task, as the host runs the shake through at once).
        var shaken = false
        while (!shadowOf(Looper.getMainLooper()).isIdle) {
            shadowOf(Looper.getMainLooper()).runOneTask()
            shaken = shaken || form.findViewById<TextView>(R.id.feedback_counter).animation is TranslateAnimation
        }
        assertTrue(shaken)
        assertEquals(300, message.text.length)

        form.findViewById<View>(R.id.feedback_close).performClick()
        idle()
        // Closing without submitting records no rating, and the dismiss listener runs.
        assertFalse(sheet.hasRating())
        assertTrue(dismissed)
    }
}
