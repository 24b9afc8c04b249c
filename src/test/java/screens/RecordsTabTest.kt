/*
 * Checks the records tab of the main screen and its DialogueRecordsViewModel against the backend
 * from BackendRule. Contacts is a ContentProvider stub that two tests register under the contacts
 * authority. It answers phone queries with a single contact, and its lookup hook lets a test pause
 * a query while it runs. rows reads the record names off the RecyclerView's attached children. The
 * tests cover the first page and opening a record, the contacts permission flow and the sync that
 * follows it, a record removed while names are still resolving, and the view model's paging,
 * unread count, guide, empty and error states.
 */
package screens

import android.Manifest
import android.content.ContentProvider
import android.content.ContentValues
import android.database.MatrixCursor
import android.net.Uri
import android.provider.ContactsContract
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.net.assistant.AssistantApi
import com.zenvivo.tellus.view.activity.NativeMainActivity
import com.zenvivo.tellus.view.activity.dialogue.DialogueDetailActivity
import com.zenvivo.tellus.view.fragment.main.DialogueRecordsViewModel
import io.aigaia.call.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import testing.BackendRule
import testing.answerPermissions
import testing.call
import testing.dialog
import testing.open
import testing.started
import testing.waitFor
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class RecordsTabTest {
    @get:Rule
    val backend = BackendRule()

    /** The phone's contact book: one contact, "Sam Home" on the courier's number. */
    class Contacts : ContentProvider() {
        // Each query builds a cursor with the requested columns. A row is added only for a URI
        // whose last segment is the courier's number, or for the phone-data URI; every other
        // lookup returns an empty cursor. In that row each column gets the number if it is the
        // NUMBER column and the display name otherwise, so a projection of NUMBER then
        // DISPLAY_NAME gives one row holding the number and then the name.
        override fun query(uri: Uri, projection: Array<String>?, s: String?, a: Array<String>?, o: String?) =
            MatrixCursor(projection).apply {
                // The hook runs before the row is added. A blocking hook therefore holds both the
                // query and whatever thread is waiting on it.
                lookup()
                val courier = uri.lastPathSegment == "7700900001" || uri == ContactsContract.CommonDataKinds.Phone.CONTENT_URI
                if (courier) addRow(projection!!.map { if (it == ContactsContract.CommonDataKinds.Phone.NUMBER) "7700900001" else "Sam Home" })
            }
        // Creation reports success. The write methods below change nothing and return no URI or
        // zero rows.
        override fun onCreate() = true
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0

        // The hook lives in the companion because Robolectric creates the provider instance, so a
        // test cannot reach it directly. It is volatile because the test thread writes it while
        // the querying thread reads it.
        companion object {
            /** Runs at each query, on the querying thread. */
            @Volatile var lookup: () -> Unit = {}
        }
    }

    /**
     * Collects the name texts of the rows currently laid out. Children without a name view are
     * skipped, so the count covers attached record rows, not the whole adapter.
     */
    private fun rows(list: RecyclerView) = (0 until list.childCount)
        .mapNotNull { list.getChildAt(it).findViewById<TextView?>(R.id.tv_record_name)?.text?.toString() }

    @Test
    fun recordsTabShowsTheFirstPageAndOpensARecord() {
        backend.signIn()
        val main = open(NativeMainActivity::class.java)
        val list = main.findViewById<RecyclerView>(R.id.rv_dialogue_records)
        waitFor { rows(list).size == 3 }
        // Newest first; without the contacts permission the backend's name or the number shows.
        assertEquals(listOf("7700900003", "Dentist", "7700900001"), rows(list))
        // While there are records, the permission tip shows and the empty view stays hidden.
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.tv_dialogue_records_permission).visibility)
        assertEquals(View.GONE, main.findViewById<View>(R.id.tv_dialogue_records_empty).visibility)

        // The last row is the oldest record, and the detail intent must carry that record's
        // session code.
        list.getChildAt(list.childCount - 1).performClick()
        val detail = started()!!
        assertEquals(DialogueDetailActivity::class.java.name, detail.component!!.className)
        assertEquals("s-1001", detail.getStringExtra("extra_detail_session_code"))
    }

    @Test
    fun contactPermissionDeniedAsksForSettingsAndGrantedSyncsContactsAndNamesRows() {
        backend.signIn()
        Robolectric.setupContentProvider(Contacts::class.java, ContactsContract.AUTHORITY)
        val main = open(NativeMainActivity::class.java)
        val list = main.findViewById<RecyclerView>(R.id.rv_dialogue_records)
        waitFor { rows(list).size == 3 }
        val tip = main.findViewById<View>(R.id.tv_dialogue_records_permission)

        tip.performClick()
        // Tapping the tip asks for READ_CONTACTS and for no other permission.
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(main).lastRequestedPermission!!.requestedPermissions.single())
        // On a first refusal, with no rationale flag set, the permission dialog shows rather than
        // the settings dialog.
        main.answerPermissions(false)
        waitFor { main.dialog("CallPermissionDialog") != null }
        main.dialog("CallPermissionDialog")!!.dismiss()
        // Refused while the system would still ask: a dialog leads to the app's settings page.
        shadowOf(main.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS, true)
        tip.performClick()
        main.answerPermissions(false)
        waitFor { main.dialog("SettingsDialog") != null }
        main.dialog("SettingsDialog")!!.dismiss()

        tip.performClick()
        main.answerPermissions(true)
        // Granting hides the tip. Once contacts are read, the courier's row shows the contact's
        // name instead of the number.
        waitFor { tip.visibility == View.GONE && rows(list).contains("Sam Home") }
        // The backend names the courier's record from the synced contact book.
        waitFor {
            // Each pass fetches the detail of s-1001 again, until the backend reports a contact
            // name for it.
            call { AssistantApi.getRecordDetail("s-1001", it) }!!.getJSONObject("data").getString("contactName") == "Sam Home"
        }
    }

    @Test
    fun aRecordRemovedWhileTheRowsNamesResolveLeavesTheRowsShown() {
        backend.signIn()
        // The permission is granted up front so the view model reads contacts and the stub's hook
        // runs during name resolution.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS)
        Robolectric.setupContentProvider(Contacts::class.java, ContactsContract.AUTHORITY)
        val resolving = CountDownLatch(1)
        val removed = CountDownLatch(1)
        // The hook first clears itself, so only the first query blocks. It then signals that
        // resolution has started and holds that query until the record is removed, for at most
        // five seconds.
        Contacts.lookup = { Contacts.lookup = {}; resolving.countDown(); removed.await(5, TimeUnit.SECONDS) }
        val model = DialogueRecordsViewModel()
        model.refreshRecords()
        waitFor { resolving.count == 0L }
        // The record is removed while the first query is held, so the resolved names must be
        // applied to a list that changed under them.
        model.removeRecord("s-1003")
        removed.countDown()
        waitFor { model.shownRecords.value!!.isNotEmpty() }
        // The oldest record, which is on the courier's number, still receives the resolved contact
        // name after the removal.
        assertEquals("Sam Home", model.shownRecords.value!!.last().name)
    }

    @Test
    fun viewModelPagesCountsUnreadAndShowsEmptyAndErrorStates() {
        backend.signIn()
        val model = DialogueRecordsViewModel()
        // onResume alone loads the unread count, which is three before the records are read.
        model.onResume()
        waitFor { model.unreadCount.value == 3 }
        model.refreshRecords()
        waitFor { model.shownRecords.value!!.size == 3 }
        // Once the first page has been read, the unread count is zero.
        assertEquals(0, model.unreadCount.value)
        assertEquals(false, model.guideVisible.value)
        assertEquals(null, model.emptyState.value)
        // All three records fit on the first page, so loading more adds nothing and the loading
        // flag returns to false.
        model.loadMore()
        waitFor { model.loading.value == false && model.shownRecords.value!!.size == 3 }

        // With no calls answered yet the guide stands in for the empty view, until the user closes it.
        listOf("s-1001", "s-1002", "s-1003").forEach { code -> call { AssistantApi.deleteRecord(code, it) } }
        model.refreshRecords()
        waitFor { model.shownRecords.value!!.isEmpty() }
        assertEquals(true, model.guideVisible.value)
        assertEquals(null, model.emptyState.value)
        model.onStart()
        val shown = model.shownRecords.value
        model.refreshRecords()
        // The wait is on a new list instance rather than on a size, because the list stays empty
        // across this refresh.
        waitFor { model.shownRecords.value !== shown }
        assertEquals(false, model.guideVisible.value)
        // After onStart, a refresh that still finds no records shows empty state 1 and no guide.
        assertEquals(1, model.emptyState.value)

        // With the server stopped, a refresh sets empty state 2.
        backend.server.stop()
        model.refreshRecords()
        waitFor { model.emptyState.value == 2 }
        // Toasts are cleared first, so the toast found afterwards can only have come from this
        // loadMore.
        ShadowToast.reset()
        model.loadMore()
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertNotNull(ShadowToast.getTextOfLatestToast())
    }
}
