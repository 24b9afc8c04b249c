package app.common

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View

fun View.bindClick(block: () -> Unit) = setOnClickListener { block() }

fun View.onClick(block: (View) -> Unit) = setOnClickListener { block(it) }

/** Puts the text on the clipboard. */
fun Context?.copyText(text: String?) {
    val manager = this?.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: return
    manager.setPrimaryClip(ClipData.newPlainText("text", text.orEmpty()))
}

fun Int.getStringWithContext(context: Context? = null): String = ResourceUtils.getStringWithContext(this, context)

fun Int.getColorWithContext(context: Context? = null): Int = ResourceUtils.getColorWithContext(this, context)
