/*
 * Paints its text with a linear gradient that runs diagonally from the top-left to the
 * bottom-right corner, using two or three colors read from XML. The init block reads the colors
 * and picks two or three stops. onLayout rebuilds the shader when the bounds change, and
 * buildColors returns a color array the same length as the chosen stops. The shader goes on the
 * text paint, so it takes the place of the text color when drawing.
 */
package com.zenvivo.tellus.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.util.AttributeSet
import uikit.R

class GradientTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0
) : HCTextView(context, attrs, defStyleAttr) {

    private var startColor: Int = 0
    private var middleColor: Int = 0
    private var endColor: Int = 0
    private var positions = DEFAULT_POSITIONS_3

    init {
        val typeArray = context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.GradientTextView,
            defStyleAttr,
            0
        )
        startColor = typeArray.getColor(R.styleable.GradientTextView_gradientStartColor, Color.BLACK)
        // When the attribute is absent, -255 comes back, and the check below treats that value as
        // "no middle color" and switches to two stops.
        middleColor = typeArray.getColor(R.styleable.GradientTextView_gradientMiddleColor, -255)
        endColor = typeArray.getColor(R.styleable.GradientTextView_gradientEndColor, Color.BLACK)
        if (middleColor == -255) {
            positions = DEFAULT_POSITIONS_2
        }
        typeArray.recycle()
    }

    @SuppressLint("DrawAllocation")
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // The shader is rebuilt only when the bounds change; a layout pass with the same size
        // keeps the old one. For example, a view 200 by 40 gets a gradient from (0,0) to (200,40).
        if(changed) {
                paint.shader = LinearGradient(
                0f,
                0f,
                width.toFloat(),
                height.toFloat(),
                buildColors(positions.size),
                positions,
                Shader.TileMode.CLAMP
            )
        }
    }

    /**
     * A count of 2 gives [start, end]; any other count gives [start, middle, end]. LinearGradient
     * needs the colors and positions arrays to have the same length.
     */
    private fun buildColors(colorsCount: Int): IntArray {
        return if (colorsCount == DEFAULT_POSITIONS_2.size) {
            intArrayOf(startColor, endColor)
        } else {
            intArrayOf(startColor, middleColor, endColor)
        }
    }

    companion object {
        /**
         * Shared by every instance, and positions points straight at one of these arrays, so they
         * must not be changed.
         */
        private val DEFAULT_POSITIONS_2 = floatArrayOf(0f, 1f)
        private val DEFAULT_POSITIONS_3 = floatArrayOf(0f, .5f, 1f)
    }
}
