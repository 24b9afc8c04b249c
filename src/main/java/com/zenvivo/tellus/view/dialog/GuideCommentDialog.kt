/*
 * Shows a centred prompt with a close control and two buttons, sized to 80 percent of the screen
 * width. The close control only dismisses. Both buttons do the same thing: log the guide-comment
 * click event, start AddressLauncher with the host activity when one is attached, and then
 * dismiss. The width is computed in onStart from the current screen size, so it is recomputed each
 * time the dialog starts.
 */
package com.zenvivo.tellus.view.dialog

import analytics.Analytics
import analytics.AnalyticsHolder
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zenvivo.tellus.view.base.BaseDialog
import app.common.AddressLauncher
import app.common.ViewClickBinder
import io.aigaia.call.R
import utils.AppUtils

class GuideCommentDialog : BaseDialog() {

    override fun createContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.guide_comment_layout, container, false)
        val close = view.findViewById<View>(R.id.guide_close)
        ViewClickBinder.bindClick(close) {
            dismissAllowingStateLoss()
        }
        val positiveButton = view.findViewById<View>(R.id.positiveButton)
        ViewClickBinder.bindClick(positiveButton) {
            Analytics.logEvent(AnalyticsHolder.guideCommentClick())
            // activity is null once the fragment is detached; the launch is then skipped, but the
            // event is still logged and the dialog still closes.
            activity?.let { hostActivity ->
                AddressLauncher.launch(hostActivity)
            }
            dismissAllowingStateLoss()
        }
        val negativeButton = view.findViewById<View>(R.id.negativeButton)
        ViewClickBinder.bindClick(negativeButton) {
            Analytics.logEvent(AnalyticsHolder.guideCommentClick())
            activity?.let { hostActivity ->
                AddressLauncher.launch(hostActivity)
            }
            dismissAllowingStateLoss()
        }
        return view
    }

    override fun onStart() {
        super.onStart()
        // For a 1080-pixel-wide screen, the width is (1080 * 0.8).toInt() = 864 pixels.
        setWindowLayout(
            (AppUtils.getScreenSize(context)[0] * .8).toInt(),
            ViewGroup.LayoutParams.WRAP_CONTENT,
            Gravity.CENTER,
            R.style.alert_dialog_animation
        )
    }
}
