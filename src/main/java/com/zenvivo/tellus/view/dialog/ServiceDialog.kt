/*
 * Displays a fixed-height bottom sheet with a close button and a description that can be replaced
 * by HTML text taken from the arguments. Because the text travels in the arguments, a re-created
 * sheet keeps it. Before parsing, each literal backslash-and-n pair is turned into a line-break
 * tag, since HTML parsing does not keep plain newlines. The close button only dismisses.
 */
package com.zenvivo.tellus.view.dialog

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Html
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.zenvivo.tellus.view.activity.dialogue.BaseBottomSheetDialog
import com.zenvivo.tellus.widget.HCTextView
import io.aigaia.call.R

/**
 * htmlText comes through the arguments (newInstance), so a re-created sheet keeps it. When it is
 * null, the description keeps its text from the layout.
 */
class ServiceDialog : BaseBottomSheetDialog() {

    companion object {
        @JvmStatic
        fun newInstance(htmlText: String?): ServiceDialog {
            return ServiceDialog().apply { arguments = Bundle().apply { putString("htmlText", htmlText) } }
        }
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    override fun setupLayoutParams(layoutParams: CoordinatorLayout.LayoutParams) {
        super.setupLayoutParams(layoutParams)
        // The height comes from the dp_288 dimension resource, so the sheet keeps that height
        // whatever the content is.
        layoutParams.height = resources.getDimensionPixelOffset(R.dimen.dp_288)
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams.gravity = Gravity.NO_GRAVITY
        view?.background = (resources.getDrawable(R.drawable.service_dialog_top_round_white))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.getString("htmlText")?.apply {
            // For example, "a\nb", where \n is two characters, becomes "a<br/>b" and is shown on
            // two lines.
            val htmlStr = this.replace("\\n", "<br/>")
            view.findViewById<HCTextView>(R.id.service_dialog_desc).text =
                Html.fromHtml(htmlStr)
        }
        view.findViewById<ImageView>(R.id.service_dialog_close).setOnClickListener { onCloseClick(it) }
    }

    private fun onCloseClick(view: View) {
        dismiss()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return LayoutInflater.from(context).inflate(R.layout.service_dialog_layout, container, false)
    }
}
