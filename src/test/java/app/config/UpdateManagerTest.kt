/*
 * Tests UpdateManager and UpdateService against the BackendRule server. The main screen checks for
 * an update and shows a dialog whose positive button launches a view intent for the APK.
 * shouldShowUpdate is driven directly by assigning updateInfo. The About screen's update row
 * starts UpdateService, which is run here by hand so each notification title can be seen in order.
 * The saved file, the install intent and the failure path are then checked.
 */
package app.config

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import androidx.fragment.app.DialogFragment
import app.common.LanguageUtil
import com.zenvivo.tellus.bean.UpdateCheckData
import com.zenvivo.tellus.update.UpdateService
import com.zenvivo.tellus.view.activity.NativeMainActivity
import com.zenvivo.tellus.view.activity.mine.AboutUsActivity
import io.aigaia.call.R
import java.io.File
import java.net.URL
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import storage.SpHelper
import testing.BackendRule
import testing.waitFor

@RunWith(RobolectricTestRunner::class)
class UpdateManagerTest {
    @get:Rule
    val backend = BackendRule()

    /**
     * A getter, so each use reads the application of the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun theMainScreenOffersTheNewVersionAndItsDialogOpensTheDownload() {
        ConfigUtils.setConfigServer(3)
        ConfigUtils.initConfig()
        backend.signIn()
        // Clearing updateInfo ensures the value checked below comes from this screen's own
        // request.
        UpdateManager.updateInfo = null
        val activity = Robolectric.buildActivity(NativeMainActivity::class.java).setup().get()
        fun dialog() = activity.supportFragmentManager.findFragmentByTag("ConfirmCallDialog") as DialogFragment?
        waitFor { dialog()?.dialog?.isShowing == true }

        assertEquals("2.7.0", UpdateManager.updateInfo!!.latestVersion)
        dialog()!!.dialog!!.findViewById<android.view.View>(R.id.common_positiveButton).performClick()
        var started = shadowOf(activity).nextStartedActivity
        // Other activities may be started before the download, so the loop skips to the first
        // ACTION_VIEW intent.
        while (started != null && started.action != Intent.ACTION_VIEW) started = shadowOf(activity).nextStartedActivity
        assertEquals(Uri.parse(backend.server.baseUrl + "/download/update.apk"), started!!.data)
    }

    @Test
    fun shouldShowUpdateFollowsStateServerForceSkippedVersionAndLatestFlag() {
        ConfigUtils.setConfigServer(3)
        ConfigUtils.initConfig()
        // Sets updateInfo and asks shouldShowUpdate in one step, so each line below checks one
        // reply.
        fun show(data: UpdateCheckData?) = UpdateManager.run { updateInfo = data; shouldShowUpdate() }
        // With no data or state 0, nothing is shown even when the update is forced. A forced
        // state-1 reply is shown. A new version is shown only with latestFlag explicitly false.
        assertFalse(show(null))
        assertFalse(show(UpdateCheckData(forceUpdate = true, state = 0)))
        assertTrue(show(UpdateCheckData(forceUpdate = true, latestFlag = true, state = 1)))
        assertTrue(show(UpdateCheckData(latestVersion = "2.7.0", latestFlag = false, state = 1)))
        assertFalse(show(UpdateCheckData(latestVersion = "2.7.0", latestFlag = true, state = 1)))
        assertFalse(show(UpdateCheckData(latestVersion = "2.7.0", state = 1)))
        // Once 2.7.0 is saved as updateVersion, that version is no longer offered.
        SpHelper.putString("hc_sp_info", "updateVersion", "2.7.0")
        assertFalse(show(UpdateCheckData(latestVersion = "2.7.0", latestFlag = false, state = 1)))

        // On server 4, even a forced state-1 reply is not shown.
        ConfigUtils.setConfigServer(4)
        ConfigUtils.initConfig()
        assertFalse(show(UpdateCheckData(forceUpdate = true, state = 1)))
    }

    @Test
    fun aboutUsUpdateRowDownloadsTheApkInTheAppWithProgressThenOffersTheInstall() {
        ConfigUtils.setConfigServer(3)
        val about = Robolectric.buildActivity(AboutUsActivity::class.java).setup().get()
        waitFor { about.findViewById<View>(R.id.tv_new).visibility == View.VISIBLE }
        about.findViewById<View>(R.id.cl_version_update).performClick()
        // The click only requests the service start. The intent is taken from the shadow
        // application, and its apkUrl is kept for comparing bytes later.
        val start = shadowOf(app).nextStartedService
        assertEquals(UpdateService::class.java.name, start.component!!.className)
        val url = start.getStringExtra("apkUrl")
        // Run by hand, not by the controller, whose start runs the main looper through every step at once.
        val service = Robolectric.buildService(UpdateService::class.java).create().get()
        service.onStartCommand(start, 0, 1)
        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        val titles = mutableListOf<String?>()
        // Steps the main looper one task at a time and records each new title of notification 1,
        // skipping repeats, until the service stops itself.
        while (!shadowOf(service).isStoppedBySelf) {
            shadowOf(Looper.getMainLooper()).runOneTask()
            val title = notifications.getNotification(1)?.extras?.getCharSequence(Notification.EXTRA_TITLE)?.toString()
            if (title != null && title != titles.lastOrNull()) titles += title
            Thread.sleep(1)
        }
        val steps = listOf(R.string.app_upgrade_app_start_loading, R.string.app_upgrade_download_progressing, R.string.app_upgrade_download_sucess)
        assertEquals(steps.map { app.getString(it) }, titles)

        // The downloaded file must match the served APK byte for byte.
        assertArrayEquals(URL(url).readBytes(), File(LanguageUtil.getDownloadPath("hicall")).readBytes())
        val install = shadowOf(app).nextStartedActivity
        assertEquals("application/vnd.android.package-archive", install.type)
        val done = notifications.getNotification(1)
        // Tapping the finished notification leads to the same URI as the install activity.
        assertEquals(install.data, shadowOf(done.contentIntent).savedIntent.data)

        // With the server stopped, the download fails: the service stops itself, leaves no
        // notification 1 and starts no install.
        backend.server.stop()
        val failing = Robolectric.buildService(UpdateService::class.java, Intent().putExtra("apkUrl", url))
            .create().startCommand(0, 2).get()
        waitFor { shadowOf(failing).isStoppedBySelf }
        assertNull(notifications.getNotification(1))
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
