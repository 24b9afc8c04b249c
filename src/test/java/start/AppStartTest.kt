/*
 * Boots the launcher activity under Robolectric against a BackendServer that is started once for
 * the whole class. The server's base URL reaches the app through a system property, which is
 * cleared again afterwards. The test resolves the launch intent through the package manager,
 * builds that activity and drains the main looper. It then gathers the visible texts from the
 * activity window and from every dialog fragment's window, prints them, and expects the splash
 * activity to show at least one text.
 */
package start

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import app.net.assistant.ApiHost
import backend.BackendServer
import com.zenvivo.tellus.view.activity.splash.SplashActivity
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import android.os.Looper

/**
 * Starts the app as a person would: the backend stand-in on this machine, then the manifest's
 * launcher activity. Run alone (README, "Start"), it prints what the first screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    companion object {
        private val backend = BackendServer()

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            // The property is set before any test builds an activity, so ApiHost can find the
            // server's address.
            System.setProperty(ApiHost.BASE_URL_PROPERTY, backend.start(0).baseUrl)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            backend.stop()
            // Clearing the property keeps later test classes in the same JVM from being pointed at
            // a stopped server.
            System.clearProperty(ApiHost.BASE_URL_PROPERTY)
        }

        /** The texts a person sees in the view tree, top to bottom. */
        fun shownTexts(view: View): List<String> = when {
            // isShown is false when the view or any ancestor is hidden, so a hidden branch adds
            // nothing. A TextView adds its text unless it is blank, and a group is walked child by
            // child in order.
            !view.isShown -> emptyList()
            view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
            view is ViewGroup -> (0 until view.childCount).flatMap { shownTexts(view.getChildAt(it)) }
            else -> emptyList()
        }
    }

    @Test
    fun launcherScreenOpens() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // The class name comes from the manifest's launcher entry. It is cast to FragmentActivity
        // so the controller can build it with the launch intent and its fragment manager can be
        // read.
        val activity = Robolectric.buildActivity(Class.forName(launch.component!!.className) as Class<FragmentActivity>, launch)
            .setup().get()
        // Idling the looper lets work posted during start-up, such as a dialog fragment being
        // shown, run before the view tree is read.
        shadowOf(Looper.getMainLooper()).idle()

        // Dialog fragments draw in their own windows, outside the activity's decor view, so their
        // decor views are added to the list.
        val screens = listOf(activity.window.decorView) + activity.supportFragmentManager.fragments
            .filterIsInstance<DialogFragment>().mapNotNull { it.dialog?.window?.decorView }
        val texts = screens.flatMap { shownTexts(it) }
        println("${activity.javaClass.simpleName} shows: " + texts.joinToString(" | "))
        assertEquals(SplashActivity::class.java, activity.javaClass)
        assertTrue(texts.isNotEmpty())
    }
}
