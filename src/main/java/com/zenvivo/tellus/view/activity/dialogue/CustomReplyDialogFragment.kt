package com.zenvivo.tellus.view.activity.dialogue

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import io.aigaia.call.R

/**
 * Sheet to write the answer the assistant should have given to a caller's line. Submit marks it
 * running and closes it; the dismiss listener then reads the result.
 */
class CustomReplyDialogFragment : BaseBottomSheetDialog() {

    private var onDismissListener: (() -> Unit)? = null
    private var submitting = false
    private var text = ""
    private var input: EditText? = null

    fun setOnDismissListener(listener: () -> Unit) {
        onDismissListener = listener
    }

    fun isRunning(): Boolean = submitting

    fun setSubmitting(submitting: Boolean) {
        this.submitting = submitting
    }

    fun getResult(): String? = text

    fun setText(text: String) {
        this.text = text
        input?.setText(text)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.dialog_custom_reply, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.custom_reply_question).text =
            arguments?.getString(KEY_BUNDLE_FEEDBACK_TAG_SELECT_TEXT)
        input = view.findViewById<EditText>(R.id.custom_reply_input).apply { setText(text) }
        view.findViewById<View>(R.id.custom_reply_close).setOnClickListener { dismiss() }
        view.findViewById<View>(R.id.custom_reply_submit).setOnClickListener {
            val answer = input?.text?.toString()?.trim()
            if (answer.isNullOrEmpty()) return@setOnClickListener
            text = answer
            submitting = true
            dismiss()
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDismissListener?.invoke()
    }

    companion object {
        const val KEY_BUNDLE_FEEDBACK_TAG_ID = "key_bundle_feedback_tag_id"
        const val KEY_BUNDLE_FEEDBACK_TAG_SELECT_TEXT = "key_bundle_feedback_tag_select_text"
        const val KEY_ARG_SESSION_CODE = "key_arg_session_code"
    }
}
