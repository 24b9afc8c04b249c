package testing

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.zenvivo.tellus.view.activity.splash.SplashActivity
import io.aigaia.call.R
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

/** The intent of the screen the app started last, or null. */
fun started(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

/** Opens a screen as Android would: created, started and resumed. */
@Suppress("UNCHECKED_CAST")
fun <T : Activity> open(intent: Intent): T =
    Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup().get()

/** Opens the screen the app started last, checking that it is of the expected class. */
fun <T : Activity> openStarted(expected: Class<T>): T {
    val intent = started() ?: error("no screen started")
    check(intent.component?.className == expected.name) { "started ${intent.component?.className}" }
    return open(intent)
}

fun <T : Activity> open(screen: Class<T>): T = open(Intent(RuntimeEnvironment.getApplication(), screen))

/** Opens the splash and agrees to the privacy policy, as a user does at the first start; the splash then goes on. */
fun consent(): SplashActivity {
    val splash = open(SplashActivity::class.java)
    splash.dialog("PrivacyDialog")!!.dialog!!.findViewById<TextView>(R.id.tvPositive).performClick()
    waitFor { splash.isFinishing }
    return splash
}

/** The dialog fragment shown under this tag, or null. */
fun FragmentActivity.dialog(tag: String): DialogFragment? =
    supportFragmentManager.findFragmentByTag(tag) as? DialogFragment

fun Activity.click(id: Int) {
    check(findViewById<View>(id).performClick()) { "no click listener on ${resources.getResourceEntryName(id)}" }
}

/** Answers the permission request the screen made last, as the system's dialog would. */
fun Activity.answerPermissions(granted: Boolean) {
    val asked = shadowOf(this).lastRequestedPermission ?: error("no permission asked")
    // The system's permission screen is not one of the app's.
    if (shadowOf(application).peekNextStartedActivity()?.action == PackageManager.ACTION_REQUEST_PERMISSIONS) started()
    if (granted) shadowOf(application).grantPermissions(*asked.requestedPermissions)
    ReflectionHelpers.setField(this, "mHasCurrentPermissionsRequest", false)
    onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
        IntArray(asked.requestedPermissions.size) { if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED })
}
