/*
 * Applies a font type, a line height matched to the text size, and an optional text scale for some
 * languages, all read from XML at construction. Both constructors go through applyAttributes. That
 * method reads fontType and fontScale, applies the font, converts textSize to sp to choose a line
 * height, and rescales the size only when the current language is in isScaledLocale's list.
 */
package com.zenvivo.tellus.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import app.common.ViewClickBinder
import language.LanguageStore
import uikit.R
import utils.AppUtils
import utils.LogUtil

open class HCTextView : AppCompatTextView {

    private var fontType = 0
    private var fontScale = 1.0f

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        applyAttributes(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        applyAttributes(context, attrs)
    }

    private fun applyAttributes(context: Context, attrs: AttributeSet?) {
        val typeArray = context.obtainStyledAttributes(attrs, R.styleable.HCTextView)
        fontType = typeArray.getInt(R.styleable.HCTextView_fontType, 0)
        fontScale = typeArray.getFloat(R.styleable.HCTextView_fontScale, 1.0f)
        typeArray.recycle()
        ViewClickBinder.applyFontType(this, fontType)

        // The sp value is compared with whole numbers below. For example, 16sp gives a line height
        // of 24dp converted to px, while a size not listed, such as 15, keeps the default line
        // height.
        val spSize = AppUtils.px2sp(context, textSize)
        LogUtil.d("HCTextView", "size = " + spSize + " textSize = " + textSize)
        when (spSize) {
            12 -> {
                lineHeight = AppUtils.dp2px(context, 16f)
            }
            14 -> {
                lineHeight = AppUtils.dp2px(context, 20f)
            }
            16 -> {
                lineHeight = AppUtils.dp2px(context, 24f)
            }
            18 -> {
                lineHeight = AppUtils.dp2px(context, 26f)
            }
            20 -> {
                lineHeight = AppUtils.dp2px(context, 28f)
            }
            24 -> {
                lineHeight = AppUtils.dp2px(context, 32f)
            }
            else -> {
            }
        }

        // Scales from the rounded spSize, and the textSize setter reads the value as sp. For
        // example, 16 with fontScale 0.9 becomes 14.4sp. The line height was chosen before this
        // step, so it stays the one for the unscaled size.
        if (fontScale != 1f && isScaledLocale()) {
            textSize = spSize * fontScale
        }
    }

    private fun isScaledLocale(): Boolean {
        // Compares the stored language code with five codes, calling getLanguage again for each
        // comparison until one matches.
        return LanguageStore.getLanguage() == "de"
                || LanguageStore.getLanguage() == "pt"
                || LanguageStore.getLanguage() == "ru"
                || LanguageStore.getLanguage() == "es"
                || LanguageStore.getLanguage() == "fr"
    }
}
