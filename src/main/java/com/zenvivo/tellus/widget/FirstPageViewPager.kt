/*
 * A ViewPager that ignores touch input unless mUserInputEnabled is true, and that gives the same
 * window insets to every child. On attach it installs an insets listener. The listener first
 * applies the insets to the pager itself, then dispatches the unchanged result to each child. It
 * keeps the largest system-window inset per side and returns the merged insets consumed. Both
 * touch overrides read the same flag, and while it is false they return false.
 */
package com.zenvivo.tellus.widget

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.viewpager.widget.ViewPager

class FirstPageViewPager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs) {

    /**
     * Starts false, so finger paging is off until a caller sets it. A programmatic setCurrentItem
     * does not go through these touch methods.
     */
    var mUserInputEnabled = false

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Runs on every attach, and a view holds only one such listener, so each call replaces the
        // previous one.
        ViewCompat.setOnApplyWindowInsetsListener(this, object : androidx.core.view.OnApplyWindowInsetsListener {

            // Reused across insets passes. It is refilled from the default insets at the start of
            // each call.
            private val rect = Rect()

            override fun onApplyWindowInsets(
                v: View,
                insets: WindowInsetsCompat
            ): WindowInsetsCompat {
                // Runs the pager's own insets handling first. If that consumed the insets, there
                // is nothing left to hand to the children.
                val defaultInsets = ViewCompat.onApplyWindowInsets(v, insets)
                if (defaultInsets.isConsumed) {
                    return defaultInsets
                }

                rect.left = defaultInsets.systemWindowInsetLeft
                rect.top = defaultInsets.systemWindowInsetTop
                rect.right = defaultInsets.systemWindowInsetRight
                rect.bottom = defaultInsets.systemWindowInsetBottom

                // Dispatch the insets to every child and keep the largest value per side
                // Each side keeps the largest of the default and the children's results. For
                // example, with a default top of 63 and children returning 0 and 63, the top stays
                // 63.
                for (index in 0 until childCount) {
                    val child = getChildAt(index)
                    // Every child receives the same defaultInsets, not what the previous child
                    // returned, so one child consuming them does not leave its siblings without
                    // insets.
                    val childInsets = ViewCompat.dispatchApplyWindowInsets(child, defaultInsets)
                    rect.left = childInsets.systemWindowInsetLeft.coerceAtLeast(rect.left)
                    rect.top = childInsets.systemWindowInsetTop.coerceAtLeast(rect.top)
                    rect.right = childInsets.systemWindowInsetRight.coerceAtLeast(rect.right)
                    rect.bottom = childInsets.systemWindowInsetBottom.coerceAtLeast(rect.bottom)
                }

                // The merged values are written back and then consumed, so the pager's parent sees
                // the system-window insets as used.
                return defaultInsets.replaceSystemWindowInsets(
                    rect.left,
                    rect.top,
                    rect.right,
                    rect.bottom
                ).consumeSystemWindowInsets()
            }
        })
    }

    override fun onInterceptTouchEvent(event: MotionEvent?): Boolean {
        // Both the flag and ViewPager's own decision must agree. When the flag is false, &&
        // short-circuits and super is never called, so ViewPager does not track the gesture at
        // all.
        return if (mUserInputEnabled && super.onInterceptTouchEvent(event)) {
            true
        } else {
            false
        }
    }



    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Returning false reports the touch as unhandled, so it goes back to the ancestors.
        return if (mUserInputEnabled && super.onTouchEvent(event)) {
            true
        } else {
            false
        }
    }

}
