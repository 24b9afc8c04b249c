package reportconfig

import android.app.Application

/**
 * Who reports: the app, its id at the tracking service and the source its records carry.
 */
class ReportConfig(val application: Application?, val appId: String, val source: String)
