package track.util

import android.app.Application

object AppInfoUtils {
    fun getAppVersionName(application: Application): String =
        application.packageManager.getPackageInfo(application.packageName, 0).versionName ?: ""
}
