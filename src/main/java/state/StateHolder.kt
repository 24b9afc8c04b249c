package state

/**
 * Holds a dialog's state; nothing reads it yet.
 */
class StateHolder
