package verify

/**
 * Told the whole content of a SplitEditTextView on every change.
 */
interface OnInputListener {
    fun onInput(content: String?)
}
