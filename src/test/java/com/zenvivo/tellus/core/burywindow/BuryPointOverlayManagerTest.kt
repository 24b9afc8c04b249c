/*
 * Checks the log overlay from getInstance. show adds its window through the WindowManager, addLog
 * appends a coloured line to the overlay's list, and the clear button empties the list. The delete
 * icon removes the window, after which addLog no longer adds lines.
 */
package com.zenvivo.tellus.core.burywindow

import android.content.Context
import android.os.SystemClock
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.ListView
import io.aigaia.call.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWindowManagerImpl
import utils.AppUtils

@RunWith(RobolectricTestRunner::class)
class BuryPointOverlayManagerTest {
    /**
     * Sends a down and an up at (0, 0) through dispatchTouchEvent, so the buttons are reached
     * through the view's touch handling instead of performClick.
     */
    private fun tap(view: View) {
        val time = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 0f, 0f, 0))
    }

    @Test
    fun overlayAddsAColouredLogLineClearsAndCloses() {
        val app = RuntimeEnvironment.getApplication().also { AppUtils.init(it) }
        // Robolectric's window manager shadow records each view added as a window, which is how
        // the overlay's view is found.
        val windows = Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(Context.WINDOW_SERVICE) as WindowManager)
        val manager = BuryPointOverlayManager.getInstance()
        manager.show(app)
        // single fails if show added no window or more than one.
        val window = windows.views.single()
        val list = window.findViewById<ListView>(R.id.lv_content)!!

        manager.addLog(0, "page opened")
        val line = list.adapter.getItem(0) as Spanned
        // Type 0 puts the "APP：" prefix before the message.
        assertEquals("APP：page opened", line.toString())
        // The line holds exactly one foreground colour span, in the colour expected for type 0.
        assertEquals(0xFF008000.toInt(), line.getSpans(0, line.length, ForegroundColorSpan::class.java).single().foregroundColor)

        tap(window.findViewById<View>(R.id.tv_clear)!!)
        assertEquals(0, list.adapter.count)

        tap(window.findViewById<View>(R.id.iv_delete)!!)
        assertEquals(0, windows.views.size)
        // Once the overlay is closed, new logs do not reach the old list.
        manager.addLog(0, "after close")
        assertEquals(0, list.adapter.count)
    }
}
