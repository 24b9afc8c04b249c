package app.common

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.ContactsContract
import androidx.fragment.app.FragmentActivity
import com.zenvivo.tellus.update.UpdateService
import com.zenvivo.tellus.view.activity.NativeMainActivity
import com.zenvivo.tellus.view.activity.WebActivity
import com.zenvivo.tellus.view.dialog.LoadingDialog
import com.zenvivo.tellus.view.fragment.feedback.FeedbackDialogFragment
import com.zenvivo.tellus.view.fragment.feedback.FeedbackFragment
import java.lang.ref.WeakReference

/**
 * Opens the app's screens, its web pages and outside apps.
 */
object AddressLauncher {
    private var loading: WeakReference<LoadingDialog>? = null

    /** Opens url in the app's web page with the given title and WebActivity display style. */
    @JvmStatic
    fun launch(context: Context?, url: String?, title: String?, displayStyle: Int) {
        WebActivity.start(context, url, displayStyle, title)
    }

    /** Opens the app's page in the app store, where the user can rate it. */
    @JvmStatic
    fun launch(activity: Activity) = openAppStore(activity)

    @JvmStatic
    fun openWebPage(context: Context?, url: String?, title: String?, displayStyle: Int = 0) =
        launch(context, url, title, displayStyle)

    /**
     * A web address opens in the app's web page, any other scheme in the app that handles it.
     */
    @JvmStatic
    fun open(activity: Activity, url: String?) {
        if (url.isNullOrEmpty()) return
        if (url.startsWith("http")) openWebPage(activity, url, "") else openUrl(activity, url)
    }

    /** type 1 opens url in the app's web page, any other type in the app that handles it. */
    @JvmStatic
    fun openUrl(context: Context, url: String?, type: Int = 0) {
        if (url.isNullOrEmpty()) return
        if (type == 1) {
            openWebPage(context, url, "")
        } else {
            startSafely(context, Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        }
    }

    /** Downloads the update in the app: UpdateService shows the progress and offers the install. */
    @JvmStatic
    fun openDownload(context: Context, url: String?) {
        if (url.isNullOrEmpty()) return
        context.startService(Intent(context, UpdateService::class.java).putExtra("apkUrl", url))
    }

    @JvmStatic
    fun openAppStore(context: Context) {
        val market = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${context.packageName}"))
        if (!startSafely(context, market)) {
            openUrl(context, "https://play.google.com/store/apps/details?id=${context.packageName}")
        }
    }

    @JvmStatic
    fun openActivity(context: Context?, target: Class<*>) {
        context ?: return
        val intent = Intent(context, target)
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    @JvmStatic
    fun navigateToMain(context: Context?) = openActivity(context, NativeMainActivity::class.java)

    @JvmStatic
    fun navigateToHome(context: Context?) = navigateToMain(context)

    /** Opens the contact book, to pick a contact when pick is set, else to browse it. */
    @JvmStatic
    fun openAddressBook(activity: Activity, pick: Boolean, newTask: Boolean) {
        val intent = Intent(if (pick) Intent.ACTION_PICK else Intent.ACTION_VIEW, ContactsContract.Contacts.CONTENT_URI)
        if (newTask) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startSafely(activity, intent)
    }

    /** Shows the feedback form of the scene, e.g. "My Page". */
    @JvmStatic
    fun openFeedback(activity: FragmentActivity, scene: String) {
        val dialog = FeedbackDialogFragment()
        dialog.arguments = android.os.Bundle().apply {
            putString(FeedbackFragment.ARG_KEY_FEEDBACK_SCENE_NAME, scene)
            putBoolean(FeedbackFragment.ARG_KEY_SHOW_CLOSE, true)
        }
        dialog.show(activity.supportFragmentManager, "FeedbackDialogFragment")
    }

    /** Shows or hides the loading dialog over the activity. */
    @JvmStatic
    fun showProgress(activity: Activity?, show: Boolean) {
        if (!show) return dismiss()
        if (activity !is FragmentActivity || loading?.get() != null) return
        val dialog = LoadingDialog.newInstance()
        dialog.show(activity.supportFragmentManager, "LoadingDialog")
        loading = WeakReference(dialog)
    }

    @JvmStatic
    fun dismiss() {
        loading?.get()?.dismissAllowingStateLoss()
        loading = null
    }

    private fun startSafely(context: Context, intent: Intent): Boolean {
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return try {
            context.startActivity(intent)
            true
        } catch (e: ActivityNotFoundException) {
            false
        }
    }
}
