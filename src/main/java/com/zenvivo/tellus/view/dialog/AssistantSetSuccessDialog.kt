/*
 * Shows a full-screen success dialog that plays its GIF animations once and closes on either of
 * its two buttons. createContentView reports a page view each time it builds the view, so a
 * recreated dialog reports again.
 */
package com.zenvivo.tellus.view.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.zenvivo.tellus.view.base.BaseDialog
import io.aigaia.call.R
import analytics.Analytics
import analytics.AnalyticsHolder
import pl.droidsonroids.gif.GifDrawable
import pl.droidsonroids.gif.GifImageView

class AssistantSetSuccessDialog : BaseDialog() {

    companion object {
        @JvmStatic
        fun newInstance(): AssistantSetSuccessDialog {
            return AssistantSetSuccessDialog()
        }
    }

    override fun createContentView(inflater: LayoutInflater,
                                   container: ViewGroup?,
                                   savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_assistant_set_success_layout, container, false)
        Analytics.reportPage(AnalyticsHolder.getSuccessPageName())
        view?.apply {
            val success = findViewById<ImageView>(R.id.successs)
            // A loop count of 1 makes the GIF play a single time. When the drawable is not a
            // GifDrawable, the cast yields null and nothing happens.
            success?.apply {
                (drawable as? GifDrawable)?.setLoopCount(1)
            }
            val success_bgd = findViewById<GifImageView>(R.id.successs_bgd)
            success_bgd?.apply {
                // The background image is set before its loop count is limited, because the loop
                // count applies to the drawable the view holds at that moment.
                setImageResource(R.drawable.success_bg)
                (drawable as? GifDrawable)?.setLoopCount(1)
            }
            findViewById<View>(R.id.close).setOnClickListener {
                dismissAllowingStateLoss()
            }

            findViewById<View>(R.id.yesbutton).setOnClickListener {
                dismissAllowingStateLoss()
            }
        }
        return view
    }

    override fun onStart() {
        super.onStart()
        setWindowLayout(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT,
            Gravity.CENTER,
            R.style.alert_dialog_animation)
    }
}
