/*
 * Shows a full-width sheet pinned to the bottom of the screen. On save it inserts a new raw
 * contact in one batch, with a name row and, when the record has a phone, a mobile number row. On
 * success it calls the listener and closes; on failure it shows a retry toast and stays open. The
 * secondary constructor lets a caller pass a lambda instead of a ContactSaveListener.
 */
package contact

import android.app.Dialog
import android.content.ContentProviderOperation
import android.content.Context
import android.os.Bundle
import android.provider.ContactsContract
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.StyleRes
import com.zenvivo.tellus.bean.dialogue.DialogueRecordItemModel
import io.aigaia.call.R
import utils.ToastUtil

/**
 * Saves the record's caller to the address book under the name typed (the parsed name to start).
 */
class ContactDialog(
    context: Context,
    @StyleRes theme: Int,
    private val record: DialogueRecordItemModel?,
    private val listener: ContactSaveListener
) : Dialog(context, theme) {

    constructor(context: Context, @StyleRes theme: Int, record: DialogueRecordItemModel?, onSaved: (String) -> Unit) :
        this(context, theme, record, object : ContactSaveListener {
            // A null name reaches the lambda as an empty string.
            override fun onSaveSuccess(name: String?) = onSaved(name ?: "")
        })

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_contact)
        // Full width and content height, at the bottom of the screen.
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window?.setGravity(Gravity.BOTTOM)
        val nameInput = findViewById<EditText>(R.id.contact_name)
        nameInput.setText(record?.parseContactName)
        val phone = record?.phone
        findViewById<TextView>(R.id.contact_phone).text = phone
        findViewById<View>(R.id.contact_cancel).setOnClickListener { dismiss() }
        findViewById<View>(R.id.contact_save).setOnClickListener {
            val name = nameInput.text.toString().trim()
            // A blank or whitespace-only name does nothing: no message is shown and the dialog
            // stays open.
            if (name.isEmpty()) return@setOnClickListener
            if (save(name, phone)) {
                listener.onContactInfo(name, null, name)
                listener.onSaveSuccess(name)
                dismiss()
            } else {
                ToastUtil.show(R.string.error_try_again_later)
            }
        }
    }

    /**
     * The raw contact insert comes first, and each data row back-references its id as result 0 of
     * the batch, so every row attaches to the new contact. A null account type and name put the
     * contact under no account. Any exception from applyBatch, such as a SecurityException when
     * contacts may not be written, returns false.
     */
    private fun save(name: String, phone: String?): Boolean {
        val ops = arrayListOf(
            ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .build(),
            ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name)
                .build()
        )
        // With no phone, the contact is saved with the name alone.
        if (!phone.isNullOrEmpty()) {
            ops.add(
                ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phone)
                    .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                    .build()
            )
        }
        return try {
            context.contentResolver.applyBatch(ContactsContract.AUTHORITY, ops)
            true
        } catch (e: Exception) {
            false
        }
    }
}
