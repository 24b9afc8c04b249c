package app.common

import android.app.Activity
import android.provider.ContactsContract
import com.zenvivo.tellus.bean.contact.ContactDo

/**
 * Reads the phone's contact book, for the backend to know the user's contacts.
 */
object ContactSync {

    /**
     * Runs on the calling (background) thread; showProgress shows the loading dialog meanwhile.
     */
    @JvmStatic
    fun queryAllContacts(activity: Activity, showProgress: Boolean, onResult: (List<ContactDo>) -> Unit) {
        if (showProgress) activity.runOnUiThread { AddressLauncher.showProgress(activity, true) }
        val contacts = ArrayList<ContactDo>()
        try {
            activity.contentResolver.query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                arrayOf(
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER
                ), null, null, null
            )?.use { cursor ->
                while (cursor.moveToNext()) {
                    contacts.add(ContactDo(cursor.getString(0) ?: "", cursor.getString(1) ?: ""))
                }
            }
        } finally {
            if (showProgress) activity.runOnUiThread { AddressLauncher.dismiss() }
        }
        onResult(contacts)
    }
}
