/*
 * Runs the call record detail page against BackendRule's server, signed in before every test. open
 * starts the page for a record code and waits for its rows; rows and line find the attached
 * RecyclerView children; sheet waits for a dialog fragment by tag. detail reads the record back
 * from the server so a test can check what the page sent. The tests cover read marks and the
 * result handed to the records list, deleting, playback speed, the more sheet, collecting,
 * sharing, and saving a contact or calendar event. They also cover rating, reporting, and liking
 * or disliking a line.
 */
package dialogue

import android.Manifest
import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.content.Context
import android.provider.CalendarContract
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.config.ConfigUtils
import app.net.assistant.AssistantApi
import com.zenvivo.tellus.share.OverseaShareDialog
import com.zenvivo.tellus.share.ShareDialog
import com.zenvivo.tellus.view.activity.NativeMainActivity
import com.zenvivo.tellus.view.activity.dialogue.DialogueDetailActivity
import com.zenvivo.tellus.view.activity.dialogue.DialogueDetailViewModel
import io.aigaia.call.R
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.BaseCursor
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import storage.SpHelper
import testing.BackendRule
import testing.call
import testing.waitFor
import android.os.Looper
import java.time.Duration

/** A tall screen, so that every row of a record is laid out at once. */
@Config(qualifiers = "w360dp-h3000dp")
@RunWith(RobolectricTestRunner::class)
class DialogueDetailTest {
    @get:Rule
    val backend = BackendRule()
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun signIn() = backend.signIn()

