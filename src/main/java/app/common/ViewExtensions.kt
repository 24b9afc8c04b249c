package app.common

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.SystemClock
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

fun View.bindClick(block: () -> Unit) = setOnClickListener { block() }

fun View.onClick(block: (View) -> Unit) = setOnClickListener { block(it) }

/** Puts the text on the clipboard. */
fun Context?.copyText(text: String?) {
    val manager = this?.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: return
    manager.setPrimaryClip(ClipData.newPlainText("text", text.orEmpty()))
}

fun Int.getStringWithContext(context: Context? = null): String = ResourceUtils.getStringWithContext(this, context)

fun Int.getColorWithContext(context: Context? = null): Int = ResourceUtils.getColorWithContext(this, context)

fun View.click(block: () -> Unit) = bindClick(block)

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
