package app.common

import android.app.Activity
import android.app.Application
import android.content.res.Configuration
import android.os.Bundle
import language.LanguageStore
import utils.AppUtils
import java.util.Locale

/**
 * Keeps the app's open activities, from init on, so that the app can be left as a whole, and
 * shows the app in the language the user chose.
 */
object AppBootstrap {
    private val activities = mutableListOf<Activity>()

    @JvmStatic
    fun init() {
        (AppUtils.getContext() as Application).registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                activities.add(activity)
            }

            override fun onActivityDestroyed(activity: Activity) {
                activities.remove(activity)
            }

            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        })
        reinit()
    }

    /** The activity opened last that is still open. */
    @JvmStatic
    fun currentActivity(): Activity? = activities.lastOrNull()

    /**
     * Leaves the app on the target, which the caller has started or which is open: every open
     * activity of another class finishes.
     */
    @JvmStatic
    fun launchActivity(target: Class<*>) {
        activities.filterNot { target.isInstance(it) }.forEach { it.finish() }
    }

    /** Applies the saved language to the app's resources, as after the user changed it. */
    @JvmStatic
    fun reinit() {
        val locale = Locale(LanguageStore.getLanguage())
        Locale.setDefault(locale)
        val resources = AppUtils.getContext().resources
        val config = Configuration(resources.configuration)
        config.setLocale(locale)
        @Suppress("DEPRECATION")
        resources.updateConfiguration(config, resources.displayMetrics)
    }

    /**
     * Finishes every open activity.
     */
    @JvmStatic
    fun exitApp() {
        activities.toList().forEach { it.finish() }
    }
}
