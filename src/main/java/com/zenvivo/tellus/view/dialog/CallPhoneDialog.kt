/*
 * Shows a bottom dialog that displays a phone number and, on confirm, copies it and calls back to
 * the host. onCreate copies the number from the arguments into phoneNum, and createContentView
 * then uses it for the secondary text and the copy action.
 */
package com.zenvivo.tellus.view.dialog

import app.common.copyText
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import com.zenvivo.tellus.view.base.BaseDialog
import io.aigaia.call.R
import analytics.Analytics
import analytics.AnalyticsHolder

class CallPhoneDialog : BaseDialog() {

    private var phoneNum: String? = null

    /**
     * The caller sets this after newInstance. It is not kept in the arguments, so a recreated
     * dialog has no listener until it is set again.
     */
    var confirmListener: View.OnClickListener? = null

    companion object {
        @JvmStatic
        fun newInstance(phoneNum: String?): CallPhoneDialog {
            return CallPhoneDialog().apply { arguments = Bundle().apply { putString("phoneNum", phoneNum) } }
        }
    }

    override fun createContentView(inflater: LayoutInflater,
                                   container: ViewGroup?,
                                   savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_call_phone, container, false)
        view?.run {
            val secondaryView = findViewById<AppCompatTextView>(R.id.tvSecond_tx)
            secondaryView.text =
                getString(R.string.assistant_verify_call_phone_num, phoneNum)
            // Confirm reports the event, copies the number, passes the clicked view to
            // confirmListener and only then dismisses. Cancel only reports and dismisses.
            findViewById<LinearLayout>(R.id.call_layout).setOnClickListener {
                Analytics.reportEvent(AnalyticsHolder.getCallConfirmEvent())
                getDialogContext().copyText(phoneNum)
                confirmListener?.onClick(it)
                dismissAllowingStateLoss()
            }

            findViewById<LinearLayout>(R.id.cancel).setOnClickListener {
                Analytics.reportEvent(AnalyticsHolder.getCallCancelEvent())
                dismissAllowingStateLoss()
            }
        }
        return view
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            phoneNum = it.getString("phoneNum")

        }
    }


    override fun onStart() {
        super.onStart()
        // Spans the full width with wrapped height, anchored to the bottom of the screen.
        setWindowLayout(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            Gravity.BOTTOM,
            R.style.share_dialog_animation)
    }
}
