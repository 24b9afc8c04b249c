package app.common

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Process
import androidx.fragment.app.FragmentActivity
import language.LanguageStore
import utils.AppUtils
import java.io.File

object LanguageUtil {

    @JvmStatic
    fun getCurrentLanguage(): String? = LanguageStore.getLanguage()

    /** Starts the app afresh from its launcher screen, as after a change of language: the process ends. */
    @JvmStatic
    fun restartApp() {
        val context = AppUtils.getContext()
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName) ?: return
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        context.startActivity(intent)
        Process.killProcess(Process.myPid())
    }

    /** Calls the number when the call permission is granted, else opens it in the dialler. */
    @SuppressLint("MissingPermission")
    @JvmStatic
    fun dial(activity: FragmentActivity, number: String?, granted: Boolean) {
        val action = if (granted) Intent.ACTION_CALL else Intent.ACTION_DIAL
        activity.startActivity(Intent(action, Uri.parse("tel:${number.orEmpty()}")))
    }

    @JvmStatic
    fun dialNumber(context: Context, number: String) {
        context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$number")))
    }

    /** "pad" on a large screen, else "phone". */
    @JvmStatic
    fun getDeviceType(): String =
        if (AppUtils.getContext().resources.configuration.smallestScreenWidthDp >= 600) "pad" else "phone"

    /** Where the app's update package is saved: "<app name>.apk" in the app's download folder. */
    @JvmStatic
    fun getDownloadPath(appName: String): String {
        val context = AppUtils.getContext()
        val dir = context.getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS) ?: context.filesDir
        return File(dir, "$appName.apk").absolutePath
    }
}
