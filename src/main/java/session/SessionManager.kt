package session

import android.app.Activity
import android.app.Application
import android.os.Bundle
import track.action.ActionType
import track.core.LogSession

/**
 * Marks each page the user opens in the tracking session, so that a new trace starts with it.
 */
class SessionManager private constructor() : Application.ActivityLifecycleCallbacks {
    private var registered = false

    /** Registers once; later calls change nothing. */
    fun register(application: Application) {
        if (registered) return
        registered = true
        application.registerActivityLifecycleCallbacks(this)
    }

    override fun onActivityResumed(activity: Activity) {
        LogSession.recordAction(activity.javaClass.simpleName, ActionType.PAGE_VIEW)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}

    companion object {
        private val instance = SessionManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
