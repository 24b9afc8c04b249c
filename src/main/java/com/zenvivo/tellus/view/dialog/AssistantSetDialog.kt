/*
 * Shows a centered dialog that offers two codes, an enable code and a disable code, and copies the
 * one the user picks. newInstance packs the title, message, both codes and an integer type into
 * the arguments. createContentView reads them back, highlights the codes inside a formatted tip
 * string and wires the buttons. Each button goes through copyAndDismiss, which reports an
 * analytics event chosen by type and by which code was picked, then copies and saves the code,
 * shows a toast and closes the dialog.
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
import app.config.ConfigUtils
import io.aigaia.call.R
import analytics.Analytics
import analytics.AnalyticsHolder
import utils.AppUtils
import utils.showToast

class AssistantSetDialog : BaseDialog() {

    /**
     * Both view references stay null until createContentView looks them up in the inflated layout.
     */
    private var titleView: AppCompatTextView? = null
    private var messageView: AppCompatTextView? = null
    companion object {
        /**
         * Values go into the arguments Bundle so they survive fragment recreation. The parameter
         * enableCode is stored under the key "enableCode", which createContentView reads back.
         */
        fun newInstance(title: String?, message: String?, enableCode: String?, disCode: String?, type : Int): AssistantSetDialog {
            val args = Bundle()
            args.putString("message", message)
            args.putString("title", title)
            args.putString("enableCode", enableCode)
            args.putString("disCode", disCode)
            args.putInt("type", type)
            val fragment = AssistantSetDialog()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Reports first, then puts the code on the clipboard, hands it to Navigator.saveCode and shows
     * a toast. dismissAllowingStateLoss closes the dialog even after the host has saved its state,
     * where a plain dismiss would throw.
     */
    private fun copyAndDismiss(type : Int?, code : String?, title : String?, message : String?, isEnable : Boolean){
        reportClick(type, isEnable)
        activity.copyText(code)
        Navigator.saveCode(code)
        R.string.code_copy_success.showToast()
        dismissAllowingStateLoss()
    }

    // Reports the enable or disable click for the dialog type 0, 1 or 2
    private fun reportClick(type : Int?, isEnable : Boolean){
        // Any other type, or null when the fragment has no arguments, matches no branch, so no
        // event is sent.
        when(type){
            0 -> {
                if (isEnable){
                    Analytics.reportEvent(AnalyticsHolder.getType0EnableEvent())
                }else{
                    Analytics.reportEvent(AnalyticsHolder.getType0DisableEvent())
                }
            }
            1 -> {
                if (isEnable){
                    Analytics.reportEvent(AnalyticsHolder.getType1EnableEvent())
                }else{
                    Analytics.reportEvent(AnalyticsHolder.getType1DisableEvent())
                }
            }
            2 -> {
                if (isEnable){
                    Analytics.reportEvent(AnalyticsHolder.getType2EnableEvent())
                }else{
                    Analytics.reportEvent(AnalyticsHolder.getType2DisableEvent())
                }
            }
        }

    }

    override fun createContentView(inflater: LayoutInflater,
                                   container: ViewGroup?,
                                   savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_assistant_set, container, false)
        val title = arguments?.getString("title")
        val message = arguments?.getString("message")
        val enableCode = arguments?.getString("enableCode")
        val disCode = arguments?.getString("disCode")
        // getInt falls back to 0 when the key is missing, so a missing type reports as type 0. The
        // value is null only when arguments itself is null.
        val type = arguments?.getInt("type", 0)
        view?.run {
            titleView = findViewById(R.id.title)
            messageView = findViewById(R.id.message)
            if (!Navigator.isEmptyText(title)) {
                titleView?.text = title
            }
            messageView?.apply {
                // Only non-null codes go into the highlight list, so a missing code is not
                // searched for in the tip text.
                val keywords = ArrayList<String>()
                if (enableCode != null) {
                    keywords.add(enableCode)
                }
                if (disCode != null) {
                    keywords.add(disCode)
                }
                text = HighlightUtil.highlightKeywords(
                    R.color.main_color_1876FF,
                    keywords,
                    getString(R.string.mine_tips_com, enableCode, disCode)
                )
            }
            // The server setting picks which of the k1 and k2 views is shown, and aligns the
            // message left on production and centered otherwise.
            if (ConfigUtils.isProductionServer()){
                findViewById<View>(R.id.k1)?.visibility = View.GONE
                findViewById<View>(R.id.k2)?.visibility = View.VISIBLE
                messageView?.gravity = Gravity.LEFT
            }else{
                findViewById<View>(R.id.k1)?.visibility = View.VISIBLE
                findViewById<View>(R.id.k2)?.visibility = View.GONE
                messageView?.gravity = Gravity.CENTER
            }
            if (!Navigator.isEmptyText(title)) {
                titleView?.text = title
            }
            // Both button pairs get identical handlers, so whichever pair the visible layout holds
            // copies the same codes. Positive buttons copy enableCode and negative buttons copy
            // disCode.
            findViewById<TextView>(R.id.positiveButton).setOnClickListener {
                copyAndDismiss(type, enableCode, title, message, true)
            }

            findViewById<TextView>(R.id.negativeButton).setOnClickListener {
                copyAndDismiss(type, disCode, title, message, false)
            }

            findViewById<TextView>(R.id.positiveButton1).setOnClickListener {
                copyAndDismiss(type, enableCode, title, message, true)
            }

            findViewById<TextView>(R.id.negativeButton1).setOnClickListener {
                copyAndDismiss(type, disCode, title, message, false)
            }
        }
        return view
    }

    override fun onStart() {
        super.onStart()
        // Width is 80 percent of the first value from AppUtils.getScreenSize, truncated by toInt:
        // 1080 gives 864, and 1081 gives 864.8, which becomes 864.
        setWindowLayout((AppUtils.getScreenSize(context)[0] * 0.8).toInt(),
            ViewGroup.LayoutParams.WRAP_CONTENT,
            Gravity.CENTER,
            R.style.alert_dialog_animation)
    }
}
