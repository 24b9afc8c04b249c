/*
 * Shows a bottom sheet of actions for one dialogue: share, report, delete and an assistant
 * answering toggle. The caller passes one callback per action plus two flags. showShare swaps the
 * share row in and the delete and assistant rows out, and assistantAnswering picks the toggle's
 * label. Each row runs its callback and then dismisses the sheet, while cancel only dismisses. The
 * layout is inflated in onCreateView, wired in onViewCreated, and sized to full width and content
 * height in setupLayoutParams.
 */
package com.zenvivo.tellus.view.activity.dialogue

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.zenvivo.tellus.widget.HCTextView
import app.common.click
import app.config.ConfigUtils
import io.aigaia.call.R
import state.StateHolder

class MoreFunctionDialog(
    private val showShare: Boolean,
    private val toggleAssistantRefuse: () -> Unit,
    private val deleteDialogue: () -> Unit,
    private val reportDialog: () -> Unit,
    private val share: () -> Unit,
    private val assistantAnswering: Boolean,
) : BaseBottomSheetDialog() {

    /** What the system re-creates a shown sheet with, without its actions: it closes (see onCreate). */
    constructor() : this(false, {}, {}, {}, {}, false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A re-created sheet closes; the more button opens it again with its actions.
        if (savedInstanceState != null) dismiss()
    }
    private val stateHolder = StateHolder()

    /**
     * Like the delete and assistant handlers below, this runs the caller's action first and
     * dismisses the sheet only afterwards.
     */
    private fun onReportClick(v: View) {
        reportDialog()
        dismiss()
    }

    private fun onDeleteClick(v: View) {
        deleteDialogue()
        dismiss()
    }

    private fun onToggleAssistantClick(v: View) {
        toggleAssistantRefuse()
        dismiss()
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    override fun setupLayoutParams(layoutParams: CoordinatorLayout.LayoutParams) {
        super.setupLayoutParams(layoutParams)
        // Width matches the parent and height follows the content, so the sheet is as tall as the
        // rows that onViewCreated leaves visible.
        layoutParams.apply {
            height = CoordinatorLayout.LayoutParams.WRAP_CONTENT
            width = CoordinatorLayout.LayoutParams.MATCH_PARENT
            gravity = Gravity.NO_GRAVITY
        }
        // The fragment's view is null until onCreateView has returned, and in that case no rounded
        // background is set here.
        view?.let {
            it.background = resources.getDrawable(R.drawable.service_dialog_top_round_white)
        }
    }

    @SuppressLint("CutPasteId")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.more_cancel).setOnClickListener { onCancelClick(it) }
        // On the debug server the report row and its divider are hidden, so no report can be sent
        // from this sheet there.
        if (ConfigUtils.isDebugServer()) {
            view.findViewById<View>(R.id.report_function).visibility = View.GONE
            view.findViewById<View>(R.id.report_function_divider).visibility = View.GONE
        }
        // showShare is an either-or switch. True shows share and its divider and hides delete, the
        // large divider, the assistant row and its divider, and false does the reverse. For
        // example, showShare = false leaves report (unless hidden above), delete and assistant
        // visible.
        view.findViewById<View>(R.id.more_share).visibility = if (showShare) View.VISIBLE else View.GONE
        view.findViewById<View>(R.id.more_share_divider).visibility = if (showShare) View.VISIBLE else View.GONE
        view.findViewById<View>(R.id.delete_dialogue).visibility = if (showShare) View.GONE else View.VISIBLE
        view.findViewById<View>(R.id.more_large_divider).visibility = if (showShare) View.GONE else View.VISIBLE
        view.findViewById<View>(R.id.set_assistant).visibility = if (showShare) View.GONE else View.VISIBLE
        view.findViewById<View>(R.id.more_divider).visibility = if (showShare) View.GONE else View.VISIBLE
        view.findViewById<View>(R.id.report_function).setOnClickListener { onReportClick(it) }
        // Share uses the click helper rather than setOnClickListener, then dismisses like the
        // other rows.
        view.findViewById<View>(R.id.more_share).click {
            share()
            dismiss()
        }
        view.findViewById<View>(R.id.delete_dialogue).setOnClickListener { onDeleteClick(it) }
        // assistantAnswering true selects the continue-answering string and false the
        // stop-answering string. The flag is read only here, so a changed state needs a new sheet.
        view.findViewById<HCTextView>(R.id.set_assistant).text =
            getString(if (assistantAnswering) R.string.call_detail_assistant_continue_answering else R.string.call_detail_assistant_stop_answering)
        view.findViewById<View>(R.id.set_assistant).setOnClickListener { onToggleAssistantClick(it) }
    }

    private fun onCancelClick(v: View) {
        dismiss()
    }

    /**
     * Inflates with container supplying layout params but without attaching to it, as a fragment's
     * view must not be attached by onCreateView.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return LayoutInflater.from(context).inflate(R.layout.more_function_layout, container, false)
    }
}
