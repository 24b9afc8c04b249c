/*
 * Binds click actions to views that may be null, where a null view is skipped, and sets a
 * TextView's typeface style.
 */
package app.common

import android.graphics.Typeface
import android.view.View
import android.widget.TextView

object ViewClickBinder {
    @JvmStatic
    fun bindClick(view: View?, block: () -> Unit) {
        view?.setOnClickListener { block() }
    }

    /**
     * Another name for bindClick, with the same behaviour.
     */
    @JvmStatic
    fun setOnClick(view: View?, block: () -> Unit) = bindClick(view, block)

    /**
     * fontType is a Typeface style: 0 normal, 1 bold, 2 italic, 3 bold italic.
     */
    @JvmStatic
    fun applyFontType(textView: TextView, fontType: Int) {
        textView.typeface = Typeface.defaultFromStyle(fontType)
    }
}
