package app.common

import android.graphics.Typeface
import android.widget.TextView

object ViewClickBinder {
    /**
     * fontType is a Typeface style: 0 normal, 1 bold, 2 italic, 3 bold italic.
     */
    @JvmStatic
    fun applyFontType(textView: TextView, fontType: Int) {
        textView.typeface = Typeface.defaultFromStyle(fontType)
    }
}
