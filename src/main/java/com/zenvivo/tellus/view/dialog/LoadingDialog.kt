/*
 * Shows a loading indicator that the user cannot close. Touches outside, cancel and the back key
 * are all blocked, so only code that holds the instance can dismiss it. onCreate sets the no-title
 * style before onCreateDialog builds the dialog, because the style has to be in place before the
 * dialog exists.
 */
package com.zenvivo.tellus.view.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.zenvivo.tellus.view.base.BaseDialog
import io.aigaia.call.R

class LoadingDialog : BaseDialog() {

    companion object {
        fun newInstance(): LoadingDialog {
            return LoadingDialog()
        }

        /**
         * Returning true consumes the key event; only the back key is consumed, and the dialog and
         * event arguments are not used.
         */
        private fun isBackKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
            return keyCode == KeyEvent.KEYCODE_BACK
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.loading_dialog)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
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

    override fun createContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.dialog_loading, container, false)
    }
}
