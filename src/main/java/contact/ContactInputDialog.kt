/*
 * Reuses InputDialog with its text and submit callback unchanged, and switches its field to e-mail
 * address input once the parent's onCreate has run.
 */
package contact

import android.content.Context
import android.os.Bundle
import android.text.InputType
import androidx.annotation.StyleRes
import ui.InputDialog

/**
 * Input for an e-mail address, starting from text.
 */
class ContactInputDialog(context: Context, @StyleRes theme: Int, text: String, onSubmit: (String) -> Unit) :
    InputDialog(context, theme, text, onSubmit) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        input.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
    }
}
