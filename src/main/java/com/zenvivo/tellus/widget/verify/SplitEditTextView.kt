/*
 * Limits the field to numeric input no longer than LoginCodePresenter.CODE_LENGTH and passes the
 * full text to the OnInputListener after every edit. A listener can then act once the code is
 * complete.
 */
package com.zenvivo.tellus.widget.verify

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import presenter.LoginCodePresenter
import verify.OnInputListener

/**
 * The verification code field: digits only, as many as a code has, each change reported.
 */
class SplitEditTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatEditText(context, attrs) {
    private var listener: OnInputListener? = null

    init {
        inputType = InputType.TYPE_CLASS_NUMBER
        // The length filter cuts off anything past the code length, so pasting seven digits keeps
        // six.
        filters = arrayOf(InputFilter.LengthFilter(LoginCodePresenter.CODE_LENGTH))
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // The listener is looked up on each change, so one set after construction still
                // receives every edit.
                listener?.onInput(s?.toString())
            }
        })
    }

    fun setOnInputListener(listener: OnInputListener?) {
        this.listener = listener
    }
}
