/*
 * A text view that shows one compound drawable of fixed size in a slot chosen from XML: 0 left, 1
 * right, 2 top, 3 bottom. The init block reads the attributes, and onFinishInflate creates the
 * drawable. After that, onMeasure and setText reposition it according to drawablePosition: 0
 * shifts a left icon so that the icon and text sit centered, and 1 centers a right icon
 * vertically. Each layout helper acts only when drawableSlot also matches its side. setDrawable
 * swaps the icon at runtime in the same slot and at the same XML size.
 */
package com.zenvivo.tellus.widget

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatTextView
import uikit.R

/**
 * 文本图标控件
 */
class TextIconView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {

    /**
     * Values other than 0 to 3 install no drawable, whether from XML or from setDrawable.
     */
    private var drawableSlot = 0
    private var drawableResId = 0
    private var drawableWidth = 0
    private var drawableHeight = 0
    private var drawablePosition = 0
    var leftDrawable: Drawable? = null
        private set
    private var rightDrawable: Drawable? = null
    private var topDrawable: Drawable? = null
    private var bottomDrawable: Drawable? = null

    init {
        val array: TypedArray? = context.obtainStyledAttributes(attrs, R.styleable.TextIconView)
        array?.run {
            drawableSlot = getInteger(R.styleable.TextIconView_iconSlot, 0)
            // -1 means no drawable was given; applyDrawableFromAttrs then installs nothing.
            drawableResId = getResourceId(R.styleable.TextIconView_iconDrawable, -1)
            drawableWidth =
                getDimensionPixelOffset(R.styleable.TextIconView_iconWidth, 0)
            drawableHeight =
                getDimensionPixelOffset(R.styleable.TextIconView_iconHeight, 0)
            // The default of -1 matches neither branch in onMeasure, so the drawable is never
            // repositioned.
            drawablePosition = getInteger(R.styleable.TextIconView_iconPosition, -1)
            val backgroundId = getResourceId(R.styleable.TextIconView_iconBackground, -1)
            if (backgroundId != -1) {
                // Applied here in init, so it is in place before inflation finishes.
                background =
                    AppCompatResources.getDrawable(context.applicationContext, backgroundId)
            }
            recycle()
        }
    }

    private fun layoutLeftDrawable() {
        if (drawableSlot == 0) {
            val rect = Rect()
            // Measures the current text with the view's paint. Empty text gives a width of 0, so
            // the icon then centers on its own.
            paint.getTextBounds(text.toString(), 0, text.length, rect)
            val left =
                (measuredWidth - rect.width() - drawableWidth - compoundDrawablePadding) / 2
            val top = paddingTop
            leftDrawable?.setBounds(left, top, drawableWidth + left, drawableHeight + top)
        }
    }

    /**
     * This moves the slot-1 (right) drawable. For example, a height of 48, a drawable of
     * 24 and paddingTop of 4 give top = 12-4 = 8.
     */
    private fun layoutRightDrawable() {
        if (drawableSlot == 1) {
            val top = (measuredHeight - drawableHeight) / 2 - paddingTop
            rightDrawable?.setBounds(0, top, drawableWidth, drawableHeight + top)
        }
    }

    private fun applyDrawableFromAttrs() {
        // All three conditions must hold. Otherwise leftDrawable stays null, and the later layout
        // calls have nothing to move.
        if (drawableResId != -1 && drawableWidth > 0 && drawableHeight > 0) {
            when {
                drawableSlot == 0 -> {
                    leftDrawable = AppCompatResources.getDrawable(context, drawableResId)
                    leftDrawable?.setBounds(0, 0, drawableWidth, drawableHeight)
                    // setCompoundDrawables draws with the bounds it is given, so setBounds must
                    // come first. Passing null for the other three slots clears them.
                    setCompoundDrawables(leftDrawable, null, null, null)
                }

                drawableSlot == 1 -> {
                    rightDrawable = AppCompatResources.getDrawable(context, drawableResId)
                    rightDrawable?.setBounds(0, 0, drawableWidth, drawableHeight)
                    setCompoundDrawables(null, null, rightDrawable, null)
                }

                drawableSlot == 2 -> {
                    topDrawable = AppCompatResources.getDrawable(context, drawableResId)
                    topDrawable?.setBounds(0, 0, drawableWidth, drawableHeight)
                    setCompoundDrawables(null, topDrawable, null, null)
                }

                drawableSlot == 3 -> {
                    bottomDrawable = AppCompatResources.getDrawable(context, drawableResId)
                    bottomDrawable?.setBounds(0, 0, drawableWidth, drawableHeight)
                    setCompoundDrawables(null, null, null, bottomDrawable)
                }
            }
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Runs only after inflation from XML. A view built in code therefore gets no drawable from
        // attributes and needs setDrawable.
        applyDrawableFromAttrs()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Runs after super so the helpers read this pass's measuredWidth and measuredHeight.
        when (drawablePosition) {
            0 -> {
                layoutLeftDrawable()
            }

            1 -> {
                layoutRightDrawable()
            }

            else -> {
            }
        }
    }

    /**
     * The new drawable is sized to the XML width and height. If the XML gave no size, its bounds
     * are 0 by 0.
     */
    fun setDrawable(drawable: Drawable) {
        when (drawableSlot) {
            0 -> {
                leftDrawable = drawable
                leftDrawable?.setBounds(0, 0, drawableWidth, drawableHeight)
                setCompoundDrawables(leftDrawable, null, null, null)
            }

            1 -> {
                rightDrawable = drawable
                rightDrawable?.setBounds(0, 0, drawableWidth, drawableHeight)
                setCompoundDrawables(null, null, rightDrawable, null)
            }

            2 -> {
                topDrawable = drawable
                topDrawable?.setBounds(0, 0, drawableWidth, drawableHeight)
                setCompoundDrawables(null, topDrawable, null, null)
            }

            3 -> {
                bottomDrawable = drawable
                bottomDrawable?.setBounds(0, 0, drawableWidth, drawableHeight)
                setCompoundDrawables(null, null, null, bottomDrawable)
            }

            else -> {
            }
        }
    }

    override fun setText(text: CharSequence?, type: TextView.BufferType?) {
        super.setText(text, type)
        // As in onMeasure, only position 0 centers the drawable.
        if (drawablePosition == 0) {
            // leftDrawable is null until a drawable is installed, so before then this call changes
            // nothing.
            layoutLeftDrawable()
        }
    }

    fun setDrawable(drawableId: Int) {
        // If getDrawable returns null, nothing is replaced.
        AppCompatResources.getDrawable(context, drawableId)?.let { setDrawable(it) }
    }

    companion object
}
