/*
 * Shows a centred, non-cancellable message with negative and positive buttons, where the message
 * may contain tappable links. newInstance stores the message and an alignment flag in the
 * arguments, and onViewCreated reads them back to size the scroll area, set the text and wire up
 * the buttons. Each button calls the listener given to setButtonListeners, if any, and then
 * dismisses. Those listeners are held only in fields, so a re-created dialog still shows its text,
 * but its buttons only dismiss until setButtonListeners is called again.
 */
package com.zenvivo.tellus.view.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import androidx.appcompat.widget.AppCompatTextView
import com.zenvivo.tellus.view.base.BaseDialog
import io.aigaia.call.R
import utils.AppUtils

class PrivacyDialog : BaseDialog() {

    private var positiveListener: View.OnClickListener? = null
    private var negativeListener: View.OnClickListener? = null

    companion object {
        fun newInstance(message: CharSequence?, alignLeft: Boolean?): PrivacyDialog {
            val arguments = Bundle()
            arguments.putCharSequence("message", message)
            // The flag is saved under the key "content"; a null alignLeft counts as false, which
            // keeps the gravity defined in the layout.
            arguments.putBoolean("content", alignLeft ?: false)
            return PrivacyDialog().apply {
                this.arguments = arguments
            }
        }
        /**
         * Consumes only the back key, so together with setCancelable(false) and no outside-touch
         * cancel, the user can close the dialog only through its two buttons.
         */
        private fun isBackKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
            return keyCode == KeyEvent.KEYCODE_BACK
        }
    }

    private fun onNegativeClick(view: View){
        if(negativeListener!=null){
            negativeListener!!.onClick(view)
        }
        dismissAllowingStateLoss()
    }

    private fun onPositiveClick(view: View){
        if(positiveListener!=null){
            positiveListener!!.onClick(view)
        }
        dismissAllowingStateLoss()
    }

    override fun onViewCreated(view: View?) {
        super.onViewCreated(view)
        val message = arguments?.getCharSequence("message")
        view?.let {
            it.findViewById<ScrollView>(R.id.scroll_layout)?.let { scrollView ->
                val str = message?.toString()
                // toString drops any spans, so only the plain characters are counted; a null
                // message counts as 0.
                val length = str?.length ?: 0
                // Long messages get a scroll area capped at half the screen height
                if (length > 100) {
                    val layoutParams = scrollView.layoutParams
                    // For example, a 2000-pixel-tall screen with a 150-character message gets a
                    // 1000-pixel scroll area; at 100 characters or fewer, the layout's own height
                    // is kept.
                    layoutParams.height = (AppUtils.getScreenSize(getHostContext())[1] * 0.5).toInt()
                    scrollView.layoutParams = layoutParams
                }
            }
            val textView = it.findViewById<AppCompatTextView>(R.id.tvMessage)
            // A transparent highlight hides the background that the link movement method draws
            // while a link is pressed.
            textView.highlightColor = Color.TRANSPARENT
            textView.text = message
            if (arguments?.getBoolean("content") == true) {
                textView.gravity = Gravity.LEFT
            }
            // LinkMovementMethod is what makes ClickableSpan parts of the message respond to taps.
            textView.movementMethod = LinkMovementMethod.getInstance()
            it.findViewById<AppCompatTextView>(R.id.tvNegative).setOnClickListener{ v: View ->
                onNegativeClick(v)
            }
            it.findViewById<AppCompatTextView>(R.id.tvPositive).setOnClickListener{ v: View ->
                onPositiveClick(v)
            }
        }
    }

    fun setButtonListeners(positiveListener: View.OnClickListener?, negativeListener: View.OnClickListener?){
        this.positiveListener = positiveListener
        this.negativeListener = negativeListener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        dialog.setOnKeyListener { dialogInterface, keyCode, event ->
            return@setOnKeyListener isBackKey(
                dialogInterface,
                keyCode,
                event
            )
        }
        return dialog
    }

    override fun onStart() {
        super.onStart()
        setWindowLayout(
            (AppUtils.getScreenSize(context)[0] * .8).toInt(),
            ViewGroup.LayoutParams.WRAP_CONTENT,
            Gravity.CENTER,
            R.style.alert_dialog_animation
        )
    }

    override fun createContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.dialog_privacy, container,false)
    }
}
