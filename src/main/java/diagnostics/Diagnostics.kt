package diagnostics

import android.app.Application
import android.util.Log

/**
 * Logs any crash of the app before the default handling ends it.
 */
object Diagnostics {
    @JvmStatic
    fun init(application: Application) {
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, error ->
            Log.e("Diagnostics", "${application.packageName} crashed in ${thread.name}", error)
            previous?.uncaughtException(thread, error)
        }
    }
}
