/*
 * A checked text view whose font comes from HCTextView's fontType attribute. The fontType setter
 * reapplies the font through ViewClickBinder on every assignment, including the first one in init.
 * An absent attribute gives 0.
 */
package com.zenvivo.tellus.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatCheckedTextView
import app.common.ViewClickBinder
import uikit.R

class HCAppCompatCheckedTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.checkedTextViewStyle
) : AppCompatCheckedTextView(context, attrs, defStyleAttr) {
    var fontType = 0
        set(fontType) {
            field = fontType
            ViewClickBinder.applyFontType(this, fontType)
        }

    init {
        val typeArray = context.obtainStyledAttributes(attrs, R.styleable.HCTextView)
        fontType = typeArray.getInt(R.styleable.HCTextView_fontType, 0)
        typeArray.recycle()
    }
}
