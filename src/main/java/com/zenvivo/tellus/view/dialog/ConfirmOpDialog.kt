/*
 * Presents a full-width, bottom-anchored confirmation sheet whose single action text comes from
 * the "msg" argument set by newInstance. onCreate copies that argument into message before
 * createContentView puts it on the action view, so the text survives re-creation through the
 * arguments bundle. Tapping the action calls onConfirmListener, if one is set, and then dismisses;
 * tapping cancel only dismisses. onConfirmListener is held only in a field, so a re-created
 * instance has none until a caller sets it again.
 */
package com.zenvivo.tellus.view.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import com.zenvivo.tellus.view.base.BaseDialog
import io.aigaia.call.R

class ConfirmOpDialog : BaseDialog() {

    companion object {
        @JvmStatic
        fun newInstance(msg: String?): ConfirmOpDialog {
            return ConfirmOpDialog().apply { arguments = Bundle().apply { putString("msg", msg) } }
        }
    }

    private var secondText: AppCompatTextView? = null
    private var cancelText: AppCompatTextView? = null
    var onConfirmListener: View.OnClickListener? = null
    private var message: String? = null

    /**
     * The listener is called first, and the dialog is dismissed whether or not a listener is set.
     */
    private fun onConfirmClick(view: View) {
        onConfirmListener?.onClick(view)
        dismissAllowingStateLoss()
    }

    private fun onCancelClick(view: View) {
        dismissAllowingStateLoss()
    }

    override fun createContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.dialog_confirm_opt, container, false)
        secondText = view?.findViewById(R.id.tvSecond)
        secondText?.setOnClickListener(View.OnClickListener { v: View -> this.onConfirmClick(v) })
        // message was filled in onCreate, which the fragment lifecycle runs before the content
        // view is created; a null message leaves the action view without text.
        secondText?.text = message
        cancelText = view?.findViewById(R.id.cancel)
        cancelText?.setOnClickListener(View.OnClickListener { v: View -> this.onCancelClick(v) })
        return view
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        message = arguments?.getString("msg")
    }

    override fun onStart() {
        super.onStart()
        // The dialog is full width, as tall as its content, and anchored to the bottom.
        setWindowLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM, R.style.share_dialog_animation)
    }

    override fun onViewCreated(view: View?) {
        super.onViewCreated(view)
    }
}
