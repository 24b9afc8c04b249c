package scenario

/**
 * Gets the answering scenario picked: 0 all callers, 1 strangers, 2 contacts.
 */
fun interface ScenarioCallback {
    fun onSelected(type: Int)
}
