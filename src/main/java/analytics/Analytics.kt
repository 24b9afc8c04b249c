package analytics

import android.util.Log
import com.zenvivo.tellus.core.burywindow.BuryPointOverlayManager
import event.Event
import report.Reporter
import track.model.TrackParam

/**
 * The app's event tracking: each event becomes a TrackParam that the Reporter queues, once
 * init has run (after the user agreed to the privacy policy).
 */
object Analytics {
    private const val TAG = "Analytics"
    private var enabled = false
    private var logEvents = false

    /** Events are also written to the log in a debug build or on a test server. */
    @JvmStatic
    fun init(debug: Boolean, testServer: Boolean) {
        enabled = true
        logEvents = debug || testServer
    }

    @JvmStatic
    fun track(event: Event) {
        if (!enabled) return
        val text = "${event.oid} ${event.params}"
        if (logEvents) Log.d(TAG, text)
        BuryPointOverlayManager.getInstance().addLog(0, text)
        val code = Reporter.getCode() ?: return
        Reporter.report(TrackParam(code, event.oid, event.action, event.params, false))
    }

    @JvmStatic
    fun trackWithParams(event: Event, params: Map<String, Any>) =
        track(Event(event.oid, event.action, event.params + params))

    @JvmStatic
    fun trackPageView(event: Event) = track(event)

    @JvmStatic
    fun reportPage(event: Event) = track(event)

    @JvmStatic
    fun reportEvent(event: Event) = track(event)

    @JvmStatic
    fun logEvent(event: Event) = track(event)
}
