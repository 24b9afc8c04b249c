package analytics

import androidx.room.Room
import com.zenvivo.hxcbas.database.HxCbasRoomDatabase
import com.zenvivo.tellus.HCApplication
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import track.action.ActionType
import tracker.Tracker
import testing.waitFor

@RunWith(RobolectricTestRunner::class)
class AnalyticsQueueTest {
    @Test
    fun anEventTrackedAfterSetupIsQueuedAsATrackRecordInTheRoomDatabase() {
        val app = RuntimeEnvironment.getApplication() as HCApplication
        // Robolectric keeps statics from earlier tests but gives each test new app files: reopen the
        // queue for this app, as a new process does.
        Tracker::class.java.getDeclaredField("dao").apply { isAccessible = true }.set(Tracker, null)
        app.setupServices()
        Analytics.trackWithParams(AnalyticsHolder.logoutConfirm(), mapOf("from" to "mine"))

        val db = Room.databaseBuilder(app, HxCbasRoomDatabase::class.java, "hxcbas.db").allowMainThreadQueries().build()
        waitFor { db.getHxCbasDataDao().queryOldest(10).isNotEmpty() }
        val row = db.getHxCbasDataDao().queryOldest(10).single()
        assertEquals(3, row.type)
        val record = JSONObject(row.content)
        assertEquals("tellus", record.getString("app_id"))
        assertEquals("logout_confirm", record.getString("o_id"))
        assertEquals(ActionType.CLICK.getType(), record.getInt("type"))
        assertEquals("mine", record.getJSONObject("params").getString("from"))
        db.close()
    }
}
