package ui

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.EditText
import androidx.annotation.StyleRes
import app.common.focusInput
import io.aigaia.call.R

/**
 * One-line input at the bottom of the screen; confirm hands the trimmed text on and closes it.
 */
open class InputDialog(
    context: Context,
    @StyleRes theme: Int,
    private val initialText: String,
    private val onSubmit: (String) -> Unit
) : Dialog(context, theme) {

    constructor(context: Context, @StyleRes theme: Int, onSubmit: (String) -> Unit) : this(context, theme, "", onSubmit)

    protected lateinit var input: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_input)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window?.setGravity(Gravity.BOTTOM)
        input = findViewById(R.id.input_text)
        input.setText(initialText)
        input.setSelection(initialText.length)
        findViewById<android.view.View>(R.id.input_confirm).setOnClickListener {
            onSubmit(input.text.toString().trim())
            dismiss()
        }
        focusInput(input)
    }
}
