/*
 * Checks that giving TextIconView text after it has been measured keeps the drawable from
 * setDrawable in the left position. That drawable stays sized by the iconWidth and iconHeight
 * attributes.
 */
package com.zenvivo.tellus.widget

import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.view.View.MeasureSpec
import android.view.ViewGroup
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import uikit.R

@RunWith(RobolectricTestRunner::class)
class TextIconViewTest {
    @Test
    fun textFromCodeLeavesTheIconOfTheDefaultPositionInPlace() {
        val view = TextIconView(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet()
            .addAttribute(R.attr.iconWidth, "20px").addAttribute(R.attr.iconHeight, "20px").build())
        // ColorDrawable has no intrinsic size, so the 20×20 bounds can only come from the
        // attributes.
        view.setDrawable(ColorDrawable())
        view.layoutParams = ViewGroup.LayoutParams(200, ViewGroup.LayoutParams.WRAP_CONTENT)
        // The view is measured at exactly 200 px wide before the text is set, so the text change
        // lands on a view that is already measured.
        view.measure(MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY), MeasureSpec.UNSPECIFIED)
        view.text = "Call"
        assertEquals(Rect(0, 0, 20, 20), view.leftDrawable!!.bounds)
    }
}
