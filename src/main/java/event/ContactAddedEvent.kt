package event

/**
 * An EventBus message between screens: type says what happened, data carries what goes with it.
 */
class ContactAddedEvent(val type: Int, val data: Any? = null)
