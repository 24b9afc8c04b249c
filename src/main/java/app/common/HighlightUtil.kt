/*
 * Colours keyword occurrences in a string, with the colour resource resolved once through
 * ResourceUtils.
 */
package app.common

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import androidx.annotation.ColorRes

/**
 * Text with some of its words shown in a colour.
 */
object HighlightUtil {

    /** Colours every occurrence of each keyword in text. */
    @JvmStatic
    fun highlightKeywords(@ColorRes color: Int, keywords: List<String>, text: String): CharSequence {
        val span = SpannableString(text)
        val colorInt = ResourceUtils.getColor(color)
        for (keyword in keywords) {
            // An empty keyword would match at every index and never advance.
            if (keyword.isEmpty()) continue
            var start = text.indexOf(keyword)
            while (start >= 0) {
                span.setSpan(ForegroundColorSpan(colorInt), start, start + keyword.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                // Searching goes on after the match, so overlaps are skipped: "aa" in "aaa" is
                // coloured once, at 0.
                start = text.indexOf(keyword, start + keyword.length)
            }
        }
        return span
    }

    /**
     * A null key colours nothing, and a null text gives null.
     */
    @JvmStatic
    fun highlightText(@ColorRes color: Int, key: String?, text: String?): CharSequence? =
        text?.let { highlightKeywords(color, listOfNotNull(key), it) }
}
