/*
 * Shows a centered dialog whose title highlights a code and whose single button copies that code,
 * saves it through Navigator and closes the dialog. newInstance stores the title and code in the
 * arguments, and createContentView reads them when it builds the view.
 */
package com.zenvivo.tellus.view.dialog

import app.common.HighlightUtil
import app.common.Navigator
import app.common.copyText
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.zenvivo.tellus.view.base.BaseDialog
import io.aigaia.call.R
import utils.AppUtils

class ConfirmDialDialog : BaseDialog() {

    /**
     * Assigned in createContentView and null before it.
     */
    private var titleView: AppCompatTextView? = null

    companion object {
        fun newInstance(title: String?, code: String?): ConfirmDialDialog {
            val args = Bundle()
            args.putString("title", title)
            args.putString("code", code)
            val fragment = ConfirmDialDialog()
            fragment.arguments = args
            return fragment
        }
    }

    override fun createContentView(inflater: LayoutInflater,
                                   container: ViewGroup?,
                                   savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_confirm_dial, container, false)
        val title = arguments?.getString("title")
        val code = arguments?.getString("code")

        view?.run {
            titleView = findViewById(R.id.title)
            titleView?.text = HighlightUtil.highlightText(R.color.main_color_1876FF, code, title)
            // Unlike AssistantSetDialog, this button shows no toast and reports no event; it only
            // copies, saves and dismisses.
            findViewById<TextView>(R.id.positiveButton).setOnClickListener {
                activity.copyText(code)
                Navigator.saveCode(code)
                dismissAllowingStateLoss()
            }
        }
        return view
    }

    override fun onStart() {
        super.onStart()
        // Width is 80 percent of the first screen-size value, as in the other centered dialogs,
        // with wrapped height.
        setWindowLayout((AppUtils.getScreenSize(context)[0] * 0.8).toInt(),
            ViewGroup.LayoutParams.WRAP_CONTENT,
            Gravity.CENTER,
            R.style.alert_dialog_animation)
    }
}
