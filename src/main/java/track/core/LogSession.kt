package track.core

import track.action.ActionType
import java.util.UUID

/**
 * One session id for the process; a new trace id starts with each page view.
 */
object LogSession {
    private val sessionId = UUID.randomUUID().toString()
    private var traceId = UUID.randomUUID().toString()

    fun getSessionId(): String = sessionId

    fun getTraceId(): String = traceId

    fun recordAction(oid: String, action: ActionType) {
        if (action == ActionType.PAGE_VIEW) {
            traceId = UUID.randomUUID().toString()
        }
    }
}
