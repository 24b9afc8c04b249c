package com.zenvivo.tellus.view.base

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.annotation.StyleRes
import androidx.fragment.app.DialogFragment

/**
 * Dialog without a title on a transparent window: the content view brings its own background.
 */
abstract class BaseDialog : DialogFragment() {

    abstract fun createContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View?

    /**
     * Called once the content view is created.
     */
    open fun onViewCreated(view: View?) {}

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        createContentView(inflater, container, savedInstanceState)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onViewCreated(view)
    }

    /**
     * Sizes and places the dialog's window; call it from onStart, once the window exists.
     */
    protected fun setWindowLayout(width: Int, height: Int, gravity: Int, @StyleRes animation: Int) {
        dialog?.window?.apply {
            setLayout(width, height)
            setGravity(gravity)
            setWindowAnimations(animation)
        }
    }

    fun getDialogContext(): Context = requireContext()

    fun getHostContext(): Context? = activity
}
