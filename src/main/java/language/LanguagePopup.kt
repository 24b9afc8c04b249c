/*
 * Builds a new popup on each show: one checkable row for each of seven fixed languages, inflated
 * into a list and dropped below the anchor. A row is checked when its code equals current, so a
 * null or unlisted code leaves every row unchecked.
 */
package language

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckedTextView
import android.widget.LinearLayout
import android.widget.PopupWindow
import io.aigaia.call.R

/**
 * Drop-down list of the app's languages with the current one checked; a tap hands the item on and
 * closes it.
 */
class LanguagePopup(private val context: Context) {

    private val languages = listOf(
        LanguageItem("en", "English"),
        LanguageItem("zh", "中文"),
        LanguageItem("de", "Deutsch"),
        LanguageItem("es", "Español"),
        LanguageItem("fr", "Français"),
        LanguageItem("pt", "Português"),
        LanguageItem("ru", "Русский")
    )

    fun show(anchor: View, current: String?, onSelected: (LanguageItem) -> Unit) {
        val list = LayoutInflater.from(context).inflate(R.layout.popup_language, null, false) as LinearLayout
        // Being focusable lets the back key or a touch outside dismiss the popup.
        val popup = PopupWindow(list, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true)
        for (item in languages) {
            val row = LayoutInflater.from(context).inflate(R.layout.item_language, list, false) as CheckedTextView
            row.text = item.name
            row.isChecked = item.code == current
            row.setOnClickListener {
                // The popup is dismissed before the callback runs, so it is gone by the time the
                // choice is handled.
                popup.dismiss()
                onSelected(item)
            }
            list.addView(row)
        }
        popup.showAsDropDown(anchor)
    }
}
