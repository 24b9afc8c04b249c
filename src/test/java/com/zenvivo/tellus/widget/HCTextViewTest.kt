/*
 * Builds HCTextView from attribute sets giving textSize, fontType and fontScale. It checks the
 * line height and typeface set for a given size and font, and that fontScale shrinks the text only
 * under some default locales.
 */
package com.zenvivo.tellus.widget

import android.graphics.Typeface
import io.aigaia.call.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import utils.AppUtils
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class HCTextViewTest {
    private val app = RuntimeEnvironment.getApplication().also { AppUtils.init(it) }

    /**
     * fontScale defaults to "1.0", leaving the size as given.
     */
    private fun textView(textSize: String, fontType: String, fontScale: String = "1.0") = HCTextView(
        app, Robolectric.buildAttributeSet()
            .addAttribute(android.R.attr.textSize, textSize)
            .addAttribute(R.attr.fontType, fontType)
            .addAttribute(R.attr.fontScale, fontScale)
            .build()
    )

    @Test
    fun setsLineHeightByTextSizeAndFontFromItsAttribute() {
        val view = textView("14sp", "bold")
        // 14sp text gets a 20dp line height and 24sp text gets 32dp, compared in pixels through
        // AppUtils.dp2px.
        assertEquals(AppUtils.dp2px(app, 20f), view.lineHeight)
        assertEquals(Typeface.BOLD, view.typeface.style)
        assertEquals(Typeface.NORMAL, textView("14sp", "normal").typeface.style)
        assertEquals(AppUtils.dp2px(app, 32f), textView("24sp", "normal").lineHeight)
    }

    @Test
    fun scalesTheTextOnlyForTheListedLanguages() {
        // Built under the locale in force when the test starts, a fontScale of 0.9 is expected to
        // leave this view at full size.
        val english = textView("20sp", "normal", "0.9")
        Locale.setDefault(Locale.GERMAN)
        try {
            // Under German the same attributes give 0.9 of that size, so 20sp becomes 18sp in
            // pixels.
            val german = textView("20sp", "normal", "0.9")
            assertEquals(english.textSize * 0.9f, german.textSize, 0.01f)
        } finally {
            // The default locale is process-wide, so it is set to US afterwards even when an
            // assertion fails.
            Locale.setDefault(Locale.US)
        }
    }
}
