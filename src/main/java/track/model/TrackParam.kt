/*
 * A tracked action whose session and trace IDs are read from LogSession when it is built.
 * Construction also records the oid and action in LogSession.
 */
package track.model

import track.action.ActionType
import track.core.LogSession

class TrackParam(code:Int,
                 val oid: String,
                 val action: ActionType,
                 val logMap: Map<String, Any>,
                 val isImmediate:Boolean) :BaseParam(code){

    val sessionId: String
    val traceId: String

    init {
        LogSession.let {
            sessionId = it.getSessionId()
            traceId = it.getTraceId()

            it.recordAction(oid, action)

        }

    }

    override fun getType():Int{
        return 3
    }

}
