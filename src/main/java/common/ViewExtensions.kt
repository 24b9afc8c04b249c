package common

import android.content.Context
import android.os.SystemClock
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

fun View.click(block: () -> Unit) {
    setOnClickListener { block() }
}

private const val DEBOUNCE_MS = 500L

/**
 * Like click, but a tap within 500 ms of the last one taken is dropped.
 */
fun View.bindDebounce(block: () -> Unit) {
    var last = -DEBOUNCE_MS
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        if (now - last >= DEBOUNCE_MS) {
            last = now
            block()
        }
    }
}

/**
 * Focuses the field and opens the soft keyboard on it.
 */
fun focusInput(editText: EditText) {
    editText.requestFocus()
    editText.post {
        val imm = editText.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
    }
}