    /** Waits as waitFor does, letting the clock run so that frames (layout, animations) are drawn. */
    private fun until(condition: () -> Boolean) =
        waitFor { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); condition() }

    private fun open(code: String): DialogueDetailActivity {
        // createIntent carries the record code the page loads.
        val a = Robolectric.buildActivity(DialogueDetailActivity::class.java, DialogueDetailActivity.createIntent(app, code))
            .setup().get()
        // More than two attached rows means the record has loaded beyond its first row and the
        // footer, which tests read as the last row.
        until { rows(a).size > 2 }
        return a
    }

    /**
     * Only attached children are listed, in layout order, so a row off screen would be missed.
     */
    private fun rows(a: Activity): List<View> = a.findViewById<RecyclerView>(R.id.rvDialogueDetail)
        .let { rv -> (0 until rv.childCount).map { rv.getChildAt(it) } }

    /**
     * Throws NoSuchElementException when no attached row shows the text, so calling it alone
     * serves as an assertion.
     */
    private fun line(a: Activity, text: String) = rows(a).first { it.findViewById<TextView>(R.id.tv_dialogue_words)?.text == text }

    private fun sheet(a: FragmentActivity, tag: String): View {
        until { (a.supportFragmentManager.findFragmentByTag(tag) as DialogFragment?)?.dialog?.isShowing == true }
        return a.supportFragmentManager.findFragmentByTag(tag)!!.requireView()
    }

    /**
     * Returns the record's "data" object from AssistantApi. It throws when the reply is null or
     * has no data object, which the delete test relies on.
     */
    private fun detail(code: String): JSONObject = call { AssistantApi.getRecordDetail(code, it) }!!.getJSONObject("data")

    private fun toast() = ShadowToast.getTextOfLatestToast()?.toString()

    /**
     * Set by openUnreadFromList and read by unreadRow, so unreadRow only works after that has run.
     */
    private lateinit var main: NativeMainActivity

    /**
     * Finds the row by its summary text. It returns null when that row is not attached, including
     * once the row has been removed.
     */
    private fun unreadRow() = main.findViewById<RecyclerView>(R.id.rv_dialogue_records).let { rv -> (0 until rv.childCount).map { rv.getChildAt(it) }
        .firstOrNull { it.findViewById<TextView>(R.id.tv_record_summary)?.text == "A sales call about energy tariffs." } }

    /** Opens the unread record from the records list and waits for its read mark; gives the request and the page. */
    private fun openUnreadFromList(): Pair<Intent, DialogueDetailActivity> {
        main = Robolectric.buildActivity(NativeMainActivity::class.java).setup().get()
        until { unreadRow() != null }
        assertEquals(View.VISIBLE, unreadRow()!!.findViewById<View>(R.id.v_record_unread).visibility)
        unreadRow()!!.performClick()
        // The list starts the detail page for a result. The page is built from that same intent so
        // that receiveResult can match the result to the request.
        val request = shadowOf(main).nextStartedActivityForResult.intent
        val a = Robolectric.buildActivity(DialogueDetailActivity::class.java, request).setup().get()
        // The page's own view model learns of the read mark when the reply arrives.
        until { rows(a).size > 2 && ViewModelProvider(a)[DialogueDetailViewModel::class.java].isChanged() }
        return request to a
    }

    /**
     * Opens the unread record and checks that the server now has it read. Back must finish with
     * RESULT_OK and extras naming the code and the read mark, and handing that result to the list
     * must hide the row's unread dot.
     */
    @Test
    fun openedFromTheRecordsListLoadsMarksReadAndHandsTheResultBack() {
        val (request, a) = openUnreadFromList()
        assertTrue(detail("s-1003").getBoolean("isRead"))
        assertEquals("7700900003", a.findViewById<TextView>(R.id.tv_title).text)
        line(a, "We have a special offer on energy tariffs.")
        a.findViewById<View>(R.id.iv_title_back).performClick()
        assertTrue(a.isFinishing)
        val result = shadowOf(a).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        assertEquals("s-1003", result.getStringExtra("result_extra_code"))
        assertTrue(result.getBooleanExtra("result_extra_read", false))

        shadowOf(main).receiveResult(request, shadowOf(a).resultCode, result)
        until { unreadRow()?.findViewById<View>(R.id.v_record_unread)?.visibility == View.GONE }
    }

    /**
     * The delete entry in the more sheet finishes the page. Once the list gets the result, the row
     * disappears and the server no longer returns the record.
     */
    @Test
    fun deletingARecordThatWasMarkedReadDropsItsRowFromTheList() {
        val (request, a) = openUnreadFromList()
        a.findViewById<View>(R.id.ivDialogueDetailMore).performClick()
        sheet(a, "MoreFunctionDialog").findViewById<View>(R.id.delete_dialogue).performClick()
        until { a.isFinishing }
        shadowOf(main).receiveResult(request, shadowOf(a).resultCode, shadowOf(a).resultIntent)
        until { unreadRow() == null }
        assertTrue(runCatching { detail("s-1003") }.isFailure)
    }

    @Test
    fun playPauseAndTheSpeedPopupStepsByATenthWithinOneAndTwoAndSaves() {
        // Registers an 18-second duration with no preparation delay for the record's audio URL, so
        // the media player shadow can prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(backend.server.baseUrl + "/files/s-1003.mp3"),
            ShadowMediaPlayer.MediaInfo(18_000, 0))
        val a = open("s-1003")
        val play = a.findViewById<ImageView>(R.id.ivDialogueDetailPlay)
        val speed = a.findViewById<ImageView>(R.id.ivDialogueDetailSpeed)
        play.performClick()
        // Playing shows the progress bar and the speed button.
        until { a.findViewById<View>(R.id.pbDialogueDetailProgress).visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, speed.visibility)

        speed.performClick()
        val popup = shadowOf(app).latestPopupWindow.contentView
        // One minus step leaves 1.0x, the lower end of the range.
        popup.findViewById<View>(R.id.speed_change_minus).performClick()
        assertEquals("1.0x", popup.findViewById<TextView>(R.id.speed_text).text.toString())
        // Twelve plus steps stop at 2.0x, the upper end, and the plus button stops being
        // clickable.
        repeat(12) { popup.findViewById<View>(R.id.speed_change_plus).performClick() }
        assertEquals("2.0x", popup.findViewById<TextView>(R.id.speed_text).text.toString())
        assertFalse(popup.findViewById<View>(R.id.speed_change_plus).isClickable)
        popup.findViewById<View>(R.id.speed_change_minus).performClick()
        assertEquals("1.9x", popup.findViewById<TextView>(R.id.speed_text).text.toString())
        // The chosen speed is saved as audio_speed in hc_sp_info.
        assertEquals(1.9f, SpHelper.getFloat(app, "hc_sp_info", "audio_speed", 1f), 0.01f)

        // Pausing hides the speed button and the progress bar again.
        play.performClick()
        until { speed.visibility == View.GONE }
        assertEquals(View.GONE, a.findViewById<View>(R.id.pbDialogueDetailProgress).visibility)
    }

    /**
     * For s-1001 the more sheet hides share and offers to stop answering. Choosing that puts the
     * caller on the server's refuse list, and the page reports result_extra_refuse on leaving.
     */
    @Test
    fun moreSheetTogglesTheAssistant() {
        val a = open("s-1001")
        a.findViewById<View>(R.id.ivDialogueDetailMore).performClick()
        val more = sheet(a, "MoreFunctionDialog")
        assertEquals(View.GONE, more.findViewById<View>(R.id.more_share).visibility)
        assertEquals(app.getString(R.string.call_detail_assistant_stop_answering), more.findViewById<TextView>(R.id.set_assistant).text)
        more.findViewById<View>(R.id.set_assistant).performClick()
        // The first 20 refuse list entries are read back until the caller's number appears.
        until { call { AssistantApi.getRefuseList(null, 20, it) }.toString().contains("7700900001") }
        a.findViewById<View>(R.id.iv_title_back).performClick()
        assertTrue(shadowOf(a).resultIntent.getBooleanExtra("result_extra_refuse", false))
    }

    @Test
    fun collectShareAddContactAndAddToCalendar() {
        // Writing contacts and calendar events needs these permissions granted to the app.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
        val a = open("s-1001")
        a.findViewById<View>(R.id.ivDialogueDetailCollect).performClick()
        // Collecting shows the collected toast.
        assertEquals(app.getString(R.string.call_detail_collected), toast())

        a.findViewById<View>(R.id.ivDialogueDetailAction).performClick()
        // With the starting server setting, the share action opens OverSeaShareDialog, whose copy
        // button copies the record's share link. After setConfigServer(3), the same action opens
        // ShareDialog.
        sheet(a, "OverSeaShareDialog").findViewById<View>(R.id.copy_share).performClick()
        val clip = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text
        assertEquals(backend.server.baseUrl + "/callout-lite/app/share/sh1001", clip)
        ConfigUtils.setConfigServer(3)
        a.findViewById<View>(R.id.ivDialogueDetailAction).performClick()
        until { a.supportFragmentManager.findFragmentByTag("ShareDialog") is ShareDialog }

        a.findViewById<View>(R.id.btnDialogueDetailAddContact).performClick()
        until { ShadowDialog.getLatestDialog()?.isShowing == true }
        // Saving the contact puts its name in the title and hides the add-contact button. The name
        // is sent to the server as both nickname and contactName.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.contact_save).performClick()
        assertEquals("Sam", a.findViewById<TextView>(R.id.tv_title).text)
        assertEquals(View.GONE, a.findViewById<View>(R.id.btnDialogueDetailAddContact).visibility)
        until { detail("s-1001").optString("nickname") == "Sam" }
        assertEquals("Sam", detail("s-1001").getString("contactName"))

        val b = open("s-1002")
        // The calendar query finds one calendar, since moveToFirst succeeds and getLong gives 1
        // for any column.
        shadowOf(app.contentResolver).setCursor(CalendarContract.Calendars.CONTENT_URI,
            object : BaseCursor() { override fun moveToFirst() = true; override fun getLong(i: Int) = 1L; override fun close() {} })
        // The first row's add_calendar opens a dialog. Saving marks the record's eventUsed on the
        // server and leaves the button unclickable.
        rows(b)[0].findViewById<View>(R.id.add_calendar).performClick()
        until { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.calendar_save) != null }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.calendar_save).performClick()
        until { detail("s-1002").optBoolean("eventUsed") }
        assertFalse(rows(b)[0].findViewById<View>(R.id.add_calendar).isClickable)
    }

    /**
     * Rating 4 through the footer opens the feedback sheet, which needs a tag before it submits;
     * the report sheet follows the same rule. A like on the third dialogue line is stored as
     * likeFlag 1. A dislike opens a custom reply sheet that shows the caller's previous line and
     * stores the typed answer as customAnswer.
     */
    @Test
    fun ratingReportAndLineLikeDislikeWithACustomReply() {
        ConfigUtils.setConfigServer(3)
        ConfigUtils.loadFeedbackList()
        until { java.io.File(app.filesDir, "feedback_default.json").exists() }
        val a = open("s-1001")
        val footer = rows(a).last()
        val bar = footer.findViewById<RatingBar>(R.id.ratingBar)
        // The listener is called directly with fromUser true, as a user's touch would report it;
        // setting rating in code would pass false.
        bar.onRatingBarChangeListener.onRatingChanged(bar, 4f, true)
        val form = sheet(a, "feedback")
        form.findViewById<View>(R.id.feedback_submit).performClick()
        assertEquals(app.getString(R.string.feedback_toast_required), toast())
        (form.findViewById<android.view.ViewGroup>(R.id.feedback_score_tags)).getChildAt(0).performClick()
        form.findViewById<View>(R.id.feedback_submit).performClick()
        until { a.supportFragmentManager.findFragmentByTag("feedback") == null }
        // Submitting closes the sheet with a thanks toast, and the footer then shows the
        // very-satisfied label for 4.
        assertEquals(app.getString(R.string.feedback_toast_thanks), toast())
        until { rows(a).last().findViewById<TextView>(R.id.tvDialogueDetailRating).text == app.getString(R.string.call_detail_rating_very_satisfied) }

        a.findViewById<View>(R.id.ivDialogueDetailMore).performClick()
        sheet(a, "MoreFunctionDialog").findViewById<View>(R.id.report_function).performClick()
        val report = sheet(a, "report")
        report.findViewById<View>(R.id.feedback_submit).performClick()
        assertEquals(app.getString(R.string.feedback_toast_required), toast())

        val answer = "Please leave it with the neighbour at number 12."
        line(a, answer).findViewById<View>(R.id.iv_dialogue_words_like).performClick()
        // Index 2 of dialogueList is the answer line that was tapped. Its likeFlag turns to 1,
        // with -1 standing for a missing flag.
        until { detail("s-1001").getJSONArray("dialogueList").getJSONObject(2).optInt("likeFlag", -1) == 1 }
        // The like icon turns fully opaque.
        until { line(a, answer).findViewById<View>(R.id.iv_dialogue_words_like).alpha == 1f }
        line(a, answer).findViewById<View>(R.id.iv_dialogue_words_dislike).performClick()
        val reply = sheet(a, "customReply")
        // The question shown is the caller's line before the disliked answer.
        assertEquals("Hi, it's Sam from the courier. Where shall I leave the parcel?",
            reply.findViewById<TextView>(R.id.custom_reply_question).text.toString())
        reply.findViewById<EditText>(R.id.custom_reply_input).setText("At the back door, please.")
        reply.findViewById<View>(R.id.custom_reply_submit).performClick()
        until { detail("s-1001").getJSONArray("dialogueList").getJSONObject(2).optString("customAnswer") == "At the back door, please." }
        until { a.supportFragmentManager.findFragmentByTag("customReply") == null }

        // The greeting has no caller's line before it, so its sheet asks no question.
        line(a, "Hello, this is the assistant. How can I help?").findViewById<View>(R.id.iv_dialogue_words_dislike).performClick()
        assertEquals("", sheet(a, "customReply").findViewById<TextView>(R.id.custom_reply_question).text.toString())
    }
}
