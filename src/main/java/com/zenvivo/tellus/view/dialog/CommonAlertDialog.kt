/*
 * Builds a general confirm dialog whose title, message, button texts and colors come from the
 * arguments Bundle filled by newInstance. createContentView hides each part whose text is empty
 * and adjusts spacing when the title is missing. Callbacks come from setListeners and are kept in
 * fields rather than in the arguments. Each button runs its listener, if one is set, and then
 * dismisses.
 */
package com.zenvivo.tellus.view.dialog

import app.common.Navigator
import app.common.getColorWithContext
import app.common.getStringWithContext
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import com.zenvivo.tellus.view.base.BaseDialog
import com.zenvivo.tellus.widget.HCTextView
import io.aigaia.call.R
import utils.AppUtils

class CommonAlertDialog : BaseDialog() {

    private var titleView: AppCompatTextView? = null
    private var messageView: AppCompatTextView? = null

    /**
     * Both listeners are null until setListeners is called. They are not saved with the arguments,
     * so they are lost when the fragment is recreated.
     */
    private var positiveListener: View.OnClickListener? = null
    private var negativeListener: View.OnClickListener? = null

    companion object {
        /**
         * The default button texts are resolved from string resources when newInstance runs.
         * messageColor and positiveColor are color resource ids, which getColorWithContext turns
         * into color values later.
         */
        fun newInstance(title: String? = "",
                        message: String? = "",
                        positiveText: String? = R.string.app_confirm.getStringWithContext(),
                        negativeText: String? = R.string.app_cancel.getStringWithContext(),
                        left: Boolean = false,
                        messageColor: Int = R.color.text_two_color_65000000,
                        positiveColor: Int = R.color.color_1B7CFC): CommonAlertDialog {
            val args = Bundle()
            args.putString("message", message)
            args.putString("title", title)
            args.putInt("messageColor", messageColor)
            args.putString("positiveBtText", positiveText)
            args.putInt("positiveBtColor", positiveColor)
            args.putString("negativeBtText", negativeText)
            args.putBoolean("left", left)
            val fragment = CommonAlertDialog()
            fragment.arguments = args
            return fragment
        }
    }

    override fun createContentView(inflater: LayoutInflater,
                                   container: ViewGroup?,
                                   savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_common_layout, container, false)
        val title = arguments?.getString("title")
        val message = arguments?.getString("message")
        // getInt returns 0 when a key is absent, and the value is null only when there are no
        // arguments. The let blocks below therefore skip coloring only in that case.
        val messageColor = arguments?.getInt("messageColor")
        val positiveText = arguments?.getString("positiveBtText")
        val negativeText = arguments?.getString("negativeBtText")
        val positiveColor = arguments?.getInt("positiveBtColor")
        val left = arguments?.getBoolean("left")
        view?.run {
            titleView = findViewById(R.id.common_title)
            messageView = findViewById(R.id.common_message)
            // With no title, the message gets 32 dp top and bottom margins to fill the space. The
            // cast requires the message's parent to be a LinearLayout.
            if (Navigator.isEmptyText(title)) {
                titleView?.visibility = View.GONE
                messageView?.apply {
                    val lp = layoutParams as LinearLayout.LayoutParams
                    lp.topMargin = AppUtils.dpToPx(getDialogContext(), 32f)
                    lp.bottomMargin = AppUtils.dpToPx(getDialogContext(), 32f)
                    layoutParams = lp
                }
            } else {
                titleView?.visibility = View.VISIBLE
                titleView?.text = title
            }
            if (Navigator.isEmptyText(message)) {
                messageView?.visibility = View.GONE
            } else {
                messageView?.visibility = View.VISIBLE
                messageView?.text = message
                messageColor?.let {
                    messageView?.setTextColor(it.getColorWithContext(getDialogContext()))
                }
                // Only a true flag changes the alignment; otherwise the message keeps the gravity
                // set in the layout.
                if (left == true) {
                    messageView?.gravity = Gravity.LEFT
                }
            }
            val divider = findViewById<View>(R.id.idLine)
            val negativeButton = findViewById<HCTextView?>(R.id.common_negativeButton)
            negativeButton?.apply {
                // The divider is hidden together with the negative button, so a lone positive
                // button shows without a separator.
                if (Navigator.isEmptyText(negativeText)){
                    visibility = View.GONE
                    divider?.visibility = View.GONE
                }else{
                    visibility = View.VISIBLE
                    divider?.visibility = View.VISIBLE
                    text = negativeText
                    setOnClickListener {
                        negativeListener?.onClick(it)
                        dismissAllowingStateLoss()
                    }
                }
            }
            val positiveButton: HCTextView? = findViewById(R.id.common_positiveButton)
            positiveButton?.apply {
                if (Navigator.isEmptyText(positiveText)){
                    visibility = View.GONE
                }else{
                    visibility = View.VISIBLE
                    text = positiveText
                    // The listener runs before the dialog is dismissed.
                    setOnClickListener {
                        positiveListener?.onClick(it)
                        dismissAllowingStateLoss()
                    }
                    positiveColor?.let {
                        setTextColor(it.getColorWithContext(getDialogContext()))
                    }
                }
            }
        }
        return view
    }

    /**
     * The buttons read these fields only when clicked, so a call made while the dialog is open
     * still takes effect on the next click.
     */
    fun setListeners(positiveListener: View.OnClickListener? = null,
                     negativeListener: View.OnClickListener? = null) {
        this.positiveListener = positiveListener
        this.negativeListener = negativeListener
    }

    override fun onStart() {
        super.onStart()
        // Width is 80 percent of the first value from AppUtils.getScreenSize; for example, 1440
        // gives 1152.
        setWindowLayout((AppUtils.getScreenSize(context)[0] * 0.8).toInt(),
            ViewGroup.LayoutParams.WRAP_CONTENT,
            Gravity.CENTER,
            R.style.alert_dialog_animation)
    }
}
