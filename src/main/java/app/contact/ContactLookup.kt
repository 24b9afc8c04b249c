/*
 * Runs the contacts provider's phone lookup and collects every matching display name, so contacts
 * sharing a number give several names.
 */
package app.contact

import android.content.Context
import android.net.Uri
import android.provider.ContactsContract

/**
 * Names under which a number is saved in the phone's contacts.
 */
object ContactLookup {
    @JvmStatic
    fun findNames(context: Context, phone: String?): List<String?> {
        if (phone.isNullOrEmpty()) return emptyList()
        // The number is encoded because it becomes a path segment of the filter URI.
        val uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone))
        val names = ArrayList<String?>()
        context.contentResolver.query(uri, arrayOf(ContactsContract.PhoneLookup.DISPLAY_NAME), null, null, null)
            ?.use { while (it.moveToNext()) names.add(it.getString(0)) }
        return names
    }
}
