/*
 * Pairs an oid and an ActionType with a params map.
 */
package event

import track.action.ActionType

class Event(val oid: String, val action: ActionType, val params: Map<String, Any>)
