package app.common

import android.app.Activity
import android.app.Application
import android.os.Bundle
import utils.AppUtils

/**
 * Keeps the app's open activities, from init on, so that the app can be left as a whole.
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
    }

    /**
     * Finishes every open activity.
     */
    @JvmStatic
    fun exitApp() {
        activities.toList().forEach { it.finish() }
    }
}
